package com.ibm.p8.library.pdo;

import com.ibm.p8.library.blobs.BlobHandler;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.DocRefException;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PDO class represents a connection between PHP and a database server.
 */
@XAPIClass(name = PdoProxy.PDO_CLASS_NAME)
public class PdoProxy extends XAPIObjectCallbacks2BaseImpl {

    /**
     * The name of the PDO class.
     */
    public static final String PDO_CLASS_NAME = "PDO";

    /**
     * Runtime services provided by the PHP implementation.
     */
    private final RuntimeServices runtimeServices;

    /**
     * Keeps the runtime services used for parameter-count warnings, argument parsing, driver
     * lookup and error reporting.
     */
    PdoProxy(RuntimeServices runtimeServices, com.ibm.phpj.reflection.XAPIClass pdoStatementClass) {
        super();
        this.runtimeServices = runtimeServices;
    }

    /**
     * Initiates a transaction
     * @param context The PHP runtime context [IN]
     * @param pdo The PDO object
     */
    @XAPIMethod(name = "beginTransaction")
    public void beginTransaction(RuntimeContext context, PdoObject pdo) {
        // Autocommit is switched off until commit or rollBack; a driver error returns false.
        XAPIValue result = context.createValue();
        try {
            result.setBoolean(pdo.beginTransaction());
        } catch (SQLException e) {
            ErrorHandler.raiseError(runtimeServices, pdo, e, null);
            result.setBoolean(false);
        } finally {
            context.setReturnValue(result);
        }
    }

    /**
     * Commits a transaction
     * @param context The PHP runtime context
     * @param pdo The PDO object
     */
    @XAPIMethod(name = "commit")
    public void commit(RuntimeContext context, PdoObject pdo) {
        XAPIValue result = context.createValue();
        try {
            result.setBoolean(pdo.commit());
        } catch (SQLException e) {
            ErrorHandler.raiseError(runtimeServices, pdo, e, null);
            result.setBoolean(false);
        } finally {
            context.setReturnValue(result);
        }
    }

    /**
     * Fetch the SQLSTATE associated with the last operation on the database
     * handle
     * @param context The PHP runtime context
     * @param pdo The PDO object
     */
    @XAPIMethod(name = "errorCode")
    public void errorCode(RuntimeContext context, PdoObject pdo) {
        // The SQLSTATE of the last error on the handle, null while there has been none.
        context.setReturnValue(pdo.getErrorCode());
    }

    /**
     * Fetch extended error information associated with the last operation on
     * the database handle
     * @param context The PHP runtime context
     * @param pdo The PDO object
     */
    @XAPIMethod(name = "errorInfo")
    public void errorInfo(RuntimeContext context, PdoObject pdo) {
        context.setReturnValue(ErrorHandler.errorInfo(runtimeServices, pdo.getErrorCode(), pdo.getError()));
    }

    /**
     * Execute an SQL statement and return the number of affected rows
     * @param context The PHP runtime context
     * @param pdo The PDO object
     */
    @XAPIMethod(name = "exec")
    @XAPIArguments(ArgumentNames = { "query" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void exec(RuntimeContext context, PdoObject pdo) {
        XAPIValue result = context.createValue();
        try {
            int numArgs = context.countArguments();
            // Exactly one argument is accepted. Any other count raises the wrong-parameter-count
            // warning and returns 0 rather than false.
            switch (numArgs) {
            case 1:
                String query = getStringArg(context.getArgument(0));
                
                // Blob processing runs only when the runtime encoding name equals "UTF-8" exactly
                // and the driver name starts with "MySQL", case-sensitively. It takes the raw
                // bytes of argument 0 together with the decoded text and replaces query, so it has
                // to happen before pdo.exec receives the SQL.
                if (context.getRuntimeServices().getEnvironmentService().getRuntimeEncoding().equals(utf8_encoding)
                        && pdo.getDriverName().startsWith("MySQL")) {
                    //If the runtime encoding is UTF-8, and they're using MySQL, we should
                    //process any blob data
                    byte[] originalQuery = context.getBinaryStringArgument(0);
                    query = BlobHandler.processBlobs(originalQuery, query);
                }                
                
                // On success the driver's update count is returned as an integer.
                int updateCount = pdo.exec(query);
                result.setInteger(updateCount);
                break;
            default:
                // Raise a warning when the number of parameters is wrong
                runtimeServices.wrongParameterCount();
                result.setInteger(0L);
            }
        } catch (SQLException e) {
            // The error is reported through ErrorHandler for this connection, and then false
            // replaces the result. The finally block still sets the return value.
            ErrorHandler.raiseError(runtimeServices, pdo, e, null);
            result.setBoolean(false);
        } finally {
            context.setReturnValue(result);
        }
    }

    /**
     * Retrieve a database connection attribute
     * @param context The PHP runtime context
     * @param pdo The PDO object
     */
    @XAPIMethod(name = "getAttribute")
    @XAPIArguments(ArgumentNames = { "attribute" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getAttribute(RuntimeContext context, PdoObject pdo) {

        final String ARG_SPEC = "l";
        final int ATTRIBUTE_ARG = 0;

        // "l" requires one integer argument. A null result means parsing failed, and false is
        // returned before any attribute is read.
        Object[] args = runtimeServices.getInvocationService().parseArguments(context, context.countArguments(),
                ARG_SPEC, false);
        if (args == null) {
            context.setReturnValue(false);
            return;
        }

        // The attribute number is read from the context argument, not from the parsed array. The
        // attribute store writes its value into result.
        int attribute = context.getIntegerArgument(ATTRIBUTE_ARG);

        XAPIValue result = context.createValue();

        // go get value from attribute
        pdo.getAttributes().getAttribute(attribute, result);

        context.setReturnValue(result);

    }

    /**
     * Return an array of available PDO drivers
     * @param context The PHP runtime context
     */
    @XAPIMethod(name = "getAvailableDrivers")
    @XAPIStatic
    public void getAvailableDrivers(RuntimeContext context) {
        XAPIValue result = context.createValue();
        XAPIArray array = runtimeServices.getVariableService().createArray();
        // matches() requires the whole extension name to fit, and .+ needs at least one character.
        // "pdo_mysql" yields "mysql", while "pdo_" or "pdo" yields nothing. Drivers appear in the
        // order getLoadedExtensions returns them, and the array is empty when nothing matches.
        final String PDO_EXTENSION_PATTERN = "pdo_(.+)"; // $NON-NLS-1$
        Pattern pattern = Pattern.compile(PDO_EXTENSION_PATTERN);
        // Get the extension manager so we can look up the loaded extensions
        ExtensionManager extensionManager = runtimeServices.getExtensionManager();

        // Iterate over the loaded extensions looking for pdo drivers
        for (String ext : extensionManager.getLoadedExtensions()) {
            Matcher matcher = pattern.matcher(ext);
            if (matcher.matches()) {
                String drivername = matcher.group(1);
                array.putAtTail(drivername);
            }

        }

        // the result is the array
        result.setArray(array);
        context.setReturnValue(result);
    }

    /**
     * Returns the ID of the last inserted row or sequence value
     * @param context The PHP runtime context
     * @param pdo The PDO object
     */
    @XAPIMethod(name = "lastInsertId")
    @XAPIArguments(ArgumentNames = { "seqname" }, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void lastInsertId(RuntimeContext context, PdoObject pdo) {
        final String ARGUMENTS_SPECIFIER = "|s";

        RuntimeServices runtimeServices = context.getRuntimeServices();
        InvocationService invocationService = runtimeServices.getInvocationService();

        // "|s" makes the sequence name optional. A parse failure returns false.
        Object[] arguments = invocationService.parseArguments(context, context.countArguments(), ARGUMENTS_SPECIFIER,
                false);
        if (arguments == null) {
            context.setReturnValue(false);
            return;
        }
                
        XAPIValue result = context.createValue();
        // The returned string comes from the connection's lastInsertId.
        String seqName = pdo.lastInsertId();
        result.setString(seqName);
        context.setReturnValue(result);
    }

    /**
     * Prepares a statement for execution and returns a statement object
     * @param context The PHP runtime context
     * @param pdo The PDO object
     */
    @XAPIMethod(name = "prepare")
    @XAPIArguments(ArgumentNames = { "statment", "options" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void prepare(RuntimeContext context, PdoObject pdo) {
        final String ARG_SPEC = "s|a";
        final int STATEMENT_ARG = 0;
        final int OPTIONS_ARG = 1;

        InvocationService invocationService = runtimeServices.getInvocationService();
        // "s|a" requires the SQL string and allows an options array. A parse failure returns false
        // before anything is prepared.
        Object[] args = invocationService.parseArguments2(context, context.countArguments(), ARG_SPEC, false);
        if (args == null) {
            context.setReturnValue(false);
            return;
        }

        XAPIValue result = context.createValue();

        String sql = getStringArg(context.getArgument(STATEMENT_ARG));
        try {
            XAPIArray options = null;
            // Options are used only when the parsed array holds two entries. A call with just the
            // SQL passes null options both to the factory lookup and to prepare.
            if (args.length == 2) {
                options = (XAPIArray) args[OPTIONS_ARG];
            }

            // The factory is resolved before preparing. Its lookup swallows its own errors, so a
            // bad statement class never stops the prepare and only selects the default factory.
            PdoStatementFactory pdoStatementFactory = getStatementFactoryFromOptions(options, pdo);
            PdoStatementObject newStatement = pdo.prepare(sql, options);
            // The PHP statement object keeps the SQL text exactly as it was given.
            XAPIObject object = pdoStatementFactory.create(newStatement, sql);
            result.setObject(object);
        } catch (SQLException e) {
            ErrorHandler.raiseError(runtimeServices, pdo, e, null);
            result.setBoolean(false);
        } finally {
            context.setReturnValue(result);
        }
    }

    /**
     * Picks the factory that wraps a prepared statement. Only the ATTR_STATEMENT_CLASS key (13) of
     * the options array is consulted. Null options, a missing key, or any exception from
     * createFactory all fall back to the connection's default factory, so this method never
     * throws.
     */
    private PdoStatementFactory getStatementFactoryFromOptions(XAPIArray options, PdoObject pdo) {
        if (null != options) {
            XAPIValue option = (XAPIValue) options.get2(PdoProxy.Constants.ATTR_STATEMENT_CLASS, false,
                    XAPIValueType.Value);
            /*
             * An invalid statement class is ignored and the default factory
             * is used instead.
             */
            if (null != option) {
                try {
                    return PdoStatementFactory.createFactory(runtimeServices, pdo, option);
                } catch (Exception e) {/* ignore it */
                }
            }
        }
        /* fallback to default */
        return pdo.getAttributes().getPdoStatementFactory();
    }

    /**
     * The runtime encoding name is compared with equals, so only the exact spelling "UTF-8" turns
     * on blob processing in exec and query.
     */
    private final String utf8_encoding = "UTF-8";
        

    @XAPIMethod(name = "query")
    public void query(RuntimeContext context, PdoObject pdo) {
        final int MIN_ARGS = 1;
        final int MAX_ARGS = 4;

        XAPIValue result = context.createValue();
        int numArgs = context.countArguments();

        // query accepts one to four arguments. Outside that range it warns and returns false
        // without creating a statement object.
        if (numArgs >= MIN_ARGS && numArgs <= MAX_ARGS) {
            try {
                String query = getStringArg(context.getArgument(0));
                PdoStatementObject pdoStatementObject = pdo.createQueryObject();

                // Arguments after the SQL are read from the context by setFetchMode and applied
                // before the query executes.
                if (numArgs > MIN_ARGS) {
                    pdoStatementObject.setFetchMode(context);
                }

                // This follows the same blob rule as exec. It runs after setFetchMode and before
                // execute. The processed query is also the text handed to the statement factory
                // below.
                if (context.getRuntimeServices().getEnvironmentService().getRuntimeEncoding().equals(utf8_encoding)
                        && pdo.getDriverName().startsWith("MySQL")) {
                    //If the runtime encoding is UTF-8, and they're using MySQL, we should
                    //process any blob data
                    byte[] originalQuery = context.getBinaryStringArgument(0);
                    query = BlobHandler.processBlobs(originalQuery, query);
                }

                pdoStatementObject.execute(query);

                // Unlike prepare, query always wraps the result with the connection's default
                // statement factory, since there are no per-call options.
                XAPIObject phpPdoStatement = pdo.getAttributes().getPdoStatementFactory().create(pdoStatementObject,
                        query);
                result.setObject(phpPdoStatement);
            } catch (SQLException e) {
                ErrorHandler.raiseError(runtimeServices, pdo, e, null);
                result.setBoolean(false);
            } finally {
                context.setReturnValue(result);
            }
        } else {
            // Raise a warning when the number of parameters out of range
            runtimeServices.wrongParameterCount();
            context.setReturnValue(false);
        }

    }

    @XAPIMethod(name = "quote")
    @XAPIArguments(ArgumentNames = { "string", "paramtype" }, MandatoryArguments = 1, MaximumArguments = 2,
            StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void quote(RuntimeContext context, PdoObject pdo) {
        XAPIValue result = context.createValue();

        try {
            int numArgs = context.countArguments();

            // One or two arguments are accepted, and the first is converted to text and quoted by
            // the connection. Any other count warns and returns null.
            switch (numArgs) {
            case 1:
            case 2:
                String str = getStringArg(context.getArgument(0));
                String quotedStr = pdo.quote(str);
                XAPIString xapiStr = context.createString(quotedStr);
                result.setString(xapiStr);
                break;
            default:
                runtimeServices.wrongParameterCount();
                result.setNull();
                break;
            }
        } finally {
            context.setReturnValue(result);
        }

    }

    @XAPIMethod(name = "rollBack")
    public void rollBack(RuntimeContext context, PdoObject pdo) {
        XAPIValue result = context.createValue();
        try {
            result.setBoolean(pdo.rollBack());
        } catch (SQLException e) {
            ErrorHandler.raiseError(runtimeServices, pdo, e, null);
            result.setBoolean(false);
        } finally {
            context.setReturnValue(result);
        }
    }

    /**
     * Set an attribute
     * 
     * @param context
     *            PHP runtime context [IN]
     * @param pdo
     *            The PDO object
     */
    @XAPIMethod(name = "setAttribute")
    @XAPIArguments(ArgumentNames = { "attribute", "value" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void setAttribute(RuntimeContext context, PdoObject pdo) {
        final String ARG_SPEC = "lz";
        final int ATTRIBUTE_ARG = 0;
        final int VALUE_ARG = 1;

        // "lz" requires an integer attribute and a value of any type. A parse failure returns
        // false without touching the attributes.
        Object[] args = runtimeServices.getInvocationService().parseArguments2(context, context.countArguments(),
                ARG_SPEC, false);
        if (args == null) {
            context.setReturnValue(false);
            return;
        }

        int attribute = context.getIntegerArgument(ATTRIBUTE_ARG);
        // The value is passed on as given, and the return value is whatever the attribute store
        // reports.
        XAPIValue value = context.getValueArgument(VALUE_ARG);

        // go set value to attribute
        context.setReturnValue(pdo.getAttributes().setAttribute(attribute, value));
    }

    /**
     * Final __wakeup method; does nothing.
     * 
     * @param context
     *            PHP runtime context [IN]
     * @param pdo
     *            The PDO object
     */
    @XAPIMethod(name = "__wakeup")
    @XAPIFinal
    public final void wakeup(RuntimeContext context, PdoObject pdo) {
    }

    /**
     * Final __sleep method; does nothing.
     * 
     * @param context
     *            PHP runtime context [IN]
     * @param pdo
     *            The PDO object
     */
    @XAPIMethod(name = "__sleep")
    @XAPIFinal
    public final void sleep(RuntimeContext context, PdoObject pdo) {
    }

    /**
     * Invoke constructor
     * 
     * @param phpObject
     *            PHP object [IN]
     * @param context
     *            PHP runtime context [IN]
     */
    public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context) {
        // onInvokeMethod later casts the native object to Resource and its implementation to
        // PdoObject. Every PDO object therefore needs its resource attached here before any
        // instance method is dispatched.
        Resource nativeObjectResource = PdoObject.createPdoObject(runtimeServices, context);
        phpObject.setNativeObject(nativeObjectResource);
    }

    /**
     * Handle invocation of a method on a PDO object.
     * 
     * @param objectInstance
     *            PHP object [IN]
     * @param methodName
     *            Method name (canonicalized) [IN]
     * @param runtimeContext
     *            PHP runtime context [IN]
     */
    public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
        // getAvailableDrivers is checked first because it is static and needs no native object.
        // Every other name reads the PdoObject from the resource before dispatch. Names match
        // exactly and case-sensitively. An unknown name, __wakeup and __sleep do nothing and set
        // no return value.
        if (methodName.equals("getAvailableDrivers")) { // $NON-NLS-0
            getAvailableDrivers(runtimeContext);
        } else {
            PdoObject pdo = (PdoObject) ((Resource) objectInstance.getNativeObject()).getImplementation();
            if (methodName.equals("beginTransaction")) { // $NON-NLS-0$
                beginTransaction(runtimeContext, pdo);
            } else if (methodName.equals("commit")) { // $NON-NLS-0$
                commit(runtimeContext, pdo);
            } else if (methodName.equals("errorCode")) { // $NON-NLS-0$
                errorCode(runtimeContext, pdo);
            } else if (methodName.equals("errorInfo")) { // $NON-NLS-0$
                errorInfo(runtimeContext, pdo);
            } else if (methodName.equals("exec")) { // $NON-NLS-0$
                exec(runtimeContext, pdo);
            } else if (methodName.equals("getAttribute")) { // $NON-NLS-0$
                getAttribute(runtimeContext, pdo);
            } else if (methodName.equals("lastInsertId")) { // $NON-NLS-0$
                lastInsertId(runtimeContext, pdo);
            } else if (methodName.equals("prepare")) { // $NON-NLS-0$
                prepare(runtimeContext, pdo);
            } else if (methodName.equals("query")) { // $NON-NLS-0$
                query(runtimeContext, pdo);
            } else if (methodName.equals("quote")) { // $NON-NLS-0$
                quote(runtimeContext, pdo);
            } else if (methodName.equals("rollBack")) { // $NON-NLS-0$
                rollBack(runtimeContext, pdo);
            } else if (methodName.equals("setAttribute")) { // $NON-NLS-0$
                setAttribute(runtimeContext, pdo);
            } else if (methodName.equals("__wakeup") || methodName.equals("__sleep")) {
                // Nothing to do for these final methods.
            }
        }
    }

    /**
     * This scans the fields linearly by exact, case-sensitive name. The first matching field wins,
     * and null means the class has no field of that name.
     */
    public static XAPIField getField(com.ibm.phpj.reflection.XAPIClass phpClass, String fieldName) {

        for (XAPIField phpField : phpClass.getFields()) {
            if (phpField.getName().equals(fieldName)) {
                return phpField;
            }
        }
        return null;
    }

    /**
     * Convert an object retrieved from the PHP runtime into a string.
     * 
     * @param arg
     *            the argument object, may be null
     * @return the string form of the argument, or an empty string for null
     */
    private static String getStringArg(Object arg) {
        // A null argument becomes the empty string, and strings are unwrapped. Arrays, resources
        // and other objects fall back to toString, so a non-string argument still yields some SQL
        // text rather than an error.
        String sql;
        if (arg == null) {
            sql = "";
        } else if (arg instanceof XAPIString) {
            sql = ((XAPIString) arg).getString();
        } else if (arg instanceof XAPIArray) {
            XAPIArray array = (XAPIArray) arg;
            sql = array.toString();
        } else if (arg instanceof XAPIResource) {
            sql = ((XAPIResource) arg).toString();
        } else {
            sql = arg.toString();
        }
        return sql;
    }

    /**
     * PDO library constants
     */
    public static abstract class Constants {

        /**
         * Represents a boolean data type
         */
        public static final int PARAM_BOOL = 5;

        /**
         * Represents the SQL NULL data type
         */
        public static final int PARAM_NULL = 0;

        /**
         * Represents the SQL INTEGER data type
         */
        public static final int PARAM_INT = 1;

        /**
         * Represents the SQL CHAR, VARCHAR, or other string data type
         */
        public static final int PARAM_STR = 2;

        /**
         * Represents the SQL large object data type
         */
        public static final int PARAM_LOB = 3;

        /**
         * Represents a recordset type. Not currently supported by any drivers
         */
        public static final int PARAM_STMT = 4;

        /**
         * Specifies that the parameter is an INOUT parameter for a stored
         * procedure. You must bitwise-OR this value with an explicit
         * PDO::PARAM_* data type
         */
        public static final int PARAM_INPUT_OUTPUT = 0x80000000;

        /**
         * Default value for fetch mode
         */
        public static final int FETCH_USE_DEFAULT = 0;
        /**
         * Lazy fetch mode
         */
        public static final int FETCH_LAZY = 1;
        /**
         * Associative array fetch mode
         */
        public static final int FETCH_ASSOC = 2;
        /**
         * Named fetch mode
         */
        public static final int FETCH_NAMED = 11;
        /**
         * Numeric array fetch mode
         */
        public static final int FETCH_NUM = 3;
        /**
         * Both associative and numeric array fetch mode
         */
        public static final int FETCH_BOTH = 4;
        /**
         * Object fetch mode
         */
        public static final int FETCH_OBJ = 5;
        /**
         * Bound fetch mode
         */
        public static final int FETCH_BOUND = 6;
        /**
         * Column fetch mode
         */
        public static final int FETCH_COLUMN = 7;
        /**
         * Class fetch mode
         */
        public static final int FETCH_CLASS = 8;
        /**
         * Into fetch mode
         */
        public static final int FETCH_INTO = 9;
        /**
         * Fetch mode using results of a function to populate the values of
         * retrieved rows
         */
        public static final int FETCH_FUNC = 10;

        /**
         * Grouping fetch mode
         */
        public static final int FETCH_GROUP = 65536; // 0x10000
        /**
         * Uniqueness fetch mode
         */
        public static final int FETCH_UNIQUE = 196608; // 0x30000

        /**
         * Key value pairs fetch mode
         */
        public static final int FETCH_KEY_PAIR = 12;

        /**
         * Classtype fetch mode
         */
        public static final int FETCH_CLASSTYPE = 262144; // 0x40000
        /**
         * Serialize fetch mode
         */
        public static final int FETCH_SERIALIZE = 524288; // 0x80000
        /**
         * Properties late fetch mode
         */
        public static final int FETCH_PROPS_LATE = 1048576; // 0x100000

        /**
         * Attribute - Set auto-commit mode or retrieve auto-commit status
         */
        public static final int ATTR_AUTOCOMMIT = 0;

        /**
         * Attribute - Set prefetch size in kilobytes or retrieve prefetch size
         */
        public static final int ATTR_PREFETCH = 1;

        /**
         * Attribute - Set connection timeout in seconds or retrieve connection
         * timeout
         */
        public static final int ATTR_TIMEOUT = 2;

        /**
         * Attribute - Set error reporting or retrieve error reporting
         */
        public static final int ATTR_ERRMODE = 3;
        /**
         * Attribute - Get server version
         */
        public static final int ATTR_SERVER_VERSION = 4;
        /**
         * Attribute - Get client version
         */
        public static final int ATTR_CLIENT_VERSION = 5;
        /**
         * Attribute - Get server information
         */
        public static final int ATTR_SERVER_INFO = 6;

        /**
         * Attribute - Get connection status
         */
        public static final int ATTR_CONNECTION_STATUS = 7;

        /**
         * Attribute - Set case folding or retrieve case folding, where 0 =
         * nochange, 1 = force uppercase and 2 = force lowercase retrieve case
         * mode
         */
        public static final int ATTR_CASE = 8;

        /**
         * Attribute - Set the cursor name or retrieve cursor name
         */
        public static final int ATTR_CURSOR_NAME = 9;

        /**
         * Attribute - Set the type of cursor to create or retrieve cursor type
         */
        public static final int ATTR_CURSOR = 10;

        /**
         * Attribute - Return the name of the driver
         */
        public static final int ATTR_DRIVER_NAME = 16;

        /**
         * Attribute - Convert NULL and empty strings
         */
        public static final int ATTR_ORACLE_NULLS = 11;

        /**
         * Attribute - Request a persistent connection, rather than creating a new connection. 
         *             (read-only)
         */
        public static final int ATTR_PERSISTENT = 12;

        /**
         * Attribute - Set user-supplied statement class derived from
         * PDOStatement retrieve what statement class is used.
         */
        public static final int ATTR_STATEMENT_CLASS = 13;

        /**
         * Attribute - Request the driver to fetch the catalog names or retrieve
         * the fetch catalog names
         */
        public static final int ATTR_FETCH_CATALOG_NAMES = 15;

        /**
         * Attribute - Request the driver to fetch the table name or retrieve the
         * fetch table names
         */
        public static final int ATTR_FETCH_TABLE_NAMES = 14;

        /**
         * Attribute - Request the driver to fetch the fetches are returned as
         * strings or work with fetches
         */
        public static final int ATTR_STRINGIFY_FETCHES = 17;

        /**
         * Attribute - Set maximum column length or retrieve max column length
         */
        public static final int ATTR_MAX_COLUMN_LEN = 18;

        /**
         * Attribute - Set default fetch mode or retrieve default fetch mode
         */
        public static final int ATTR_DEFAULT_FETCH_MODE = 19;

        /**
         * Attribute - set emulated prepare statements or emulate prapare statemnet
         */
        public static final int ATTR_EMULATE_PREPARES = 20;

        /**
         * Error reporting setting, no error
         */
        public static final int ERRMODE_SILENT = 0;

        /**
         * Error reporting setting, warning
         */
        public static final int ERRMODE_WARNING = 1;
        /**
         * Error reporting setting, exception
         */
        public static final int ERRMODE_EXCEPTION = 2;
      
        /**
         * Case folding setting, natural
         */
        public static final int CASE_NATURAL = 0;
        /**
         * Case folding setting, lower
         */
        public static final int CASE_LOWER = 2;
        /**
         * Case folding setting, upper
         */
        public static final int CASE_UPPER = 1;

        /**
         * Convert NULL values and empty strings
         */
        public static final int NULL_NATURAL = 0;

        /**
         * Convert NULL values and empty strings
         */
        public static final int NULL_EMPTY_STRING = 1;

        /**
         * Convert NULL values and empty strings
         */
        public static final int NULL_TO_STRING = 2;

        /**
         * Cursor fetch mode - Fetch the next row in the result set. Valid only
         * for scrollable cursors
         */
        public static final int FETCH_ORI_NEXT = 0;

        /**
         * Cursor fetch mode - Fetch the previous row in the result set. Valid
         * only for scrollable cursors
         */
        public static final int FETCH_ORI_PRIOR = 1;

        /**
         * Cursor fetch mode - Fetch the first row in the result set. Valid only
         * for scrollable cursors
         */
        public static final int FETCH_ORI_FIRST = 2;

        /**
         * Cursor fetch mode - Fetch the last row in the result set. Valid only
         * for scrollable cursors
         */
        public static final int FETCH_ORI_LAST = 3;

        /**
         * Cursor fetch mode - Fetch the requested row, where offset represents
         * the absolute row in the result set you wish to fetch. Valid only for
         * scrollable cursors
         */
        public static final int FETCH_ORI_ABS = 4;

        /**
         * Cursor fetch mode - Fetch the requested row, where offset represents
         * the relative row in the result set you wish to fetch. Valid only for
         * scrollable cursors
         */
        public static final int FETCH_ORI_REL = 5;

        /**
         * Cursor type - Create a forward cursor for this PDOStatement. Rows
         * must be accessed in order. This is the default behaviour
         */
        public static final int CURSOR_FWDONLY = 0;

        /**
         * Cursor type - Create a scrollable cursor for this PDOStatement which
         * allows rows to be accessed in a non-linear fashion. Your choice of
         * cursor type can have a large impact on performance, depending upon
         * the driver and query being used.
         */
        public static final int CURSOR_SCROLL = 1;

        /**
         * The statement completed successfully
         */
        public static final String ERR_NONE = "00000";

        /**
         * Packet is being allocated for new packet
         */
        public static final int PARAM_EVT_ALLOC = 0;

        /**
         * Packet is being freed away from this packet
         */
        public static final int PARAM_EVT_FREE = 1;

        /**
         * Packet is being prepared for PREPARE
         */
        public static final int PARAM_EVT_EXEC_PRE = 2;

        /**
         * Packet is being prepared for EXECUTE
         */
        public static final int PARAM_EVT_EXEC_POST = 3;

        /**
         * For parameter hooking, FETCH is about to occur
         */
        public static final int PARAM_EVT_FETCH_PRE = 4;

        /**
         * For parameter hooking, FETCH has occurred
         */
        public static final int PARAM_EVT_FETCH_POST = 5;

        /**
         * For parameter hooking, the value for this parameter is being normalized
         */
        public static final int PARAM_EVT_NORMALIZE = 6;

        /**
         * Private constructor as this is an 'uninstantiable' class.
         */
        private Constants() {
        }

    }

    /**
     * Register the PDO extension's constants with the runtime environment.
     * @param classInformation PHP class information to which the constants are
     * added [IN]
     * @param runtimeServices PHP runtime services [IN]
     */
    public static void registerConstants(ClassInformation classInformation, RuntimeServices runtimeServices) {
        // Every public static final field of Constants becomes a PHP class constant with the same
        // name, for example PDO::FETCH_ASSOC with value 2. The String ERR_NONE is registered the
        // same way. Adding such a field exposes it to scripts with no other change.
        // getDeclaredFields returns fields in no fixed order, so the order of the registered
        // constants is not guaranteed either.
        Field[] fields = Constants.class.getDeclaredFields();
        List<FieldInformation> constantsList = new LinkedList<FieldInformation>();
        VariableService variableService = runtimeServices.getVariableService();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers) || !Modifier.isPublic(modifiers)) {
                continue; // Skip non-final, non-static or non-public fields in
                          // Constants
            }
            XAPIValue value = variableService.createValue();
            try {
                // A null receiver works here only because the check above lets through static
                // fields alone.
                value.set(field.get(null));
            } catch (IllegalAccessException e) {
                // A reflection access failure is rethrown unchecked with the original exception as
                // its cause. Registration then stops, and none of the collected constants are set
                // on the class.
                RuntimeException runtimeException = new RuntimeException();
                runtimeException.initCause(e);
                throw runtimeException;
            }
            FieldInformation constant = classInformation.createFieldInformation();
            constant.setName(field.getName());
            constant.setDefaultValue(value);
            constantsList.add(constant);
        }
        // If no field qualifies, an empty constant array is still set.
        FieldInformation[] constants = new FieldInformation[constantsList.size()];
        constants = constantsList.toArray(constants);
        classInformation.setConstants(constants);
    }

}
