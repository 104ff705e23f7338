package com.ibm.p8.library.db;
import com.ibm.p8.library.db.db2.ConnectionHolderWrapper;
import com.ibm.p8.library.db.db2.DB2Constants;
import com.ibm.p8.library.db.db2.StatementHolderWrapper;
import com.ibm.p8.library.db.db2.TrustedConnectionHelper;
import com.ibm.p8.library.db.jdbc.ConnectionPool;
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
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Implements the ibm_db2 extension over the DB2 JDBC driver. Connections are pooled by a name
 * derived from their parameters.
 */
@XAPIExtension ("ibm_db2")
@XAPIVersion ("1.8.2")
public final class DB2Library extends JdbcLibrarySupport implements
        DB2Constants {
    private final static Logger LOGGER = P8LogManager._instance.getLogger(
            SAPIComponent.XAPI);
    private final static String CLASS_NAME = DB2Library.class.getCanonicalName();
    private final static ResourceBundle messageBundle = ResourceBundle
            .getBundle("com.ibm.p8.library.db.db2.ErrorMessages");
    // Maps connection names to connection resources. Entries are removed on close or when found
    // inactive.
    private ConnectionPool connectionPool = new ConnectionPool();
    private HashMap<ResultSet, Integer> nextFieldMap = new HashMap<ResultSet, Integer>();
    // the input cursor type value
    private HashMap<ResultSet, Integer> cursorMap = new HashMap<ResultSet, Integer>();
    // Cleared at the start of db2_num_rows and connect. Set only from SQLExceptions or from
    // connect failures.
    private Exception last_error = null;
    @XAPIFunction("db2_num_rows")
    public void db2_num_rows(RuntimeContext runtimeContext) {
        final String METHOD_NAME = "db2_num_rows";
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }
        last_error = null;
        int params = 0;
        XAPIValue result = runtimeContext.createValue();
        int updateCount = -1;
        params = runtimeContext.countArguments();
        if (params == 1) {
            StatementHolderWrapper sh = retrieveStatementHolder(runtimeContext,
                    result, "db2_num_rows", 0);
            try {
                // Counting needs an executed statement. A missing holder is reported as an
                // SQLException, so it becomes a warning and sets last_error.
                if (sh == null || !sh.isExecuted()) {
                    if (LOGGER.isLoggable(SAPILevel.FINER)) {
                        LOGGER.log(SAPILevel.FINER,
                                "The statement is not executed successfully.");
                    }
                    throw new SQLException(
                            "Must execute the statement before getting number of affected rows");
                }
                String command = getCommand(sh.getQuery());
                // DML statements report the driver's update count. SELECT statements can only be
                // counted with a scroll-insensitive cursor; other cursor types give -1.
                if (isDML(command)) {
                    Statement statement = sh.getStatement();
                    updateCount = statement.getUpdateCount();
                } else if (isSelectStatement(command)) {
                    // countRows is available for SCROLL cursor type
                    if (sh.getResultSetType() == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                        Statement statement = sh.getStatement();
                        ResultSet rs = statement.getResultSet();
                        // With no result set, the count stays -1.
                        if (rs != null)
                            updateCount = countRows(rs);
                        else if (LOGGER.isLoggable(SAPILevel.FINER)) {
                            LOGGER.log(SAPILevel.FINER,
                                    "no result set from query {0}",
                                    sh.getQuery());
                        }
                    } else {
                        updateCount = -1;
                        if (LOGGER.isLoggable(SAPILevel.FINER)) {
                            LOGGER.log(SAPILevel.FINER, "Illegal query: {0}",
                                    command);
                        }
                        // The warning is raised only when row-count prefetch is set to 1. Either
                        // way the function returns -1.
                        if (sh.getRowcountPreFetch() == 1) {
                            getRuntimeServices().raiseError(
                                    XAPIErrorType.Warning,
                                    messageBundle,
                                    "DB2.SqlException",
                                    new Object[] {
                                            "db2_num_rows",
                                            "DB2_ROWCOUNT_PREFETCH_ON option is unsupported" });
                            runtimeContext.setReturnValue(-1);
                        }
                    }
                } else {
                    if (LOGGER.isLoggable(SAPILevel.FINER)) {
                        LOGGER.log(SAPILevel.FINER,
                                "Getting number of affected rows from '{0}' is not allowed.",
                                command);
                    }
                    throw new SQLException(
                            "Only SELECT, UPDATE, INSERT, DELETE, or MERGE statement are allowed when getting number of affected rows");
                }
                result.setInteger(updateCount);
                runtimeContext.setReturnValue(result);
            } catch (SQLException e) {
                sqlException("db2_num_rows", e);
            }
        } else
            wrongParameterCount();
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
    
    // For forward-only cursors, counting starts from the current row and moves the cursor to the
    // end, so those rows can no longer be fetched. A cursor on row 3 with 2 rows left gives 5. Any
    // SQLException gives 0.
    @Override
    protected int countRows(ResultSet rs) {
        try {
            // For forward-only cursors, count by walking the remaining rows
            if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY) {
                int i = rs.getRow();
                while (rs.next()) {
                 i++;
                }
                return i;
            } else {
                return super.countRows(rs);
            }
        } catch (SQLException e) {
            // ignoring if result set is already closed
            return 0;
        }
    }

    // Each of the three checks raises a warning and returns null: not a resource, not a result
    // set, or already disposed. Only the disposed case includes the instance id.
    @Override
    protected Resource getResource(RuntimeContext runtimeContext,
            String method, int param) {
        Object arg1 = runtimeContext.getArgument(param);
        if (!(arg1 instanceof XAPIResource)) {
            Object[] inserts = { method };
            getRuntimeServices().raiseError(XAPIErrorType.Warning, null,
                    "DB2.InvalidResult", inserts);
            return null;
        }
        XAPIResource xres = (XAPIResource) arg1;
        Resource res = xres.getResource();
        if (res.getResourceType() != resultSetResourceType) {
            Object[] inserts = { method };
            getRuntimeServices().raiseError(XAPIErrorType.Warning, null,
                    "DB2.InvalidResult", inserts);
            return null;
        }
        if (res.isDisposed()) {
            Object[] inserts = { method, res.getInstanceId() };
            getRuntimeServices().raiseError(XAPIErrorType.Warning,
                    messageBundle, "DB2.InvalidResultAlt", inserts);
            return null;
        }
        return res;
    }

    @XAPIFunction("db2_close")
    public void db2_close(RuntimeContext runtimeContext) {
        close(runtimeContext, false);
    }

    @XAPIFunction("db2_pclose")
    public void db2_pclose(RuntimeContext runtimeContext) {
        close(runtimeContext, true);
    }

    private void close(RuntimeContext runtimeContext, boolean isConnPersistent) {
        final String METHOD_NAME = "close";
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }
        String funcName = runtimeContext.getFunctionInformation()
                .getFunctionName();
        int params = 0;
        XAPIValue result = runtimeContext.createValue();
        result.setBoolean(false);
        params = runtimeContext.countArguments();
        // A wrong argument count returns false without raising a warning.
        if (params != 1) {
            if (LOGGER.isLoggable(SAPILevel.FINER)) {
                LOGGER.log(SAPILevel.FINER,
                        "function {0}() allows only 1 parameter!", funcName);
            }
            runtimeContext.setReturnValue(result);
        } else {
            ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext,
                    result, funcName, 0);
            Object[] inserts = { funcName };
            if (ch == null) {
                runtimeContext.setReturnValue(result);
                return;
            }
            // db2_close on a persistent connection leaves it open and returns false. Only
            // db2_pclose closes it.
            if (ch.isPermanent() && !isConnPersistent) {
                if (LOGGER.isLoggable(SAPILevel.FINER)) {
                    LOGGER.log(SAPILevel.WARNING,
                            "{0}(): the close request is ignored on a persistent connection",
                            inserts);
                }
                runtimeContext.setReturnValue(result);
                return;
            }

            try {
                ch.close();
                result.setBoolean(true);
            } catch (SQLException e) {
                sqlException(funcName, e);
            } finally {
                // This runs in finally, so the connection leaves the pool even when closing it
                // throws. Argument 0 is known to be a resource here because a holder was found for
                // it.
                Resource rescon = runtimeContext.getResourceArgument(0)
                        .getResource();
                if (LOGGER.isLoggable(SAPILevel.FINER)) {
                    LOGGER.log(SAPILevel.FINER, "{0}() removes from cache ({1})",
                            new Object[] { funcName, rescon.getInstanceId() });
                }
                connectionPool.remove(rescon);
            }
        }
        runtimeContext.setReturnValue(result);
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    // The warning and last_error update happen only for SQLException. Other exceptions are only
    // logged.
    void sqlException(String method, Exception e) {
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { method, e.getMessage() };
            LOGGER.log(SAPILevel.DEBUG, "1543", inserts);
        }
        if (e instanceof SQLException) {
            last_error = e;
            Object[] inserts = { method, e.getMessage() };
            getRuntimeServices().raiseError(XAPIErrorType.Warning, null,
                    "DB2.SqlException", inserts);
        }
    }

    // Unlike the two-argument form, the warning is always raised with the given message key. Only
    // SQLException updates last_error.
    void sqlException(String method, Exception e, String msg, Object[] params) {
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { method, e.getMessage() };
            LOGGER.log(SAPILevel.DEBUG, "1543", inserts);
        }
        if (e instanceof SQLException) {
            last_error = e;
        }
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle,
                msg, params);
    }

    // Accepts both persistent and non-persistent connection resources. On any failure it raises a
    // warning, sets result to false and returns null.
    @Override
    public ConnectionHolderWrapper retrieveConnectionHolder(
            RuntimeContext runtimeContext, XAPIValue result, String method,
            int paramsPos) {
        ConnectionHolderWrapper ch = null;
        int id = 0;
        // first argument is the connection
        Object arg1 = runtimeContext.getArgument(paramsPos);
        // must be an XAPIResource
        if (arg1 instanceof XAPIResource) {
            Resource res = ((XAPIResource) arg1).getResource();
            // must be of the correct type
            if ((res.getResourceType() == connectionResourceType)
                    || (res.getResourceType() == pconnectionResourceType)) {
                ch = (ConnectionHolderWrapper) getConnectionHolder(res);
                id = res.getInstanceId();
            }
        } else {
            // The holder stays null here, so this path also reaches the warning below.
            wrongParameterType(runtimeContext, paramsPos, "resource");
        }
        // if unidentifiable connection, raise warning
        if (ch == null) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = { method };
                LOGGER.log(SAPILevel.DEBUG, "1540", inserts);
            }
            Object[] inserts = { method };
            // When the argument count equals the position, the argument was not given, so the
            // missing-link warning is raised. Otherwise the argument was given but is not a usable
            // connection.
            if (runtimeContext.countArguments() == paramsPos) {
                getRuntimeServices().raiseError(XAPIErrorType.Warning,
                        messageBundle, "DB2.InvalidLink", inserts);
            } else {
                getRuntimeServices().raiseError(XAPIErrorType.Warning,
                        messageBundle, "DB2.NoEstablishLink", inserts);
            }
            result.setBoolean(false);
            return null;
        }
        // connection must be active
        if (!ch.isActive()) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = { method };
                LOGGER.log(SAPILevel.DEBUG, "1540", inserts);
            }
            Object[] inserts = { method, id };
            getRuntimeServices()
                    .raiseError(XAPIErrorType.Warning, null,
                            "DB2.InvalidLinkAlt", inserts);
            result.setBoolean(false);
            return null;
        }
        return ch;
    }

    // DB2 Functions
    // Handling Connections

    /**
     * Supports both db2_connect (persistent = false) and db2_pconnect (persistent = true) 
     * @return a connection resource, or null on error.
     */
    private Resource connect(RuntimeContext runtimeContext, boolean persistent) {
        final String METHOD_NAME = "connect";
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }
        last_error = null;
        String funcName = runtimeContext.getFunctionInformation()
                .getFunctionName();
        Map<Object, Object> connOptions = new HashMap<Object, Object>();
        String database = "";

        String username = "";
        String password = "";

        // Four arguments add an options array and then fall through to read the three connection
        // arguments.
        switch (runtimeContext.countArguments()) {
        case 4:
            // seeking options array parameter
            XAPIArray options = runtimeContext.getArrayArgument(3);
            connOptions = options.getMap();

            // Trusted user and password are not accepted here. They are removed with a warning so
            // they never reach the connection options.
            Object trusted_user = connOptions.get("trusted_user");
            if (trusted_user != null) {
                getRuntimeServices()
                        .raiseError(
                                XAPIErrorType.Warning,
                                messageBundle,
                                "DB2.AttributeSettingRestrict",
                                new Object[] { funcName, "TRUSTED USER",
                                        "on live connection" });
                connOptions.remove("trusted_user");
            }
            Object trusted_password = connOptions.get("trusted_password");
            if (trusted_password != null) {
                getRuntimeServices()
                        .raiseError(
                                XAPIErrorType.Warning,
                                messageBundle,
                                "DB2.AttributeSettingRestrict",
                                new Object[] { funcName, "TRUSTED PASSWORD",
                                        "on live connection" });
                connOptions.remove("trusted_password");
            }
            // fall thru
        case 3:

            database = getStringArg(runtimeContext.getArgument(0));
            username = getStringArg(runtimeContext.getArgument(1));
            password = getStringArg(runtimeContext.getArgument(2));
            break;
        default:
            wrongParameterCount();
        }
        // Credentials are cleared before building connection parameters, so both the URL-based and
        // the cataloged path connect without a user id.
        if (isIgnoreUserId()) { // if i5_ignore_userid is set to 1
            username = "";
            password = "";
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                
                LOGGER.log(SAPILevel.DEBUG,
                        "connect with null userid and null password since ibm_db2.i5_ignore_userid is set to 1 in php.ini.");
            }
        }
        String encoding = getRuntimeEncoding(runtimeContext);
        Map<String, String> connectionParams = null;
        ConnectionResourceBuilder resourceBuilder = new ConnectionResourceBuilder(
                this, persistent, encoding);
        // A cataloged database uses the type 2 URL with the name given as is. Anything else is
        // parsed into host, port and database for type 4.
        if (isCatalogedDatabase(database)) {
            connectionParams = new HashMap<String, String>();
            connectionParams.put("DATABASE", database);
            connectionParams.put("UID", username);
            connectionParams.put("PWD", password);
            resourceBuilder.setDriverType(2);
        } else {
            try {
                connectionParams = extractConnectionParams(database, username,
                        password);
            } catch (SQLException e) {
                last_error = e;
                return null;
            }
            resourceBuilder.setDriverType(4);
        }
        // attach extended connection attributes
        resourceBuilder.setConnParams(connectionParams);
        resourceBuilder.setConnOptions(connOptions);
        try {
            return resourceBuilder.build();
        } catch (Exception e) {
            last_error = e;
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                
                LOGGER.log(SAPILevel.WARNING, "fail to connect DB2 database", e);
            }
        } finally {
            if (LOGGER.isLoggable(SAPILevel.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME);
            }
        }
        return null;
    }

    private String getRuntimeEncoding(RuntimeContext runtimeContext) {
        return runtimeContext.getRuntimeServices().getEnvironmentService()
                .getRuntimeEncoding();
    }

    /**
     * Utility for building connection resource
     * 
     */
    private static class ConnectionResourceBuilder {
        private static final String DRIVER_NAME = "com.ibm.db2.jcc.DB2Driver";

        // jdbc:db2://ServerName:PortNumber/DatabaseName
        private static final String JDBC_TYPE4_CONNECTIVITY_URL = "jdbc:db2://%s:%s/%s";
        // jdbc:db2:DatabaseName
        private static final String JDBC_TYPE2_CONNECTIVITY_URL = "jdbc:db2:%s";

        private DB2Library library;
        private boolean persistent;
        private int driverType;
        private String encoding;

        // Resolved Connection Parameters
        private Map<Object, Object> connOptions;
        /**
         * Kept sorted by key, so the pool name built from it does not depend on the order the
         * parameters were put in. For DATABASE=db, PWD=p, UID=u the name is "DB2
         * Connection_db_p_u".
         */
        private SortedMap<String, String> connectionParams;

        /**
         * Set resolved connection parameters
         * 
         * @param connectionParams
         */
        public void setConnParams(Map<String, String> connectionParams) {
            this.connectionParams = new TreeMap<String, String>(connectionParams);
        }

        /**
         * Set optional connection options parameters.
         * 
         * @param connOptions
         */
        public void setConnOptions(Map<Object, Object> connOptions) {
            this.connOptions = connOptions;
        }

        /**
         * driverType is the JDBC driver type, 2 or 4
         * 
         * @param driverType
         */
        public void setDriverType(int driverType) {
            this.driverType = driverType;
        }

        public ConnectionResourceBuilder(DB2Library library,
                boolean persistent, String encoding) {
            this.library = library;
            this.persistent = persistent;
            this.encoding = encoding;
        }

        protected ConnectionHolderWrapper getNewConnectionHolder()
                throws Exception {
            // Loads the DB2 driver so DriverManager can resolve the jdbc:db2 URL.
            Class.forName(DRIVER_NAME);
            String username = this.connectionParams.get("UID");
            String password = this.connectionParams.get("PWD");
            String url = buildURL();

            Connection conn = DriverManager.getConnection(url, username,
                    password);
            return new ConnectionHolderWrapper(conn, persistent, driverType);

        }

        /**
         * The holder is created without a Connection and gets its trusted pooled connection
         * afterwards.
         */
        protected ConnectionHolderWrapper getNewTrustedConnectionHolder(
                Map<String, String> connectionParams) throws Exception {
            Object[] trustedPooledConnection = TrustedConnectionHelper
                    .getTrustedPooledConnection(connectionParams);

            ConnectionHolderWrapper ch = new ConnectionHolderWrapper(null,
                    persistent, driverType);
            ch.setTrustedPooledConnection(trustedPooledConnection);
            return ch;
        }

        /**
         * The pool is looked up by this name, so equal parameters give the same pooled connection.
         * The different prefixes mean a persistent and a non-persistent connection never share an
         * entry.
         */
        private String getConnectionName() {
            String prefix = persistent ? "DB2 Persistent Connection"
                    : "DB2 Connection";

            StringBuilder buffer = new StringBuilder(prefix);
            for (Map.Entry<String, String> entry : this.connectionParams
                    .entrySet()) {
                buffer.append('_').append(entry.getValue());
            }

            return buffer.toString();
        }

        protected String buildURL() {
            String database = this.connectionParams.get("DATABASE");
            if (this.driverType == 2) {
                return String.format(JDBC_TYPE2_CONNECTIVITY_URL, database);
            } else if (this.driverType == 4) {
                String hostname = this.connectionParams.get("HOSTNAME");
                return String.format(JDBC_TYPE4_CONNECTIVITY_URL, hostname,
                        getPort(), database);
            }

            if (LOGGER.isLoggable(SAPILevel.FINER)) {
                LOGGER.log(
                        SAPILevel.FINER,
                        "JDBC type {0} driver is not support when connecting to '{1}'",
                        new Object[] { this.driverType, database });
            }

            return null;
        }

        /**
         * build to return the resource
         * 
         * @return resource The resource of the connection
         * @throws Exception
         */
        public Resource build() throws Exception {
            String connectionName = getConnectionName();

            Resource rsreturn = library
                    .getConnectionResourceFromPool(connectionName);

            if (rsreturn != null && !rsreturn.isDisposed()) {
                ConnectionHolderWrapper ch = (ConnectionHolderWrapper) rsreturn
                        .getImplementation();
                // Reusing a pooled connection that is not trusted would ignore the trustedcontext
                // request. Instead, a new connection is built and stored under the same name.
                if (isTrustedContextEnabled() && !ch.isTrustedContextEnabled()) {
                    // a trusted connection is requested but the pooled one is not trusted,
                    // so we have to build a new connection
                    rsreturn = getNewConnectionResource();
                    library.pushToConnectionPool(rsreturn, persistent, connectionName);
                } else {
                    // This may drop an inactive connection from the pool, but the same resource is
                    // still returned below.
                    library.renewConnectionPool(rsreturn, persistent, connectionName);
                }
            } else {
                library.checkConnectionPoolSize(persistent);
                rsreturn = getNewConnectionResource();
                library.pushToConnectionPool(rsreturn, persistent, connectionName);
            }

            // now we have a valid connection resource: rsreturn
            ConnectionHolderWrapper chwrapper = (ConnectionHolderWrapper) rsreturn
                    .getImplementation();

            String methodName = persistent ? "db2_pconnect" : "db2_connect";
            // apply the connection attributes
            if ((this.connOptions != null) && (this.connOptions.size() > 0)) {
                library.setConnectionOptions(chwrapper, methodName,
                        this.connOptions);
            }
            // extract of the database name
            String database = this.connectionParams.get("DATABASE");
            // setting data source value in connection holder
            chwrapper.setDataSourceName(database);
            // return resource
            return rsreturn;
        }

        private Resource getNewConnectionResource() throws Exception {
            ConnectionHolderWrapper ch = null;
            Resource rsreturn = null;
            if (isTrustedContextEnabled()) {
                ch = getNewTrustedConnectionHolder(this.connectionParams);
            } else {
                ch = getNewConnectionHolder();
            }

            // Encoding is set before the resource is created, so it is in place for all later
            // calls on the connection. Both resource types use the same dispose callback, and only
            // the persistent flag differs.
            ch.setEncoding(this.encoding);
            if (persistent) {
                rsreturn = library.pconnectionResourceType.createResource(null,
                        true, ch, "connectionDispose");
            } else {
                rsreturn = library.connectionResourceType.createResource(null,
                        false, ch, "connectionDispose");
            }

            return rsreturn;
        }

        public String getPort() {
            String port = this.connectionParams.get("PORT");
            // 50000 is used when no PORT parameter was resolved.
            return port != null ? port : "50000";
        }

        /**
         * Only an Integer equal to 1 enables a trusted context. A string "1" or a Long 1 does not.
         */
        private boolean isTrustedContextEnabled() {
            if (this.connOptions != null
                    && this.connOptions.containsKey("trustedcontext")) {
                Object value = this.connOptions.get("trustedcontext");
                return Integer.valueOf(1).equals(value);
            }
            return false;
        }
    }

    private Resource getConnectionResourceFromPool(String hash) {
        // Verify whether a resource with given hash exists in connection pool
        Resource pooledPresource = this.connectionPool.get(hash);

        return pooledPresource;
    }

    private void checkConnectionPoolSize(boolean persistent) {
        // nothing to check
    }

    private void renewConnectionPool(Resource rsreturn, boolean persistent,
            String hash) {
        // a resource that is not a connection is dropped from the pool
        if (rsreturn.getResourceType() == connectionResourceType
                || rsreturn.getResourceType() == pconnectionResourceType) {
            ConnectionHolderWrapper ch = (ConnectionHolderWrapper) getConnectionHolder(rsreturn);

            // in case if the connection is dead, remove from connection pool
            if (!ch.isActive()) {
                connectionPool.remove(rsreturn);
            } else {
                pushToConnectionPool(rsreturn, persistent, hash);
            }
        } else {
            connectionPool.remove(rsreturn);
        }
    }

    private void pushToConnectionPool(Resource rsreturn, boolean persistent,
            String hash) {
        // store the resource in the connection pool under the given hash
        connectionPool.put(hash, rsreturn, persistent);
    }

    // Entries are keyed by ResultSet, so they must be removed here or released result sets would
    // stay referenced by both maps.
    @Override
    public void releaseResults(ResultSet rs) {
        this.nextFieldMap.remove(rs);
        this.cursorMap.remove(rs);
    }

}
