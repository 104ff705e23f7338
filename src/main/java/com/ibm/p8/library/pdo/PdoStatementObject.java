package com.ibm.p8.library.pdo;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.Disposable;
import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

/**
 * An instance of this class models the PDOStatement object that PDO::query() returns.
 */
public class PdoStatementObject extends DisposableBaseImpl implements Disposable 
{  
    private RuntimeServices runtimeServices;
    
    // This is the JDBC statement that wraps the actual driver statement. 
    final Statement statement;  
    
    // This is the result set returned by executing the statement 
    private PdoResultSet resultSet;

    // The error string describing the status of the last operation on this statement 
    private String errorCode;  

    // The driver's error of the last failed operation, for errorInfo 
    private SQLException error;
    
    // The number of rows affected by the last operation on this statement 
    private int rowCount      = 0;  
    
    // A reference to the owning PDO object 
    private PdoObject pdoObject;
    
    // The currently set fetch class name, i.e. the class that will be instantiated
    // during fetchObject
    private String fetchClassName = null;
    
    // The currently set fetch class constructor arguments. 
    private XAPIArray constructorArgs = null;
    
    // The currently set fetch object
    private XAPIObject fetchObject = null;
    
    // The currently set column number to return on fetchColumn()
    private int fetchColumnNum = 1;
    
    // The formatting utility for this statement
    private Formatter formatter;
    
    // The error service instance
    private ErrorService errorService;
    
    // The binding utility for this statement
    private Binder binder;
    
    // The currently set function to call with parameters when the next row of data
    // is retrieved
    private InvocableResults fetchFunc = null;
    
    // This is the query string provided by the user
    private String originalQueryString = "";
    
    // The query string last passed to execute(String)
    private String lastQueryString = "";
    
    // Used by 'cursorIsScrollable()' to determine if a scrollable cursor was
    // requested during instantiation
    private boolean scrollableCursor = false;
    
    // The default fetch mode specified when the PDOStatement object was created
    private final FetchMode defaultFetchMode;
    
    // The current fetch mode for this PDOStatement object 
    private FetchMode fetchMode;

    // ----------------------------------------------------------------------------    
    
    /**
     * Constructor used for the SQL 'prepare' case.
     *
     * @param      inRuntimeServices   Provides access to the XAPI
     * @param      connection          The JDBC Connection wrapped
     * @param      query               The string defining the query to be prepared
     * @param      attributeSettings   The array of attribute settings that were
     *                                 provided (if any) on Pdo::prepare() call
     * @param      pdoObject           The Pdo object that is the parent of this
     *                                 PDOStatement object
     * @param      inDefaultFetchMode  The default fetch mode set via
     *                                 PDO::setAttribute()
     * @throws     SQLException
     */    
    public PdoStatementObject(RuntimeServices inRuntimeServices, Connection connection, 
                              String query, XAPIArray attributeSettings, PdoObject pdoObject,
                              FetchMode inDefaultFetchMode)
                throws SQLException
    {
        // This must run before setAttributes(), because an invalid cursor attribute raises its
        // warning through errorService. It must also run before the binder is used to prepare the
        // query.
        initInstanceVars(inRuntimeServices);
        // This must run before cursorIsScrollable() is checked below, since it is the only place
        // that sets scrollableCursor from the caller's attributes.
        setAttributes(attributeSettings); 
        
        // setResult() later reads this field to record the last insert id.
        this.pdoObject = pdoObject;
    
        // Scrollable cursors get a scroll-insensitive, read-only prepared statement;
        // forward-only cursors request generated keys instead (read in setResult()).
        if (cursorIsScrollable())
        {
            // The driver receives the query text as rewritten by the binder. originalQueryString
            // keeps the caller's unmodified text.
            statement = connection.prepareStatement(
                             binder.replaceNamedParams(query)
                             ,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }
        else
        {
            statement = connection.prepareStatement( 
                             binder.replaceNamedParams(query) 
                             ,Statement.RETURN_GENERATED_KEYS );
        }
        
        // JDBC counts the timeout in seconds, and 0 means no limit.
        statement.setQueryTimeout(pdoObject.getAttributes().getTimeout());

        // Only this constructor sets the original query. Statements built for exec/query keep the
        // initial value.
        originalQueryString = query;
        defaultFetchMode = inDefaultFetchMode;
        fetchMode = inDefaultFetchMode;
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Alternate constructor, used for the SQL 'exec' and 'query' cases.
     *
     * @param      inRuntimeServices   Provides access to the XAPI
     * @param      connection          The JDBC connection wrapped
     * @param      attributeSettings   The array of attribute settings that were
     *                                 provided (if any) on Pdo::prepare() call
     * @param      pdoObject           The PDO object that is the parent of this
     *                                 PDOStatement object
     * @param      inDefaultFetchMode  The default fetch mode set via
     *                                 PDO::setAttribute()
     * @throws     SQLException
     */
    public PdoStatementObject(RuntimeServices inRuntimeServices, Connection connection, 
                              XAPIArray attributeSettings, PdoObject pdoObject,
                              FetchMode inDefaultFetchMode)
                throws SQLException
    {
        initInstanceVars(inRuntimeServices);
        setAttributes(attributeSettings);
        
        // This is a plain Statement, not a PreparedStatement. execute() tests for that difference,
        // and execute(String) must be used on this path because JDBC rejects execute(String) on a
        // PreparedStatement.
        this.statement = connection.createStatement();
        this.statement.setQueryTimeout(pdoObject.getAttributes().getTimeout());
        this.pdoObject = pdoObject;
        defaultFetchMode = inDefaultFetchMode;
        fetchMode = inDefaultFetchMode;
    }
    
    // ----------------------------------------------------------------------------    
    
    private void initInstanceVars(RuntimeServices inRuntimeServices)
    {
        this.runtimeServices = inRuntimeServices;
        this.errorService = inRuntimeServices.getErrorService();
        
        this.binder = new Binder(inRuntimeServices, this);
        this.formatter = new Formatter(inRuntimeServices);    
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Sets the fetch mode from the arguments of the active call.
     * @param context RuntimeContext The context.
     */
    void setFetchMode(RuntimeContext context)
    {
        // When called from query(), argument 0 is the SQL text, so every fetch argument shifts by
        // one. For example, query($sql, FETCH_COLUMN, 2) gives countArguments() 3, numArgs 2, the
        // mode at index 1 and the column at index 2.
        int argumentOffset = 0;
        if( runtimeServices.getInvocationService().getActiveFunction().equalsIgnoreCase("query") )
            argumentOffset = 1;
    
            final int FETCH_MODE_ARG = 0 + argumentOffset;
            final int MIN_ARGS = 1;
            
        // Set the default fetch mode to match what set for this statement 
        fetchMode = defaultFetchMode;
        int numArgs = context.countArguments() - argumentOffset;
        
        // The numeric code identifying the requested fetch mode
        long userFetchModeLong = 0;
        FetchMode userFetchMode;
        
        // We absorb any argument exceptions from processing the fetch modes
        // and just leave the default fetch mode if needed.
        
        if (numArgs < MIN_ARGS)
        {
            // Called with no fetch mode, this is a success that keeps the default.
            context.setReturnValue(true);
            return;
        }

        // Now we know we have at least the FETCH_MODE_ARG
        userFetchModeLong = context.getLongArgument(FETCH_MODE_ARG);
        userFetchMode = new FetchMode(userFetchModeLong);
        // An unknown mode returns false with the default kept. No mode-specific arguments are
        // read.
        if (userFetchMode.isValid(runtimeServices, this) == false)
        {
            // isValid() already sets the error
            context.setReturnValue(false);
            return;
        }

        try
        {
            // Class and into modes exclude each other. Column mode is tested on its own, so a mode
            // that reports both column and class/into runs both argument checks against the same
            // numArgs.
            if (userFetchMode.isClassMode() || userFetchMode.isClasstypeMode())
            {
                processClassModeArgs(context, userFetchMode, numArgs, argumentOffset);
            }
            else if (userFetchMode.isIntoMode())
            {
                processIntoModeArgs(context, numArgs, argumentOffset);
            }

            if (userFetchMode.isColumnMode())
            {
                processColumnModeArgs(context, numArgs, argumentOffset);
            }
        }
        catch (Exception exc)
        {
            // We don't set the fetchMode and just leave the default.
            context.setReturnValue(false);
            // Setters already run by the process* methods before the failure, such as the class
            // name, constructor args, fetch object and column number, are not undone. Only
            // fetchMode stays at the default.
            return;
        }
        
        // The new mode is stored only after every argument check has passed.
        fetchMode = userFetchMode;
        context.setReturnValue(true);
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Processes the arguments for FETCH_CLASS and FETCH_CLASSTYPE as
     * specified in PHP documentation:
     *   mixed PDOStatement::fetch ( [integer $fetch_style [, integer $cursor_orientation =
     *                               PDO::FETCH_ORI_NEXT [, integer $cursor_offset = 0 ]]] )
     * @param  context   RuntimeContext
     * @param  fetchMode FetchMode
     * @param  numArgs   int
     * @param  argumentOffset   Used if we're called by PdoStatementObject::query 
     *           because all of the arguments are off-by-one.
     * @throws Exception
     */
    private void processClassModeArgs(RuntimeContext context, FetchMode fetchMode, 
                                      int numArgs, int argumentOffset)
                                       throws Exception                         
    {
        // Take setFetchMode(FETCH_CLASS, 'Row', $args). The class name is index 1 and the args are
        // index 2, or 2 and 3 when called from query().
        final int CLASSNAME_ARG = 1 + argumentOffset;
        final int CONSTRUCTOR_ARGS = 2 + argumentOffset;
    
        switch (numArgs)
        {
            // The constructor args are stored before the class name is checked, so they remain set
            // even if the lookup below throws.
            case 3: // Constructor args   
                Object constructorArgs = context.getArgument2(CONSTRUCTOR_ARGS);
                setConstructorArgs(constructorArgs, context);    
                // fall through.

            case 2: // FETCH_CLASS/FETCH_CLASSTYPE requires class name
                String fetchClassName = context.getStringArgument(CLASSNAME_ARG).getString();
                XAPIClass xapiClass = runtimeServices.getObjectClassService().getXAPIClass(fetchClassName);
                
                // An unknown class name throws, which makes setFetchMode() return false.
                if (xapiClass == null)
                    throw new Exception();
                
                setFetchClassName(fetchClassName);
                break;
                
            case 1:
                // Only CLASSTYPE may omit the class name. Plain CLASS with one argument fails.
                if (!fetchMode.isClasstypeMode())
                    throw new Exception();
                break;

            default:
                // More than three arguments are always rejected.
                throw new Exception();
        }
        
        // Now check (if needed)
        if (!fetchMode.isSerializeMode())
            checkConstructorMatchesClass(context);
        
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Processes the arguments for:
     *   mixed PDOStatement::fetch ( [integer $fetch_style [, integer $cursor_orientation =
     *                               PDO::FETCH_ORI_NEXT [, integer $cursor_offset = 0 ]]] )
     * and 
     *   int PDOStatement::fetchAll ( [integer $fetch_style [, mixed $fetch_argument ]] )
     * @param  context   RuntimeContext
     * @param  numArgs   int
     * @param  argumentOffset   Used if we're called by PdoStatementObject::query 
     *           because all of the arguments are off-by-one.
     * @throws Exception
     */
    private void processIntoModeArgs(RuntimeContext context, int numArgs, int argumentOffset)
             throws Exception
    {
        final int OBJECT_ARG = 1 + argumentOffset;
        
        // Into mode takes exactly two arguments, and the second must be an object. Any other count
        // or type throws.
        switch (numArgs)
        {
            case 2: // FETCH_INTO requires an object
                Object objectArg = context.getArgument2(OBJECT_ARG);
                if (objectArg instanceof XAPIObject)
                {
                    setFetchObject((XAPIObject)objectArg);
                    break;
                }
                
                throw new Exception();
                
            default:
                throw new Exception();
        }
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Processes the arguments for FETCH_COLUMN as
     * specified in PHP documentation:
     *   mixed PDOStatement::fetch ( [integer $fetch_style [, integer $cursor_orientation =
     *                               PDO::FETCH_ORI_NEXT [, integer $cursor_offset = 0 ]]] )
     * @param  context   RuntimeContext
     * @param  numArgs   int
     * @param  argumentOffset   Used if we're called by PdoStatementObject::query 
     *           because all of the arguments are off-by-one.
     * @throws Exception
     */
    private void processColumnModeArgs(RuntimeContext context, int numArgs, int argumentOffset)
                  throws Exception
    {
        final int COLUMN_NUM_ARG = 1 + argumentOffset;

        // Column mode requires the column argument. The mode alone throws.
        switch (numArgs)
        {
            case 2:
                // The long is narrowed to int, which keeps its low 32 bits.
                int columnNum = (int) context.getLongArgument(COLUMN_NUM_ARG);
                // The user's 0-based number becomes 1-based here. For example, 2 is stored as 3.
                setFetchColumnNum(columnNum);
                break;
            default:
                throw new Exception();
        }
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Handles the sole valid case for PDOStatement::closeCursor(), i.e:
     * Causes the driver to return the resources held by this statement to the
     * pool\mechanism and make the statement ready to be executed again. By
     * contrast {@link PdoStatementObject#dispose()} just performs cleanup
     * (i.e. when the statement is destructed).
     * 
     * @return    Boolean false on failure, true on success.
     * @throws    SQLException
     */
    public boolean closeCursor()
                 throws SQLException
    {
        // After this call, resultSet is null, so getColumnCount() returns 0 until the next
        // execute.
        if (resultSet != null)
        {
            resultSet.close();
        }
        resultSet = null;
                        
        return true;
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Executes a prepared statement.  
     * NOTE: It is assumed that if the values are still in the input bound parameters, they
     * should get used for execution.  If the execution itself should cause a reset of these
     * values, then a first call to "bindValue" should then be made.  Anything after a 
     * execute(), becomes new texted to be sent.
     *
     * @return     Boolean false on failure, true on success.
     * @throws     SQLException
     */    
    public boolean execute()
                 throws SQLException
    {
        boolean isResultSet;
        
        // The constructor used decides the type. prepare yields a PreparedStatement, and
        // exec/query yields a plain Statement.
        if (statement instanceof PreparedStatement)
        {
            // Now copy the bound items into their binding locations
            if (binder.resolveBoundParams() == false)
            { 
                return false; // setError was already called
            }
            
            isResultSet = ((PreparedStatement)statement).execute();
        }
        else
        {
            // A plain statement re-runs the last directly supplied query
            isResultSet = statement.execute(lastQueryString, Statement.RETURN_GENERATED_KEYS);
        }
        
        setResult(isResultSet);
          
        return true;
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Executes a directly supplied query
     * 
     * @return     Boolean false on failure, true on success.
     * @throws     SQLException
     */
    public boolean execute(String sqlQuery)
                 throws SQLException
    {
        // The query is stored before executing, so a later execute() re-runs it even if this run
        // throws.
        lastQueryString = sqlQuery;
        boolean isResultSet = statement.execute(sqlQuery, Statement.RETURN_GENERATED_KEYS);
        setResult(isResultSet);
        return true;
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Returns the number of rows affected by the last executed SQL statement
     *    
     * @return     Integer  Number of rows affected by the last executed SQL statement
     */    
    public int rowCount()
    {
        return rowCount;
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Set the error code which will be acessible via the PDOStatement::errorCode() function

     * @param      errorCode  String set the error code with.
     */    
    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Returns the SQLSTATE error string describing the status of 
     * the last operation on this statement
     *    
     * @return     String Describes the status of the last operation on this statement
     */    
    public String getErrorCode()
    {
        return this.errorCode;
    }

    /**
     * Keeps the driver's error for errorInfo; its SQLSTATE becomes the error code.
     */
    public void setError(SQLException error)
    {
        this.error = error;
        setErrorCode(error.getSQLState());
    }

    public SQLException getError()
    {
        return this.error;
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Called upon object destruction. Frees the statement and result set resources.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        
        // The statement is still closed when closing the result set fails, because close errors
        // are discarded here.
        if (null != resultSet)
        {
            try 
            { 
                resultSet.close();
            }
            catch (SQLException exception) {}
        }

        try 
        { 
            statement.close();
        }
        catch (SQLException exception) {}
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Performs common result stuff for all execute() execution possibilities.
     * @throws SQLException
     */
    private void setResult(boolean isResultSet)
            throws SQLException
    {
        // When there is no result set, an earlier resultSet is left in place. When there is one,
        // rowCount keeps its previous value.
        if (isResultSet)
        {
            resultSet = new PdoResultSet(runtimeServices, this, statement);
        }
        else
        {
            int rowsAffected = statement.getUpdateCount();
            // JDBC returns -1 when there is no update count, and then the previous rowCount is
            // kept.
            if (rowsAffected != -1)
            {
                rowCount = rowsAffected;
            }
        }

        // For forward-only cursors, record the first generated key (if any)
        // as the last insert id.
        if (!cursorIsScrollable())
        {
            // Only the first column of the first key row is used. For example, an insert that
            // generates keys 7 and 8 records "7". The key result set is always closed once
            // obtained.
            ResultSet keyResultSet = statement.getGeneratedKeys();
            if ((keyResultSet != null) && (keyResultSet.next()))
            {
                String insertId = keyResultSet.getString(1);
                pdoObject.setLastInsertId(insertId);
            }
            if (keyResultSet != null)
            {
                keyResultSet.close();
            }
        }
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Sets the name of the class to use when fetching rows via PDOStatement:fetchObject().
     * 
     * @param      inFetchClassName  Name of class to use during PDOStatement::fetchObject()
     */
    public void setFetchClassName(String inFetchClassName)
    {
            fetchClassName = inFetchClassName;
    }
        
        // ----------------------------------------------------------------------------
    
    /**
     * Returns the name of the class to use on every
     * PDOStatement::fetchObject call.
     * 
     * @return     Name of the class to use during PDOStatement::fetchObject()
     */
    public String getFetchClassName()
    {
        return fetchClassName;
    }

    // ----------------------------------------------------------------------------
    
    /**
     * Sets the fetch object class constructor arguments.  These will
     * only get used by PDOStatement:fetchObject().
     * 
     * @param XAPIArray args Constructor args array
     */    
    public void setFetchClassConstructorArgs(XAPIArray args)
    {
        if (args != null)
        {
            // A clone is stored instead of the caller's array.
            constructorArgs = args.clone();
        }
        else
        {
            constructorArgs = null;
        }
    }
    
    // ----------------------------------------------------------------------------
    
    /**
     * Gets the fetch object class constructor arguments.  These will
     * only get used by PDOStatement:fetchObject().
     * 
     * @return     XAPIArray object for the constructor arguments
     */    
    public XAPIArray getFetchClassConstructorArgs()
    {
            return constructorArgs;
    }

    // ----------------------------------------------------------------------------
    
    /**
     * Return the PdoResultSet for the active statement
     * @return     The PdoResultSet for the active statement
     */
    public PdoResultSet getResultSet()
    {
        return resultSet;
    }
        
    // ----------------------------------------------------------------------------
    
    /**
     * Returns the currently set fetch object that is filled in during PDOStatement::fetch() calls.
     * 
     * @return     XAPIObject object that is currently set for fetching
     */    
    public XAPIObject getFetchObject()
    {
        return fetchObject;
    }

    // ----------------------------------------------------------------------------
    
    /**
     * Sets the fetch object that is filled in during PDOStatement::fetch() calls.
     * 
     * @param      fetchObject  XAPIObject to set for fetching
     */    
    public void setFetchObject(XAPIObject fetchObject)
    {
        this.fetchObject = fetchObject;
    }
    
    // ----------------------------------------------------------------------------
    
    /**
     * Returns the currently set fetch column num that is used for fetching. NOTE: PDO user column
     * numbers are 0-based, internally JDBC is 1-based, so the value returned here is the
     * 1-based internal column number.
     * 
     * @return     Integer column number that currently set for fetching
     */    
    public int getFetchColumnNum()
    {
        return fetchColumnNum;
    }

    // ----------------------------------------------------------------------------
    
    /**
     * Sets the fetch column number that is used for fetching. NOTE: PDO user column numbers are
     * 0-based, internally JDBC is 1-based. What this means is, add 1 to user specified column
     * number when setting.
     * 
     * @param      fetchColumnNum  Index of column number to be fetched
     */    
    public void setFetchColumnNum(int fetchColumnNum)
    {
            // Very special case is when -1 is passed in. Don't add 1
            if (fetchColumnNum != -1)
            {
                this.fetchColumnNum = fetchColumnNum + 1;
            }
            else
            {
                this.fetchColumnNum = fetchColumnNum;
            }
    }

    // ----------------------------------------------------------------------------
    
    /**
     * Gets the column count.
     * 
     * @return     The column count for this result set.
     */    
    public int getColumnCount()
    {
        // With no result set, or when metadata fails (an error is raised), the result is 0.
        if (resultSet == null)
        {
            return 0;
        }

        try
        {
            return resultSet.getMetaData().getColumnCount();
        }
        catch (SQLException exc)
        {
            ErrorHandler.raiseError(runtimeServices, this, exc, null);
        }
        return 0;
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Performs very basic checking of the connstructorArgs argument.
     *
     * @param      constructorArgs     The constructor arguments supplied by the user
     * @param      context             Provides access to the XAPI
     * @return     true for success; false if the object is invalid.
     */
    public boolean setConstructorArgs(Object constructorArgs, RuntimeContext context)
    {
        // A null is accepted. Any other non-array raises an error, returns false and leaves the
        // stored args unchanged.
        if ((constructorArgs != null) && !(constructorArgs instanceof XAPIArray))
        {
            SQLException exc = new SQLException(errorService.getMessageFromBundle(null, "PDO.GeneralError"), "HY000");
            ErrorHandler.raiseError(runtimeServices,this, exc, 
                                    errorService.getMessageFromBundle(null, "PDO.InvalidCtorArgs"));
            return false;
        }
        
        XAPIArray argsArray = (XAPIArray)constructorArgs;
        // An empty array is stored as null, so a class without a constructor is not reported as
        // mismatched when it is given no args.
        if ((argsArray != null) && (argsArray.count(false) == 0))
        {
            argsArray = null;
        }
        setFetchClassConstructorArgs(argsArray);        
        return true;
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Emit a "class does not match constructor" error when appropriate.
     *
     * @param      context             Provides access to the XAPI
     */
    public void checkConstructorMatchesClass(RuntimeContext context)
    {
        // The runtime services come from the context, not the field.
        RuntimeServices runtimeServices = context.getRuntimeServices();
        
        XAPIClass cls = runtimeServices.getObjectClassService().getXAPIClass(getFetchClassName());
        
        // An unknown or unset class name means there is nothing to check.
        if (cls == null)
        return;
        
        XAPIArray userArgs = getFetchClassConstructorArgs();
        XAPIMethod constructor = runtimeServices.getObjectClassService().getConstructor(cls);
        
        // Only args given to a class with no constructor raise an error. The number of args is not
        // compared with the constructor's parameters.
        if (userArgs != null && constructor == null)
        {
            ErrorHandler.raiseError( runtimeServices, this, 
                    new SQLException(runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.GeneralError"), "HY000"), 
                    runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.NoConstructor"));
        }
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Gets the number of params set by user on prepare() call.
     *
     * @return     Int number of parameters set by user (presumably via bindParam() call.)
     * @throws     SQLException
     */
    int getNumParams()
            throws SQLException
    {
        // This needs the prepare constructor. A plain Statement fails the cast.
        PreparedStatement preparedStatement = (PreparedStatement)statement;
        ParameterMetaData metaData = preparedStatement.getParameterMetaData();
        return metaData.getParameterCount();
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Returns the JDBC type of the parameter specified.
     *
     * @param      paramPosition int JDBC param_position
     * @param      pdoDataTypeHint int Used to determine type if the JDBC type is not available
     * @return     int JDBC type of the parameter specified
     */
    int getParameterJDBCType(int paramPosition, int pdoDataTypeHint)
    {
        int jdbcType;
        PreparedStatement preparedStatement = (PreparedStatement)statement;
        
        // Prefer the parameter metadata from the driver; if it is not available,
        // map the user's PDO::PARAM_ type hint to the closest JDBC type.
        try
        {
            ParameterMetaData metaData = preparedStatement.getParameterMetaData();
            // paramPosition is 1-based. When the driver cannot supply parameter metadata, the PDO
            // type hint is used instead.
            jdbcType = metaData.getParameterType(paramPosition);
        }
        catch (SQLException exc)
        {
            jdbcType = formatter.mapPDOTypeToJDBCType(pdoDataTypeHint);
        }

        return jdbcType;
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Utility method for retrieving the JDBC statement.
     */
    Statement getStatement()
    {
        return statement;
    }        

    // ----------------------------------------------------------------------------    
    
    /**
     * Returns the variable reference bound to the specified column.
     *
     * @param      column String representation of column for which the bound variable should be returned
     * @return     XAPIValue The value of the variable bound to the specified column.
     */
    public XAPIValue getVariableBoundToColumn(String column)
    {
        return binder.getVariableBoundToColumn(column);
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Returns the variable reference bound to the specified column.
     *
     * @param      column Integer column for which the bound variable should be returned
     * @return     XAPIValue The value of the variable bound to the specified column.
     */
    public XAPIValue getVariableBoundToColumn(int column)
    {
        return binder.getVariableBoundToColumn(column);
    }

    // ----------------------------------------------------------------------------
    
    /**
     * Adds column to result set binding.
     *
     * @param      column XAPIValue of the String or Long type. The Long type represents 0-based column position
     * @param      variable String of the bound variable 
     * @return     boolean - true upon success, false upon failure
     */
    boolean bindVariableToColumn(XAPIValue column, XAPIValue variable)
    {
        return binder.bindVariableToColumn(column, variable);
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Binds a positional parameter to a variable.
     *
     * @param      variable       XAPIValue The value of the variable being bound.
     * @param      position       int 1-based position param
     * @param      pdoDataType    int The PDO data type of the param 
     * @param      byRef          boolean - was the argument passed by referece?
     * @return     boolean        true for success, false for failure
     * @throws     SQLException
     */
    boolean bindParam(XAPIValue variable, int position, int pdoDataType, boolean byRef)
        throws SQLException
    {
        return binder.bindParam(variable, position, pdoDataType, byRef);
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Binds a named parameter to a variable
     *
     * @param      variable       XAPIValue The value of the variable being bound.
     * @param      name           String paramater name
     * @param      pdoDataType    int The PDO data type of the param 
     * @param      byRef          boolean - was the argument passed by referece? 
     * @return     boolean        true for success, false for failure
     * @throws     SQLException
     */        
    boolean bindParam(XAPIValue variable, String name, int pdoDataType, boolean byRef)
        throws SQLException
    {
        return binder.bindParam(variable, name, pdoDataType, byRef);
    }
    
    // ----------------------------------------------------------------------------
    
    public void initializeColumnVars()
    {
        binder.initializeColumnVars();
    }
    
    // ----------------------------------------------------------------------------
    
    public InvocableResults getFetchFunc()
    {
        return fetchFunc;
    }
    
    // ----------------------------------------------------------------------------
    
    void setFetchFunc(XAPIValue inFetchFunc)
    {           
        switch (inFetchFunc.getValueType())
        {
            // An array is treated as an object/method callback and a string as a function name.
            // Any other type clears fetchFunc.
            case Array:
                fetchFunc = runtimeServices.getInvocationService().isInvocable(inFetchFunc.getArray());
                break;
            
            case String:
                fetchFunc = runtimeServices.getInvocationService().isInvocable(inFetchFunc.getString().getString());
                break;

            default:
                fetchFunc = null;
                break;
        }
        
        // The result is not used here. A callback that is not invocable still stays in fetchFunc
        // after the error is raised.
        fetchFuncIsInvocable();
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Performs the checks specified in PHP for allowed values of the fetch_func paramater of
     * fetchAll.
     * 
     * Successful results:
     * - An array with index 0 as an object and index 1 as a string naming the object's method.
     *   (e.g. <code>array(&$myClass, 'someMethod')</code> )
     *   
     * - A string with the name of a static method on a class.
     *   (e.g. <code>'typeInfo::format'</code> or <code>'otherClass::someStaticMethod'</code>)
     *   
     * - A string with the name of a user level function. 
     *   (e.g. <code>'typeInfo'</code> or <code>'someUserFunction'</code>)
     *   
     * @return Boolean true if the object specified on fetchAll call was succesfully determined
     *               to be one of the three valid argument types as documented above; otherwise
     *               false.
     */
    public boolean fetchFuncIsInvocable()
    {
        // A null fetchFunc returns false without raising an error.
        if (fetchFunc != null)
        {
            if (fetchFunc.isInvocable(false))
            {
                return true;
            }
            else
            {
                // Give an error (if needed)
                ErrorHandler.raiseGeneralError(runtimeServices, this,
                        errorService.getMessageFromBundle(null, "PDO.NotInvocable"));
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    // ----------------------------------------------------------------------------    
    
    /**
     * Returns the query string originally specified when the PDOStatement
     * object was created (i.e. via p8pdoInstance.prepare()).
     * 
     * @return String The original query string used on PDOStatement creation.
     */
    public String getOriginalQueryString()
    {
        return originalQueryString;
    }
    
    // ----------------------------------------------------------------------------    
    
    private void setAttributes(XAPIArray attributes)
    {
        // With no attributes, the cursor stays forward-only.
        if ( attributes == null )
            return;
        
        for (Iterator iter = attributes.iterator(); iter.hasNext();)
        {
            Object key = iter.next();
            // Entries whose key or value is not an integer are ignored, as are all keys except the
            // cursor attribute.
            Object value = attributes.get2(key, false, XAPIValueType.Integer);
            
            if (value != null && key instanceof Long
                    && value instanceof Long
                    && ((Long)key).intValue() == PdoProxy.Constants.ATTR_CURSOR)
            {
                setScrollableCursor(((Long)value).intValue());
            }
        }
    }
    
    /**
     * Validates the value of the PDO::ATTR_CURSOR attribute
     * 
     * @param value  int value of the attribute to be set
     * @return void
     */
    private void setScrollableCursor(int value)
    {
        switch (value)
        {
            case PdoProxy.Constants.CURSOR_FWDONLY:
                scrollableCursor = false;
                break;

            case PdoProxy.Constants.CURSOR_SCROLL:
                scrollableCursor = true;
                break;

            default:
                // An unrecognised value only warns and leaves scrollableCursor at its previous
                // value.
                Object[] inserts = { value, "PDO::ATTR_CURSOR" };
                errorService.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, 
                        "PDO.InvalidAttrValue", inserts);
                break;
        }
    }    

    // ----------------------------------------------------------------------------    
    
    /**
     * Returns true if the current result set is scrollable
     *    
     * @return     Boolean true if the current result set is scrollable
     */        
    public boolean cursorIsScrollable()
    {
        return scrollableCursor;
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Returns the current fetch mode for this statement object
     *    
     * @return     FetchMode which is the current fetch mode
     */            
    public FetchMode getFetchMode()
    {
        return fetchMode;
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * Sets the current fetch mode for this statement object
     *    
     * @param inFetchMode  FetchMode to be set as current
     */            
    public void setFetchMode(FetchMode inFetchMode)
    {
        fetchMode = inFetchMode;
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * @return  PdoObject which created this PDOStatement
     */            
    public PdoObject getPdoObject()
    {
        return pdoObject;
    }

    // ----------------------------------------------------------------------------    
    
    /**
     * @return  the attribute settings in force for this statement, those of the PdoObject
     *          which created it
     */            
    public AttributeSettings getAttributes()
    {
        return pdoObject.getAttributes();
    }
}
