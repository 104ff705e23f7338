package com.ibm.p8.library.db;

import com.ibm.p8.library.blobs.BlobHandler;
import com.ibm.p8.library.db.db2.ConnectionHolderWrapper;
import com.ibm.p8.library.db.db2.DB2Constants;
import com.ibm.p8.library.db.db2.ResultSetHolderWrapper;
import com.ibm.p8.library.db.db2.StatementHolderWrapper;
import com.ibm.p8.library.db.jdbc.ConnectionHolder;
import com.ibm.p8.library.db.jdbc.JdbcLibrarySupport;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIVersion;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIValue;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Implements the ibm_db2 PHP extension functions on top of JDBC. Each function reads its arguments
 * from the RuntimeContext and reports its result through setReturnValue.
 */
@XAPIExtension("ibm_db2")
@XAPIVersion("1.8.2")
public final class DB2Library extends JdbcLibrarySupport implements DB2Constants {
    /**
     * Entry, exit and detail messages are logged only when FINER is enabled.
     */
    private final static Logger LOGGER = P8LogManager._instance
            .getLogger(SAPIComponent.XAPI);
    private final static String CLASS_NAME = DB2Library.class.getCanonicalName();
    /**
     * Message keys such as DB2.RequestPositiveValue are looked up in this bundle.
     */
    private final static ResourceBundle messageBundle = ResourceBundle
            .getBundle("com.ibm.p8.library.db.db2.ErrorMessages");

    /**
     * Error reported by db2_conn_error and db2_conn_errormsg when they are
     * called without a connection resource.
     */
    private Exception last_error = null;

    @XAPIFunction("db2_prepare")
    public void db2_prepare(RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_prepare";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        XAPIValue result = runtimeContext.createValue();
        // false is the return value whenever no connection is found or preparation fails.
        result.setBoolean(false);
        // This is cleared at the start so that db2_conn_error and db2_conn_errormsg, called
        // without a connection, do not report an error from an earlier call.
        last_error = null;
        // check number of arguments
        Map<Object, Object> options = null;

        switch (runtimeContext.countArguments()) {
        // With three arguments the options array is read first. Execution then falls through to
        // the two-argument path.
        case 3: // db2_prepare(connection_resource, query_string,options)
            options = retrieveOptions(runtimeContext, "db2_prepare", result, 2);
            // fall through
        case 2: // db2_prepare(connection_resource, query_string)
        {
            ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext,
                    result, "db2_prepare", 0);

            if (ch == null) {
                runtimeContext.setReturnValue(result);
                return;
            }
            // get query
            String statement = getStringArg(runtimeContext, 1);
            // handle bad utf-8 chars.
            if (ch.isUtf8()) {
                // The raw bytes of the query are passed along with the decoded string. Bytes that
                // are not valid UTF-8 do not survive decoding into the string alone.
                byte[] originalQuery = runtimeContext.getBinaryStringArgument(1);
                if (LOGGER.isLoggable(SAPILevel.FINER))
                    LOGGER.log(SAPILevel.FINER,
                            "calling processBlobs to process bad utf-8 chars");
                statement = BlobHandler.processBlobs(originalQuery, statement);
            }
            StatementHolderWrapper sh = new StatementHolderWrapper(statement,
                    ch.getConnection());
            // The connection's case setting is copied onto the statement first. Options given to
            // db2_prepare are applied afterwards by setStmtOptions.
            copyResourceOptions(ch, sh);
            try {
                setStmtOptions(sh, "db2_prepare", options);
                setStmtResource(result, sh);
            } catch (SQLException se) {
                // On failure the result stays false and no statement resource is returned.
                sqlException("db2_prepare", se, "DB2.StatementPreparedFail",
                        new Object[] { "db2_prepare" });
            }
            break;
        }
        default:
            wrongParameterCount();
            break;
        }
        runtimeContext.setReturnValue(result);
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Statements take the connection's db2_attr_case value as their own option.
     */
    private void copyResourceOptions(ConnectionHolderWrapper ch,
            StatementHolderWrapper sh) {
        // extract case value from connection
        Integer attributeCase = ch.getAttributeCaseOption();
        // set case value in statement.
        sh.setOption("db2_attr_case", attributeCase);
    }

    @SuppressWarnings("unchecked")
    private Map<Object, Object> retrieveOptions(RuntimeContext runtimeContext, String method, XAPIValue result,
            int params) {
        // Reads the argument at position params as an array and returns its entries as a map.
        XAPIArray xapiArray = runtimeContext.getArrayArgument(params);
        return xapiArray.getMap();
    }

    /**
     * @param runtimeContext
     *            the runtime context
     * @param result
     *            return value is set on this XAPI value
     * @param method
     *            the PHP-API method name
     * @param params
     *            the position of the parameter in the parameters list
     * @return the StatementHolder or null if the resource does not exist
     */
    protected StatementHolderWrapper retrieveStatementHolder(
            RuntimeContext runtimeContext, XAPIValue result, String method,
            int params) {
        Object arg1 = runtimeContext.getArgument(params);
        StatementHolderWrapper sh = null;

        if (arg1 instanceof XAPIResource) {
            Resource res = ((XAPIResource) arg1).getResource();
            if (res.getResourceType() == statementResourceType) {
                sh = (StatementHolderWrapper) res.getImplementation();
            } else if (res.getResourceType() == resultSetResourceType) {
                // allow a result set resource in place of a statement
                // resource
                ResultSetHolderWrapper rsh = (ResultSetHolderWrapper) res.getImplementation();
                // A result set resource is accepted where a statement is expected. It is wrapped
                // in a new StatementHolderWrapper on each call rather than stored.
                sh = new StatementHolderWrapper(rsh);
            } else {
                // A resource of any other type yields null with the result set to false, and no
                // type warning is raised here.
                result.setBoolean(false);
            }
        } else {
            // Anything that is not a resource raises a type warning and also yields null.
            wrongParameterType(runtimeContext, params, "resource");
            result.setBoolean(false);
        }
        return sh;
    }

    @XAPIFunction("db2_execute")
    public void db2_execute(RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_execute";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        XAPIValue result = runtimeContext.createValue();
        StatementHolderWrapper sh = null;
        XAPIArray parameter = null;
        switch (runtimeContext.countArguments()) {
        case 2: // db2_execute(stmt_resource, param_array)
            parameter = runtimeContext.getArrayArgument(1);
            // fall through
        case 1: // db2_execute(stmt_resource)
            sh = retrieveStatementHolder(runtimeContext, result, "db2_execute", 0);

            if (sh == null) {
                wrongParameterType(runtimeContext, 0, "resource");
                return;
            }
            break;

        default:
            wrongParameterCount();
            result.setBoolean(false);
            runtimeContext.setReturnValue(result);
            return;
        }
        PreparedStatement stmt = null;
        Boolean executionResult = false;
        // get query
        String command = getCommand(sh.getQuery());
        // A command that calls a stored procedure gets a callable statement, and any other command
        // gets a plain prepared statement.
        try {
            // check if we are calling a stored procedure
            stmt = isCallingStoredProcedure(command) ? sh.prepareCall() : sh
                    .preparedStmt();
            if (parameter != null) {
                try {
                    bindXAPIArrayToPreparedStatement(stmt, parameter,
                            "db2_execute");
                } catch (SQLException e) {
                    // The underlying cause of the binding failure is reported when there is one,
                    // otherwise the SQLException itself.
                    Exception rootException = (Exception) e.getCause();
                    rootException = (rootException != null) ? rootException : e;
                    sqlException("db2_execute", rootException, "DB2.SqlException",
                            new Object[] { METHOD_NAME, "Binding Error" });
                    return;
                } catch (Exception e) {
                    throw e;
                }
            }
            // Values from the array are bound before preHandle runs. preHandle runs before
            // execute, and postHandle runs only after a successful execute.
            try {
                // prepare INOUT params
                sh.preHandle(runtimeContext);
            } catch (Exception e) {
                sqlException("db2_execute", e, "DB2.SqlException", new Object[] {
                        METHOD_NAME, "Binding Error" });
                return;
            }
            // Any result set left from an earlier execution of this statement is cleared before it
            // runs again.
            sh.cleanResultSet();
            stmt.execute();
            // This is set only after execute returns without throwing. The finally block writes
            // this flag, so any failure from here on leaves the return value false.
            executionResult = true;
            // handle return values of stored procedure.
            sh.postHandle(runtimeContext);
        } catch (Exception e) {
            sqlException("db2_execute", e, "DB2.StatementExecuteFail",
                    new Object[] { METHOD_NAME });
        } finally {

            result.setBoolean(executionResult);
        }
        runtimeContext.setReturnValue(result);
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Given a preparedstatment and an array of parameters, it binds the given
     * array of parameters with the given preparedstatment
     * 
     * @param pStmt
     * @param parameter
     * @throws Exception
     *             includes SQLException and other exceptions raised while
     *             binding.
     */
    protected void bindXAPIArrayToPreparedStatement(PreparedStatement pStmt,
            XAPIArray parameter, String methodName) throws Exception {

        Map<Object, Object> paramMap = parameter.getMap(true);
        int parameterIndex = 0;
        // Entries are bound in the map's iteration order. That order decides the index given to
        // each non-integer key.
        for (Map.Entry<Object, Object> entry : paramMap.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            int sqlType = -1;

            // Parameter index is starting at 1 and not at zero.
            if (key instanceof Integer) {
                // A PHP integer key k binds to JDBC parameter k + 1, because JDBC numbers
                // parameters from 1. A non-integer key takes the index after the previous entry,
                // so {0 => 'a', 'x' => 'b'} binds to 1 and 2, and {2 => 'a', 'x' => 'b'} binds to
                // 3 and 4.
                parameterIndex = ((int) ((Integer) key)) + 1;
            } else {
                parameterIndex++;
            }
            try {
                // The declared SQL type of each parameter is read before its value is set. A
                // describe failure is reported as "Describe Param Failed" and rethrown, so binding
                // stops at that entry.
                ParameterMetaData paramMatadata = pStmt.getParameterMetaData();
                sqlType = paramMatadata.getParameterType(parameterIndex);
            } catch (SQLException e) {
                sqlException(methodName, e, "DB2.SqlException", new Object[] {
                        methodName, "Describe Param Failed" });
                throw e;
            }

            setInParameterToStmt(pStmt, parameterIndex, value, sqlType);
        }
    }

    @XAPIFunction("db2_fetch_array")
    public void db2_fetch_array(final RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_fetch_array";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        // The fetch functions differ only in this handler. fetchDelegate checks the arguments and
        // supplies the default false result.
        fetchDelegate(runtimeContext, new ResultSetHandler(runtimeContext, this,
                METHOD_NAME) {
            @Override
            void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException {
                XAPIArray resarray = runtimeContext.createArray();
                ColumnIteratorWrapper iterator = getColumnIterator(rsh);
                fetchArray(iterator, resarray);
                result.setArray(resarray);
            }
        });

        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

    @XAPIFunction("db2_fetch_assoc")
    public void db2_fetch_assoc(final RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_fetch_assoc";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);

        fetchDelegate(runtimeContext, new ResultSetHandler(runtimeContext, this,
                METHOD_NAME) {

            @Override
            void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException {
                ColumnIteratorWrapper iterator = getColumnIterator(rsh);
                XAPIArray assocArray = runtimeContext.createArray();
                fetchAssoc(iterator, assocArray);
                result.setArray(assocArray);
            }
        });

        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

    @XAPIFunction("db2_fetch_object")
    public void db2_fetch_object(final RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_fetch_object";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        fetchDelegate(runtimeContext, new ResultSetHandler(runtimeContext, this,
                METHOD_NAME) {

            @Override
            void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException {
                ColumnIteratorWrapper iterator = getColumnIterator(rsh);
                // put values in object
                XAPIObjectAssembleStrategy objAssembler = new XAPIObjectAssembleStrategy(
                        library, null, null);
                fetchObject(iterator, objAssembler);
                result.setObject(objAssembler.getXAPIObject());
            }
        });

        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

    @XAPIFunction("db2_fetch_both")
    public void db2_fetch_both(final RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_fetch_both";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);

        fetchDelegate(runtimeContext, new ResultSetHandler(runtimeContext, this,
                METHOD_NAME) {
            @Override
            void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException {
                ColumnIteratorWrapper iterator = getColumnIterator(rsh);
                XAPIArray array = runtimeContext.createArray();
                fetchBoth(iterator, array);
                result.setArray(array);
            }

        });

        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

    @XAPIFunction("db2_fetch_row")
    public void db2_fetch_row(final RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_fetch_row";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);

        fetchDelegate(runtimeContext, new ResultSetHandler(runtimeContext, this,
                METHOD_NAME) {
            @Override
            void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException {
                // This only reports success. No column values are read here.
                result.setBoolean(true);
            }
        });

        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);

    }

    /**
     * Generic delegate for fetching. It does the parameter validation and set
     * up the default return value.
     * 
     * The fetch functions call this method to deal with the common work.
     * 
     * @param runtimeContext
     * @param rsHandler
     */
    private void fetchDelegate(RuntimeContext runtimeContext, ResultSetHandler rsHandler) {
        String METHOD_NAME = "fetchDelegate";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        String functionName = runtimeContext.getFunctionInformation()
                .getFunctionName();
        // Cleared for the same reason as in db2_prepare.
        last_error = null;
        XAPIValue result = runtimeContext.createValue();
        result.setBoolean(false);
        // -1 means no row number was given. setRowNumber is called only for an explicit
        // non-negative value.
        Integer rowNumber = -1;
        // number of arguments must be 1 OR 2
        switch (runtimeContext.countArguments()) {
        case 2: // db2_fetch_xxx(stmt_resource, rownumber)
            rowNumber = getIntArg(runtimeContext, 1, false);

            // A negative row number raises a warning and skips executeStmt, so the fetch returns
            // false without fetching.
            if (rowNumber < 0) {
                getRuntimeServices().raiseError(
                        XAPIErrorType.Warning,
                        messageBundle,
                        "DB2.RequestPositiveValue",
                        new Object[] { functionName,
                                "Requested row number" });
                break;
            }

            // Falls through to case 1 so the handler runs with the requested row.
            rsHandler.setRowNumber(rowNumber);
            // fall through
        case 1:
            rsHandler.executeStmt(0, result);
            break;
        default:
            wrongParameterCount();
            break;
        } // end switch
        runtimeContext.setReturnValue(result);
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * resource db2_commit ( resource $connection)
     * 
     * @param runtimeContext
     */
    @XAPIFunction("db2_commit")
    public void db2_commit(RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_commit";
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        XAPIValue result = runtimeContext.createValue();
        result.setBoolean(false);
        // Only more than one argument is rejected here.
        if (runtimeContext.countArguments() > 1) {
            wrongParameterCount();
        } else {
            ConnectionHolder ch = retrieveConnectionHolder(runtimeContext,
                    result, "db2_commit", 0);
            if (ch != null) {
                try {
                    Connection conn = ch.getConnection();
                    conn.commit();
                    result.setBoolean(true);
                } catch (SQLException e) {
                    sqlException(METHOD_NAME, e);
                }
            }
        }
        runtimeContext.setReturnValue(result);
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * resource db2_rollback ( resource $connection)
     * 
     * @param runtimeContext
     */
    @XAPIFunction("db2_rollback")
    public void db2_rollback(RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_rollback";
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        XAPIValue result = runtimeContext.createValue();
        result.setBoolean(false);
        // Exactly one argument is required here, while db2_commit only rejects more than one.
        if (runtimeContext.countArguments() != 1) {
            wrongParameterCount();
        } else {

            ConnectionHolder ch = retrieveConnectionHolder(runtimeContext,
                    result, "db2_rollback", 0);

            if (ch != null) {
                try {
                    Connection conn = ch.getConnection();
                    if (conn != null) {
                        conn.rollback();
                        result.setBoolean(true);
                    }
                } catch (SQLException e) {
                    sqlException(METHOD_NAME, e);
                }
            }
        }
        runtimeContext.setReturnValue(result);
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    @XAPIFunction("db2_conn_errormsg")
    public void db2_conn_errormsg(RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_conn_errormsg";
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }
        Throwable connectionError = null;
        XAPIValue result = runtimeContext.createValue();
        switch (runtimeContext.countArguments()) {
        case 0:
            // With no argument the message comes from last_error. db2_prepare, the fetch functions
            // and db2_foreign_keys clear it at their start.
            connectionError = last_error;
            break;
        case 1: {
            ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext,
                    result, "db2_conn_errormsg", 0);

            if (ch == null) {
                runtimeContext.setReturnValue(result);
                return;
            }

            connectionError = ch.getConnectionError();
            break;
        }
        default:
            wrongParameterCount();
            break;
        }

        if (connectionError != null) {
            result.setString(connectionError.getMessage());
        } else {
            if (LOGGER.isLoggable(SAPILevel.FINER))
            	LOGGER.log(SAPILevel.FINER, "No error found.");
            // An empty string, not false, signals that no error was recorded.
            result.setString("");
        }
        runtimeContext.setReturnValue(result);

        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    @XAPIFunction("db2_conn_error")
    public void db2_conn_error(RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_conn_error";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        XAPIValue result = runtimeContext.createValue();
        // This stays empty when the error is missing or is not an SQLException, since only
        // SQLException carries an SQLSTATE.
        String sqlState = "";
        switch (runtimeContext.countArguments()) {
        case 0: {
            if (last_error instanceof SQLException) {
                sqlState = ((SQLException) last_error).getSQLState();
            } else {
                if (LOGGER.isLoggable(SAPILevel.FINER))
                    LOGGER.log(SAPILevel.FINER,
                            "could not retrieve SQLSTATE from non-SQLException error or no error at all.",
                            last_error);
            }
            break;
        }
        case 1: {
            ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext,
                    result, "db2_conn_error", 0);
            if (ch == null) {
                runtimeContext.setReturnValue(result);
                return;
            }

            Throwable error = ch.getConnectionError();
            if (error instanceof SQLException) {
                sqlState = ((SQLException) error).getSQLState();
            } else if (last_error != null) {
                if (LOGGER.isLoggable(SAPILevel.FINER))
                    LOGGER.log(SAPILevel.FINER,
                            "could not retrieve SQLSTATE from non-SQLException error",
                            last_error);
            } else {
                if (LOGGER.isLoggable(SAPILevel.FINER))
                    LOGGER.log(SAPILevel.FINER,
                            "could not retrieve SQLSTATE because no exception is found.");
            }
            break;
        } // end case 1
        default:
            wrongParameterCount();
            break;
        }
        result.setString(sqlState);
        runtimeContext.setReturnValue(result);
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * resource db2_foreign_keys ( resource $connection , string $qualifier ,
     * string $schema , string $table_name )
     * 
     * @param runtimeContext
     */
    @XAPIFunction("db2_foreign_keys")
    public void db2_foreign_keys(RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_foreign_keys";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        last_error = null;
        XAPIValue result = runtimeContext.createValue();

        result.setBoolean(false);
        if (runtimeContext.countArguments() != 4) {
            wrongParameterCount();
        } else {

            ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext,
                    result, "db2_foreign_keys", 0);

            if (ch == null) {
                runtimeContext.setReturnValue(result);
                return;
            }

            String schema = getStringArg(runtimeContext, 2);
            String table = getStringArg(runtimeContext, 3); // TABLE_NAME
            // an empty table name returns false
            if (table == null || "".equals(table)) {
                runtimeContext.setReturnValue(result);
                return;
            }

            Connection conn = ch.getConnection();

            DatabaseMetaData dbMetadata = null;
            ResultSet rs = null;
            if (conn != null) {
                try {
                    dbMetadata = conn.getMetaData();
                    // The catalog is passed as null, so the qualifier argument is not used. Per
                    // JDBC, getExportedKeys lists the foreign keys that reference the primary key
                    // of this table.
                    rs = dbMetadata.getExportedKeys(null, schema, table);
                } catch (SQLException e) {
                    sqlException(METHOD_NAME, e);
                }
            }
            // rs is null when the connection is null or the metadata call failed.
            setStmtResource(result, rs, null, ch);
        }
        runtimeContext.setReturnValue(result);
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

}
