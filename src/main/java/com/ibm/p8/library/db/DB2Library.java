/*
 * Implements the ibm_db2 PHP functions over JDBC. initExtension registers the ini properties,
 * resource types and DB2_* constants; each @XAPIFunction method then reads its arguments from the
 * RuntimeContext, works on a wrapped JDBC object and hands back one XAPIValue. connect uses a
 * ConnectionResourceBuilder that reuses or creates a pooled resource named from the sorted
 * connection parameters, while db2_exec, db2_prepare and the catalog functions produce statement
 * resources around StatementHolderWrapper objects for the fetch, field and option functions to
 * consume. Fetching and column queries run through the ResultSetHandler and ColumnHandler template
 * classes, which resolve the statement, position the cursor and delegate to a handle method. State
 * shared across calls lives in instance fields: last_error feeds the db2_*_error functions, the
 * per-ResultSet maps hold cursor and LOB read positions until releaseResults drops them, and
 * binMode and the i5 fields follow configuration updates.
 */
package com.ibm.p8.library.db;

import com.ibm.p8.library.blobs.BlobHandler;
import com.ibm.p8.library.db.db2.BindingClosure;
import com.ibm.p8.library.db.db2.ConnectionHolderWrapper;
import com.ibm.p8.library.db.db2.DB2Constants;
import com.ibm.p8.library.db.db2.ResourceWrapper;
import com.ibm.p8.library.db.db2.ResultSetHolderWrapper;
import com.ibm.p8.library.db.db2.SQLExceptionHelper;
import com.ibm.p8.library.db.db2.StatementHolderWrapper;
import com.ibm.p8.library.db.db2.TrustedConnectionHelper;
import com.ibm.p8.library.db.jdbc.ConnectionHolder;
import com.ibm.p8.library.db.jdbc.ConnectionPool;
import com.ibm.p8.library.db.jdbc.JdbcLibrarySupport;
import com.ibm.p8.library.db.jdbc.StatementHolder;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.InfoUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIVersion;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Native implementation for IBM_DB2
 *
 * Implements the ibm_db2 PHP extension functions on top of JDBC. Each function reads its arguments
 * from the RuntimeContext and reports its result through setReturnValue.
 *
 * Implements the ibm_db2 extension over the DB2 JDBC driver. Connections are pooled by a name
 * derived from their parameters.
 */
@XAPIExtension("ibm_db2")
@XAPIVersion("1.8.2")
public final class DB2Library extends JdbcLibrarySupport implements DB2Constants {

	// Logger variables
	private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	/**
	 * Class name passed to LOGGER.entering and LOGGER.exiting, so each trace line names this class
	 * next to the PHP function being run.
	 */
	private final static String CLASS_NAME = DB2Library.class.getCanonicalName();
	
	// resourceBundle used for retrieving error messages
	private final static ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.p8.library.db.db2.ErrorMessages");
	
	/**
	 * Pool of connection resources keyed by the name that
	 * ConnectionResourceBuilder.getConnectionName builds. close and renewConnectionPool remove
	 * entries, and build adds or refreshes them, so equal connect arguments can hand back the same
	 * resource.
	 */
	private ConnectionPool connectionPool = new ConnectionPool();
	
	private final static String CLASS_NAME_DB2XML = "com.ibm.db2.jcc.DB2Xml";

	/**
	 * Keyed by ResultSet in the same way as cursorMap; releaseResults removes the entry when the
	 * result set is released.
	 */
	private HashMap<ResultSet, Integer> nextFieldMap = new HashMap<ResultSet, Integer>();
	
	// the input cursor type value
	private HashMap<ResultSet, Integer> cursorMap = new HashMap<ResultSet, Integer>();
	
	/**
	 * For each result set, maps a column number to the 1-based LOB position where the next
	 * db2_lob_read on that column starts. Entries are added by savePositionForReadingLob and
	 * removed by releaseResults.
	 */
	private HashMap<ResultSet, Map<Integer,Long>> lobColumnPosMap = new HashMap<ResultSet,Map<Integer,Long>>();
	
	// Indicates last error encountered.
	// Cleared at the start of db2_num_rows and connect. Set only from SQLExceptions or from
	// connect failures.
	/**
	 * Error reported by db2_conn_error and db2_conn_errormsg when they are
	 * called without a connection resource.
	 *
	 * In this class, last_error is assigned only when db2_get_option catches an SQLException.
	 *
	 * Cleared at the start of each call that sets it, so an error from an earlier call is not
	 * reported again.
	 */
	private Exception last_error = null;
	
	// Properties
	private int binMode = DEFAULT_VALUE_BINMODE;
	/**
	 * Mirrors ibm_db2.i5_all_pconnect through propertyUpdater; when it equals 1, db2_connect opens
	 * a persistent connection just as db2_pconnect does.
	 */
	private int i5_all_pconnect = DEFAULT_VALUE_I5_ALL_PCONNECT;
	/**
	 * Mirrors ibm_db2.i5_ignore_userid through propertyUpdater; connect reads it through
	 * isIgnoreUserId to decide whether to drop the user name and password arguments.
	 */
	private int i5_ignore_userid = DEFAULT_VALUE_I5_IGNORE_USERID;
	private final static int MAX_PRECISION = 1000000;
	/**
	 * Only the value 1 counts as true. 0 and any other number, such as 2 or -1, fall through to
	 * false, so connect keeps the caller's credentials in those cases.
	 */
	private boolean isIgnoreUserId() {
		if (i5_ignore_userid == 0) return false;
		if (i5_ignore_userid == 1) return true;
		return false;
	}
	
	// Keeps the library's property fields in sync with configuration updates
	private static ConfigurationUpdateHandler propertyUpdater = new ConfigurationUpdateHandler(){
		// One static handler serves every DB2Library instance, because each registration passes
		// the instance itself as userData. It returns true on every path, including the path for a
		// userData that is not a DB2Library.
		public boolean onUpdate(
				ConfigurationService cs,
				String propertyName,
				String propertyValue,
				Object userData,
				ConfigurationStage stage) {
			// userData is the object handed to registerIntegerProperty or registerStringProperty
			// as the last argument; updates delivered with anything else leave all fields
			// untouched.
			if( !(userData instanceof DB2Library) )
				return true;
			DB2Library my = (DB2Library)userData;
			// Only three property names are mirrored into fields. Updates to i5_allow_commit,
			// i5_dbcs_alloc or instance_name match no branch and change nothing in this class.
			if(propertyName.equals("ibm_db2.binmode"))
				my.binMode = cs.getIntegerProperty(null, propertyName);
			else if(propertyName.equals("ibm_db2.i5_all_pconnect"))
				my.i5_all_pconnect = cs.getIntegerProperty(null, propertyName);
			else if(propertyName.equals("ibm_db2.i5_ignore_userid"))
				my.i5_ignore_userid = cs.getIntegerProperty(null, propertyName);
			return true;
		}	
	};
	/**
	 * Holds the same expression that the static pattern field compiles; that field adds
	 * Pattern.DOTALL, which this string alone does not carry.
	 */
	private final static String PATTERNMATCH = "^[\\s(]*(?:/\\*(?:!\\d+\\s+|.*\\*/\\s*))?(\\w+).*$";
	
	/**
	 * The steps run in a fixed order: the superclass initialisation first, then properties,
	 * resource types and constants. The extension id comes from the value of the XAPIExtension
	 * annotation, "ibm_db2", so constants and string properties are registered under this
	 * extension.
	 */
	@Override
	public void initExtension( RuntimeServices runtimeServices ) {
		final String METHOD_NAME = "initExtension";
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.entering( CLASS_NAME, METHOD_NAME );
		super.initExtension( runtimeServices );
		XAPIExtension extensionAnnotation = this.getClass().getAnnotation(XAPIExtension.class);
		int extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionAnnotation.value());
		// Register configurable properties
		registerProperties( runtimeServices, extensionId );
		
		// Register resource types
		registerResources( runtimeServices );
		
		// Register constant types		
		registerConstants( runtimeServices, extensionId);
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.exiting( CLASS_NAME, METHOD_NAME );
	}
		
	
	/**
	 * registerResources - Standard XAPI help method for registering resource types for this library.
	 * @param runtimeServices
	 */
	private void registerResources(RuntimeServices runtimeServices){
		// Assigns the inherited resource type fields. retrieveConnectionHolder,
		// retrieveStatementHolder, getResource and getResourceWrapper compare a resource's type
		// with these fields by identity, so they must be set before any PHP function runs.
		ResourceService rService = runtimeServices.getResourceService();
		this.connectionResourceType = rService.registerResourceType("DB2 Connection");
		//Used for persistent connections
		this.pconnectionResourceType = rService.registerResourceType("DB2 Persistent Connection");
		this.statementResourceType = rService.registerResourceType("DB2 Statement");
		this.resultSetResourceType = rService.registerResourceType("DB2 Resultset");
		this.blobResourceType = rService.registerResourceType("DB2 blob");
		this.clobResourceType = rService.registerResourceType("DB2 clob");
	}
	
	/**
	 * registerProperties - Standard XAPI help method for registering properties for this library.
	 * @param runtimeServices
	 * @param extensionId
	 */
	private void registerProperties(RuntimeServices runtimeServices, int extensionId) {
		final String METHOD_NAME = "registerProperties";
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.entering( CLASS_NAME, METHOD_NAME );
		// The configuration service must exist before any property can be registered; the assert
		// only fires when assertions are enabled.
		ConfigurationService cs = runtimeServices.getConfigurationService();
		assert cs != null;		
		// Each integer registration hands propertyUpdater and this instance to the service, which
		// is how later changes to binmode, i5_all_pconnect and i5_ignore_userid reach the fields
		// read by connect and the fetch code.
		registerIntegerProperty(cs, "ibm_db2.binmode", DEFAULT_VALUE_BINMODE);
		registerIntegerProperty(cs, "ibm_db2.i5_all_pconnect", DEFAULT_VALUE_I5_ALL_PCONNECT);
		registerIntegerProperty(cs, "ibm_db2.i5_allow_commit", DEFAULT_VALUE_I5_ALLOW_COMMIT);
		registerIntegerProperty(cs, "ibm_db2.i5_dbcs_alloc", DEFAULT_VALUE_I5_DBCS_ALLOC);
		// The string property is the only one registered with the extension id and with a null
		// display-links handler instead of the service's default handler.
		registerStringProperty(cs, "ibm_db2.instance_name", DEFAULT_VALUE_INSTANCE_NAME, extensionId);
		registerIntegerProperty(cs, "ibm_db2.i5_ignore_userid", DEFAULT_VALUE_I5_IGNORE_USERID);
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.exiting( CLASS_NAME, METHOD_NAME );
	}		
	
	/**
	 * registerConstants - Standard xAPI help method for registering constants for this library.
	 * @param runtimeServices
	 * @param extensionId
	 */
	private void registerConstants(RuntimeServices runtimeServices, int extensionId) {
		final String METHOD_NAME = "registerConstants";
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.entering( CLASS_NAME, METHOD_NAME );
		// Utilize VariableService
		VariableService variableService = runtimeServices.getVariableService();
		// These values are compared directly by the functions. Equal numbers across groups, such
		// as DB2_BINARY and DB2_PARAM_OUT, belong to separate option sets.
		variableService.set(VariableScope.Constant, "DB2_BINARY", Integer.valueOf(CONST_DB2_BINARY), extensionId);
		variableService.set(VariableScope.Constant, "DB2_CONVERT", Integer.valueOf(CONST_DB2_CONVERT), extensionId);
		variableService.set(VariableScope.Constant, "DB2_PASSTHRU", Integer.valueOf(CONST_DB2_PASSTHRU), extensionId);
		variableService.set(VariableScope.Constant, "DB2_SCROLLABLE", Integer.valueOf(CONST_DB2_SCROLLABLE), extensionId);
		variableService.set(VariableScope.Constant, "DB2_FORWARD_ONLY", Integer.valueOf(CONST_DB2_FORWARD_ONLY), extensionId);
		variableService.set(VariableScope.Constant, "DB2_PARAM_IN", Integer.valueOf(CONST_DB2_PARAM_IN), extensionId);
		variableService.set(VariableScope.Constant, "DB2_PARAM_OUT", Integer.valueOf(CONST_DB2_PARAM_OUT), extensionId);
		variableService.set(VariableScope.Constant, "DB2_PARAM_INOUT", Integer.valueOf(CONST_DB2_PARAM_INOUT), extensionId);
		variableService.set(VariableScope.Constant, "DB2_PARAM_FILE", Integer.valueOf(CONST_DB2_PARAM_FILE), extensionId);
		variableService.set(VariableScope.Constant, "DB2_AUTOCOMMIT_ON", Integer.valueOf(CONST_DB2_AUTOCOMMIT_ON), extensionId);
		variableService.set(VariableScope.Constant, "DB2_AUTOCOMMIT_OFF", Integer.valueOf(CONST_DB2_AUTOCOMMIT_OFF), extensionId);
		variableService.set(VariableScope.Constant, "DB2_DEFERRED_PREPARE_ON", Integer.valueOf(CONST_DB2_DEFERRED_PREPARE_ON), extensionId);
		variableService.set(VariableScope.Constant, "DB2_DEFERRED_PREPARE_OFF", Integer.valueOf(CONST_DB2_DEFERRED_PREPARE_OFF), extensionId);
		variableService.set(VariableScope.Constant, "DB2_DOUBLE", Integer.valueOf(CONST_DB2_DOUBLE), extensionId);
		variableService.set(VariableScope.Constant, "DB2_LONG", Integer.valueOf(CONST_DB2_LONG), extensionId);
		variableService.set(VariableScope.Constant, "DB2_CHAR", Integer.valueOf(CONST_DB2_CHAR), extensionId);
		variableService.set(VariableScope.Constant, "DB2_XML", Integer.valueOf(CONST_DB2_XML), extensionId);
		variableService.set(VariableScope.Constant, "DB2_CASE_NATURAL", Integer.valueOf(CONST_DB2_CASE_NATURAL), extensionId);
		variableService.set(VariableScope.Constant, "DB2_CASE_LOWER", Integer.valueOf(CONST_DB2_CASE_LOWER), extensionId);
		variableService.set(VariableScope.Constant, "DB2_CASE_UPPER", Integer.valueOf(CONST_DB2_CASE_UPPER), extensionId);
		variableService.set(VariableScope.Constant, "DB2_ROWCOUNT_PREFETCH_ON", Integer.valueOf(CONST_DB2_ROWCOUNT_PREFETCH_ON), extensionId);
		variableService.set(VariableScope.Constant, "DB2_ROWCOUNT_PREFETCH_OFF", Integer.valueOf(CONST_DB2_ROWCOUNT_PREFETCH_OFF), extensionId);
		variableService.set(VariableScope.Constant, "DB2_TRUSTED_CONTEXT_ENABLE", Integer.valueOf(CONST_DB2_TRUSTED_CONTEXT_ENABLE), extensionId);
		
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.exiting( CLASS_NAME, METHOD_NAME );
	}

	/**
	 * registerIntegerProperty - Method for registering Ini Properties.
	 * @param cs This library's configuration service.
	 * @param name The name of the Ini Property.
	 * @param defaultValue The intial value of the Ini Property.
	 */
	public void registerIntegerProperty(ConfigurationService cs, String name, Integer defaultValue){
		// Passes this instance as user data so the shared propertyUpdater can find the library
		// whose field must change when the property is updated.
		cs.registerIntegerProperty(null, name, defaultValue, 0, ConfigurationAccess.ALL,
				propertyUpdater, cs.getConfigurationDisplayLinksHandler(), this);
	}
	
	/**
	 * Registers through the same updater as the integer properties, yet onUpdate has no branch for
	 * a string property, so its updates leave this class unchanged.
	 */
	public void registerStringProperty(ConfigurationService cs, String name, String defaultValue, int extensionId){
		cs.registerStringProperty(null, name, defaultValue, extensionId,
				false, ConfigurationAccess.ALL, propertyUpdater, null, this);
	}
	
	/**
	 * Create the phpinfo() output for this library.
	 */
	public StringBuffer extensionInformation(RuntimeServices runtimeServices) {
		// Builds the phpinfo table: two header rows, a row for the current binary mode, the table
		// end, and then the configuration properties registered under this extension's id.
		StringBuffer buffer = new StringBuffer();
		XAPIExtension extensionAnnotation = this.getClass().getAnnotation(XAPIExtension.class);
		int extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionAnnotation.value());
		InfoUtils.php_info_print_table_start( runtimeServices, buffer );
		InfoUtils.php_info_print_table_header( runtimeServices, buffer, new String[]{"IBM DB2 Support", "enabled" } );
		InfoUtils.php_info_print_table_header( runtimeServices, buffer, new String[]{"Module release", "1.8.2"} );
		final String DB2_BINARY_DATA_MODE = "Binary data mode (ibm_db2.binmode)";
		// Any other binmode prints no row.
		switch(binMode) {
		case CONST_DB2_BINARY:
			InfoUtils.php_info_print_table_row( runtimeServices, buffer, new String[]{DB2_BINARY_DATA_MODE, "DB2_BINARY"}, true);
			break;
		case CONST_DB2_CONVERT:
			InfoUtils.php_info_print_table_row( runtimeServices, buffer, new String[]{DB2_BINARY_DATA_MODE, "DB2_CONVERT"}, true);
			break;
		case CONST_DB2_PASSTHRU:
			InfoUtils.php_info_print_table_row( runtimeServices, buffer, new String[]{DB2_BINARY_DATA_MODE, "DB2_PASSTHRU"}, true);
			break;
		default:
			break;
		}
		InfoUtils.php_info_print_table_end( runtimeServices, buffer );
		InfoUtils.php_info_print_configuration_properties( runtimeServices, buffer , extensionId);
		return buffer;
	}
	

	/**
	 * Connects to a database and returns a DB2 connection resource, or false on failure.
	 * @param runtimeContext
	 */
	@XAPIFunction( "db2_connect" )
	public void db2_connect( RuntimeContext runtimeContext ) {
		// The result starts as false and becomes the resource only when connect returns one;
		// errors that connect records in last_error are read later by db2_conn_error and
		// db2_conn_errormsg.
		final String METHOD_NAME = "db2_connect";
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.entering( CLASS_NAME, METHOD_NAME );
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		// The connection is persistent only when ibm_db2.i5_all_pconnect is exactly 1; any other
		// value gives a non-persistent connection resource.
		Resource connection_id = connect(runtimeContext, i5_all_pconnect == 1);
		if(connection_id!=null){
			result.setResource(connection_id);			
		}
		runtimeContext.setReturnValue(result);
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.exiting( CLASS_NAME, METHOD_NAME );
	}

	/**
	 * Splits a connection string into key/value pairs. For example
	 * "DATABASE=SAMPLE;HOSTNAME=h1;PORT=50001" gives DATABASE to SAMPLE, HOSTNAME to h1 and PORT
	 * to 50001. Non-empty username or password arguments then overwrite UID and PWD taken from the
	 * string.
	 */
	static private HashMap<String, String> extractConnectionParams(String database, String username, String password) throws SQLException {
		HashMap<String, String> connectionParams = new HashMap<String, String>(5);
		StringTokenizer st = new StringTokenizer(database, ";");
		while (st.hasMoreTokens()) {
			String[] kv;
			try {
				kv = st.nextToken().split("=");
			} catch (NoSuchElementException nsee) {
				throw new SQLException("Invalid connection string attribute from \"" + database + "\"", "01S00");
			}
			// String.split drops trailing empty strings, so both "PROTOCOL" and "UID=" give one
			// element and are stored with an empty value.
			if (kv.length == 2) {
				connectionParams.put(kv[0], kv[1]);
			} else if (kv.length == 1) {
				connectionParams.put(kv[0], "");
			} else {
				// A token with a second '=', such as "PWD=a=b", splits into three parts; the whole
				// connection is refused with SQLSTATE 01S00 and the first part named in the
				// message.
				String keyword = "";
				if (kv != null) {
					keyword = kv[0];
				}
				throw new SQLException("Invalid connection string attribute: " + keyword, "01S00");
			}
		}
		// Empty arguments do not overwrite anything, so a string that already carries UID and PWD
		// keeps them when db2_connect is called with "" for both.
		if (username != null && username.length() > 0) {
			connectionParams.put("UID", username);
		}
		if (password != null && password.length() > 0) {
			connectionParams.put("PWD", password);
		}
		return connectionParams;
	}
	
	/**
	 * Any '=' marks a full connection string; text without one, such as "SAMPLE", is taken as a
	 * cataloged database name, which connect turns into a type 2 URL.
	 */
	private static boolean isCatalogedDatabase(String database){
		return !(database.indexOf('=') > -1);
	}

	/**
	 * Always requests a persistent connection, whatever ibm_db2.i5_all_pconnect holds; db2_pclose
	 * is the call that can close it.
	 */
	@XAPIFunction( "db2_pconnect" )
	public void db2_pconnect( RuntimeContext runtimeContext ) {
		final String METHOD_NAME = "db2_pconnect";
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.entering( CLASS_NAME, METHOD_NAME );
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		Resource connection_id = connect(runtimeContext, true);
		
		if(connection_id!=null){
			result.setResource(connection_id);
		}
		runtimeContext.setReturnValue(result);
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.exiting( CLASS_NAME, METHOD_NAME );
	}

	@XAPIFunction( "db2_autocommit" )
	public void db2_autocommit( RuntimeContext runtimeContext ) {
		// With one argument the current autocommit state comes back as 1 or 0; with two, the flag
		// is applied and true comes back. Errors from either path go through sqlException and
		// leave the result false.
		final String METHOD_NAME = "db2_autocommit";
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.entering( CLASS_NAME, METHOD_NAME );
		last_error = null;
		final XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		Connection conn = null;
		// -1 marks "no flag supplied". A script that passes -1 as the flag therefore gets the
		// current state back, as if it had passed only the connection.
		Integer autocommitFlag = -1;
		// The two-argument case has no break, so after reading the flag it falls into the
		// one-argument case and both counts share the connection lookup below.
		switch(runtimeContext.countArguments()) {
			default:
				wrongParameterCount();
				runtimeContext.setReturnValue(result);
				return;
			case 2:
				autocommitFlag = getIntArg(runtimeContext, 1, true);
				if(autocommitFlag == CONST_DB2_AUTOCOMMIT_ON && autocommitFlag != CONST_DB2_AUTOCOMMIT_OFF){
					
				}
			case 1:
				// When the connection cannot be resolved, retrieveConnectionHolder has already
				// raised a warning and set the result to false.
				ConnectionHolder ch = retrieveConnectionHolder( runtimeContext, result, "db2_autocommit", 0);
				if(ch == null)
					return;
				
				conn = ch.getConnection();
				if(conn == null){
					getRuntimeServices().raiseError( XAPIErrorType.Error, messageBundle, "DB2.InvalidConnection", new Object[]{"db2_autocommit"} );
					runtimeContext.setReturnValue(result);
					return;
				}
		}

		try {
			// Any given flag other than DB2_AUTOCOMMIT_ON, including DB2_AUTOCOMMIT_OFF, turns
			// autocommit off.
			if(autocommitFlag != -1) {
				conn.setAutoCommit(autocommitFlag == CONST_DB2_AUTOCOMMIT_ON);
				result.setBoolean(true);
			}
			else {
				// The state is returned as the integer 1 or 0, not as a boolean, matching the
				// DB2_AUTOCOMMIT_ON and DB2_AUTOCOMMIT_OFF style values scripts compare it with.
				result.setInteger(conn.getAutoCommit() ? 1L : 0L);
			}
		}
		catch(SQLException e) {
			sqlException("db2_autocommit", e);
		}
		
		runtimeContext.setReturnValue(result);
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.exiting( CLASS_NAME, METHOD_NAME );
	}
	
	@XAPIFunction("db2_exec")
	public void db2_exec(RuntimeContext runtimeContext) {
		final String METHOD_NAME = "db2_exec";
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.entering( CLASS_NAME, METHOD_NAME );
		// Cleared first so a failure inside callQuery is the only error db2_stmt_error and
		// db2_stmt_errormsg can report after this call.
		last_error = null;
		final XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		XAPIArray stmtOptions = null;
		switch(runtimeContext.countArguments()) {
		// The options array is read only for three arguments; the case then falls through so both
		// counts share the connection lookup and execution.
		case 3:
			stmtOptions = runtimeContext.getArrayArgument(2);
		case 2:
			ConnectionHolder ch = retrieveConnectionHolder( runtimeContext, result, "db2_exec", 0);
			if(ch == null)
				break;
			// The string argument and its raw bytes are both passed on; callQuery uses the bytes
			// only when the connection is UTF-8, to rebuild the query through
			// BlobHandler.processBlobs.
			String statement = getStringArg(runtimeContext, 1);
			byte[] originalStmt = runtimeContext.getBinaryStringArgument(1);
			callQuery(ch, "db2_exec", statement, originalStmt, stmtOptions, result);
			runtimeContext.setReturnValue(result);
			break;
		default:
			wrongParameterCount();
		}

		runtimeContext.setReturnValue(result);
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.exiting( CLASS_NAME, METHOD_NAME );
	}
	
	// Executes the query directly and stores the statement resource in result
	private void callQuery( ConnectionHolder ch, String methodName, String query, byte[] originalQuery, XAPIArray options, XAPIValue result ){
		// Nothing runs for a null or empty query and the caller's result stays false. The
		// overridden getStringArg already turns an empty argument into null.
		if(query == null || query.equals(""))
			return;
		Connection c = ch.getConnection();
		if(c == null)
			return;		
		String command = getCommand(query);
		if(command == null) {
			return;
		}		
		// A new holder is made for each call. Options are applied before getStatement is called,
		// so cursor and rowcount settings are on the holder when the Statement object is
		// requested.
		StatementHolderWrapper sh = new StatementHolderWrapper(query, c);
		try {
		if(options!=null){
			setStmtOptions(sh, methodName, options.getMap());
		}
		Statement stmt = sh.getStatement();
		if(LOGGER.isLoggable( SAPILevel.FINER )){
			LOGGER.log(SAPILevel.FINER, "query was "+ query);
			LOGGER.log(SAPILevel.FINER, "command was "+ command);
		}
		// For UTF-8 connections the query text becomes the result of BlobHandler.processBlobs over
		// the raw argument bytes and the decoded string, and that text is what gets executed and
		// logged.
		if(ch.isUtf8()) {
			if(LOGGER.isLoggable( SAPILevel.FINER )){
				LOGGER.log(SAPILevel.FINER, "calling processBlobs");
			}
			query = BlobHandler.processBlobs(originalQuery, query);
		}		
		// The leading keyword selects the JDBC call: SELECT uses executeQuery, INSERT, UPDATE,
		// DELETE, MERGE, CREATE, ALTER and DROP use executeUpdate, and anything else, such as CALL
		// or VALUES, uses execute. "(select a from t)" yields SELECT.
		if (isSelectStatement(command)) {
			stmt.executeQuery(query);
		}
		else if (isDML(command) || isDDL(command)) {
			stmt.executeUpdate(query);
			// The update count is kept on the connection holder; on failure the catch block stores
			// -1 there instead.
			int updateCount = stmt.getUpdateCount();
			ch.setAffected(updateCount);
		}
		else {
			stmt.execute(query);
		}
		if(LOGGER.isLoggable( SAPILevel.FINEST )){
			LOGGER.log(SAPILevel.FINEST, "SQL Executed: {0}", query);
		}
		// The statement resource is created only after execution succeeded, so a failing query
		// returns false and leaves no resource behind.
		setStmtResource(result, sh);
		} catch (SQLException e) {
			// When the driver wraps an SQLException inside another, last_error keeps the inner
			// one, so db2_stmt_error reports the SQLSTATE of the underlying failure.
			Throwable cause = e.getCause();
			last_error = cause instanceof SQLException ? (SQLException) cause : e;			
			ch.setAffected(-1);			
			if(LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = new Object[] {e.getErrorCode(), e.getMessage()};
				LOGGER.log(SAPILevel.DEBUG, "1545", inserts);
			}
			result.setBoolean(false);
			getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.StatementExecuteFail", new String[]{methodName, query});
			try{
				// The failed holder is freed at once because no resource will refer to it; an
				// error while freeing is dropped so the warning above stays the reported problem.
				sh.freeStatement();
			}catch(SQLException se){
				// swallow intentionally
			}
		}
		
	}
	
	private static Pattern pattern = Pattern.compile("^[\\s(]*(?:/\\*(?:!\\d+\\s+|.*\\*/\\s*))?(\\w+).*$", Pattern.DOTALL);
	
	/**
	 * Returns the first word in upper case, e.g. "  delete from t" gives "DELETE". Null or empty
	 * input returns "". When the pattern fails, the rest of the query from its first non-space
	 * character comes back unchanged in case.
	 */
	private String getCommand(String query) {
		if(query == null || "".equals(query)) {
			return "";
		}
		Matcher m = pattern.matcher(query);
		if(m.matches()) {
			return m.group(1).toUpperCase();
		}
		// The fallback covers text whose first significant character is not a word character, e.g.
		// "-- note\nSELECT 1" comes back whole, so isSelectStatement is false for it.
		// Character.isSpaceChar skips spaces but not tabs or line breaks.
		for(int i = 0; i<query.length();i++){
			if(!Character.isSpaceChar(query.charAt(i))){
				return query.substring(i);
			}
		}
		// query was all spaces
		return query;
	}


	/**
	 * INSERT must match the whole command while the other keywords match by prefix; the command
	 * normally holds one word from getCommand, so the prefix checks also accept longer words that
	 * start with the keyword.
	 */
	private boolean isDML(String command) {
		return command.equals("INSERT")
			|| command.startsWith("UPDATE")
			|| command.startsWith("DELETE")
			|| command.startsWith("MERGE");
	}
	
	/**
	 * Only SELECT counts; a query that starts with WITH or VALUES is treated as neither a select
	 * nor DML by the callers.
	 */
	private boolean isSelectStatement(String command) {
		return command.startsWith("SELECT");
	}
	
	/**
	 * Only CREATE, ALTER and DROP are treated as DDL; other statements such as GRANT reach
	 * Statement.execute in callQuery.
	 */
	private boolean isDDL(String command) {
		return command.startsWith("CREATE")
			|| command.startsWith("ALTER")
			|| command.startsWith("DROP");
	}
	
	/**
	 * The callers pass either a command from getCommand or raw statement text; with raw text only
	 * text beginning with the upper-case letters CALL matches.
	 */
	private boolean isCallingStoredProcedure(String command){
		return command.startsWith("CALL");
	}
	/**
	 * Accepts only statements whose first word is DML, SELECT, DDL or CALL; setStmtOptions refuses
	 * anything else, such as "SET SCHEMA X", when deferred preparation is turned off.
	 */
	private boolean isValidSQLStatement(String statement) {
		String command = getCommand(statement);
		return isDML(command) || isSelectStatement(command) || isDDL(command) || isCallingStoredProcedure(command);
	}
	/**
	 * Turns an empty string into null, so callers treat "" like a missing argument. In the JDBC
	 * metadata calls a null pattern does not narrow the search, whereas getStringOrEmptyArg keeps
	 * "" and so matches only objects without a schema.
	 */
	@Override
	protected String getStringArg(RuntimeContext runtimeContext, int argnum){
		final Object arg = super.getStringArg(runtimeContext,argnum);
		return arg != null && !"".equals(arg) ? arg.toString() : null ;
	}
	/**
	 * Keeps the empty string as given, for arguments where "" must reach JDBC as "" rather than as
	 * null.
	 */
	protected String getStringOrEmptyArg(RuntimeContext runtimeContext, int argnum){
		return super.getStringArg(runtimeContext,argnum);
	}

    @XAPIFunction("db2_num_rows")
    public void db2_num_rows(RuntimeContext runtimeContext) {
        final String METHOD_NAME = "db2_num_rows";
        if (LOGGER.isLoggable(SAPILevel.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }
        // db2_num_rows needs an executed statement holder; DML returns the update count, a SELECT
        // on a scrollable cursor returns counted rows, a forward-only SELECT returns -1, and any
        // other statement is refused through sqlException.
        last_error = null;
        int params = 0;
        XAPIValue result = runtimeContext.createValue();
        int updateCount = -1;
        params = runtimeContext.countArguments();
        if (params == 1) {
            StatementHolderWrapper sh = retrieveStatementHolder(runtimeContext,
                    result, "db2_num_rows", 0);
            try {
                // A missing holder and an unexecuted statement are both reported by the same
                // SQLException, so both end in sqlException with one message.
                if (sh == null || !sh.isExecuted()) {
                    if (LOGGER.isLoggable(SAPILevel.FINER)) {
                        LOGGER.log(SAPILevel.FINER,
                                "The statement is not executed successfully.");
                    }
                    throw new SQLException(
                            "Must execute the statement before getting number of affected rows");
                }
                String command = getCommand(sh.getQuery());
                if (isDML(command)) {
                    Statement statement = sh.getStatement();
                    updateCount = statement.getUpdateCount();
                } else if (isSelectStatement(command)) {
                    // countRows is available for SCROLL cursor type
                    if (sh.getResultSetType() == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                        Statement statement = sh.getStatement();
                        ResultSet rs = statement.getResultSet();
                        // If the statement produced no result set, updateCount stays -1 and that
                        // is the value returned.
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
                        // The warning is raised only when row-count prefetch is set to
                        // DB2_ROWCOUNT_PREFETCH_ON. Either way the function returns -1.
                        if (sh.getRowcountPreFetch() == CONST_DB2_ROWCOUNT_PREFETCH_ON) {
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
                // Reached only when no exception was thrown; on the exception path only
                // sqlException runs and this result is not used.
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
                // Scrollable cursors are counted by the superclass implementation.
                return super.countRows(rs);
            }
        } catch (SQLException e) {
            // ignoring if result set is already closed
            return 0;
        }
    }

    @Override
    protected Resource getResource(RuntimeContext runtimeContext,
            String method, int param) {
        Object arg1 = runtimeContext.getArgument(param);
        if (!(arg1 instanceof XAPIResource)) {
            Object[] inserts = { method };
            getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle,
                    "DB2.InvalidResult", inserts);
            return null;
        }
        XAPIResource xres = (XAPIResource) arg1;
        Resource res = xres.getResource();
        if (res.getResourceType() != resultSetResourceType) {
            Object[] inserts = { method };
            getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle,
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
        // db2_close passes false, so close leaves persistent connections open and returns false
        // for them.
        close(runtimeContext, false);
    }

    @XAPIFunction("db2_pclose")
    public void db2_pclose(RuntimeContext runtimeContext) {
        // db2_pclose passes true, so close also closes connections created as persistent.
        close(runtimeContext, true);
    }

    /**
     * Closes the connection given as the only argument and returns true on success. A persistent
     * connection passed to db2_close is left open and false comes back. After any close attempt,
     * successful or not, the resource is removed from the pool.
     */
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
        // A wrong argument count returns false with only a FINER log entry and no PHP warning.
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
            // Leaving persistent connections open under db2_close keeps them available in the pool
            // for later db2_pconnect calls with the same parameters.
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
                // The pool entry is removed in finally, so a connection whose close threw an
                // SQLException is still dropped from the pool and a later connect builds a new
                // one.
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

    /**
     * Only SQLExceptions set last_error and raise a DB2.SqlException warning; other exceptions
     * reach the DEBUG log alone, so a script sees nothing for them.
     */
    void sqlException(String method, Exception e) {
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { method, e.getMessage() };
            LOGGER.log(SAPILevel.DEBUG, "1543", inserts);
        }
        if (e instanceof SQLException) {
            last_error = e;
            Object[] inserts = { method, e.getMessage() };
            getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle,
                    "DB2.SqlException", inserts);
        }
    }

    /**
     * Raises the given message key for any exception type, while last_error still changes only for
     * SQLExceptions. db2_execute and the fetch handlers use this form so non-SQL failures still
     * produce a warning.
     */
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
                // The holder comes from the resource implementation through getConnectionHolder;
                // an argument of another resource type leaves ch null and ends in the link warning
                // below without a type warning.
                ch = (ConnectionHolderWrapper) getConnectionHolder(res);
                id = res.getInstanceId();
            }
        } else {
            wrongParameterType(runtimeContext, paramsPos, "resource");
        }
        // if unidentifiable connection, raise warning
        if (ch == null) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = { method };
                LOGGER.log(SAPILevel.DEBUG, "1540", inserts);
            }
            Object[] inserts = { method };
            // An argument count equal to paramsPos means the connection argument was not given at
            // all, which raises DB2.InvalidLink; otherwise the argument was present but unusable
            // and DB2.NoEstablishLink is raised.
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
                    .raiseError(XAPIErrorType.Warning, messageBundle,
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
        // Cleared before any check, so after a successful connect db2_conn_error and
        // db2_conn_errormsg without arguments report no error.
        last_error = null;
        String funcName = runtimeContext.getFunctionInformation()
                .getFunctionName();
        Map<Object, Object> connOptions = new HashMap<Object, Object>();
        String database = "";

        String username = "";
        String password = "";

        switch (runtimeContext.countArguments()) {
        // The trusted user and password options are removed with a warning before the map goes to
        // the builder, so they are never applied while creating the connection. The case then
        // falls through to read the three common arguments.
        case 4:
            // seeking options array parameter
            XAPIArray options = runtimeContext.getArrayArgument(3);
            connOptions = options.getMap();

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

            // Positions 0, 1 and 2 hold database, user name and password for both accepted counts.
            database = getStringArg(runtimeContext.getArgument(0));
            username = getStringArg(runtimeContext.getArgument(1));
            password = getStringArg(runtimeContext.getArgument(2));
            break;
        default:
            wrongParameterCount();
        }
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
        // A cataloged name leads to a type 2 URL with DATABASE, UID and PWD filled from the
        // arguments, even when UID and PWD are empty; a connection string is parsed and leads to a
        // type 4 URL.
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
                // A malformed connection string ends the call here: the SQLException with SQLSTATE
                // 01S00 becomes last_error and the caller returns false.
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

    /**
     * The runtime encoding is passed to the builder for the connection holder and to
     * VariableHandler for reading CLOB files and encoding LOB text.
     */
    private String getRuntimeEncoding(RuntimeContext runtimeContext) {
        return runtimeContext.getRuntimeServices().getEnvironmentService()
                .getRuntimeEncoding();
    }

    /**
     * Utility for building connection resource
     * 
     */
    private static class ConnectionResourceBuilder {
        /**
         * Loaded with Class.forName before DriverManager.getConnection so the DB2 JDBC driver is
         * registered when the URL is resolved.
         */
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
         * A sorted map, so getConnectionName walks the values in key order and equal parameter
         * sets always give the same pool name.
         */
        private SortedMap<String, String> connectionParams;

        /**
         * Set resolved connection parameters
         * 
         * @param connectionParams
         */
        public void setConnParams(Map<String, String> connectionParams) {
            // Copying into a TreeMap orders the entries by key: {UID=u1, DATABASE=SAMPLE, PWD=p1}
            // iterates as DATABASE, PWD, UID.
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

        /**
         * Opens a plain JDBC connection with the URL from buildURL and the UID and PWD parameters;
         * for a connection string without those keys both are null. The holder records whether the
         * connection is persistent and which driver type was used.
         */
        protected ConnectionHolderWrapper getNewConnectionHolder()
                throws Exception {
            Class.forName(DRIVER_NAME);
            String username = this.connectionParams.get("UID");
            String password = this.connectionParams.get("PWD");
            String url = buildURL();

            Connection conn = DriverManager.getConnection(url, username,
                    password);
            return new ConnectionHolderWrapper(conn, persistent, driverType);

        }

        /**
         * Trusted connections carry no plain Connection; the holder is created with null and
         * receives the pooled connection objects returned by TrustedConnectionHelper for these
         * parameters.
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
         * Concatenates the type prefix and each parameter value in key order, separated by '_'.
         * For {DATABASE=SAMPLE, PWD=p1, UID=u1} and persistent false the name is "DB2
         * Connection_SAMPLE_p1_u1", so a different password gives a different pool entry.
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
            // Looks up the pool by name first. A live pooled resource is reused unless a trusted
            // context is requested and the pooled connection is not trusted; in that case a new
            // connection replaces it under the same name. A missing or disposed entry leads to a
            // new connection.
            String connectionName = getConnectionName();

            Resource rsreturn = library
                    .getConnectionResourceFromPool(connectionName);

            if (rsreturn != null && !rsreturn.isDisposed()) {
                ConnectionHolderWrapper ch = (ConnectionHolderWrapper) rsreturn
                        .getImplementation();
                if (isTrustedContextEnabled() && !ch.isTrustedContextEnabled()) {
                    // a trusted connection is requested but the pooled one is not trusted,
                    // so we have to build a new connection
                    rsreturn = getNewConnectionResource();
                    library.pushToConnectionPool(rsreturn, persistent, connectionName);
                } else {
                    // renewConnectionPool drops the entry when the pooled connection is no longer
                    // active and stores it again under the same name when it is.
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

        /**
         * Chooses the trusted or plain holder, sets the runtime encoding on it and wraps it in a
         * resource of the persistent or regular connection type, both created with
         * "connectionDispose" as the last argument.
         */
        private Resource getNewConnectionResource() throws Exception {
            ConnectionHolderWrapper ch = null;
            Resource rsreturn = null;
            if (isTrustedContextEnabled()) {
                ch = getNewTrustedConnectionHolder(this.connectionParams);
            } else {
                ch = getNewConnectionHolder();
            }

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
            // 50000 is used whenever the connection string gives no PORT key.
            return port != null ? port : "50000";
        }

        /**
         * equals compares type as well as value, so the option enables a trusted context only when
         * it is an Integer equal to CONST_DB2_TRUSTED_CONTEXT_ENABLE; a missing key or any other
         * value gives false.
         */
        private boolean isTrustedContextEnabled() {
            if (this.connOptions != null
                    && this.connOptions.containsKey("trustedcontext")) {
                Object value = this.connOptions.get("trustedcontext");
                return Integer.valueOf(CONST_DB2_TRUSTED_CONTEXT_ENABLE).equals(value);
            }
            return false;
        }
    }

    /**
     * Returns the pooled resource stored under the connection name, or whatever ConnectionPool.get
     * gives for an unknown name; build treats null as "not pooled".
     */
    private Resource getConnectionResourceFromPool(String hash) {
        // Verify whether a resource with given hash exists in connection pool
        return this.connectionPool.get(hash);
    }

    private void checkConnectionPoolSize(boolean persistent) {
        // nothing to check
    }

    /**
     * Re-checks a pooled resource before build reuses it: resources of a non-connection type and
     * inactive connections are removed from the pool, active connections are stored again under
     * the same name with the current persistence flag.
     */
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

    /**
     * Stores the resource under the given name together with its persistence flag; build calls
     * this for new connections and for replacements of untrusted pooled ones.
     */
    private void pushToConnectionPool(Resource rsreturn, boolean persistent,
            String hash) {
        // store the resource in the connection pool under the given hash
        connectionPool.put(hash, rsreturn, persistent);
    }

    // Entries are keyed by ResultSet, so they must be removed here or released result sets would
    // stay referenced by these maps.
    @Override
    public void releaseResults(ResultSet rs) {
        this.nextFieldMap.remove(rs);
        this.cursorMap.remove(rs);
        this.lobColumnPosMap.remove(rs);
    }

  private void setConnectionOptions(ConnectionHolderWrapper ch, String methodName, Map<Object, Object> optionsMap)
  {
    // A null or empty options map does nothing beyond a FINER log line, so neither the shared
    // options nor storeOptions are touched.
    if ((optionsMap == null) || ((optionsMap != null) && (optionsMap.size() == 0))) {
      if (LOGGER.isLoggable(SAPILevel.FINER)) {
        LOGGER.log(Level.FINER,"No options found in function {0}", methodName);
      }
      return;
    }

    Object autocommit = optionsMap.get("autocommit");

    if (autocommit != null) {
      try {
        // autocommit must be an Integer. Values other than DB2_AUTOCOMMIT_OFF and
        // DB2_AUTOCOMMIT_ON leave the connection's setting unchanged, yet the "set option" line is
        // still logged.
        if (((Integer)autocommit).intValue() == CONST_DB2_AUTOCOMMIT_ON) {
          ch.getConnection().setAutoCommit(true);
        } else if (((Integer)autocommit).intValue() == CONST_DB2_AUTOCOMMIT_OFF) {
          ch.getConnection().setAutoCommit(false);
        } else if (LOGGER.isLoggable(SAPILevel.FINER)) {
          LOGGER.log(Level.FINER,"Invalid value for option ''{0}'' in function {1}", new Object[] { "autocommit", methodName });
        }

        if (LOGGER.isLoggable(SAPILevel.FINER)) {
          LOGGER.log(Level.FINER,"set option {0} to {1} in function {2}", new Object[] { "autocommit", autocommit, methodName });
        }
      } catch (SQLException e) {
        sqlException(methodName, e);
      }
    }

    // When no trusted context is active the trusted user and password options only raise warnings;
    // they stay in the map and are still passed to storeOptions below.
    if (!ch.isTrustedContextEnabled()) {
      Object trusted_user = optionsMap.get("trusted_user");
      Object trusted_password = optionsMap.get("trusted_password");
      if (trusted_user != null) {
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, 
          "DB2.AttributeSettingRestrict", 
          new Object[] { methodName, 
          "TRUSTED USER", 
          "when TRUSTED CONTEXT is enabled" });
      }

      if (trusted_password != null) {
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, 
          "DB2.AttributeSettingRestrict", 
          new Object[] { methodName, 
          "TRUSTED PASSWORD", 
          "when TRUSTED CONTEXT is enabled" });
      }
    }
    // binmode and db2_attr_case are validated and set first, then the whole map is stored on the
    // holder, including keys that were refused above.
    setSharedOptions(ch, methodName, optionsMap);
    ch.storeOptions(optionsMap);
  }

  /**
   * Applies cursor, rowcount and deferred_prepare, then the shared options. Only an invalid
   * statement under DB2_DEFERRED_PREPARE_OFF or a prepare failure propagates as SQLException.
   */
  private void setStmtOptions(StatementHolderWrapper sh, String methodName, Map<Object, Object> optionsMap)
    throws SQLException
  {
    if ((optionsMap == null) || ((optionsMap != null) && (optionsMap.size() == 0))) {
      if (LOGGER.isLoggable(SAPILevel.FINER)) {
        LOGGER.log(Level.FINER,"No options found in function {0}", methodName);
      }
      return;
    }

    // cursor becomes the holder's result set type, which db2_num_rows and the fetch handlers read
    // later; an unknown value raises a warning and keeps the previous type.
    Object cursorOptionValue = optionsMap.get("cursor");
    if (cursorOptionValue != null) {
      // DB2_FORWARD_ONLY and DB2_SCROLLABLE have the values of ResultSet.TYPE_FORWARD_ONLY and
      // TYPE_SCROLL_INSENSITIVE.
      // The value must be an Integer, or the cast throws ClassCastException.
      switch (((Integer)cursorOptionValue).intValue()) {
      case CONST_DB2_FORWARD_ONLY:
        sh.setResultSetType(ResultSet.TYPE_FORWARD_ONLY);
        break;
      case CONST_DB2_SCROLLABLE:
        sh.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        break;
      default:
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.SqlException", new Object[] { 
          methodName, 
          "CURSOR statement attribute value must be one of DB2_SCROLLABLE or DB2_FORWARD_ONLY" });
      }
    }

    // rowcount is stored on the holder; db2_num_rows raises its warning only when this is
    // DB2_ROWCOUNT_PREFETCH_ON.
    Object rowCountOption = optionsMap.get("rowcount");
    if (rowCountOption != null) {
      // Any other value raises a warning.
      switch (((Integer)rowCountOption).intValue()) {
      case CONST_DB2_ROWCOUNT_PREFETCH_OFF:
        sh.setRowcountPreFetch(CONST_DB2_ROWCOUNT_PREFETCH_OFF);
        break;
      case CONST_DB2_ROWCOUNT_PREFETCH_ON:
        sh.setRowcountPreFetch(CONST_DB2_ROWCOUNT_PREFETCH_ON);
        break;
      default:
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.SqlException", new Object[] { 
          methodName, 
          "ROWCOUNT statement attribute value must be one of DB2_ROWCOUNT_PREFETCH_ON or DB2_ROWCOUNT_PREFETCH_OFF" });
      }
    }

    Object deferredPrepare = optionsMap.get("deferred_prepare");
    if (null != deferredPrepare){
      // DB2_DEFERRED_PREPARE_ON leaves preparation for later. DB2_DEFERRED_PREPARE_OFF prepares
      // now, as a call when the text invokes a stored procedure and as a plain statement otherwise.
      switch (((Integer)deferredPrepare).intValue()) {
        case CONST_DB2_DEFERRED_PREPARE_ON:
          break;
        case CONST_DB2_DEFERRED_PREPARE_OFF:
          String statement = sh.getQuery();
          // isValidSQLStatement checks the first word of the query, so text beginning with any
          // other keyword stops option processing with an SQLException, and db2_prepare or
          // db2_set_option reports it.
          if (isValidSQLStatement(statement)) {
            if (isCallingStoredProcedure(statement)){
              sh.prepareCall();
            }
            else {
              sh.preparedStmt();
            }
          }
          else{
            throw new SQLException("invalid statement.");
          }
          break;
          default:
          // The warning names only the rejected value, and the remaining options are still
          // applied.
          getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.IllegalOptionValue", new String[]{String.valueOf(deferredPrepare)});
          break;
      }
    }
      
    setSharedOptions(sh, methodName, optionsMap);
    sh.storeOptions(optionsMap);
  }

  /**
   * Handles the options valid for both connections and statements. Only Integer values are
   * checked; a value of another type is skipped without a warning, and a wrong Integer raises a
   * warning and leaves the wrapper's option unchanged.
   */
  private void setSharedOptions(ResourceWrapper wrapper, String methodName, Map<Object, Object> optionsMap)
  {
    Object binMode = optionsMap.get("binmode");
    if ((binMode instanceof Integer)) {
      switch (((Integer)binMode).intValue()) {
      case CONST_DB2_BINARY:
      case CONST_DB2_CONVERT:
      case CONST_DB2_PASSTHRU:
        wrapper.setOption("binmode", (Integer)binMode);
        break;
      default:
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.SqlException", new Object[] { 
          methodName, 
          "binmode attribute must be one of DB2_BINARY, DB2_CONVERT, or DB2_PASSTHRU" });
      }

    }

    Object attributeCase = optionsMap.get("db2_attr_case");
    if ((attributeCase instanceof Integer)) {
      switch (((Integer)attributeCase).intValue()) {
      // The three case constants are kept as given; ColumnHandler.getColumnName and
      // ColumnIteratorWrapper.getColumnName apply lower or upper case from them when building
      // column names.
      case CONST_DB2_CASE_NATURAL:
      case CONST_DB2_CASE_LOWER:
      case CONST_DB2_CASE_UPPER:
        wrapper.setOption("db2_attr_case", (Integer)attributeCase);
        break;
      default:
        getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.SqlException", new Object[] { 
          methodName, 
          "DB2_ATTR_CASE attribute must be one of DB2_CASE_LOWER, DB2_CASE_UPPER, or DB2_CASE_NATURAL" });
      }
    }
  }

  @XAPIFunction("db2_server_info")
  public void db2_server_info(RuntimeContext runtimeContext)
  {
    final String METHOD_NAME = "db2_server_info";

    if (LOGGER.isLoggable(SAPILevel.FINER)) {
      LOGGER.entering(CLASS_NAME, "db2_server_info");
    }
    last_error = null;
    XAPIValue result = runtimeContext.createValue();
    result.setBoolean(false);

    // More than one argument returns false without any warning; with no argument
    // retrieveConnectionHolder reports the missing link.
    if (runtimeContext.countArguments() > 1) {
      runtimeContext.setReturnValue(result);
      return;
    }
    
    ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, "db2_server_info", 0);
    if (ch == null) {
      runtimeContext.setReturnValue(result);
      return;
    }

    // valueMap collects the fields of the returned object; each value is converted to an object
    // field at the end, whether or not every query succeeded.
    Map<String, Object> valueMap = new HashMap<String, Object>();

    Map<String, String> dbCfg = new HashMap<String, String>();
    try {
      Connection con = ch.getConnection();
      DatabaseMetaData metadata = con.getMetaData();
      
      // A product version starting with "DSN" is taken to mean DB2 for z/OS, which has no
      // SYSIBMADM views, so code page and instance data come from other sources on that path.
      boolean onZOS = metadata.getDatabaseProductVersion().startsWith("DSN");
      if (!onZOS) {
            
        Statement stmt = null;
        ResultSet srs = null;
        try {
          stmt = con.createStatement();
          // The database code page is read from the SYSIBMADM.DBCFG view; when no codepage row
          // comes back, DB_CODEPAGE is reported as 0.
          srs = stmt.executeQuery("SELECT NAME, VALUE FROM SYSIBMADM.DBCFG WHERE NAME = 'codepage'");
          while (srs.next()) {
            String name = srs.getString("NAME");
            String value1 = srs.getString("VALUE");
            dbCfg.put(name, value1);
          }
        } finally {
          // Both the result set and the statement are closed in finally, so a failing query does
          // not leave them open on the shared connection.
          if (srs != null) {
            srs.close();
          }
          if (stmt != null) {
            stmt.close();
          }
        }
  
        
        String codePage = dbCfg.get("codepage");
        
        int dbCodePage = 0;
        
        if (codePage != null) {
          dbCodePage = Integer.valueOf(codePage).intValue();
        }   
  
        XAPIValue dbCodePageValue = runtimeContext.createValue();
        dbCodePageValue.setInteger(dbCodePage);
        valueMap.put("DB_CODEPAGE", dbCodePageValue);
     } else {
       XAPIValue dbCodePageValue = runtimeContext.createValue();
       // The z/OS path reports 1208 as the code page without asking the server.
       dbCodePageValue.setInteger(1208L);
       valueMap.put("DB_CODEPAGE", dbCodePageValue);
     }
     
      String dbServerName = metadata.getDatabaseProductName();
      valueMap.put("DBMS_NAME", runtimeContext.createString(dbServerName));
      
      String dbName = ch.getDataSourceName();
      valueMap.put("DB_NAME", runtimeContext.createString(dbName));

      // Any other value leaves DFT_ISOLATION as an empty string.
      int dftIsolation = metadata.getDefaultTransactionIsolation();
      String dftIsolationStr = "";
      switch(dftIsolation)
      {
        case Connection.TRANSACTION_READ_COMMITTED: dftIsolationStr = "CS"; break;
        case Connection.TRANSACTION_SERIALIZABLE: dftIsolationStr = "RR"; break;
        case Connection.TRANSACTION_READ_UNCOMMITTED: dftIsolationStr = "UR"; break;
        case Connection.TRANSACTION_NONE: dftIsolationStr = "NC"; break;
        case Connection.TRANSACTION_REPEATABLE_READ: dftIsolationStr = "RS"; break;
      }
      // The isolation code uses the DB2 names: READ_COMMITTED is CS, SERIALIZABLE is RR,
      // READ_UNCOMMITTED is UR, NONE is NC and REPEATABLE_READ is RS.
      valueMap.put("DFT_ISOLATION", runtimeContext.createString(dftIsolationStr));

      String identifierQuoteChar = metadata.getIdentifierQuoteString();
      valueMap.put("IDENTIFIER_QUOTE_CHAR", runtimeContext.createString(identifierQuoteChar));

      if (!onZOS) {
        Statement stmt2 = con.createStatement();
        ResultSet srs2 = null;
            
        String instName = "";
        String serviceLevel = "";
        try {
          srs2 = stmt2.executeQuery("SELECT INST_NAME, SERVICE_LEVEL FROM SYSIBMADM.ENV_INST_INFO");
        
          while (srs2.next()) {
            instName = srs2.getString("INST_NAME");
            serviceLevel = srs2.getString("SERVICE_LEVEL");
          }
        } finally {
          if (srs2 != null) {
            srs2.close();
          }
          stmt2.close();
        }
            
        // When the ENV_INST_INFO query returns several rows, the last row's values win because
        // each row overwrites instName and serviceLevel.
        valueMap.put("INST_NAME", runtimeContext.createString(instName));
            
        // The db version is the part of SERVICE_LEVEL that follows the first 'v'
        String dbVersion = serviceLevel.substring(serviceLevel.indexOf('v') + 1);
        valueMap.put("DBMS_VER", runtimeContext.createString(dbVersion));
      } else {
         // DB2 for z/OS
         int dbMajorVersion = metadata.getDatabaseMajorVersion();
         int dbMinorVersion = metadata.getDatabaseMinorVersion();
         String dbProductVersion = metadata.getDatabaseProductVersion();
         String dbVersion = String.format("%d.%d.%s.%d", dbMajorVersion, dbMinorVersion, dbProductVersion.charAt(7), 0);
         valueMap.put("DBMS_VER", runtimeContext.createString(dbVersion));
         
         // Need to retrieve inst_name
         Statement stmt2 = con.createStatement();
         ResultSet srs2 = null;
             
         String instName = "";
         try {
           // On z/OS the CURRENT SERVER special register stands in for the instance name.
           srs2 = stmt2.executeQuery("SELECT CURRENT SERVER FROM SYSIBM.SYSDUMMY1");
         
           while (srs2.next()) {
             instName = srs2.getString(1);
           }
         } finally {
           if (srs2 != null) {
             srs2.close();
           }
           stmt2.close();
         }
             
         valueMap.put("INST_NAME", runtimeContext.createString(instName));    
      }
          
      XAPIArray isolationOption = runtimeContext.createArray();
      // The numbers are the JDBC isolation constants: 1 read uncommitted (UR), 2 read committed
      // (CS), 4 repeatable read (RS), 8 serializable (RR) and 0 none (NC). Only supported levels
      // are added, in that order.
      if (metadata.supportsTransactionIsolationLevel(1))
        isolationOption.putAtTail(runtimeContext.createString("UR"));
      if (metadata.supportsTransactionIsolationLevel(2)) {
        isolationOption.putAtTail(runtimeContext.createString("CS"));
      }
      if (metadata.supportsTransactionIsolationLevel(4))
        isolationOption.putAtTail(runtimeContext.createString("RS"));
      if (metadata.supportsTransactionIsolationLevel(8))
        isolationOption.putAtTail(runtimeContext.createString("RR"));
      if (metadata.supportsTransactionIsolationLevel(0)) {
        isolationOption.putAtTail(runtimeContext.createString("NC"));
      }
      
      valueMap.put("ISOLATION_OPTION", isolationOption);

      String sqlKeywords = metadata.getSQLKeywords();
      XAPIArray keywords = runtimeContext.createArray();
      // The driver's comma-separated keyword list becomes an array indexed from 0; a null list
      // leaves KEYWORDS empty.
      if (sqlKeywords != null) {
        String[] keywordArray = sqlKeywords.split(",");
        for (int i = 0; i < keywordArray.length; i++) {
          keywords.put(Integer.valueOf(i), keywordArray[i]);
        }
      }
      valueMap.put("KEYWORDS", keywords);
      
      Boolean likeEscapeClause = metadata.supportsLikeEscapeClause();
      XAPIValue likeEscapeClauseValue = runtimeContext.createValue();      
      likeEscapeClauseValue.setBoolean(likeEscapeClause);     
      valueMap.put("LIKE_ESCAPE_CLAUSE", likeEscapeClauseValue);
      
      int maxColNameLen = metadata.getMaxColumnNameLength();
      XAPIValue maxColNameLenValue = runtimeContext.createValue();
      maxColNameLenValue.setInteger(maxColNameLen);
      valueMap.put("MAX_COL_NAME_LEN", maxColNameLenValue);
      
 
      // MAX_IDENTIFIER_LEN is set to 0 without asking the metadata.
      int maxIndexLen = 0;
      XAPIValue maxIndexLenValue = runtimeContext.createValue();
      maxIndexLenValue.setInteger(maxIndexLen);
      valueMap.put("MAX_IDENTIFIER_LEN", maxIndexLenValue);
      
      int maxIndexSize = metadata.getMaxIndexLength();
      XAPIValue maxIndexSizeValue = runtimeContext.createValue();
      maxIndexSizeValue.setInteger(maxIndexSize);
      valueMap.put("MAX_INDEX_SIZE", maxIndexSizeValue);
      
      int maxProNameLen = metadata.getMaxProcedureNameLength();
      XAPIValue maxProNameLenValue = runtimeContext.createValue();
      maxProNameLenValue.setInteger(maxProNameLen);
      valueMap.put("MAX_PROC_NAME_LEN", maxProNameLenValue);

      int maxRowSize = metadata.getMaxRowSize();
      XAPIValue maxRowSizeValue = runtimeContext.createValue();
      maxRowSizeValue.setInteger(maxRowSize);
      valueMap.put("MAX_ROW_SIZE", maxRowSizeValue);

      int maxSchemaNameLen = metadata.getMaxSchemaNameLength();
      XAPIValue maxSchemaNameLenValue = runtimeContext.createValue();
      maxSchemaNameLenValue.setInteger(maxSchemaNameLen);
      valueMap.put("MAX_SCHEMA_NAME_LEN", maxSchemaNameLenValue);

      int maxStatementLen = metadata.getMaxStatementLength();
      XAPIValue maxStatementLenValue = runtimeContext.createValue();
      maxStatementLenValue.setInteger(maxStatementLen);
      valueMap.put("MAX_STATEMENT_LEN", maxStatementLenValue);

      int maxTableNameLen = metadata.getMaxTableNameLength();
      XAPIValue maxTableNameLenValue = runtimeContext.createValue();
      maxTableNameLenValue.setInteger(maxTableNameLen);
      valueMap.put("MAX_TABLE_NAME_LEN", maxTableNameLenValue);

      Boolean noNullableColumns = metadata.supportsNonNullableColumns();
      XAPIValue noNullableColumnsValue = runtimeContext.createValue();
      noNullableColumnsValue.setBoolean(noNullableColumns);
      valueMap.put("NON_NULLABLE_COLUMNS", noNullableColumnsValue);

      Boolean proceduers = metadata.allProceduresAreCallable();
      XAPIValue procduersValue = runtimeContext.createValue();
      procduersValue.setBoolean(proceduers);
      valueMap.put("PROCEDURES", procduersValue);

      // SPECIAL_CHARS is reported as an empty string without asking the metadata.
      String specialChars = "";
      valueMap.put("SPECIAL_CHARS", runtimeContext.createString(specialChars));

      String sqlConformance = "FIPS127";
      Boolean supportsANSI92EntryLevelSQL = metadata.supportsANSI92EntryLevelSQL();
      Boolean supportsANSI92IntermediateSQL = metadata.supportsANSI92IntermediateSQL();
      Boolean supportsANSI92FullSQL = metadata.supportsANSI92FullSQL();
      // Entry level is tested first, so a driver claiming every level reports ENTRY; FIPS127 is
      // kept only when the driver reports no ANSI92 level at all.
      if (supportsANSI92EntryLevelSQL.booleanValue())
        sqlConformance = "ENTRY";
      else if (supportsANSI92IntermediateSQL.booleanValue())
        sqlConformance = "INTERMEDIATE";
      else if (supportsANSI92FullSQL.booleanValue()) {
        sqlConformance = "FULL";
      }
      valueMap.put("SQL_CONFORMANCE", runtimeContext.createString(sqlConformance));
    } catch (SQLException e) {
      sqlException("db2_server_info", e);
    }

    JdbcLibrarySupport.XAPIObjectAssembleStrategy objAssembler = 
      new JdbcLibrarySupport.XAPIObjectAssembleStrategy(this, null, null);
    // Each collected value is copied into a fresh XAPIValue and set as a field; HashMap iteration
    // order decides the field order of the object.
    for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
      XAPIValue value1 = runtimeContext.createValue();
      value1.set(entry.getValue());
      objAssembler.setField(entry.getKey(), value1);
    }
    result.setObject(objAssembler.getXAPIObject());
    runtimeContext.setReturnValue(result);
    if (LOGGER.isLoggable(SAPILevel.FINER)) {
      LOGGER.exiting(CLASS_NAME, "db2_server_info");
    }
  }

  @XAPIFunction("db2_client_info")
  public void db2_client_info(RuntimeContext runtimeContext)
  {
    final String METHOD_NAME = "db2_client_info";

    if (LOGGER.isLoggable(SAPILevel.FINER)) {
      LOGGER.entering(CLASS_NAME, "db2_client_info");
    }
    // Builds an object describing the client side of the connection. With an unusable connection
    // the warning is raised and an object with no fields is returned.
    XAPIValue result = runtimeContext.createValue();

    Map<String, Object> valueMap = new HashMap<String, Object>(8);

    ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, "db2_client_info", 0);
    if (ch == null) {
      wrongParameterType(runtimeContext, 0, "resource");
    } else {
      try {
        DatabaseMetaData metadata = ch.getConnection().getMetaData();

        // Both application and connection code pages are fixed at 1208 and share one XAPIValue,
        // without consulting the driver.
        int appCodepage = 1208;
        XAPIValue appCodepageValue = runtimeContext.createValue();
        appCodepageValue.setInteger(appCodepage);
        valueMap.put("APPL_CODEPAGE", appCodepageValue);

        valueMap.put("CONN_CODEPAGE", appCodepageValue);

        String driverName = metadata.getDriverName();
        valueMap.put("DRIVER_NAME", runtimeContext.createString(driverName));

        String driverVersion = metadata.getDriverVersion();
        valueMap.put("DRIVER_VER", runtimeContext.createString(driverVersion));

        String dataSourceName = ch.getDataSourceName();
        valueMap.put("DATA_SOURCE_NAME", runtimeContext.createString(dataSourceName));

        // DRIVER_ODBC_VER goes into the map as a plain String rather than a created XAPI string;
        // value1.set at the end wraps each entry either way.
        valueMap.put("DRIVER_ODBC_VER", "03.51");

        valueMap.put("ODBC_VER", runtimeContext.createString("03.01.0000"));

        String sqlConformance = "";

        // CORE grammar is tested first, so a driver that supports core and extended grammar
        // reports CORE; the field stays "" when none is reported.
        if (metadata.supportsCoreSQLGrammar())
          sqlConformance = "CORE";
        else if (metadata.supportsMinimumSQLGrammar())
          sqlConformance = "MINIMUM";
        else if (metadata.supportsExtendedSQLGrammar()) {
          sqlConformance = "EXTENDED";
        }
        valueMap.put("ODBC_SQL_CONFORMANCE", sqlConformance);
      }
      catch (SQLException e) {
        sqlException("db2_client_info", e);
      }

    }

    JdbcLibrarySupport.XAPIObjectAssembleStrategy objAssembler = 
      new JdbcLibrarySupport.XAPIObjectAssembleStrategy(this, null, null);
    for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
      XAPIValue value = runtimeContext.createValue();
      value.set(entry.getValue());
      objAssembler.setField(entry.getKey(), value);
    }
    result.setObject(objAssembler.getXAPIObject());
    runtimeContext.setReturnValue(result);
    if (LOGGER.isLoggable(SAPILevel.FINER)) {
      LOGGER.exiting(CLASS_NAME, "db2_client_info");
    }
  }

    @XAPIFunction("db2_prepare")
    public void db2_prepare(RuntimeContext runtimeContext) {
        String METHOD_NAME = "db2_prepare";
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        XAPIValue result = runtimeContext.createValue();
        result.setBoolean(false);
        // Accepts a connection, a query and an optional options array. The statement is only
        // prepared now when the options turn deferred preparation off; otherwise the holder keeps
        // the query text until execution.
        last_error = null;
        // check number of arguments
        Map<Object, Object> options = null;

        switch (runtimeContext.countArguments()) {
        case 3: // db2_prepare(connection_resource, query_string,options)
            // The options array is read for three arguments and the case falls through, so both
            // counts share the connection lookup and statement creation.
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
                byte[] originalQuery = runtimeContext.getBinaryStringArgument(1);
                if (LOGGER.isLoggable(SAPILevel.FINER))
                    LOGGER.log(SAPILevel.FINER,
                            "calling processBlobs to process bad utf-8 chars");
                // For UTF-8 connections the query is replaced by the result of
                // BlobHandler.processBlobs over the raw argument bytes and the decoded text before
                // the holder is created.
                statement = BlobHandler.processBlobs(originalQuery, statement);
            }
            StatementHolderWrapper sh = new StatementHolderWrapper(statement,
                    ch.getConnection());
            // The connection's case option is copied before setStmtOptions runs, so a
            // db2_attr_case given in this call's options overrides the connection's value.
            copyResourceOptions(ch, sh);
            try {
                setStmtOptions(sh, "db2_prepare", options);
                setStmtResource(result, sh);
            } catch (SQLException se) {
                // A prepare failure or an invalid statement under DB2_DEFERRED_PREPARE_OFF raises
                // DB2.StatementPreparedFail, and no statement resource is created.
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
     * Copies only db2_attr_case from the connection to the statement; other connection options
     * such as binmode are not copied.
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
        // Returns the PHP array at the given position as a map; the method name and result are not
        // consulted.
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
        // A result set resource is accepted in place of a statement and wrapped in a new
        // StatementHolderWrapper on every call. A resource of any other type gives null with the
        // result set to false but no warning; a non-resource argument also raises the type
        // warning.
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
                sh = new StatementHolderWrapper(rsh);
            } else {
                result.setBoolean(false);
            }
        } else {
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
            // Accepts a statement resource and an optional parameter array. A statement whose
            // first word is CALL is prepared as a callable statement, anything else as a prepared
            // statement, before parameters are bound and the statement is executed.
            sh = retrieveStatementHolder(runtimeContext, result, "db2_execute", 0);

            // A holder that cannot be resolved is reported as a wrong parameter type.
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
        try {
            // check if we are calling a stored procedure
            stmt = isCallingStoredProcedure(command) ? sh.prepareCall() : sh
                    .preparedStmt();
            // Parameters given in the array are bound by position before the bindings registered
            // with db2_bind_param are handled by preHandle.
            if (parameter != null) {
                try {
                    bindXAPIArrayToPreparedStatement(stmt, parameter,
                            "db2_execute");
                } catch (SQLException e) {
                    // The warning and last_error use the exception's cause when there is one, so a
                    // driver error wrapped during binding is the one recorded.
                    Exception rootException = (Exception) e.getCause();
                    rootException = (rootException != null) ? rootException : e;
                    sqlException("db2_execute", rootException, "DB2.SqlException",
                            new Object[] { METHOD_NAME, "Binding Error" });
                    return;
                } catch (Exception e) {
                    throw e;
                }
            }
            try {
                // prepare INOUT params
                sh.preHandle(runtimeContext);
            } catch (Exception e) {
                sqlException("db2_execute", e, "DB2.SqlException", new Object[] {
                        METHOD_NAME, "Binding Error" });
                return;
            }
            sh.cleanResultSet();
            stmt.execute();
            // executionResult turns true right after execute succeeds, so a failure in postHandle
            // raises DB2.StatementExecuteFail yet the call still returns true.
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

        // Integer keys bind to key + 1, other keys take the next index after the previous entry:
        // [0 => 'a', 1 => 5] binds parameters 1 and 2, and [3 => 'a', 'k' => 'b'] binds parameters
        // 4 and 5.
        Map<Object, Object> paramMap = parameter.getMap(true);
        int parameterIndex = 0;
        for (Map.Entry<Object, Object> entry : paramMap.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            int sqlType = -1;

            // Parameter index is starting at 1 and not at zero.
            if (key instanceof Integer) {
                parameterIndex = ((int) ((Integer) key)) + 1;
            } else {
                parameterIndex++;
            }
            try {
                // The SQL type of each parameter comes from the statement's parameter metadata and
                // is passed to setInParameterToStmt; a describe failure raises "Describe Param
                // Failed" and rethrows, after which db2_execute raises its own "Binding Error"
                // warning as well.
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
        fetchDelegate(runtimeContext, new ResultSetHandler(runtimeContext, this,
                METHOD_NAME) {
            @Override
            void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException {
                // Keys run from 0, one per column: getIndex is 1-based, so the first column goes
                // to key 0.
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
                // Keys are column names after db2_attr_case is applied; columns with the same name
                // overwrite earlier ones in the array.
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
                // Each column becomes a field named after the column with the case option applied;
                // the assembled object is the return value.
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
                // Every column is stored twice, under its name and under its 0-based position, and
                // both keys point to the same value.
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
                // Only moves the cursor; true means a row was reached, and the row's values are
                // left to db2_result.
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
        // Validates one or two arguments and optionally sets the requested row before executeStmt
        // runs the handler; the result stays false when the row number is negative, no row is
        // reached or the arguments are wrong.
        last_error = null;
        XAPIValue result = runtimeContext.createValue();
        result.setBoolean(false);
        Integer rowNumber = -1;
        // number of arguments must be 1 OR 2
        switch (runtimeContext.countArguments()) {
        case 2: // db2_fetch_xxx(stmt_resource, rownumber)
            rowNumber = getIntArg(runtimeContext, 1, false);

            // A negative row number raises a warning and stops before any fetch, so the function
            // returns false.
            if (rowNumber < 0) {
                getRuntimeServices().raiseError(
                        XAPIErrorType.Warning,
                        messageBundle,
                        "DB2.RequestPositiveValue",
                        new Object[] { functionName,
                                "Requested row number" });
                break;
            }

            // Row numbers are absolute and 1-based; 0 passes the check above yet moveRow returns
            // false for it, so db2_fetch_array($stmt, 0) also returns false.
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

        // More than one argument is a wrong count; with none, retrieveConnectionHolder reports the
        // missing connection and the result stays false.
        XAPIValue result = runtimeContext.createValue();
        result.setBoolean(false);
        if (runtimeContext.countArguments() > 1) {
            wrongParameterCount();
        } else {
            ConnectionHolder ch = retrieveConnectionHolder(runtimeContext,
                    result, "db2_commit", 0);
            if (ch != null) {
                try {
                    Connection conn = ch.getConnection();
                    // Commit runs on the holder's connection; with autocommit on, the driver
                    // decides what a commit does.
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
        // Exactly one argument is required, unlike db2_commit which also lets a call without
        // arguments reach the connection lookup.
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
            // Without an argument the message of last_error is returned, so it reflects the most
            // recent call that stored an error, connection failures included.
            connectionError = last_error;
            break;
        case 1: {
            ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext,
                    result, "db2_conn_errormsg", 0);

            // An unresolvable connection returns the false set by retrieveConnectionHolder instead
            // of a string.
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

        // No stored error gives an empty string, which scripts can test against "".
        if (connectionError != null) {
            result.setString(connectionError.getMessage());
        } else {
            if (LOGGER.isLoggable(SAPILevel.FINER))
            	LOGGER.log(SAPILevel.FINER, "No error found.");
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
        String sqlState = "";
        switch (runtimeContext.countArguments()) {
        case 0: {
            // Without an argument the SQLSTATE comes from last_error, and only when it is an
            // SQLException; a missing error or one of another type gives "".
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

            // With a connection argument the state comes from the holder's own connection error;
            // last_error is only consulted to choose the log message.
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
        // Needs four arguments; the qualifier at position 1 is never read and the catalog passed
        // to JDBC is null.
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
            // Because getStringArg maps "" to null, both an empty and a missing table name end the
            // call here with false.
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
                    // getExportedKeys lists the foreign keys in other tables that refer to this
                    // table's primary key.
                    rs = dbMetadata.getExportedKeys(null, schema, table);
                } catch (SQLException e) {
                    sqlException(METHOD_NAME, e);
                }
            }
            setStmtResource(result, rs, null, ch);
        }
        runtimeContext.setReturnValue(result);
        if (LOGGER.isLoggable(SAPILevel.FINER))
            LOGGER.exiting(CLASS_NAME, METHOD_NAME);
    }

	
	@XAPIFunction("db2_primary_keys")
	public void db2_primary_keys(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_primary_keys";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_primary_keys");
		}

		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);

		if (runtimeContext.countArguments() != 4) 
		{
			wrongParameterCount();
		}
		else
		{
			ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, "db2_primary_keys", 0);				
			if (ch == null)
			{
				runtimeContext.setReturnValue(result);
				return;
			}
			
			String schema = getStringArg(runtimeContext, 2);
			// The table name keeps "" as given, unlike db2_foreign_keys, which refuses an empty
			// table name.
			String table = getStringOrEmptyArg(runtimeContext, 3);

			Connection conn = ch.getConnection();
			DatabaseMetaData dbMetadata = null;
			ResultSet rs = null;
			if (conn != null)
			{
				try
				{
					dbMetadata = conn.getMetaData();
					// The schema is null when empty, so it does not narrow the search.
					rs = dbMetadata.getPrimaryKeys(null, schema, table);
				}
				catch (SQLException e) 
				{
					sqlException(METHOD_NAME, e);
				}
			}
			// the statement resource is set even when no result set was obtained
			setStmtResource(result, rs, null, ch);
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_primary_keys");
		}
	}

	
	@XAPIFunction("db2_tables")
	public void db2_tables(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_tables";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_tables");
		}

		last_error = null;
		XAPIValue result = runtimeContext.createValue(); 
		result.setBoolean(false);

		String[] tableTypes = null;
		String tableName = null;
		String schema = null;
		ConnectionHolderWrapper ch = null;
		// Accepted counts are 1, 3, 4 and 5; each case falls through so later arguments are read
		// first and the connection lookup runs for all of them. Two arguments are refused.
		switch (runtimeContext.countArguments())
		{
		case 5:
			String tableType = getStringArg(runtimeContext, 4);
			// The type list is split on commas, so "TABLE,VIEW" becomes ["TABLE", "VIEW"]; an
			// empty or missing list stays null and does not narrow the search.
			if (tableType != null)
				tableTypes = tableType.split(",");
		case 4:
			tableName = getStringArg(runtimeContext, 3);
		case 3:
			// The schema keeps "" as given, so under JDBC rules an empty schema matches only
			// tables without a schema, whereas a missing schema (null) matches all.
			schema = getStringOrEmptyArg(runtimeContext,2);
		case 1:
			ch = retrieveConnectionHolder(runtimeContext, result, "db2_tables", 0);
			break;
		default:
			wrongParameterCount();
			break;
		}
		
		if (ch != null)
		{
			Connection connection = ch.getConnection();
			
			ResultSet rs = null;
			try {
				rs = connection.getMetaData().getTables(null, schema, tableName, tableTypes);
			}
			catch (SQLException e) {
				sqlException(METHOD_NAME, e);
			}
			// Columns 1 to 5 of getTables are TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE and
			// REMARKS; these numbers are passed with the result set to ResultSetHolderWrapper.
			int[] filedIndices = new int[]{1, 2, 3, 4, 5};
			setStmtResource(result, rs, filedIndices, ch);
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_tables");
		}
	}

	
	@XAPIFunction("db2_table_privileges")
	public void db2_table_privileges(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_table_privileges";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_table_privileges");
		}

		last_error = null;
		XAPIValue result = runtimeContext.createValue(); 
		result.setBoolean(false);

		String tableName = null;
		String schema = null;
		ConnectionHolderWrapper ch = null;
		// Counts 1 to 4 are accepted; two arguments reach the lookup without reading the schema,
		// so it stays null.
		switch (runtimeContext.countArguments())
		{
		case 4:
			tableName = getStringArg(runtimeContext, 3);
		case 3:
			schema = getStringOrEmptyArg(runtimeContext, 2);
		case 1:
		case 2:
			ch = retrieveConnectionHolder(runtimeContext, result, "db2_table_privileges", 0);
			break;
		default:
			wrongParameterCount();
			break;
		}
		
		if (ch != null)
		{
			Connection connection = ch.getConnection();
			
			ResultSet rs = null;
			try {
				// The catalog is null, so it is not used to narrow the search; a null table name
				// matches all tables.
				rs = connection.getMetaData().getTablePrivileges(null, schema, tableName);
			}
			catch (SQLException e) {
				sqlException(METHOD_NAME, e);
			}

			setStmtResource(result, rs, null, ch);
		}

		runtimeContext.setReturnValue(result);
	}

	
	@XAPIFunction("db2_columns")
	public void db2_columns(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_columns";
		
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_columns");
		}

		last_error = null;
		XAPIValue result = runtimeContext.createValue(); 
		result.setBoolean(false);

		String columnName = null;
		String tableName = null;
		String schema = null;
		ConnectionHolderWrapper ch = null;
		// Counts 1, 3, 4 and 5 are accepted with fall-through as in db2_tables; here the schema is
		// null when empty while the table name keeps "".
		switch (runtimeContext.countArguments())
		{
		case 5:
			columnName = getStringArg(runtimeContext, 4);
		case 4:
			tableName = getStringOrEmptyArg(runtimeContext, 3);
		case 3:
			schema = getStringArg(runtimeContext, 2);
		case 1:
			ch = retrieveConnectionHolder(runtimeContext, result, "db2_columns", 0);
			break;
		default:
			wrongParameterCount();
			break;
		}
		
		if (ch != null)
		{
			Connection connection = ch.getConnection();
			
			ResultSet rs = null;
			try {
				// The catalog is "", which under JDBC rules matches only columns without a
				// catalog, unlike the null catalog used by the other catalog functions.
				rs = connection.getMetaData().getColumns("", schema, tableName, columnName);
			}
			catch (SQLException e) {
				sqlException(METHOD_NAME, e);
			}
			
			// The first 18 getColumns columns, from TABLE_CAT to IS_NULLABLE, are passed with the
			// result set to ResultSetHolderWrapper.
			int[] filedIndices = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
			setStmtResource(result, rs, filedIndices, ch);
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_columns");
		}
	}

	
	@XAPIFunction("db2_column_privileges")
	public void db2_column_privileges(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_column_privileges";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_column_privileges");
		}

		last_error = null;
		XAPIValue result = runtimeContext.createValue(); 
		result.setBoolean(false);

		String columnName = null;
		String tableName = null;
		String schema = null;
		ConnectionHolderWrapper ch = null;
		switch (runtimeContext.countArguments())
		{
		case 5:
			columnName = getStringArg(runtimeContext, 4);
		case 4:
			tableName = getStringOrEmptyArg(runtimeContext, 3);
		case 3:
			schema = getStringArg(runtimeContext, 2);
		case 1:
			ch = retrieveConnectionHolder(runtimeContext, result, "db2_column_privileges", 0);
			break;
		default:
			wrongParameterCount();
			break;
		}
		
		if (ch != null)
		{
			Connection connection = ch.getConnection();
			ResultSet rs = null;
			try {
				// The catalog is null; a null column name matches every column of the table.
				rs = connection.getMetaData().getColumnPrivileges(null, schema, tableName, columnName);
			}
			catch (SQLException e) {
				sqlException(METHOD_NAME, e);
			}

			setStmtResource(result, rs, null, ch);
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_column_privileges");
		}
	}

	
	/**
	 * Wraps the holder in a new statement resource each time, so db2_next_result hands back a new
	 * resource around the same holder.
	 */
	private void setStmtResource(XAPIValue result, StatementHolder sh)
	{
		Resource statementResource = statementResourceType.createResource(null, false, sh, null);
		result.setResource(statementResource);
	}

	
	/**
	 * Wraps a catalog result set as a statement resource and copies the connection's case option,
	 * so fetches from catalog results use the connection's column name case.
	 */
	private void setStmtResource(XAPIValue result, ResultSet rs, int[] filedIndices, ConnectionHolderWrapper ch)
	{
		ResultSetHolderWrapper rsh = new ResultSetHolderWrapper(this, rs, filedIndices);
		StatementHolderWrapper sh = new StatementHolderWrapper(rsh);
		copyResourceOptions(ch, sh);
		
		setStmtResource(result, sh);
	}

	
	@XAPIFunction("db2_stmt_errormsg")
	public void db2_stmt_errormsg(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_stmt_errormsg";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_stmt_errormsg");
		}

		XAPIValue result = runtimeContext.createValue();
		// The optional argument is never read: the message comes from last_error, so it reflects
		// the last call that stored an error, not the statement passed in.
		switch (runtimeContext.countArguments())
		{
		case 0:
		case 1:
			if (last_error != null)
			{
				try
				{
					// SQLExceptionHelper.getMessageText builds the message from the stored error;
					// if that itself fails, a warning is raised and the result stays unset.
					String errorMsg = SQLExceptionHelper.getMessageText(last_error);
					result.setString(errorMsg);
				}
				catch (SQLException e)
				{
					sqlException(METHOD_NAME, e);
				}
				break;
			}
			if (LOGGER.isLoggable(SAPILevel.FINER))
			{
				LOGGER.log(SAPILevel.FINER, "No error found.");
			}
			result.setString("");
			break;
		default:
			wrongParameterCount();
			break;
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_stmt_errormsg");
		}
	}

	
	@XAPIFunction("db2_stmt_error")
	public void db2_stmt_error(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_stmt_error";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_stmt_error");
		}

		XAPIValue result = runtimeContext.createValue();
		// As in db2_stmt_errormsg, the optional statement argument is not consulted and the state
		// comes from last_error.
		switch (runtimeContext.countArguments())
		{
		case 0:
		case 1:
			String sqlState = "";
			if (last_error instanceof SQLException)
			{
				sqlState = ((SQLException) last_error).getSQLState();
			}
			else if (last_error != null)
			{
				if (LOGGER.isLoggable(SAPILevel.FINER))
				{
					LOGGER.log(SAPILevel.FINER, "could not retrieve SQLSTATE from non-SQLException error", last_error);
				}
			}
			else if (LOGGER.isLoggable(SAPILevel.FINER))
			{
				LOGGER.log(SAPILevel.FINER, "could not retrieve SQLSTATE because no exception is found.");
			}
			result.setString(sqlState);
			break;
		default:
			wrongParameterCount();
			break;
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_stmt_error");
		}
	}

	
	/**
	 * Base class for the column functions and db2_num_fields: executeStmt resolves the statement,
	 * gets its result set wrapper and calls handle without moving the cursor. Subclasses override
	 * setDefaultReturnValue to choose what failure returns.
	 */
	private static abstract class ResultSetHandlerSupport
	{
		/**
		 * ColumnHandler.getColumnIndex throws an SQLException with this text; executeStmt matches
		 * it to return the default value without a warning.
		 */
		protected static final String MSG_COLUMN_NOT_EXIST = "the specified column does not exist";
		protected RuntimeContext runtimeContext;
		protected String methodName;
		protected final DB2Library library;
		private int attributeCase = 0;
		
		ResultSetHandlerSupport(RuntimeContext runtimeContext, DB2Library library, String methodName)
		{
			this.runtimeContext = runtimeContext;
			this.library = library;
			this.methodName = methodName;
		}
		
		protected StatementHolderWrapper getStmtHolder(int stmtParamPos, XAPIValue result)
		{
			return library.retrieveStatementHolder(runtimeContext, result, methodName, stmtParamPos);
		}
		
		void setDefaultReturnValue(XAPIValue returnValue)
		{
			returnValue.setBoolean(false);
		}
		
		abstract void handle(final ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException;
		
		/**
		 * Advances one row; at the end the saved cursor position for this result set is removed
		 * from cursorMap.
		 */
		boolean nextRow(final ResultSet rs) throws SQLException
		{
			boolean result = rs.next();
			
			if (result == false)
			{
				// no more rows: forget the saved cursor position
				library.cursorMap.remove(rs);
			}
			return result;
		}
		
		/**
		 * Records the row number reached after a successful fetch, keyed by the result set.
		 */
		void postHandle(final ResultSet rs) throws SQLException
		{
			if (rs != null)
			{
				library.cursorMap.put(rs, rs.getRow());
			}
		}
		
		void executeStmt(int stmtParamPos, XAPIValue result)
		{
			final StatementHolderWrapper sh = this.getStmtHolder(stmtParamPos, result);
			if (sh == null)
			{
				result.setBoolean(false);
				return;
			}
			
			// The statement's case option is captured before handle runs, so
			// ColumnHandler.getColumnName can apply it.
			setAttributeCase(sh.getAttributeCaseOption());
			
			ResultSetHolderWrapper rsh = null;
			try
			{
				rsh = sh.getResultSetHolderWrapper(library);
				if (rsh == null)
				{
					this.setDefaultReturnValue(result);
				}
				else
				{
					this.handle(rsh, result);
				}
			}
			catch (SQLException e)
			{				
				setDefaultReturnValue(result);
				
				// a missing column is not reported as an SQL error
				if (!MSG_COLUMN_NOT_EXIST.equals(e.getMessage()))
				{
					library.sqlException(methodName, e);
				}
			}
		}

		/**
		 * @param attributeCase the attributeCase to set
		 */
		public void setAttributeCase(int attributeCase) {
			this.attributeCase = attributeCase;
		}
		
		/**
		 * @return the attributeCase
		 */
		public int getAttributeCase() {
			return attributeCase;
		}
	}

	
	/**
	 * Fetch template: executeStmt positions the cursor on the requested or next row, calls handle
	 * to build the row value, and then records the new position.
	 */
	private static abstract class ResultSetHandler extends ResultSetHandlerSupport
	{		
		/**
		 * -1 means "next row"; any other value is passed to ResultSet.absolute as a 1-based row
		 * number.
		 */
		private int rowNumber = -1;	// if rowNumber is not -1, move the cursor to that row
		/**
		 * Replaced by setBinMode before each fetch with the statement's binmode option or the
		 * library default.
		 */
		private int binMode = 1;
		
		ResultSetHandler(RuntimeContext runtimeContext, DB2Library library, String methodName)
		{
			super(runtimeContext, library, methodName);
		}
		
		void fetchArray(ColumnIteratorWrapper it, XAPIArray resarray)
		{
			while (it.hasNext())
			{
				XAPIValue obj = it.next();

				// fetching ith field of array for index ith
				resarray.put(Integer.valueOf(it.getIndex() - 1), obj);
			}
		}
		
		void fetchAssoc(ColumnIteratorWrapper it, XAPIArray resarray) throws SQLException
		{
			while (it.hasNext())
			{
				XAPIValue obj = it.next();

				// fetching ith field of array for column name
				resarray.put(it.getColumnName(), obj);
			}
		}
		
		void fetchBoth(ColumnIteratorWrapper it, XAPIArray resarray) throws SQLException
		{
			// The zero-based index is crucial here! 
			while (it.hasNext())
			{
				XAPIValue obj = it.next();
				
				String columnName = it.getColumnName();
				
				// fetching ith field of object for associative array
				resarray.put(columnName, obj);
				
				// fetching ith field of object for index ith
				resarray.put(Integer.valueOf(it.getIndex() - 1), obj); // db2_fetch_both: to 0-based index
			}
		}
		
		void fetchObject(ColumnIteratorWrapper it, XAPIObjectAssembleStrategy objAssembler) throws SQLException
		{
			while (it.hasNext())
			{
				XAPIValue obj = it.next();
				
				String columnName = it.getColumnName();

				objAssembler.setField(columnName, obj);
			}
		}

		private boolean moveRow(final ResultSetHolderWrapper rsh) throws SQLException
		{
			ResultSet rs = rsh.getResultSet();

			// Only positive row numbers move the cursor; 3 calls rs.absolute(3), which returns
			// false when the result set has fewer than three rows.
			return rowNumber > 0 ? rs.absolute(rowNumber) : false;
		}
		
		@Override
		void executeStmt(int stmtParamPos, XAPIValue result)
		{
			final StatementHolderWrapper sh = this.getStmtHolder(stmtParamPos, result);

			if (sh == null)
			{
				setDefaultReturnValue(result);
				return;
			}
			
			setAttributeCase(sh.getAttributeCaseOption());
			setBinMode(sh);
			
			try
			{
				ResultSetHolderWrapper rsh = sh.getResultSetHolderWrapper(library);
				// A row number on a forward-only statement throws, which the catch below turns
				// into DB2.FetchFailure and a false result.
				if (sh.getResultSetType() == ResultSet.TYPE_FORWARD_ONLY && rowNumber != -1)
				{
					throw new SQLException("Can't move cursor on forward-only ResultSet");
				}
								
				if (rsh == null)
				{
					setDefaultReturnValue(result);
					return;
				}

				boolean isCursorMoved = false;
				if (rowNumber!= -1)
				{
					isCursorMoved = moveRow(rsh);
				}
				else
				{
					isCursorMoved = nextRow(rsh.getResultSet());
				}
				
				// No row reached, after the end or past an absolute position, returns false
				// without calling handle or updating cursorMap.
				if (!isCursorMoved)
				{
					this.setDefaultReturnValue(result);
					return;
				}

				this.handle(rsh, result);
				
				postHandle(rsh.getResultSet());
			}
			catch (SQLException e)
			{				
				setDefaultReturnValue(result);
				// Any SQLException, including the forward-only refusal, raises DB2.FetchFailure
				// and sets last_error.
				library.sqlException(methodName, e, "DB2.FetchFailure", new Object[]{methodName});
			}
		}
		
		private void setBinMode(StatementHolderWrapper sh)
		{
			// A statement-level binmode of Integer type wins; otherwise the library's
			// ibm_db2.binmode value is used for this fetch.
			Object binMode = sh.getOption("binmode");
			if (binMode instanceof Integer)
			{
				this.binMode = (Integer)binMode;
			}
			else
			{
				this.binMode = library.binMode;
			}
		}
		
		/**
		 * Hands the handler's case and binary mode to the iterator so column names and BLOB values
		 * follow the statement's options.
		 */
		ColumnIteratorWrapper getColumnIterator(ResultSetHolderWrapper rsh)
		{
			ColumnIteratorWrapper iterator = new ColumnIteratorWrapper(runtimeContext, library, rsh, methodName);
			iterator.setAttributeCase(getAttributeCase());
			iterator.setBinMode(binMode);
			
			return iterator;
		}

		public void setRowNumber(int rowNumber) {
			this.rowNumber = rowNumber;
		}
	}	

	
	/**
	 * Column template for the db2_field_* functions and db2_result: the column argument is an int
	 * (0-based) or a name, and getColumnIndex resolves it to a 1-based JDBC index before the
	 * metadata is read.
	 */
	private static abstract class ColumnHandler extends ResultSetHandlerSupport
	{
		private Object column;
		
		public void setColumn(Object column) {
			this.column = column;
		}
		
		ColumnHandler(RuntimeContext runtimeContext, DB2Library library, String methodName)
		{
			super(runtimeContext, library, methodName);
		}
		
		/**
		 * BLOB and CLOB columns report their precision as width, other types their display size.
		 */
		protected Long getWidth(ResultSetHolderWrapper rsh) throws SQLException
		{
			ResultSetMetaData rsd = rsh.getMetaData();
			int columnIndex = getColumnIndex(rsh);
			int sqlType = rsd.getColumnType(columnIndex);
			
			Long width = 0L;
			switch (sqlType)
			{
				case Types.BLOB:
				case Types.CLOB:
					Integer length = rsd.getPrecision(columnIndex);
					width = length.longValue();
					break;
				default:
					int intWidth = rsd.getColumnDisplaySize(columnIndex);
					width = Integer.valueOf(intWidth).longValue();
			}
			
			return width;
		}
		
		/**
		 * An Integer column is 0-based, so 0 is looked up as result set column 1. A name is looked
		 * up through the holder. Arguments of any other type leave the index 0, and every index
		 * below 1 throws the missing-column exception.
		 */
		protected int getColumnIndex(ResultSetHolderWrapper rsh) throws SQLException
		{
			int columnIndex = 0;				
			if (column instanceof Integer)
			{
				// integer column is 0-based
				columnIndex = rsh.getColumnIndexFromResultSet(((Integer)column).intValue() + 1);
			}
			else if (column instanceof XAPIString)
			{
				columnIndex = rsh.getColumnIndexFromResultSet((XAPIString)column);
			}
			
			if (columnIndex < 1)
			{
				throw new SQLException(MSG_COLUMN_NOT_EXIST);
			}
			
			return columnIndex;
		}
		
		/**
		 * Returns the driver's column name, lowered or raised when the case option is
		 * DB2_CASE_LOWER or DB2_CASE_UPPER.
		 */
		protected String getColumnName(ResultSetHolderWrapper rsh) throws SQLException
		{
			int columnIndex = getColumnIndex(rsh);

			ResultSetMetaData rsd = rsh.getMetaData();
			
			String natureColumnName = rsd.getColumnName(columnIndex);

			// Any other attribute case returns the name as the driver reports it.
			switch (getAttributeCase())
			{
			case CONST_DB2_CASE_LOWER:
				return natureColumnName.toLowerCase();
			case CONST_DB2_CASE_UPPER:
				return natureColumnName.toUpperCase();
			default:
				return natureColumnName;
			}
		}
		
		protected int getPrecision(ResultSetHolderWrapper rsh) throws SQLException
		{
			int columnIndex = getColumnIndex(rsh);
			
			ResultSetMetaData rsd = rsh.getMetaData();
			
			return rsd.getPrecision(columnIndex);
		}
		
		protected int getScale(ResultSetHolderWrapper rsh) throws SQLException
		{
			int columnIndex = getColumnIndex(rsh);
			
			ResultSetMetaData rsd = rsh.getMetaData();

			return rsd.getScale(columnIndex);
		}
		
		protected int getDisplaySize(ResultSetHolderWrapper rsh) throws SQLException
		{
			ResultSetMetaData rsd = rsh.getMetaData();
			int columnIndex = getColumnIndex(rsh);
			
			return rsd.getColumnDisplaySize(columnIndex);
		}
	}

	
	/**
	 * Iterates over the columns of the current row: columnIndex starts at 0 and next increments it
	 * before reading, so the first value read is JDBC column 1.
	 */
	private static class ColumnIterator implements Iterator<XAPIValue>
	{
		private int columnIndex = 0;
		private ResultSet rs;
		protected final DB2Library library;
		protected RuntimeContext runtimeContext;
		protected String methodName;
		
		public int getIndex()
		{
			return columnIndex;
		}		
		protected void increaseIndex()
		{
			columnIndex++;
		}
		 
		public ColumnIterator(RuntimeContext runtimeContext, DB2Library library, ResultSet rs, String methodName)
		{
			this.runtimeContext = runtimeContext;
			this.library = library;
			
			this.rs = rs;

			this.methodName = methodName;
		}
		
		@Override
		public boolean hasNext() {
			try
			{
				// The column count comes from the result set metadata on each call; a metadata
				// failure ends the iteration with a warning.
				return (columnIndex < rs.getMetaData().getColumnCount());
			}
			catch (SQLException e)
			{	
				library.sqlException(methodName, e);
				return false;
			}
		}

		@Override
		public XAPIValue next() {
			increaseIndex();
			Object obj = null;
			XAPIValue converted = null;
			
			try
			{
				// A read error raises a warning and the column yields a PHP null instead of ending
				// the iteration.
				obj = library.getObjectOrTime(rs.getMetaData(), rs, getIndex());
			}
			catch (SQLException e)
			{
				library.sqlException(methodName, e);
			}
			
			if (obj == null)
			{
				converted = runtimeContext.createValue();
				converted.setNull();
			}
			else
			{
				converted = library.convertJDBCToXAPI(runtimeContext, obj);
			}
			
			return converted;
		}

		@Override
		public void remove() {
			// do not support this
			throw new UnsupportedOperationException("Do not support removing on ResultSet!");
		}

	}

	/**
	 * Iterates through a ResultSetHolderWrapper instead of a raw ResultSet: positions go through
	 * getColumnIndexFromResultSet and the count through the holder, and BLOB values use the
	 * handler's binary mode.
	 */
	private static class ColumnIteratorWrapper extends ColumnIterator
	{
		private ResultSetHolderWrapper rsh;
		private int attributeCase = 0;
		/**
		 * Field initialisers run after the superclass constructor has set library, so
		 * library.binMode is readable here; getColumnIterator replaces the value with setBinMode.
		 */
		private int binMode = library.binMode;
		
		public ColumnIteratorWrapper(RuntimeContext runtimeContext, DB2Library library, ResultSetHolderWrapper rsh, String methodName)
		{
			super(runtimeContext,library,null,methodName);
			this.rsh = rsh;
		}
		
		@Override
		public boolean hasNext()
		{
			try 
			{
				return getIndex() < rsh.getColumnCount();
			} 
			catch (SQLException e) 
			{
				library.sqlException(methodName, e);
				return false;
			}
		}
		
		public String getColumnName() throws SQLException
		{
			ResultSetMetaData rsd = rsh.getMetaData();
			// The iterator position is mapped to the result set column before the name is read, so
			// names match the values next reads.
			int columnIndex = rsh.getColumnIndexFromResultSet(getIndex());
			String natureColumnName = rsd.getColumnName(columnIndex);
			// Any other value returns the name as the driver reports it.
			switch(attributeCase)
			{
				case CONST_DB2_CASE_LOWER:
					return  natureColumnName.toLowerCase();				
				case CONST_DB2_CASE_UPPER:
					return natureColumnName.toUpperCase();
				default :
					return natureColumnName;
			}		
		}
		
		public void setAttributeCase(int attributeCase)
		{
			this.attributeCase = attributeCase;
		}

		public void setBinMode(int binMode)
		{
			this.binMode = binMode;
		}
		
		@Override
		public XAPIValue next() 
		{
			increaseIndex();
			Object obj = null;
			XAPIValue converted = null;
			try 
			{
				int columnIndex = rsh.getColumnIndexFromResultSet(getIndex());
				obj = library.getObjectOrTime(rsh.getMetaData(), rsh.getResultSet(), columnIndex);
			}
			catch(SQLException e)
			{
				library.sqlException(methodName, e);
			}
			if(obj == null)
			{
				converted = runtimeContext.createValue();
				converted.setNull();
			}
			//a blob is converted according to the binary mode
			else if(obj instanceof Blob)
				converted = library.convertJDBCToXAPI(runtimeContext, (Blob) obj, (long)-1, binMode);
			else
				converted = library.convertJDBCToXAPI(runtimeContext, obj);
			return converted;
		}
		
	}

	
	@XAPIFunction(value = "db2_num_fields")
	public void db2_num_fields(final RuntimeContext runtimeContext) {
		try
		{
			String METHOD_NAME = "db2_num_fields";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_num_fields");
			
			last_error = null;
			// Returns the column count of the statement's result set, and 0 instead of false when
			// the statement or its result set cannot be used.
			final XAPIValue result = runtimeContext.createValue();
			
			if(runtimeContext.countArguments() != 1)
				wrongParameterCount();
			else
			{	
				new ResultSetHandlerSupport(runtimeContext,this,"db2_num_fields")
				{
					@Override
					void handle(ResultSetHolderWrapper rsh, XAPIValue returnValue) throws SQLException
					{
						int columnCount = rsh.getColumnCount();
						returnValue.setInteger(columnCount);				
					}
						
					@Override
					void setDefaultReturnValue(XAPIValue returnValue)
					{
						// Overrides the default so every failure path, including the
						// missing-column path, returns 0.
						returnValue.setInteger(0L);
					}
				}.executeStmt(0,result);
			}
			
			runtimeContext.setReturnValue(result);		
			
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_num_fields");
		}
		catch(Throwable undeclared$)
		{
			throw undeclared$;
		}
	}

	
	private void fieldDelegate(RuntimeContext runtimeContext, ColumnHandler columnHandler)
	{
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);		
		// Requires exactly the statement and the column argument; the column is stored on the
		// handler before executeStmt, so getColumnIndex can read it.
		if(runtimeContext.countArguments() != 2)
			wrongParameterCount();
		else
		{
		
			Object column = runtimeContext.getArgument(1);
			columnHandler.setColumn(column);
			columnHandler.executeStmt(0, result);			
		}
		
		runtimeContext.setReturnValue(result);		
	}

	
	@XAPIFunction(value = "db2_field_name")
	public void db2_field_name(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_name";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_name");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_name")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					// The name has the statement's case option applied, as in the associative
					// fetches.
					String columnName = getColumnName(rsh);
					result.setString(columnName);
				}
			});
			
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_name");
		}
		catch(Throwable undeclared$)
		{
			throw undeclared$;
		}
	}

	@XAPIFunction(value = "db2_field_num")
	public void db2_field_num(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_num";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_num");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_num")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					int columnPosition = getColumnIndex(rsh);
					// Reports the 0-based position: a column found at JDBC index 2 gives 1, and an
					// Integer argument n comes back as n when the column exists.
					result.setInteger(columnPosition - 1);
				}
			});

			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_num");
		}
		catch(Throwable undeclared$)
		{
			throw undeclared$;
		}
	}

	@XAPIFunction(value = "db2_field_precision")
	public void db2_field_precision(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_precision";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_precision");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_precision")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					int precision = getPrecision(rsh);
					result.setInteger(precision);
				}
			});
			
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_precision");
		}
		catch(Throwable undeclared$)
		{
			throw undeclared$;
		}
	}

	@XAPIFunction(value = "db2_field_scale")
	public void db2_field_scale(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_scale";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_scale");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_scale")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					int scale = getScale(rsh);
					result.setInteger(scale);
				}
			});

			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_scale");
		}
		catch(Throwable undeclared$)
		{
			throw undeclared$;
		}
	}

	@XAPIFunction(value = "db2_field_type")
	public void db2_field_type(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_type";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_type");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_type")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					int columnIndex = getColumnIndex(rsh);
					ResultSetMetaData rsd = rsh.getMetaData();
					String sqlColumnTypeName = rsd.getColumnTypeName(columnIndex);
					// The driver's type name is mapped through fieldTable; a name missing from the
					// table makes convertFieldType return null.
					if(sqlColumnTypeName != null)
						result.setString(convertFieldType(sqlColumnTypeName));
					else
						setDefaultReturnValue(result);
				}
			});
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_type");
		}
		catch(Throwable undeclared$)
		{
			throw undeclared$;
		}
	}

	
	@XAPIFunction(value = "db2_field_width")
	public void db2_field_width(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_width";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_width");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_width")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					// Uses getWidth, so LOB columns report their precision and other columns their
					// display size.
					Long width = getWidth(rsh);
					result.setInteger(width);
				}
			});

			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_width");
		}
		catch(Throwable undeclared$)
		{
			throw undeclared$;
		}
	}

	@XAPIFunction(value = "db2_field_display_size")
	public void db2_field_display_size(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_display_size";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_display_size");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_display_size")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					int displaySize = getDisplaySize(rsh);
					// A display size of 0 or less returns false instead of the number.
					if(displaySize > 0)
						result.setInteger(displaySize);
					else
						setDefaultReturnValue(result);				
				}
			});

			
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_display_size");
		}
		catch(Throwable undeclared$)
		{
			throw undeclared$;
		}
	}

	@XAPIFunction(value = "db2_free_result")
	public void db2_free_result(final RuntimeContext runtimeContext){
		String METHOD_NAME = "db2_free_result";
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_free_result");
		
		// Frees only the result of the statement; any other argument count returns without a value
		// being set.
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		
		if(runtimeContext.countArguments() != 1)
		{
			wrongParameterCount();
			return;
		}
	
		StatementHolder sh = retrieveStatementHolder(runtimeContext,result,"db2_free_result",0);
		if(sh != null)
		{
			try
			{
				result.setBoolean(sh.freeResult());
			}
			catch(SQLException e)
			{
				sqlException(METHOD_NAME, e);
			}
		}
		else
		{
			// An unresolvable statement raises a type warning and returns null instead of false.
			wrongParameterType(runtimeContext,0,"resource");
			result.setNull();
		}
		
		runtimeContext.setReturnValue(result);
			
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_free_result");
	}

	
	@XAPIFunction(value = "db2_free_stmt")
	public void db2_free_stmt(final RuntimeContext runtimeContext){
		String METHOD_NAME = "db2_free_stmt";
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_free_stmt");
		
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		
		if(runtimeContext.countArguments() != 1)
		{
			wrongParameterCount();
			return;
		}

		StatementHolder sh = retrieveStatementHolder(runtimeContext,result,"db2_free_stmt",0);
		if(sh != null)
		{
			try
			{
				// freeStatement's own boolean becomes the return value; an SQLException raises a
				// warning and leaves false.
				result.setBoolean(sh.freeStatement());
			}
			catch(SQLException e)
			{
				sqlException(METHOD_NAME, e);
			}
		}
		else
		{
			wrongParameterType(runtimeContext,0,"resource");
		}
		
		runtimeContext.setReturnValue(result);
			
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_free_stmt");
	}

	
	/**
	 * Maps DB2 type names, as the driver reports them, to the names db2_field_type returns;
	 * lookups are case-sensitive and names not listed give null.
	 */
	private static HashMap<String,String> fieldTable = initMap();

	
	private static HashMap<String,String> initMap()
	{
		HashMap<String,String> x = new HashMap<String,String>();
		
		// integers
		x.put("SMALLINT","int");
		x.put("INTEGER","int");
		x.put("BIGINT","int");
		
		// reals
		x.put("REAL","real");
		x.put("DOUBLE","real");
		x.put("DECIMAL","real");
	
		// strings
		x.put("CHAR","string");
		x.put("VARCHAR","string");
		x.put("LONG VARCHAR","string");
		
		// lobs
		x.put("BLOB","blob");
		x.put("CLOB","clob");
		x.put("DBCLOB","cblob");
		
		// date/time
		x.put("DATE","date");
		x.put("TIME","time");
		x.put("DATETIME","datetime");
		x.put("TIMESTAMP","timestamp");
		
		// xml
		x.put("XML","xml");
		
		// graphic
		x.put("GRAPHIC","string");
		x.put("VARGRAPHIC","string");
		x.put("LONGVARGRAPHIC","string");
		
		// other types
		x.put("BIT","unknown");  
		x.put("TINYINT","int"); 
		x.put("FLOAT","real"); 
		x.put("YEAR","year");
		x.put("BINARY","string");
		x.put("VARBINARY","string");
		x.put("MEDIUMINT","int");
		
		return x;
	}

	
	private String convertFieldType(String sqlColumnTypeName)
	{
		return fieldTable.get(sqlColumnTypeName);
	}

	
	@Override
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Blob value)
	{
		// Uses the library's current binary mode rather than a statement option, with no caller
		// length limit.
		return convertJDBCToXAPI(runtimeContext,value,(long)-1,binMode);
	}

	/**
	 * PASSTHRU returns null, CONVERT returns the whole BLOB as upper-case hex text, and other
	 * modes return raw bytes. The byte count is the smaller of the BLOB length and a positive
	 * length argument, then capped at 1,000,000: a 3,000,000-byte BLOB with length -1 gives
	 * 1,000,000 bytes.
	 */
	private XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Blob value, Long length, int binMode)
	{
		XAPIValue result = runtimeContext.createValue();
		
		try
		{
			// Any other mode, including the default DB2_BINARY, returns the raw bytes.
			switch(binMode)
			{
				case CONST_DB2_PASSTHRU:
					result.setNull();
					break;
				case CONST_DB2_CONVERT:
					String hexdecimalString = encodeBinaryToHexadecimal(value.getBinaryStream());
					result.setString(hexdecimalString);
					break;
				default:
					Long actualLength = value.length();
					// A length of 0 or less means the caller sets no limit; only a positive length
					// shorter than the BLOB shortens the read.
					if(length > (long)0 && length < actualLength)
						actualLength = length;
					
					if(actualLength > (long)1000000) // never read over 1M
						actualLength = (long)1000000;
					
					byte[] content = value.getBytes(1,actualLength.intValue());
					
					if (LOGGER.isLoggable(SAPILevel.FINER))
						LOGGER.log(SAPILevel.FINER,"read blob with length {0}",actualLength.intValue());
					
					result.setString(content);
				result.setString(content);
					break;
			}
		}
		catch(SQLException e)
		{
			String funcName = runtimeContext.getFunctionInformation().getFunctionName();
			Object[] inserts = {funcName,e.getMessage()};
			
			// A read failure raises DB2.FailedConversion and returns an empty string instead of
			// propagating.
			this.getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.FailedConversion", inserts);
			result.setString("");
		}
		
		return result;
	}

	
	@Override
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Clob value)
	{
		return convertJDBCToXAPI(runtimeContext,value,(long)-1);
	}

	/**
	 * Applies the same limits as the BLOB path: the smaller of the CLOB length and a positive
	 * length argument, capped at 1,000,000 characters. A read failure is only logged at FINER and
	 * yields an empty string.
	 */
	private XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Clob value, Long length)
	{
		XAPIValue result = runtimeContext.createValue();
		
		try
		{	
			Long actualLength = value.length();
			if(length > (long)0 && length < actualLength)
				actualLength = length;
			
			if(actualLength > (long)1000000) // never read over 1M
				actualLength = (long)1000000;
			
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.log(SAPILevel.FINER,"read clob with length {0}",actualLength);
			
			result.setString(value.getSubString(1,actualLength.intValue()));
		}
		catch(SQLException e)
		{
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.log(SAPILevel.FINER,"fail to access clob column {0}", value);
			
			result.setString("");
		}
		
		return result;
	}

	
	protected void wrongParameterType(RuntimeContext runtimeContext, int argumentPos, String expectedArgumentTypeName)
	{
		String functionName = runtimeContext.getFunctionInformation().getFunctionName();
		String actualArgumentTypeName = runtimeContext.getArgumentType(argumentPos).name().toLowerCase();
		
		// The argument position is reported 1-based, so position 0 appears as argument 1 in the
		// warning.
		Object[] inserts = {functionName, (argumentPos + 1), expectedArgumentTypeName, actualArgumentTypeName };
		getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.WrongParameterType",inserts);
	}	

	
	@XAPIFunction(value = "db2_bind_param")
	public void db2_bind_param(final RuntimeContext runtimeContext){
		String METHOD_NAME = "db2_bind_param";
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_bind_param");
		
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		
		// Defaults used for shorter calls: dataType 0 binds by the parameter's metadata type, and
		// scale and precision -1 mean "derive" and "no limit" in VariableHandler.
		int dataType = 0;
		int scale = -1;
		int precision = -1;
		int parameterType = 0;
		int parameterNumber = 0;
		String variableName = null;
		StatementHolderWrapper sh = null;
		
		// Arguments are stmt, parameter number, variable name, then optionally parameter type,
		// data type, precision and scale; higher counts fall through so each case reads its own
		// argument and every shorter one.
		switch(runtimeContext.countArguments())
		{
		case 7:
			scale = getIntArg(runtimeContext,6,false);
		case 6:
			precision = getIntArg(runtimeContext,5,false);
		case 5:
			dataType = getIntArg(runtimeContext,4,false);
			
			// An unsupported data type stops before the statement is looked up, so sh stays null
			// and no binding is registered.
			if(dataType != CONST_DB2_BINARY && dataType != CONST_DB2_CHAR && dataType != CONST_DB2_DOUBLE && dataType != CONST_DB2_LONG && dataType != CONST_DB2_XML)
			{
				wrongParameterType(runtimeContext,4,"DB2_BINARY, DB2_CHAR, DB2_DOUBLE, DB2_LONG or DB2_XML");
				break;
			}
		case 4:
			parameterType = getIntArg(runtimeContext,3,false);
			
			if(parameterType != CONST_DB2_PARAM_IN && parameterType != CONST_DB2_PARAM_OUT && parameterType != CONST_DB2_PARAM_INOUT && parameterType != CONST_DB2_PARAM_FILE)
			{
				wrongParameterType(runtimeContext,3,"DB2_PARAM_IN, DB2_PARAM_OUT, DB2_PARAM_INOUT or DB2_PARAM_FILE");
				break;
			}
		case 3:
			// The parameter number is used unchanged as the JDBC parameter index, so the first
			// placeholder is 1.
			parameterNumber = getIntArg(runtimeContext,1,false);
			variableName = getStringArg(runtimeContext,2);
			sh = retrieveStatementHolder(runtimeContext,result,"db2_bind_param",0);
			break;
		default:
			wrongArgumentCount();
			break;
		}
		
		if(sh != null)
		{
			// create bind info
			VariableHandler varHandler = new VariableHandler(this,variableName,parameterNumber);
			varHandler.setParameterMode(parameterType);
			varHandler.setScale(scale);
			varHandler.setPrecision(precision);
			varHandler.setDataType(dataType);
			
			VariableService variableService = runtimeContext.getRuntimeServices().getVariableService();
			varHandler.setVariableService(variableService);
			
			// system values
			String encoding = getRuntimeEncoding(runtimeContext);
			varHandler.setEncoding(encoding);
			
			// A statement-level binmode of Integer type wins over the library setting for output
			// LOBs.
			Object binMode = sh.getOption("binmode");

			if(binMode instanceof Integer)
				varHandler.setBinMode((Integer) binMode);
			else
				varHandler.setBinMode(this.binMode);

			// register the binding with the statement
			varHandler.storeVariableReference();
			sh.putBinding(varHandler);
			
			result.setBoolean(true);
		}
		else
		{
			wrongParameterType(runtimeContext,0,"resource");
		}
		
		runtimeContext.setReturnValue(result);
		
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_bind_param");
	}

	
	
	//This class encapsulates variable's information, and help handle variables while binding/executing SQL.
	public static class VariableHandler implements BindingClosure {

		/**
		 * Holds one db2_bind_param binding: the PHP variable, its mode, type, precision and scale.
		 * bind sets the input or registers the output before execution, and call copies output
		 * values back into the variable afterwards.
		 */
		private VariableService 	   variableService;
		private final String 		   variableName;
		private XAPIReference 		   variableReference;
		private final VariableScope 	variableScope = VariableScope.Local;
		private int 					dataType = 0;
		private String 				   encoding;
		private DB2Library 			   library;
		private int 					parameterMode;
		/**
		 * -1 until calculateScale derives it from the variable's value; it sets the scale for
		 * NUMERIC and DECIMAL output registration and for rounding doubles in outputDouble.
		 */
		private int 					scale = -1;
		private static final int 		DEFAULT_SCALE = 0;
		/**
		 * -1 means no truncation, 0 makes string values empty, and a positive value truncates
		 * strings and limits LOB reads to that many characters or bytes.
		 */
		private int						precision = -1;
		private int 					extensionId;
		private int 					parameterIndex;	
		/**
		 * Binary mode used when an output BLOB is converted in outputLob.
		 */
		private int				    	binMode = -1;

		public void setExtensionId(int extensionId) {
			this.extensionId = extensionId;
		}

		protected void setVariableService(VariableService variableService) {
			this.variableService = variableService;
		}

		public void setPrecision(int precision) {
			this.precision = precision;
		}
		
		public void setBinMode(int binMode) {
			this.binMode = binMode;
		}

		public void setParameterMode(int parameterMode) {
			this.parameterMode = parameterMode;
		}

		public void setDataType(int dataType) {
			this.dataType = dataType;
		}

		
		public VariableHandler(DB2Library library, String varName, 	int parameterIndex) {
			this.library   	   = library;	
			this.variableName = varName;
			this.parameterIndex  = parameterIndex;
		}
		
		/**
		 * Takes a reference to the local PHP variable and registers it again under the same name;
		 * getXAPIValue builds the input value from this reference rather than from a value copied
		 * here.
		 */
		public void storeVariableReference( ){
			variableReference = variableService.getReference(variableScope, variableName);
			variableService.setReference(variableScope, variableName, variableReference, this.extensionId);
		}

		public void setEncoding(String encoding) {
			this.encoding = encoding;
		}

		protected void bindParameterIn(RuntimeContext runtimeContext, StatementHolder sh) throws Exception{

			// The input comes through the stored reference, and the prepared statement is obtained
			// from the holder for this parameter index.
			XAPIValue   paramValue = getXAPIValue(runtimeContext);
			PreparedStatement preparedStmt = sh.preparedStmt();
			
			if(dataType != 0){
				switch (dataType) {
				// For DB2_BINARY the variable holds a file path: the file is streamed into the
				// parameter using the file's size as the length, and a missing file throws
				// FileNotFoundException.
				case CONST_DB2_BINARY: {//the variable holds the path of a file
					File file = getFile(paramValue);
					FileInputStream fins = new FileInputStream(file);
					setLob(preparedStmt, parameterIndex , fins, Long.valueOf(file.length()));
					break;
				}
				case CONST_DB2_DOUBLE:
					preparedStmt.setDouble(parameterIndex, paramValue.getDouble());
					break;
				case CONST_DB2_LONG:
					preparedStmt.setLong(parameterIndex, paramValue.getLong());
					break;
				case CONST_DB2_CHAR: {
					String content = getString(paramValue);
					int sqlType = getSqlTypeFromMetaData(preparedStmt);
					// A CHAR value bound to a BLOB or CLOB parameter goes through setLob; any
					// other parameter type gets setString with the possibly truncated text.
					if (sqlType == Types.BLOB || sqlType == Types.CLOB) {
						bindLobParameterIn(preparedStmt, content, sqlType);
					} else {
						preparedStmt.setString(parameterIndex, content);
					}
					break;
				}
				case CONST_DB2_XML: {
					String xmlString = getString(paramValue);
					setLob(preparedStmt, parameterIndex, xmlString);		
					break;
				}
				default:
					break;
				}
			}else{//set it as the original type
				// Without a data type the parameter metadata decides: LOB parameters get the
				// value's text through setLob, and others go through setInParameterToStmt with the
				// metadata type.
				int sqlType = getSqlTypeFromMetaData(preparedStmt);
				if (sqlType == Types.BLOB || sqlType == Types.CLOB) {
					String content = getString(paramValue);
					bindLobParameterIn(preparedStmt, content, sqlType);
				} else {
					library.setInParameterToStmt(preparedStmt, parameterIndex, paramValue, sqlType);	
				}
			}

		}
		
		/**
		 * When bind the LOB paramater,we should make sure the parameter is BLOB or CLOB 
		 * @param preparedStmt
		 * @param content
		 * @param sqlType
		 * @throws Exception
		 */
		private void bindLobParameterIn(PreparedStatement preparedStmt, String content, int sqlType) throws Exception {
			
			// Only BLOB and CLOB types reach setLob; any other type leaves the parameter unbound
			// here.
			switch (sqlType) {
			case Types.BLOB:
			case Types.CLOB:
				setLob(preparedStmt, parameterIndex, content);
				break;

			default:
				break;
			}	
		}

		/**
		 * Registers the output parameter on the holder's callable statement: DB2_DOUBLE as NUMERIC
		 * with the derived scale, DB2_LONG as INTEGER, DB2_CHAR as VARCHAR, DB2_BINARY as BLOB,
		 * and DB2_XML with its metadata type.
		 */
		protected void bindParameterOut(StatementHolder sh) throws Exception{
			CallableStatement callableStmt = sh.prepareCall();
			
			if(dataType != 0){
				switch (dataType) {
				case CONST_DB2_BINARY:
					callableStmt.registerOutParameter(parameterIndex, Types.BLOB);
					break;

				case CONST_DB2_DOUBLE:
					callableStmt.registerOutParameter(parameterIndex, Types.NUMERIC, scale);
					break;

				case CONST_DB2_LONG:
					callableStmt.registerOutParameter(parameterIndex, Types.INTEGER);
					break;

				case CONST_DB2_CHAR:
					callableStmt.registerOutParameter(parameterIndex, Types.VARCHAR);
					break;

				case CONST_DB2_XML:
					int sqlType = getSqlTypeFromMetaData(callableStmt);
					callableStmt.registerOutParameter(parameterIndex, sqlType);
					break;

				default:
					break;
				}
			}else{
				// With no data type, DOUBLE and REAL parameters are registered as NUMERIC and
				// DECIMAL as DECIMAL, both with the derived scale; other types keep their metadata
				// type.
				int sqlType = getSqlTypeFromMetaData(callableStmt);
				
				if(sqlType == Types.DOUBLE || sqlType == Types.REAL){
					callableStmt.registerOutParameter(parameterIndex, Types.NUMERIC, scale);
				}else if(sqlType == Types.DECIMAL){
					callableStmt.registerOutParameter(parameterIndex, Types.DECIMAL, scale);
				}else{
					callableStmt.registerOutParameter(parameterIndex, sqlType);
				}
				
			}
		}

		@Override
		public void bind(RuntimeContext runtimeContext, StatementHolder sh) throws Exception {
			// The variable service is taken from the current runtime context, and the scale is
			// derived before any registration uses it.
			VariableService	varService = runtimeContext.getRuntimeServices().getVariableService();
			setVariableService(varService);
		  	calculateScale();
		  	// Any other parameter mode matches no case, so nothing is bound or registered for it.
		  	switch(parameterMode){
		  	case CONST_DB2_PARAM_INOUT://in/out: register the output, then bind the input
		  		bindParameterOut(sh);
		  	// DB2_PARAM_INOUT reaches this point by fall-through, so an in/out parameter is
		  	// registered for output and also bound as input; a break above this line would leave
		  	// in/out parameters with no input value.
		  	case CONST_DB2_PARAM_IN:
		  	case CONST_DB2_PARAM_FILE:
		  		bindParameterIn(runtimeContext, sh);
		  		break;
		  	case CONST_DB2_PARAM_OUT:
		  		bindParameterOut(sh);
		  		break;
		  	default:
		  	}
			
		}
		
		@Override
		public void call(RuntimeContext runtimeContext, StatementHolder sh) throws SQLException {
			// Parameter modes DB2_PARAM_IN and DB2_PARAM_FILE are input-only, so there is nothing to
			// read back after the call.
			if(	parameterMode != CONST_DB2_PARAM_OUT && parameterMode != CONST_DB2_PARAM_INOUT ){//only including "out" and "in/out" mode
				if (LOGGER.isLoggable(SAPILevel.FINER))
					LOGGER.log(SAPILevel.FINER, "skip the parameter mode {0} for calling bindings.", parameterMode);
				return;
			}
			
			// Output values are read from the holder's callable statement; a null statement
			// throws, so db2_execute reports the failure.
			CallableStatement callableStmt = sh.prepareCall();
			if (callableStmt == null)
				throw new SQLException("not a valid callable statement!");
			
			
			switch(dataType){
			case CONST_DB2_BINARY:
				outputLob(runtimeContext, callableStmt);
				break;
			case CONST_DB2_DOUBLE:
				outputDouble(callableStmt);
				break;
			case CONST_DB2_LONG:
				outputLong(callableStmt);
				break;
			case CONST_DB2_CHAR:
				outputString(runtimeContext, callableStmt);
				break;
			case CONST_DB2_XML:
				// XML output is read as an object and converted with the handler's precision as
				// the length.
				Object value = callableStmt.getObject(parameterIndex);
				outputXmlString(value);
				break;
			// Any other dataType reads the value back using the parameter's metadata type.
			default://get it as the original type
				// DOUBLE and REAL outputs are rounded to the scale; any other type is copied into
				// the variable as the object JDBC returns.
				int sqlType = getSqlTypeFromMetaData(callableStmt);
				
				if(sqlType == Types.DOUBLE || sqlType == Types.REAL){
					outputDouble(callableStmt);
				}else{
					Object columnValue   = callableStmt.getObject(parameterIndex);
					variableService.set(variableScope, variableName, columnValue, this.extensionId);
				}
				break;
			}
	
		}

		/**
		 * @param db2Xml
		 */
		private void outputXmlString(Object db2Xml) {
			// The precision is passed as the XML length, so -1 reads all of it and 0 gives an
			// empty string.
			String xmlString = library.convertDB2XmlToString(db2Xml, encoding, precision);
			variableService.setString(variableScope, variableName, xmlString, this.extensionId);
		}

		/**
		 * @param callableStmt
		 * @throws SQLException 
		 */
		private void outputString(RuntimeContext runtimeContext,
				CallableStatement callableStmt) throws SQLException {
			String strValue = "";
			// A precision of 0 skips reading and stores "". DB2 XML values go through
			// outputXmlString, strings are truncated to a positive precision, CLOBs are read up to
			// the precision, and other objects become their XAPI string form.
			Object value = (precision == 0?"":callableStmt.getObject(parameterIndex));
			if(library.isDB2xmlColumn(value)){
				outputXmlString(value);
				return;
			}
			
			if(value instanceof String){
				strValue = value.toString();
				//Only string type value will do the precision clury
				if((precision > 0)&&(precision<strValue.length())){
					strValue = strValue.substring(0,precision);
				}
			}else if(value instanceof Clob){
				XAPIValue clobValue = library.convertJDBCToXAPI(runtimeContext,(Clob)value,Long.valueOf(precision));
				strValue = clobValue.getString().getString();
			}else{
				XAPIValue xapiValue = library.convertJDBCToXAPI(runtimeContext,value);
				strValue = xapiValue.getString().getString();
			}
			variableService.setString(variableScope, variableName, strValue,  this.extensionId);
		}

		/**
		 * @param callableStmt
		 * @throws SQLException 
		 */
		private void outputDouble(CallableStatement callableStmt)
				throws SQLException {
			// Rounds half-up to the derived scale: 1.23456 with scale 2 stores 1.23, and 2.5 with
			// scale 0 stores 3.0.
			Double columnValue   = callableStmt.getDouble(parameterIndex);
			columnValue = (new BigDecimal(columnValue.doubleValue())).setScale(scale, RoundingMode.HALF_UP).doubleValue();
			variableService.setDouble(variableScope, variableName, columnValue.doubleValue(),  this.extensionId);
		}

		/**
		 * @param callableStmt
		 * @throws SQLException 
		 */
		private void outputLong(CallableStatement callableStmt)
				throws SQLException {
			// The value is read as a long and stored as a PHP integer.
			Long columnValue   = callableStmt.getLong(parameterIndex);	
			variableService.setInteger(variableScope, variableName, columnValue.longValue(),  this.extensionId);
		}
		
		
		private String getString(XAPIValue paramValue) {
			
			// A precision of 0 yields "" without reading the variable; a positive precision
			// shorter than the text keeps the first precision characters, e.g. precision 3 turns
			// "abcdef" into "abc".
			if(precision ==0){
				return "";
			}
			
			String value = paramValue.getString().getString();
			//Only string type value will do the precision clury
			if((precision > 0)&&(precision<value.length())){
				value = value.substring(0,precision);
			}
			return value;
		}

		private XAPIValue getXAPIValue(RuntimeContext runtimeContext) {
			XAPIValue   paramValue = runtimeContext.createValue();
			paramValue.set(variableReference);
			return paramValue;
		}

		/**
		 * The file path is the variable's string value; an absent file throws
		 * FileNotFoundException, which fails the bind.
		 */
		private File getFile(XAPIValue paramValue)
				throws FileNotFoundException {
			String filePath = paramValue.getString().getString();
			File file = new File(filePath);
			if (file.exists())
				return file;
			else
				throw new FileNotFoundException("File not exists: " + filePath);
		}

		/**
		 * The stream length comes from the file size as an int. A CLOB parameter reads the file as
		 * characters in the runtime encoding, and BLOB or any other type streams the raw bytes.
		 */
		private void setLob(PreparedStatement preparedStmt, int parameterIndex,InputStream ins, Long readLength) throws SQLException, FileNotFoundException {
			int paramType = preparedStmt.getParameterMetaData().getParameterType(parameterIndex);
			int length = readLength.intValue();
			switch (paramType) {
			case Types.BLOB:
				preparedStmt.setBinaryStream(parameterIndex, ins, length);
				break;
			case Types.CLOB:
				InputStreamReader reader = new InputStreamReader(ins, Charset.forName(encoding));
				preparedStmt.setCharacterStream(parameterIndex, reader, length);
				break;
			default:
				preparedStmt.setBinaryStream(parameterIndex, ins, length);
				break;
			}
		}
		

		/**
		 * BLOB parameters receive the hex text of convertObjectToByteArray, CLOB parameters
		 * receive the characters through a reader, and any other type receives the text encoded in
		 * the runtime encoding.
		 */
		private void setLob(PreparedStatement preparedStmt, int parameterIndex, String content) throws Exception {
			//get the parameter type from the metadata of statement or procedure
			int paramType = preparedStmt.getParameterMetaData().getParameterType(parameterIndex);
			int length = content.length();
			switch (paramType) {
			case Types.BLOB:
				byte[] data = convertObjectToByteArray(content);
				preparedStmt.setBytes(parameterIndex, data);
				break;
			case Types.CLOB:
				StringReader reader = new StringReader(content);
				preparedStmt.setCharacterStream(parameterIndex, reader, length);
				break;
			default:
				byte[] bytes = content.getBytes(encoding);
				ByteArrayInputStream ins = new ByteArrayInputStream(bytes);
				preparedStmt.setBinaryStream(parameterIndex, ins, bytes.length);

				break;
			}
	}
		
		/**
		 * The precision limits the LOB read, so -1 reads up to the 1,000,000 cap; BLOBs use the
		 * handler's binary mode. Other parameter types leave the freshly created value, and the
		 * variable is set from its string form.
		 */
		private void outputLob(RuntimeContext runtimeContext, CallableStatement callableStmt) throws SQLException{
			Long length = Long.valueOf(precision);
			XAPIValue paramValue = runtimeContext.createValue();
			
			int paramType = callableStmt.getParameterMetaData().getParameterType(parameterIndex);
		
			switch (paramType) {
			case Types.BLOB:			
				Blob blob = callableStmt.getBlob(parameterIndex);
				paramValue = library.convertJDBCToXAPI(runtimeContext, blob, length, binMode);
				
				break;
			case Types.CLOB:
				Clob clob = callableStmt.getClob(parameterIndex);
				paramValue = library.convertJDBCToXAPI(runtimeContext, clob, length);
	
				break;
			default:
				break;
			}
		//Store the result into the VariableService
		variableService.setString(variableScope, variableName, paramValue.getString(),  this.extensionId);
	}
		


		/**
		* Converts each character of the content to its upper-case hex digits.
		* @param content the string to convert
		* @return the bytes of the hex text
		*/
		private byte[] convertObjectToByteArray(String content) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < content.length(); i++) {
				// Each UTF-16 char becomes its hex digits with no zero padding: "AB" gives "4142",
				// and a char below 0x10, such as a line feed, gives one digit "A".
				int data = content.charAt(i);
				sb.append(Integer.toHexString(data).toUpperCase());
			}
			return sb.toString().getBytes();
		}
		
		/**
		 * A statement without parameter metadata gives Types.OTHER, which matches none of the LOB
		 * or numeric checks.
		 */
		private int getSqlTypeFromMetaData(PreparedStatement stmt) throws SQLException {
			ParameterMetaData metadata = stmt.getParameterMetaData();
			return (metadata != null ? metadata.getParameterType(parameterIndex) : Types.OTHER);
		}

		public void setScale(int scale) {
			this.scale = scale;
		}
		
		/**
		 * Only an unset scale (-1) is derived: Long or Integer values get 0, a Double gets the
		 * scale of its exact decimal form (0.5 gives 1, 0.25 gives 2, 2.0 gives 0), and any other
		 * value gets DEFAULT_SCALE.
		 */
		protected void calculateScale(){
			if(scale == -1){
				//get value from variableService
				Object value = variableService.get(variableScope,variableName);
				if((value instanceof Long)||(value instanceof Integer)){
					scale = 0;
				}else if(value instanceof Double){
					BigDecimal decimal = new BigDecimal((Double)value);
					scale = decimal.scale();
				}else{
					scale = DEFAULT_SCALE;
				}
			}
		}
	}

	@Override
	protected byte[] escapebytes(byte[] value) {
		// First pass counts quotes so the output array can be sized exactly; with none the input
		// array itself is returned.
		int count = 0;
		for (int i = 0; i < value.length; i++){
			switch(value[i]){
            case '\'' :
                // db2 convert a multiple single quote to a single one
            	count++;
                break;
            default:
            	break;
			}
		}
		if(count == 0)
			return value;
		// Each single quote is written twice: "O'Neil" becomes "O''Neil", one byte longer per
		// quote. All other bytes are copied unchanged.
		byte[]  result = new byte[value.length + count];
		int     j = 0;
		for(int i = 0; i < value.length; i++){
			switch(value[i]){
            case '\'' :
                // db2 convert a multiple single quote to a single one
                result[j++] = '\'';
                result[j++] = '\'';
                break;
            default:
                result[j++] = value[i];
                break;
			}
		}
		return result;
	}

	/**
	  * Returns an escaped string for use in an SQL statement
	  *
	  * @param runtimeContext RuntimeContext
	 */
	
	@XAPIFunction("db2_escape_string")
	public void db2_escape_string (RuntimeContext runtimeContext){
		final String METHOD_NAME = "db2_escape_string";
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_escape_string");
		
		if (runtimeContext.countArguments() != 1) {
			wrongParameterCount();
			return;
		}
		// The raw bytes are escaped, so multi-byte text passes through unchanged except for quote
		// bytes.
		byte[] value = runtimeContext.getBinaryStringArgument(0);
		if (LOGGER.isLoggable(SAPILevel.FINER)) LOGGER.log(Level.FINER, "ESCAPE gets binary string ({0})", value.length);
		XAPIValue result = runtimeContext.createValue();
		result.setString(escapebytes(value));
		runtimeContext.setReturnValue(result);
		
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_escape_string");
	}

	/**
	 * get option
	 * @param runtimeContext RuntimeContext
	 * @returns the value of the specified option as a string, or false
	 */
	@XAPIFunction("db2_get_option")
	public void db2_get_option(RuntimeContext runtimeContext) {
		
		final String METHOD_NAME = "db2_get_option";
		if (LOGGER.isLoggable(SAPILevel.FINER)) LOGGER.entering(CLASS_NAME, "db2_get_option");

		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);

		if (runtimeContext.countArguments() != 2) {
			wrongArgumentCount();
		} else {
			// Returns the named option of a connection or statement resource as a string, or false
			// when it has none. An empty option name becomes null through getStringArg.
			String option  = getStringArg(runtimeContext, 1);
			ResourceWrapper resourceWrapper = getResourceWrapper(runtimeContext, result, METHOD_NAME, 0);
			if (resourceWrapper == null ) {
				wrongParameterType(runtimeContext, 0, "resource");
			} else {
				Object value = null;
				try {
					value = resourceWrapper.getOption(option);
				}catch(Exception e){
					// Only SQLExceptions are kept in last_error; other failures leave value null
					// and the result false.
					if (e instanceof SQLException) {
						last_error = e; 
					}
				}
				if(value!=null){
					result.setString(value.toString());
				}else{
					if (LOGGER.isLoggable(SAPILevel.FINER)) LOGGER.log(SAPILevel.FINER, "{0}(): no option '{1}' in resource parameter.", new Object[] {METHOD_NAME, option});
				}
			}
		}
		runtimeContext.setReturnValue(result);

		if (LOGGER.isLoggable(SAPILevel.FINER)) LOGGER.exiting(CLASS_NAME, "db2_get_option");
	}

	  /**
	   * The resource type is read from argument 0 to choose between the connection and statement
	   * retrievers; resourcePos is handed on to the retriever.
	   */
	  private ResourceWrapper getResourceWrapper(RuntimeContext runtimeContext, XAPIValue result, String methodName,
			  					                 int resourcePos) {
		  
		  XAPIResource resource = runtimeContext.getResourceArgument(0);
		  if(resource!=null){
			  ResourceType resourceType = resource.getResource().getResourceType();
			  if( resourceType== connectionResourceType|| resourceType == pconnectionResourceType ){
				  return retrieveConnectionHolder(runtimeContext, result, methodName, resourcePos);
			  }else if(resourceType == statementResourceType || resourceType == resultSetResourceType ){
				  return retrieveStatementHolder(runtimeContext, result, methodName, resourcePos);
			  }
		  }
		  return null;
	  }


	/**
	 * db2_set_option -- Sets options for a connection or statement resource
	 * 
	 * @param runtimeContext RuntimeContext
	 */
	@XAPIFunction("db2_set_option")
	public void db2_set_option(RuntimeContext runtimeContext) {
		
		final String METHOD_NAME = "db2_set_option";
		if (LOGGER.isLoggable(SAPILevel.FINER)) {
			LOGGER.entering(CLASS_NAME, "db2_set_option");
		}
	
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		
		if (runtimeContext.countArguments() != 3) {
				wrongParameterCount();
				return;
		}

		// A trustedcontext key is removed from the options with a warning, so a trusted context
		// can only be chosen when connecting.
		XAPIArray optionsArray = runtimeContext.getArrayArgument(1);
        XAPIString trustedcontext = runtimeContext.createString("trustedcontext");
                
        if(optionsArray.containsKey(trustedcontext)){
      	  getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.AttributeSettingRestrict",
      	    		          new Object[]{METHOD_NAME, "TRUSTED CONTEXT connection", "on connection resources"});
      	  
      	  optionsArray.remove(trustedcontext,XAPIValueType.Mixed);
        }
        
		// The third argument chooses the target: 1 applies connection options, any other value
		// applies statement options to the first argument.
		int type = runtimeContext.getIntegerArgument(2);		
		if (type == 1) {//connection options
			ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, METHOD_NAME, 0);
			if (ch != null) {
				setConnectionOptions(ch, METHOD_NAME, optionsArray.getMap());
				result.setBoolean(true);
			}
		} else {
			StatementHolderWrapper sh = retrieveStatementHolder(runtimeContext, result, METHOD_NAME, 0);
			if (sh != null) {
				try {
					// Statement options can throw when deferred preparation is turned off and the
					// prepare fails; that is reported and the result stays false.
					setStmtOptions(sh, METHOD_NAME,optionsArray.getMap());
					result.setBoolean(true);
				} catch (SQLException e) {
					sqlException(METHOD_NAME, e);
				}
			}
		}

		runtimeContext.setReturnValue(result);

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_set_option");

	}

	
	
	/**
	 * db2_result -- Returns a single column from a row in the result set
	 * 
	 * @param runtimeContext RuntimeContext
	 */
	@XAPIFunction("db2_result")
	public void db2_result(RuntimeContext runtimeContext) {
		try {
			final String METHOD_NAME = "db2_result";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_result");
			fieldDelegate(runtimeContext, new ColumnHandler(runtimeContext, this, METHOD_NAME) {
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws java.sql.SQLException {
					// Reads the requested column of the current row; the cursor must already be on
					// a row, moved by db2_fetch_row or another fetch.
					int columnIndex = getColumnIndex(rsh);
					ResultSetMetaData rsd = rsh.getMetaData();
					ResultSet rs = rsh.getResultSet();
					Object obj = library.getObjectOrTime(rsd,rs , columnIndex);
					if (obj != null) {
					    XAPIValue converted = library.convertJDBCToXAPI(this.runtimeContext, obj);
					    result.set(converted);
					} else {
						result.setNull();
					}
				}
				@Override
				void setDefaultReturnValue(XAPIValue result) {
					// Every failure path, including an unknown column, returns null rather than
					// false.
					result.setNull(); // Default is to return null value.
				}
			});
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_result");
		} catch (Throwable undeclared$) {
			throw undeclared$;
		}
	}

	/**
	 * Chunk size for reading XML streams in readStringFromInputStream.
	 */
	final static private int DEFAULT_BUFFER_SIZE = 1024;

	/**
	 * Returns the value of IDENTITY_VAL_LOCAL() on the given connection, that is the
	 * identity value most recently generated by an insert on that connection.
	 *
	 * param connection
	 * 		A valid IBM_DB2 connection resource.
	 *
	 * return value
	 * 		The identity value, or FALSE on error.
	 */
	@XAPIFunction(value = "db2_last_insert_id")
	public void db2_last_insert_id(RuntimeContext runtimeContext) {
		final String METHOD_NAME = "db2_last_insert_id";

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_last_insert_id");

		last_error = null;

		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
			// The connection must be the first argument; the argument count is not checked.
			ConnectionHolder ch = retrieveConnectionHolder(runtimeContext, result, "db2_last_insert_id", 0);
			if (ch == null) {
				runtimeContext.setReturnValue(result);
				return;
			}

			//Execute Select IDENTITY_VAL_LOCAL and return the value returned as result
			Statement s = null;
			ResultSet rs = null;
			try {
				s = ch.getConnection().createStatement();

				rs =  s.executeQuery("VALUES IDENTITY_VAL_LOCAL()");
				// The result of rs.next is not tested; when the function yields SQL NULL, getInt
				// returns 0 under JDBC rules, so 0 is returned.
				rs.next();
				int value1 =  rs.getInt(1);
				result.setInteger(value1);
			} catch (SQLException e) {
				sqlException("db2_last_insert_id", e);
			} finally {
				// The result set and statement are closed in finally, and errors while closing are
				// dropped so the returned value or warning is unaffected.
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException exc) {
						// ignore
					}
				}
				if (s != null) {
					try {
						s.close();
					} catch (SQLException exc) {
						// ignore
					}
				}
			}
		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_last_insert_id");
	}

	/**
	 * Returns a result set listing the index and statistics for a table.
	 *
	 * param connection  A valid connection resource.
	 * param qualifier  Not used; the catalog is not used to narrow the search.
	 * param owner  A search pattern for schema names.
	 * param table  The name of the table.
	 * param unique  0 limits the result set to unique indexes; any other value returns all indexes.
	 */
	@XAPIFunction(value = "db2_statistics")
	public void db2_statistics(RuntimeContext runtimeContext) {
		final String METHOD_NAME = "db2_statistics";

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_statistics");

		last_error = null;

		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);

		// Lookup the arguments
		if (runtimeContext.countArguments() != 5) {
			wrongParameterCount();
		} else {
			// The qualifier at position 1 is not read; the table name keeps "" as given, while an
			// empty schema becomes null.
			int unique = getIntArg(runtimeContext, 4, false);
			String tableName = getStringOrEmptyArg(runtimeContext, 3);
			String schema = getStringArg(runtimeContext, 2);

			ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, "db2_statistics", 0);
			if (ch == null) {
				runtimeContext.setReturnValue(result);
				return;
			}

			ResultSet rs = null;

			//Retrieve statistics for the table
			try {
				DatabaseMetaData metadata = ch.getConnection().getMetaData();

				boolean returnUniqueIndexes = unique == 0 ? true : false;

				// The last argument asks the driver for approximate statistics, which may be less
				// exact but avoids recomputing them.
				rs = metadata.getIndexInfo(null, schema, tableName, returnUniqueIndexes, true);

			} catch (SQLException e) {
				sqlException("db2_statistics", e);
			}

			setStmtResource(result, rs, null, ch);
		}
		runtimeContext.setReturnValue(result);

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_statistics");
	}

	/**
	 * Gets a part of the data of a large value in a LOB column from the database.
	 *
	 * Successive calls read successive parts of the value, starting where the previous
	 * read on the same result set and column ended.
	 *
	 * return value:  Returns a chunk of the column. If the specified column does not contain a large value,
	 * 			if the end of the value has been reached, or if an error occurs, FALSE is returned.
	 */
	@XAPIFunction(value = "db2_lob_read")
	public void db2_lob_read(RuntimeContext runtimeContext) {
		final String METHOD_NAME = "db2_lob_read";

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_lob_read");

		last_error = null;

		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);

		// Lookup the arguments
		if (runtimeContext.countArguments() == 3) {
			StatementHolder sh = retrieveStatementHolder(runtimeContext, result, "db2_lob_read", 0);
			if (sh == null) {
				runtimeContext.setReturnValue(result);
				return;
			}
			// column is used directly as the 1-based JDBC column index, unlike the db2_field_*
			// functions, which add 1 to numeric columns.
			int column = getIntArg(runtimeContext, 1, false);
			int length = getIntArg(runtimeContext, 2, false);
			try {
				ResultSet rs = sh.getResultSet();
				if (rs == null){
					runtimeContext.setReturnValue(result);
					
					return;
				}
				// Each read starts where the previous read of the same column ended. For a 10-byte
				// BLOB read with length 4: bytes 1 to 4, then 5 to 8, then 9 to 10 (shortened to
				// 2), after which the next call returns false.
				Long endPosOfLastRead = readEndPosOfLastLobRead(rs, column);
				int columnType = rs.getMetaData().getColumnType(column);

				if (columnType == Types.BLOB) {
					if (LOGGER.isLoggable(SAPILevel.FINER))
						LOGGER.log(SAPILevel.FINER,"Read Blob from column {0}", column);
					Blob blob = rs.getBlob(column);
					// leftLen counts the bytes from the start position to the end: length 10 at
					// position 9 gives 2, and at position 11 gives 0, which returns false.
					Long leftLen = blob.length() - endPosOfLastRead + 1;
					if (leftLen > 0){
						length = leftLen > length ? length : leftLen.intValue();
						byte[] content = blob.getBytes(endPosOfLastRead, length);
						result.setString(content);
					}
					else {
						if (LOGGER.isLoggable(SAPILevel.FINER))
							LOGGER.log(SAPILevel.FINER,"Read to the end of blob at column {0}", column);
						
					}
				}
				else if (columnType == Types.CLOB) {
					if (LOGGER.isLoggable(SAPILevel.FINER))
						LOGGER.log(SAPILevel.FINER,"Read Clob from column {0}", column);
					Clob clob = rs.getClob(column);
					Long leftLen = clob.length() - endPosOfLastRead + 1;
					if (leftLen > 0){
						length = leftLen > length ? length : leftLen.intValue();
						String substring = clob.getSubString(endPosOfLastRead, length);
						result.setString(substring);
					}
					else {
						if (LOGGER.isLoggable(SAPILevel.FINER))
							LOGGER.log(SAPILevel.FINER,"Read to the end of clob at column {0}", column);
					}
				}
				else 
					getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.WrongColumnType", new Object[]{"db2_lob_read", column});
				// The next start is the previous start plus the length used, so after the final
				// shortened read of 2 bytes at position 9 the saved start is 11.
				savePositionForReadingLob(rs, column, endPosOfLastRead, length);
			}catch (SQLException e) {
				sqlException("db2_lob_read", e);
			}
		} else {
			wrongParameterCount();
		}
		runtimeContext.setReturnValue(result);

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_lob_read");
	}

	/**
	 * Keeps one start position per column for each result set; positions persist across calls
	 * until releaseResults removes the result set.
	 */
	private void savePositionForReadingLob(ResultSet rs, int column,
			long pos, int length) {
		Map<Integer, Long> lobColumnMap = lobColumnPosMap.get(rs);
		if (lobColumnMap == null) 
			lobColumnMap = new HashMap<Integer, Long>(1);
		lobColumnMap.put(column, pos + length);
		lobColumnPosMap.put(rs, lobColumnMap);
	}

	private Long readEndPosOfLastLobRead(ResultSet rs, int column) {
		Map<Integer, Long> lobColumnMap = lobColumnPosMap.get(rs);
		if (lobColumnMap != null && lobColumnMap.containsKey(column))
			return lobColumnMap.get(column);
		// A column with no earlier read starts at position 1, the first byte or character in
		// JDBC's LOB numbering.
		return 1L;
	}

	/**
	 * Returns a result set listing the unique row identifier columns for a table.
	 *
	 * param connection  A valid connection resource.
	 * param qualifier  Not used; the catalog is not used to narrow the search.
	 * param owner  A search pattern for schema names.
	 * param table  The name of the table.
	 * param scope  The minimum required scope of the row identifier.
	 */
	@XAPIFunction(value = "db2_special_columns")
	public void db2_special_columns(RuntimeContext runtimeContext) {
		final String METHOD_NAME = "db2_special_columns";

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_special_columns");

		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);

		// Retrieve arguments
		if (runtimeContext.countArguments() != 5) {
			wrongParameterCount();
		} else {

			// scope is passed on as the JDBC best-row scope: 0 temporary, 1 for the current
			// transaction, 2 for the session.
			int scope = getIntArg(runtimeContext, 4, false);
			String tableName = getStringOrEmptyArg(runtimeContext, 3);
			String schema = getStringOrEmptyArg(runtimeContext, 2);

			ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, "db2_special_columns", 0);
			if (ch == null) {
				runtimeContext.setReturnValue(result);
				return;
			}

			ResultSet rs = null;

			//Retrieve the columns that best identify a row of the table
			try {
				DatabaseMetaData metadata = ch.getConnection().getMetaData();

				//Set nullable to false so nullable columns are not included
				rs = metadata.getBestRowIdentifier(null, schema, tableName, scope, false);

			} catch (SQLException e) {
				sqlException("db2_special_columns", e);
			}

			setStmtResource(result, rs, null, ch);
		}
		runtimeContext.setReturnValue(result);

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_special_columns");
	}

	/**
	 * This function returns a result set listing the stored procedures registered in a database.
	 */
	@XAPIFunction(value = "db2_procedures")
	public void db2_procedures(RuntimeContext runtimeContext) {
		final String METHOD_NAME = "db2_procedures";

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_procedures");

		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);

		// Retrieve arguments
		if (runtimeContext.countArguments() != 4) {
			wrongParameterCount();
		}
		else {
			ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, "db2_procedures", 0);
			if (ch == null) {
				runtimeContext.setReturnValue(result);
				return;
			}

			// An empty schema becomes null and does not narrow the search, while the procedure
			// name keeps "" as given.
			String schema = getStringArg(runtimeContext, 2);
			String procedure = getStringOrEmptyArg(runtimeContext, 3);

			ResultSet rs = null;

			try {
				DatabaseMetaData metadata = ch.getConnection().getMetaData();
				//null catalog: the catalog is not used to narrow the search
				rs = metadata.getProcedures(null, schema, procedure);

			} catch (SQLException e) {
				sqlException("db2_procedures", e);
			}
			
			// The first eight getProcedures columns are passed with the result set to
			// ResultSetHolderWrapper.
			int[] filedIndices = {1, 2, 3, 4, 5, 6, 7, 8};
			setStmtResource(result, rs, filedIndices, ch);
		}
		runtimeContext.setReturnValue(result);

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_procedures");
	}

	/**
	 * This function returns a result set listing the parameters for one or more stored procedures.
	 */
	@XAPIFunction(value = "db2_procedure_columns")
	public void db2_procedure_columns(RuntimeContext runtimeContext) {
		final String METHOD_NAME = "db2_procedure_columns";
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering (CLASS_NAME, "db2_procedure_columns");

		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);

		// Retrieve arguments
		if (runtimeContext.countArguments() != 5) {
			wrongParameterCount();
		} else {
			ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, "db2_procedure_columns", 0);
			if (ch == null) {
				runtimeContext.setReturnValue(result);
				return;
			}

			String schema = getStringArg(runtimeContext, 2);
			String procedure = getStringOrEmptyArg(runtimeContext, 3);
			// A missing or empty parameter name becomes null, so every parameter of the matching
			// procedures is listed.
			String parameter = getStringArg(runtimeContext, 4);

			ResultSet rs = null;

			try {
				DatabaseMetaData metadata = ch.getConnection().getMetaData();
				//null catalog: the catalog is not used to narrow the search
				rs = metadata.getProcedureColumns(null, schema, procedure, parameter);

			} catch (SQLException e) {
				sqlException("db2_procedure_columns", e);
			}

			setStmtResource(result, rs, null, ch);
		}
		runtimeContext.setReturnValue(result);

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_procedure_columns");
	}

	/**
	 * Request the next result set from a stored procedure.
	 *
	 * return value:  Returns a statement resource if another result set is available,
	 * 			or FALSE on error or if there are no more result sets.
	 */
	@XAPIFunction(value = "db2_next_result")
	public void db2_next_result(RuntimeContext runtimeContext) {
		final String METHOD_NAME = "db2_next_result";

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_next_result");

		last_error = null;

		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);

		if (runtimeContext.countArguments() != 1) {
			wrongArgumentCount();
		} else {
			StatementHolderWrapper sh = retrieveStatementHolder(runtimeContext,result, "db2_next_result", 0);
			if (sh == null) {
				runtimeContext.setReturnValue(result);
				return;
			}
			try {
				Statement stmt = sh.getStatement();
				// Under JDBC rules there are no more results only when getMoreResults is false and
				// the update count is -1; otherwise the same holder is cleaned and wrapped in a
				// new statement resource.
				if (stmt.getMoreResults() || stmt.getUpdateCount()!= -1) {
					sh.cleanResultSet();
					setStmtResource(result, sh);
				}
				else {
					result.setBoolean(false);
				}
			} catch (SQLException e) {
				sqlException("db2_next_result", e);
			}
		}
		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_next_result");
	}

	/**
	 * Returns the cursor type used by a statement resource.
	 * param resource  a valid statement resource
	 * Return value: Returns the cursor type used by the statement resource,
	 * or FALSE if it is not known.
	 */
	@XAPIFunction(value = "db2_cursor_type")
	public void db2_cursor_type(RuntimeContext runtimeContext) {
		final String METHOD_NAME = "db2_cursor_type";

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_cursor_type");

		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);

		// Parse the argument

		if (runtimeContext.countArguments() != 1) {
			wrongArgumentCount();
		} else {
			StatementHolderWrapper sh = retrieveStatementHolder(runtimeContext, result,"db2_cursor_type", 0);
			if (sh == null) {
				runtimeContext.setReturnValue(result);
				return;
			}

			// Reads the cursor option as stored by storeOptions; values equal to
			// TYPE_SCROLL_INSENSITIVE or TYPE_FORWARD_ONLY come back as integers, and a missing
			// option or any other value gives false.
			Object cursorType = sh.getOption("cursor");

			if (cursorType != null){
				if (cursorType.equals(ResultSet.TYPE_SCROLL_INSENSITIVE))
					result.setInteger((long) ResultSet.TYPE_SCROLL_INSENSITIVE);
				else if (cursorType.equals(ResultSet.TYPE_FORWARD_ONLY))
					result.setInteger((long) ResultSet.TYPE_FORWARD_ONLY);
				else 
					result.setBoolean(false);
			}
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_cursor_type");
	}

	
	@Override
	protected Object getObjectOrTime(ResultSetMetaData rsd, ResultSet rs,
			int columnIndex) throws SQLException {
		// BIGINT values are returned as their decimal text, so large values reach PHP without
		// conversion to a number; DATE, TIME and TIMESTAMP objects, like other types, are returned
		// as getObject gives them.
		int type = rsd.getColumnType(columnIndex);
		switch (type){
			case Types.BIGINT:
				// BIGINT values are returned as strings
				Object value = rs.getObject(columnIndex);
				return (value != null) ? value.toString(): null;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				Object datetime = rs.getObject(columnIndex);
				return (datetime != null) ? datetime :null;
		}
		
		return rs.getObject(columnIndex);
	}

	@Override
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext,
			Integer value) {
		XAPIValue result = runtimeContext.createValue();
		// Integers become PHP integers directly rather than through the generic conversion.
		result.setInteger(value.intValue());
		return result;
	}

	
	@Override
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Long value)
	{
		XAPIValue result = runtimeContext.createValue();
		result.setInteger(value);
		return result;
	}

	
	@Override
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Timestamp value)
	{
		XAPIValue result = super.convertJDBCToXAPI(runtimeContext, value);
		
		// Timestamps with zero nanoseconds get ".000000" appended to the superclass text, so a
		// text T becomes T.000000; other timestamps keep the superclass form.
		int nanos = value.getNanos();
		
		if (nanos == 0) {
			String strvalue = result.getString().getString();
			strvalue = strvalue + ".000000";
			result.setString(strvalue);
		}
		return result;
	}

	@Override
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext,
			Float value) {
			XAPIValue result = super.convertJDBCToXAPI(runtimeContext, value);
			// The value is parsed back from the superclass string and widened to double: a string
			// "1.1" becomes 1.1f and is stored as 1.100000023841858.
			String strvalue = result.getString().getString();
			Float fValue = Float.valueOf(strvalue);
			return result.setDouble(fValue.floatValue());
	}

	/**
	 * check whether the column is a DB2XML column or not
	 * @param value  the object need to check
	 * @return  true if the object is a db2xml column otherwise false
	 */
	@SuppressWarnings("rawtypes")
	private boolean isDB2xmlColumn(Object value) {
		// Only the interfaces the value's own class declares directly are checked, by canonical
		// name, so the driver's DB2 XML class is never referenced at compile time.
		for(Class clazz : value.getClass().getInterfaces()){
			if("com.ibm.db2.jcc.DB2Xml".equals(clazz.getCanonicalName())){
				return true;
			}
		}
		return false;
	}

	/**
	 * convert the jdbc Object to XAPIValue, it supports DB2XML column
	 */
	@Override
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Object value) {
		// DB2 XML values are read in full (length -1); all other objects use the superclass
		// conversion.
		if(isDB2xmlColumn(value)){
			return convertDB2XMLToXAPI(runtimeContext, value, -1);
		}
		else{
			return super.convertJDBCToXAPI(runtimeContext, value);
		}
	}

	/**
	 * convert the DB2XML type to String value 
	 * @param runtimeContext
	 * @param value  the DB2XML column
	 * @param length   the return xml length 0 = no xml, -1 whole xml content, other value can be 
	 * set according to user's requirement
	 * @return a XAPIString which contains the xml content
	 */
	protected XAPIValue convertDB2XMLToXAPI(RuntimeContext runtimeContext, Object value, int length){
		XAPIValue result = runtimeContext.createValue();
		// The runtime encoding is looked up and passed on, while convertDB2XmlToString reads the
		// stream as UTF-8.
		String targetEncoding = getRuntimeEncoding(runtimeContext); //client_encoding
		String xmlString = convertDB2XmlToString(value, targetEncoding, length);
		result.setString(xmlString);
		return result;
	}

	private String convertDB2XmlToString(Object value, String targetEncoding, int length) {
		Class<?> db2xmlClazz = value.getClass();
		String xmlString = "";
		String expectedEncoding ="UTF-8";
		if(length != 0){
			try {
				// The XML stream is fetched by reflection in UTF-8 and read up to the requested
				// length; any failure is logged and leaves the string empty.
				Method getDB2XmlBinaryStream = db2xmlClazz.getMethod("getDB2XmlBinaryStream", String.class);
				Object input = getDB2XmlBinaryStream.invoke(value, expectedEncoding);
				xmlString = readStringFromInputStream((InputStream)input, expectedEncoding, length);
				((InputStream)input).close();
			} catch (Exception e) {
				if (LOGGER.isLoggable(SAPILevel.DEBUG))
					LOGGER.log(SAPILevel.WARNING, "fail to get xml string", e);
			} 
		}
		// Inserts a space before the first "?>" that follows a double quote, so an XML declaration
		// ending in encoding="UTF-8"?> becomes encoding="UTF-8" ?>.
		return xmlString.replaceFirst("\"\\?\\>", "\" ?>");
	}

	private String encodeBinaryToHexadecimal(InputStream input) {
		StringBuilder sb = new StringBuilder();
		int b = -1;
		try {
			// Writes two upper-case hex digits per byte, so bytes 0x0A and 0xFF give "0AFF"; a
			// read error keeps the digits produced so far.
			while ((b = input.read()) > -1){
				sb.append(String.format("%02X", b));
			}
		} catch (IOException e) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
				LOGGER.log(SAPILevel.WARNING, "fail to read from input stream", e);
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param input 
	 * @param charsetName 
	 * @param length  -1 means read all content into a string, 0 means return empty string other values means 
	 * return part of xml string
	 * @return the string from xml inputstream
	 */
	private String readStringFromInputStream(InputStream input, String charsetName, int length) {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int readLength = 0;
		// -1 reads the whole stream, 0 returns "" without reading, and a positive length below
		// 1024 does one read of at most that many bytes; for 1024 or more the loop reads 1024-byte
		// chunks until the stream ends.
		if(length >= 0){
			if(length > 0){
				boolean reading = true;
				while(reading && readLength > -1){
					try {
						if (length < DEFAULT_BUFFER_SIZE){
							buffer = new byte[length];
							readLength = input.read(buffer, 0, length);
							//no more data need to read
							reading = false;
						}
						else{
							readLength = input.read(buffer);
							reading = readLength > -1;
						}
						if(readLength > -1){
							output.write(buffer, 0, readLength);
						} else
							break;
					} catch (IOException e) {
						if (LOGGER.isLoggable(SAPILevel.DEBUG))
							LOGGER.log(SAPILevel.WARNING, "fail to read from input stream", e);
					}
				}
			}
			else 
				return ""; //return empty string for length == 0 case
		}

		else //read into string for whole xml 	
			while(readLength > -1){
				try {
					readLength = input.read(buffer);
					if(readLength > -1){
						output.write(buffer, 0, readLength);
					} else
						break;
				} catch (IOException e) {
					if (LOGGER.isLoggable(SAPILevel.DEBUG))
						LOGGER.log(SAPILevel.WARNING, "fail to read from input stream", e);
				}
			}
		try {
			// The collected bytes are decoded with the given charset; an unsupported name is
			// logged and "" is returned after the stream is closed.
			return output.toString(charsetName);
		} 
		catch (UnsupportedEncodingException e) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG))
				LOGGER.log(SAPILevel.DEBUG, "the specified chartset name is unsupported", e);
		}

		finally{
			try {
				output.close();
			} catch (IOException e) {
				if(LOGGER.isLoggable(SAPILevel.DEBUG))
					LOGGER.log(SAPILevel.WARNING, "fail to close output stream", e);
			}
		}

		return "";
	}
	
}
