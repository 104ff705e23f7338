/*
 * Exposes the PHP PDOStatement class to the runtime. onInvokeMethod receives each method call by
 * name, takes the PdoStatementObject held as the instance's native object, and hands it with the
 * RuntimeContext to the matching handler. Each handler parses its PHP arguments with the
 * InvocationService, passes the work to the statement object, and reports the outcome by setting
 * the context's return value, with false standing for failure. SQLExceptions are caught in the
 * handlers and sent through ErrorHandler.raiseError against the same statement object. The fetch
 * handlers build and validate a FetchMode and leave row retrieval to a Fetcher created per call,
 * while iteration is supplied by PdoStatementIterator.
 */
package com.ibm.p8.library.pdo;

import com.ibm.p8.library.pdo.fetchers.Fetcher;
import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.DocRefException;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIField;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.sql.SQLException;
import java.util.Iterator;

/**
 * Registered under the PHP name PDOStatement and declared Traversable. Handlers receive the
 * statement state as a parameter rather than keeping it in fields, so the only state on the proxy
 * is the cached services and queryString.
 */
@XAPIClass(name = "PDOStatement")
@XAPIImplements("Traversable")
public class PdoStatementProxy extends XAPIObjectCallbacks2BaseImpl implements
        XAPIObjectCallbacks2, XAPIClassCallbacks2 {
    /**
     * PHP class name, also used to build the method names carried by the unsupported-method
     * errors.
     */
    public static final String PDO_STATEMENT_CLASSNAME = "PDOStatement";
    public static final String QUERY_STRING_FIELD_NAME = "queryString";
    public static final String PDO_STATEMENT_RESOURCE_TYPE_NAME = "PDOStatement";
    /**
     * Cached from the RuntimeServices given to the constructor. errorService supplies bundle
     * messages, and variableService creates the boolean fallback values returned by the private
     * fetch helpers.
     */
    private final RuntimeServices runtimeServices;
    private final ErrorService errorService;
    private final VariableService variableService;

    /**
     * Exposed to PHP as the queryString property; nothing in this class assigns it.
     */
    @XAPIField(name = QUERY_STRING_FIELD_NAME)
    public String queryString;

    /**
     * Package-private. Looks up the error and variable services once, so handlers need not fetch
     * them per call. A null runtimeServices fails with a NullPointerException on the first lookup.
     */
    PdoStatementProxy(RuntimeServices runtimeServices) {
        this.runtimeServices = runtimeServices;
        this.errorService = runtimeServices.getErrorService();
        this.variableService = runtimeServices.getVariableService();
    }

    /**
     * Binds a PHP variable, passed by reference, to a result column given by number or by name.
     * The argument list is parsed first with an integer column and then with a string column. Only
     * when both parses return null does it return false without binding. The column value goes
     * unconverted to bindVariableToColumn, whose boolean becomes the PHP return value.
     */
    @XAPIMethod(name = "bindColumn")
    @XAPIArguments(ArgumentNames = { "column", "param", "type", "maxlen",
            "driverdata" }, MandatoryArguments = 2, MaximumArguments = 5, StrictChecking = XAPIStrictChecking.NONE, PassSemantics = {
            XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference })
    public void bindColumn(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {

        // Positions in the PHP argument list. The optional type, maxlen and driverdata arguments
        // are parsed but not read by this handler.
        final int COLUMN_ARG = 0;
        final int VARIABLE_ARG = 1;

        InvocationService invocationService = runtimeServices
                .getInvocationService();

        if (invocationService.parseArgumentsExtended(context,
                context.countArguments(), "lz|llz!", true) == null
                && invocationService.parseArguments2(context,
                        context.countArguments(), "sz|llz!", false) == null) {
            context.setReturnValue(false);
            return;
        }

        XAPIValue column = context.getValueArgument(COLUMN_ARG);
        XAPIValue variable = context.getValueArgument(VARIABLE_ARG);

        boolean returnVal = pdoStatementObject.bindVariableToColumn(column,
                variable);

        context.setReturnValue(returnVal);
    }

    /**
     * Binds a PHP variable, passed by reference, to a placeholder given either as a one-based
     * position or as a name. Parsing works as in bindColumn. The optional third argument overrides
     * the data type. The true passed as the last argument to PdoStatementObject.bindParam sets
     * this path apart from bindValue, which passes false. SQLExceptions from binding are reported
     * through ErrorHandler and yield false.
     */
    @XAPIMethod(name = "bindParam")
    @XAPIArguments(ArgumentNames = { "paramno", "param", "type", "maxlen",
            "driverdata" }, MandatoryArguments = 2, MaximumArguments = 5, StrictChecking = XAPIStrictChecking.NONE, PassSemantics = {
            XAPIPassSemantics.ByValue, XAPIPassSemantics.ByReference })
    public void bindParam(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        final int PARAM_ARG = 0;
        final int VARIABLE_ARG = 1;
        final int DATATYPE_ARG = 2;

        InvocationService invocationService = runtimeServices
                .getInvocationService();

        if (invocationService.parseArgumentsExtended(context,
                context.countArguments(), "lz|llz!", true) == null
                && invocationService.parseArguments2(context,
                        context.countArguments(), "sz|llz!", false) == null) {
            context.setReturnValue(false);
            return;
        }

        XAPIValue variable = context.getValueArgument(VARIABLE_ARG);
        // Data type used when the caller gives only two arguments.
        int pdoDataType = 2;
        if (context.countArguments() > DATATYPE_ARG) {
            pdoDataType = context.getIntegerArgument(DATATYPE_ARG);
        }
        // The raw first argument chooses the binding form. A Long means a positional placeholder;
        // anything else is read as a string name.
        Object paramObj = context.getArgument2(PARAM_ARG);

        try {
            if (paramObj instanceof Long) {
                // Narrowed to int before the check. Positions must be at least 1, so 0 or -3 is
                // rejected with SQLSTATE HY093 and a one-based-index message, and nothing is
                // bound.
                int paramIndex = (int) context.getLongArgument(PARAM_ARG);
                if (paramIndex <= 0) {
                    ErrorHandler.raiseError(
                            runtimeServices,
                            pdoStatementObject,
                            new SQLException(
                                    errorService.getMessageFromBundle(null,
                                            "PDO.InvalidParameterNumber"),
                                    "HY093"),
                            errorService.getMessageFromBundle(null,
                                    "PDO.OneBasedIndex"));
                    context.setReturnValue(false);
                    return;
                }
                context.setReturnValue(pdoStatementObject.bindParam(variable,
                        paramIndex, pdoDataType, true));
            } else {
                // Named placeholder path; the name string is passed unchanged.
                context.setReturnValue(pdoStatementObject.bindParam(variable,
                        context.getStringArgument(PARAM_ARG).getString(),
                        pdoDataType, true));
            }
        } catch (SQLException exc) {
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject, exc,
                    null);
            context.setReturnValue(false);
        }
    }

    /**
     * Chooses between positional and named placeholders the same way as bindParam, but binds by
     * value. The argument is set into a new value created by variableService, and the statement's
     * bindParam receives false as its last argument. The default data type, the one-based position
     * rule and the error reporting are the same as in bindParam.
     */
    @XAPIMethod(name = "bindValue")
    @XAPIArguments(ArgumentNames = { "paramno", "param", "type" }, MandatoryArguments = 2, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void bindValue(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        final int DATA_TYPE_ARG = 2;
        final int PARAMETER_ARG = 0;
        final int VALUE_ARG = 1;

        InvocationService invocationService = runtimeServices
                .getInvocationService();

        if (invocationService.parseArgumentsExtended(context,
                context.countArguments(), "lz/|l", true) == null
                && invocationService.parseArguments2(context,
                        context.countArguments(), "sz/|l", false) == null) {
            context.setReturnValue(false);
            return;
        }

        // The new value created here, not the argument value itself, is what gets bound.
        XAPIValue variable = variableService.createValue();
        variable.set(context.getValueArgument(VALUE_ARG));

        int pdoDataType = 2;
        if (context.countArguments() > DATA_TYPE_ARG) {
            pdoDataType = context.getIntegerArgument(DATA_TYPE_ARG);
        }
        Object paramObj = context.getArgument2(PARAMETER_ARG);
        try {
            if (paramObj instanceof Long) {
                // Positions below 1 fail exactly as in bindParam.
                int paramIndex = (int) context.getLongArgument(PARAMETER_ARG);
                if (paramIndex <= 0) {
                    ErrorHandler.raiseError(
                            runtimeServices,
                            pdoStatementObject,
                            new SQLException(
                                    errorService.getMessageFromBundle(null,
                                            "PDO.InvalidParameterNumber"),
                                    "HY093"),
                            errorService.getMessageFromBundle(null,
                                    "PDO.OneBasedIndex"));
                    context.setReturnValue(false);
                    return;
                }
                context.setReturnValue(pdoStatementObject.bindParam(variable,
                        paramIndex, pdoDataType, false));
            } else {
                context.setReturnValue(pdoStatementObject.bindParam(variable,
                        context.getStringArgument(PARAMETER_ARG).getString(),
                        pdoDataType, false));
            }
        } catch (SQLException exc) {
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject, exc,
                    null);
            context.setReturnValue(false);
        }
    }

    /**
     * Returns the statement's closeCursor result. An SQLException is reported and becomes false,
     * and the finally block sets the return value on both paths.
     */
    @XAPIMethod(name = "closeCursor")
    public void closeCursor(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        XAPIValue returnVal = context.createValue();
        try {
            boolean result = pdoStatementObject.closeCursor();
            returnVal.setBoolean(result);
        } catch (SQLException exc) {
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject, exc,
                    null);
            returnVal.setBoolean(false);
        } finally {
            context.setReturnValue(returnVal);
        }
    }

    /**
     * Takes no arguments. Any argument makes it return false without consulting the statement.
     */
    @XAPIMethod(name = "columnCount")
    public void columnCount(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        if (context.countArguments() > 0) {
            context.setReturnValue(false);
            return;
        }
        context.setReturnValue(pdoStatementObject.getColumnCount());
    }

    @XAPIMethod(name = "errorCode")
    public void errorCode(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        // The SQLSTATE of the last error on the statement, null while there has been none.
        context.setReturnValue(pdoStatementObject.getErrorCode());
    }

    /**
     * Builds the PHP errorInfo value through ErrorHandler.errorInfo from the error code and error
     * stored on the statement.
     */
    @XAPIMethod(name = "errorInfo")
    public void errorInfo(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        context.setReturnValue(ErrorHandler.errorInfo(runtimeServices, pdoStatementObject.getErrorCode(),
                pdoStatementObject.getError()));
    }

    /**
     * Optionally binds an array of input values, then runs the statement. String keys bind to
     * named placeholders and integer keys to the position one past the key. All values are bound
     * with PARAM_STR and the by-value flag false. Binding stops at the first failure, which
     * returns false without executing. SQLExceptions from binding or execution are reported and
     * return false.
     */
    @XAPIMethod(name = "execute")
    @XAPIArguments(ArgumentNames = "bound_input_params", MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void execute(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        boolean bindResult = true;

        try {
            switch (context.countArguments()) {
            case 0:
                break;
            case 1:
                // The single argument is read as an array of values to bind.
                XAPIArray paramArray = context.getArrayArgument(0);
                XAPIValue paramValue = context.createValue();

                for (Iterator iterator = paramArray.iterator(); iterator
                        .hasNext();) {
                    Object key = iterator.next();
                    // Each element is read as Mixed and placed into a new value before binding.
                    XAPIValue value = context.createValue().set(
                            paramArray.get(key, false, XAPIValueType.Mixed));
                    paramValue.set(value);
                    if (key instanceof XAPIString) {
                        bindResult = pdoStatementObject.bindParam(value,
                                ((XAPIString) key).getString(),
                                PdoProxy.Constants.PARAM_STR, false);
                    } else {
                        int integerKey;
                        // Keys above Integer.MAX_VALUE do not fit an int position, so they are
                        // clamped and a warning is raised; binding still goes ahead.
                        if (((Long) key) > Integer.MAX_VALUE) {
                            integerKey = Integer.MAX_VALUE;

                            runtimeServices.raiseDocRefError(null, null, null,
                                    XAPIErrorType.Warning, null,
                                    "PDO.ArrayKeyLargerThanMaxInt", null);
                        } else {
                            integerKey = ((Long) key).intValue();
                        }

                        // PDO parameter positions are one-based
                        int paramPos = integerKey + 1;
                        // Key 0 binds position 1 and key 2 binds position 3, so a list array lines
                        // up with its placeholders in order.
                        bindResult = pdoStatementObject.bindParam(value,
                                paramPos, PdoProxy.Constants.PARAM_STR, false);
                    }

                    // A failed bind ends the call before execute. Bindings already made by this
                    // loop are not undone here.
                    if (!bindResult) {
                        context.setReturnValue(false);
                        return;
                    }
                }
                break;
            // More than one argument is reported as a wrong parameter count.
            default:
                runtimeServices.wrongParameterCount();
                context.setReturnValue(false);
                return;
            }

            // Reached only when no array was given or every binding succeeded.
            context.setReturnValue(pdoStatementObject.execute());
            return;
        } catch (SQLException exception) {
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject,
                    exception, null);
            context.setReturnValue(false);
        }
    }

    /**
     * Fetches one row. A fetch style argument, when given, overrides the statement's stored fetch
     * mode for this call only; otherwise the stored mode is used. An invalid mode returns false.
     * Orientation and offset are passed on to the Fetcher. A failed fetch is reported, and the
     * finally block sets whichever result is current.
     */
    @XAPIMethod(name = "fetch")
    @XAPIArguments(ArgumentNames = { "how", "orientation", "offset" }, MandatoryArguments = 0, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fetch(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        final int FETCH_STYLE_ARG = 0;
        final int CURSOR_ORIENTATION_ARG = 1;
        final int CURSOR_OFFSET_ARG = 2;

        // All three arguments are optional integers.
        final String ARG_SPEC = "|lll";

        Object[] args = runtimeServices.getInvocationService()
                .parseArguments2(context, context.countArguments(), ARG_SPEC,
                        false);
        if (args == null) {
            context.setReturnValue(false);
            return;
        }

        // Starts as false, so the finally block has a value to return if an exception stops the
        // work before the fetch completes.
        XAPIValue result = context.createValue().setBoolean(false);
        try {
            FetchMode fetchMode;
            if (context.countArguments() > FETCH_STYLE_ARG) {
                // Not stored on the statement, unlike fetchAll, which calls setFetchMode.
                fetchMode = new FetchMode(context
                        .getLongArgument(FETCH_STYLE_ARG));
            } else {
                fetchMode = pdoStatementObject.getFetchMode();
            }

            if (!fetchMode.isValid(runtimeServices, pdoStatementObject)) {
                context.setReturnValue(false);
                return;
            }

            // Orientation defaults to FETCH_ORI_NEXT and offset to 0 when they are not given.
            int cursorOrientation = PdoProxy.Constants.FETCH_ORI_NEXT;
            if (context.countArguments() > CURSOR_ORIENTATION_ARG) {
                cursorOrientation = context
                        .getIntegerArgument(CURSOR_ORIENTATION_ARG);
            }

            int cursorOffset = 0;
            if (context.countArguments() > CURSOR_OFFSET_ARG) {
                cursorOffset = context
                        .getIntegerArgument(CURSOR_OFFSET_ARG);
            }

            result = fetch(pdoStatementObject, fetchMode, cursorOrientation,
                    cursorOffset);
        } catch (SQLException exception) {
            // result still holds the initial false here, because the fetch threw before it was
            // assigned.
            result.setBoolean(false);
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject,
                    exception, null);
            return;
        } finally {
            context.setReturnValue(result);
        }
    }

    /**
     * Fetches all remaining rows. A given fetch style is validated and stored on the statement, so
     * it stays in effect for later calls. The stored mode then decides how the other arguments are
     * read: a class name and constructor arguments for class modes, a column number for column
     * mode, a callable for function mode. The fetch class name and constructor arguments are saved
     * first and restored both when argument checks fail and after the fetch, so class settings
     * passed here last only for this call.
     */
    @XAPIMethod(name = "fetchAll")
    @XAPIArguments(ArgumentNames = { "how", "class_name", "ctor_args" }, MandatoryArguments = 0, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fetchAll(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        final int FETCH_STYLE_PARAM = 0;
        final int CLASSNAME_PARAM = 1;
        final int CONSTRUCTOR_ARGS = 2;

        // The column number and the callable both come from argument position 1, the same slot as
        // the class name; the mode decides which one applies.
        final int COLUMN_NUM_PARAM = 1;
        final int FUNCTION_PARAM = 1;

        final String ARG_SPEC = "|lzz";

        Object[] args = runtimeServices.getInvocationService()
                .parseArguments2(context, context.countArguments(), ARG_SPEC,
                        false);
        if (args == null) {
            context.setReturnValue(false);
            return;
        }

        int numArgs = context.countArguments();
        // At least one argument means a fetch style was given.
        if (numArgs >= FETCH_STYLE_PARAM + 1) {
            long fetchModeLong = (int) context
                    .getLongArgument(FETCH_STYLE_PARAM);
            FetchMode fetchMode = new FetchMode(fetchModeLong);

            if (!fetchMode.isValid(runtimeServices, pdoStatementObject)) {
                context.setReturnValue(false);
                return;
            }

            pdoStatementObject.setFetchMode(fetchMode);
        }

        String oldFetchClass = pdoStatementObject.getFetchClassName();
        XAPIArray oldConstructorArgs = pdoStatementObject
                .getFetchClassConstructorArgs();
        boolean argumentsValid = true;

        // Read back from the statement. This is the new mode when one was given and the earlier
        // stored mode otherwise.
        FetchMode fetchMode = pdoStatementObject.getFetchMode();

        if (fetchMode.isClassMode() || fetchMode.isClasstypeMode()) {
            switch (numArgs) {
            // Falls through into case 2, so constructor arguments are set before the class name.
            // If they are rejected, the break skips the class name.
            case 3:
                Object constructorArgs = args[CONSTRUCTOR_ARGS];
                argumentsValid = pdoStatementObject.setConstructorArgs(
                        constructorArgs, context);
                if (!argumentsValid)
                    break;

            case 2:
                Object classnameParam = context.getArgument2(CLASSNAME_PARAM);
                argumentsValid = setClass(classnameParam, context,
                        pdoStatementObject);
                break;

            default:
                break;
            }

            // Runs for class modes whatever the argument count, including when argumentsValid is
            // already false.
            pdoStatementObject.checkConstructorMatchesClass(context);
        } else if (fetchMode.isColumnMode()) {
            switch (numArgs) {
            case 0:
            case 1:
                // Without a column argument the column defaults to 0, or to -1 when the mode is
                // combined with group or unique.
                if (!(fetchMode.isGroupMode() || fetchMode.isUniqueMode())) {
                    pdoStatementObject.setFetchColumnNum(0);
                } else {
                    pdoStatementObject.setFetchColumnNum(-1);
                }
                break;

            case 2:
                int columnNum = (int) context.getLongArgument(COLUMN_NUM_PARAM);
                pdoStatementObject.setFetchColumnNum(columnNum);
                break;

            // A third argument is rejected in column mode.
            case 3:
                ErrorHandler
                        .raiseGeneralError(
                                runtimeServices,
                                pdoStatementObject,
                                errorService.getMessageFromBundle(null,
                                        "PDO.ThirdArgNotAllowed"));
                argumentsValid = false;
                break;

            default:
                break;
            }
        } else if (fetchMode.isFuncMode()) {
            switch (numArgs) {
            // Function mode takes its callable from the second argument. With fewer arguments the
            // call fails.
            case 0:
            case 1:
                ErrorHandler.raiseGeneralError(runtimeServices,
                        pdoStatementObject,
                        errorService.getMessageFromBundle(null,
                                "PDO.NoFetchFunc"));
                argumentsValid = false;
                break;

            case 3:
            case 2:
                pdoStatementObject.setFetchFunc(context
                        .getValueArgument(FUNCTION_PARAM));
                break;
            default:
                break;
            }
        }

        // The saved class settings are put back before reporting, because setConstructorArgs or
        // setClass may already have changed one of them.
        if (!argumentsValid) {
            pdoStatementObject.setFetchClassName(oldFetchClass);
            pdoStatementObject.setFetchClassConstructorArgs(oldConstructorArgs);
            ErrorHandler.handleStatementError(runtimeServices,
                    pdoStatementObject);
            context.setReturnValue(false);
            return;
        }


        // Starts as false for the same reason as in fetch.
        XAPIValue result = context.createValue().setBoolean(false);
        try {
            result = fetchAll(pdoStatementObject, fetchMode);
        } catch (SQLException exception) {
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject,
                    exception, null);
            context.setReturnValue(false);
            return;
        } finally {
            // Runs after both success and SQLException, so the class settings do not outlive the
            // call. After an exception, the false set in the catch is replaced by result, which is
            // still the initial false.
            pdoStatementObject.setFetchClassName(oldFetchClass);
            pdoStatementObject.setFetchClassConstructorArgs(oldConstructorArgs);
            context.setReturnValue(result);
        }
    }

    /**
     * Fetches one column of the next row. The column number, 0 when absent, is stored on the
     * statement with setFetchColumnNum and stays there for later calls. The fetch itself uses
     * FetchMode 7, not the statement's stored mode. On an exception the error is reported and the
     * initial false is returned.
     */
    @XAPIMethod(name = "fetchColumn")
    @XAPIArguments(ArgumentNames = { "column_number" }, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fetchColumn(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        final String ARG_SPEC = "|l";

        final int COLUMN_NUM_ARG = 0;

        Object[] args = runtimeServices.getInvocationService()
                .parseArguments2(context, context.countArguments(), ARG_SPEC,
                        false);
        if (args == null) {
            context.setReturnValue(false);
            return;
        }

        int columnNum = 0;
        if (context.countArguments() == 1) {
            columnNum = (int) context.getLongArgument(0);
        }

        pdoStatementObject.setFetchColumnNum(columnNum);

        XAPIValue result = context.createValue().setBoolean(false);
        try {
            result = fetch(pdoStatementObject, new FetchMode(7L));
        } catch (SQLException exc) {
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject, exc,
                    null);
            return;
        } finally {
            context.setReturnValue(result);
        }
    }

    /**
     * Fetches the next row as an object. For this call the class defaults to stdClass with no
     * constructor arguments, and a class name and constructor arguments may replace them in the
     * same fall-through order as fetchAll. Invalid arguments restore the saved class settings and
     * raise HY000. The fetch uses FetchMode 5, and the saved class name and constructor arguments
     * are put back in the finally block whatever the outcome.
     */
    @XAPIMethod(name = "fetchObject")
    @XAPIArguments(ArgumentNames = { "class_name", "ctor_args" }, MandatoryArguments = 0, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void fetchObject(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        final int CLASS_NAME_ARG = 0;
        final int CONSTRUCTOR_ARG = 1;

        final String ARGUMENT_SPEC = "|zz";

        Object[] args = runtimeServices.getInvocationService()
                .parseArguments2(context, context.countArguments(),
                        ARGUMENT_SPEC, false);
        if (args == null) {
            context.setReturnValue(false);
            return;
        }

        String oldFetchClass = pdoStatementObject.getFetchClassName();
        XAPIArray oldConstructorArgs = pdoStatementObject
                .getFetchClassConstructorArgs();

        // Set before argument handling, so a call with no arguments fetches a stdClass object even
        // when the statement holds another fetch class.
        pdoStatementObject.setFetchClassName("stdClass");
        pdoStatementObject.setFetchClassConstructorArgs(null);

        boolean argumentsValid = true;

        switch (context.countArguments()) {
        // Falls through to case 1 after accepting constructor arguments, and skips it when they
        // are rejected.
        case 2:

            Object constructorArgs = args[CONSTRUCTOR_ARG];
            argumentsValid = pdoStatementObject.setConstructorArgs(
                    constructorArgs, context);
            if (!argumentsValid)
                break;

        case 1:
            Object classnameArg = context.getArgument2(CLASS_NAME_ARG);
            argumentsValid = setClass(classnameArg, context, pdoStatementObject);
            break;

        default:
            break;
        }

        if (!argumentsValid) {
            pdoStatementObject.setFetchClassName(oldFetchClass);
            pdoStatementObject.setFetchClassConstructorArgs(oldConstructorArgs);
            ErrorHandler
                    .raiseError(runtimeServices, pdoStatementObject,
                            new SQLException(
                                    errorService.getMessageFromBundle(null,
                                            "PDO.GeneralError"),
                                    "HY000"), null);
            context.setReturnValue(false);
            return;
        }

        XAPIValue result = context.createValue().setBoolean(false);
        try {
            result = fetch(pdoStatementObject, new FetchMode(5L));
        } catch (SQLException exc) {
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject, exc,
                    null);
            return;
        } finally {
            pdoStatementObject.setFetchClassName(oldFetchClass);
            pdoStatementObject.setFetchClassConstructorArgs(oldConstructorArgs);

            context.setReturnValue(result);
        }
    }

    /**
     * Checks that one integer attribute is given, then reports SQLSTATE IM001 with a not-supported
     * message and returns false. No attribute is read.
     */
    @XAPIMethod(name = "getAttribute")
    @XAPIArguments(ArgumentNames = { "attribute" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getAttribute(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        final String ARG_SPEC = "l";

        Object[] args = runtimeServices.getInvocationService()
                .parseArguments2(context, context.countArguments(), ARG_SPEC,
                        false);
        if (args == null) {
            context.setReturnValue(false);
            return;
        }

        ErrorHandler
                .raiseError(
                        runtimeServices,
                        pdoStatementObject,
                        new SQLException(
                                errorService.getMessageFromBundle(null,
                                        "PDO.FunctionNotSupportedByDriver"),
                                "IM001"),
                        errorService
                                .getMessageFromBundle(null,
                                        "PDO.DriverDoesNotSupportGettingAttributes"));
        context.setReturnValue(false);
    }

    /**
     * Not supported. The finally block sets the return value to null while the DocRefException,
     * carrying the method name, propagates to the caller.
     */
    @XAPIMethod(name = "getColumnMeta")
    @XAPIArguments(ArgumentNames = { "column" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getColumnMeta(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        String methodName = PDO_STATEMENT_CLASSNAME + "::getColumnMeta";
        XAPIValue result = context.createValue();
        try {
            result.setNull();
            throw new DocRefException(XAPIErrorType.Error,
                    "PDO.UnsupportedMethod", new Object[] { methodName });
        } finally {
            context.setReturnValue(result);
        }
    }

    /**
     * Returns whatever getMoreResults reports on the statement's underlying statement. An
     * SQLException is reported and gives false.
     */
    @XAPIMethod(name = "nextRowset")
    public void nextRowset(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        XAPIValue result = context.createValue();
        try {
            result.set(pdoStatementObject.getStatement().getMoreResults());
        } catch (SQLException exc) {
            result.set(false);
            ErrorHandler.raiseError(runtimeServices, pdoStatementObject, exc,
                    null);
            return;
        } finally {
            context.setReturnValue(result);
        }
    }

    /**
     * Wraps the statement's row count as a PHP integer.
     */
    @XAPIMethod(name = "rowCount")
    public void rowCount(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        XAPIValue result = context.createValue();
        int rowCount = pdoStatementObject.rowCount();
        result.setInteger(rowCount);
        context.setReturnValue(result);
    }

    /**
     * Checks for an integer attribute and a value, then reports SQLSTATE IM001 with a
     * not-supported message and returns false. Nothing is set.
     */
    @XAPIMethod(name = "setAttribute")
    @XAPIArguments(ArgumentNames = { "attribute", "value" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void setAttribute(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        final String ARG_SPEC = "lz!";

        Object[] args = runtimeServices.getInvocationService()
                .parseArguments2(context, context.countArguments(), ARG_SPEC,
                        false);
        if (args == null) {
            context.setReturnValue(false);
            return;
        }

        ErrorHandler
                .raiseError(
                        runtimeServices,
                        pdoStatementObject,
                        new SQLException(
                                errorService.getMessageFromBundle(null,
                                        "PDO.FunctionNotSupportedByDriver"),
                                "IM001"),
                        errorService
                                .getMessageFromBundle(null,
                                        "PDO.DriverDoesNotSupportSettingAttributes"));
        context.setReturnValue(false);
    }

    /**
     * Passes the whole context to the statement object, which does all the argument parsing.
     * Nothing in this handler sets a return value.
     */
    @XAPIMethod(name = "setFetchMode")
    @XAPIArguments(ArgumentNames = { "mode", "params" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void setFetchMode(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        pdoStatementObject.setFetchMode(context);
    }

    /**
     * Not supported. It behaves like getColumnMeta: a null return value is set while a
     * DocRefException naming this method propagates.
     */
    @XAPIMethod(name = "debugDumpParams")
    public void debugDumpParams(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        String methodName = PDO_STATEMENT_CLASSNAME + "::debugDumpParams";
        XAPIValue result = context.createValue();
        try {
            result.setNull();
            throw new DocRefException(XAPIErrorType.Error,
                    "PDO.UnsupportedMethod", new Object[] { methodName });
        } finally {
            context.setReturnValue(result);
        }
    }

    /**
     * Declared final with an empty body; calling it does nothing.
     */
    @XAPIMethod(name = "__wakeup")
    @XAPIFinal
    public final void wakeup(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
    }

    /**
     * Declared final with an empty body, like __wakeup.
     */
    @XAPIMethod(name = "__sleep")
    @XAPIFinal
    public final void sleep(RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
    }

    /**
     * Sends a PHP method call to the matching handler above by exact, case-sensitive name
     * comparison, after taking the native PdoStatementObject from the instance. A name not listed,
     * and __wakeup or __sleep, leave the context untouched. The cast expects the native object to
     * be a PdoStatementObject; any other type fails with ClassCastException.
     */
    @Override
    public void onInvokeMethod(XAPIObject objectInstance, String methodName,
            RuntimeContext runtimeContext) {
        PdoStatementObject pdoStatementObject = (PdoStatementObject) objectInstance
                .getNativeObject();
        if (methodName.equals("bindColumn")) {
            bindColumn(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("bindParam")) {
            bindParam(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("bindValue")) {
            bindValue(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("closeCursor")) {
            closeCursor(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("columnCount")) {
            columnCount(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("errorCode")) {
            errorCode(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("errorInfo")) {
            errorInfo(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("execute")) {
            execute(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("fetch")) {
            fetch(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("fetchAll")) {
            fetchAll(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("fetchColumn")) {
            fetchColumn(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("fetchObject")) {
            fetchObject(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("getAttribute")) {
            getAttribute(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("getColumnMeta")) {
            getColumnMeta(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("nextRowset")) {
            nextRowset(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("rowCount")) {
            rowCount(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("setAttribute")) {
            setAttribute(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("setFetchMode")) {
            setFetchMode(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("debugDumpParams")) {
            debugDumpParams(runtimeContext, pdoStatementObject);
        } else if (methodName.equals("__wakeup") || methodName.equals("__sleep")) {
        }
    }

    /**
     * Accepts the class name only when it is a PHP string naming a class the object class service
     * knows. Otherwise it raises HY000 with a specific message and returns false without changing
     * the statement. On success it stores the name as the fetch class and leaves the constructor
     * arguments as they are. Services are taken from the context rather than from the proxy's
     * fields.
     */
    public boolean setClass(Object classnameParam, RuntimeContext context,
            PdoStatementObject pdoStatementObject) {
        RuntimeServices runtimeServices = context.getRuntimeServices();
        ErrorService errorService = runtimeServices.getErrorService();

        if (!(classnameParam instanceof XAPIString)) {
            ErrorHandler
                    .raiseError(
                            runtimeServices,
                            pdoStatementObject,
                            new SQLException(
                                    errorService.getMessageFromBundle(null,
                                            "PDO.GeneralError"),
                                    "HY000"),
                            errorService.getMessageFromBundle(null,
                                    "PDO.InvalidClassName"));
            return false;
        }

        String classname = ((XAPIString) classnameParam).getString();

        if (runtimeServices.getObjectClassService().getXAPIClass(classname) == null) {
            ErrorHandler
                    .raiseError(
                            runtimeServices,
                            pdoStatementObject,
                            new SQLException(
                                    errorService.getMessageFromBundle(null,
                                            "PDO.GeneralError"),
                                    "HY000"),
                            errorService.getMessageFromBundle(null,
                                    "PDO.ClassDoesNotExist"));
            return false;
        }

        pdoStatementObject.setFetchClassName(classname);
        return true;
    }

    /**
     * Returns false as a PHP value when the statement has no result set, without creating a
     * Fetcher. Otherwise a new Fetcher is made for the mode on every call, and a null result from
     * it also becomes false.
     */
    private XAPIValue fetch(PdoStatementObject pdoStatementObject,
            FetchMode fetchMode, int cursorOrientation, int cursorOffset)
            throws SQLException {
        if (null == pdoStatementObject.getResultSet()) {
            return variableService.createValue().setBoolean(false);
        }

        Fetcher fetcher = Fetcher.createFetcher(fetchMode, runtimeServices);
        XAPIValue result = fetcher.fetch(pdoStatementObject, cursorOrientation,
                cursorOffset);

        if (result != null) {
            return result;
        } else {
            return variableService.createValue().setBoolean(false);
        }
    }

    /**
     * Used by fetchColumn and fetchObject, which take no orientation or offset arguments.
     */
    private XAPIValue fetch(PdoStatementObject pdoStatementObject,
            FetchMode fetchMode) throws SQLException {
        // Orientation FETCH_ORI_NEXT and offset 0, the same defaults the public fetch uses.
        return fetch(pdoStatementObject, fetchMode, PdoProxy.Constants.FETCH_ORI_NEXT, 0);
    }

    /**
     * Handles a missing result set and a null result as fetch does, but calls Fetcher.fetchAll.
     */
    private XAPIValue fetchAll(PdoStatementObject pdoStatementObject,
            FetchMode fetchMode) throws SQLException {
        if (null == pdoStatementObject.getResultSet()) {
            return variableService.createValue().setBoolean(false);
        }

        Fetcher fetcher = Fetcher.createFetcher(fetchMode, runtimeServices);
        XAPIValue result = fetcher.fetchAll(pdoStatementObject);

        if (result != null) {
            return result;
        } else {
            return variableService.createValue().setBoolean(false);
        }
    }

    /**
     * Each iteration request gets a new PdoStatementIterator over the given object.
     */
    @Override
    public XAPIIterator onIteratorRequested(XAPIObject objectInstance) {
        return new PdoStatementIterator(runtimeServices, objectInstance);
    }

    /**
     * Returns true for any class passed in.
     */
    @Override
    public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass runtimeClass) {
        return true;
    }

    /**
     * No setup on creation. Statement state is reached later through the instance's native object.
     */
    @Override
    public void onObjectCreated(XAPIObject instantiatedObject) {
    }

}
