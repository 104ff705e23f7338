package com.ibm.p8.library.db;

import com.ibm.p8.library.blobs.BlobHandler;
import com.ibm.p8.library.db.db2.DB2Constants;
import com.ibm.p8.library.db.db2.StatementHolderWrapper;
import com.ibm.p8.library.db.jdbc.ConnectionHolder;
import com.ibm.p8.library.db.jdbc.ConnectionPool;
import com.ibm.p8.library.db.jdbc.JdbcLibrarySupport;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.InfoUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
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
import com.ibm.phpj.xapi.types.XAPIValue;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@XAPIExtension("ibm_db2")
@XAPIVersion("1.8.2")
public final class DB2Library extends JdbcLibrarySupport implements DB2Constants {

	// Logger variables
	private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	private final static String CLASS_NAME = DB2Library.class.getCanonicalName();
	
	// resourceBundle used for retrieving error messages
	private final static ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.p8.library.db.db2.ErrorMessages");
	
	private ConnectionPool connectionPool = new ConnectionPool();
	
	private final static String CLASS_NAME_DB2XML = "com.ibm.db2.jcc.DB2Xml";

	private HashMap<ResultSet, Integer> nextFieldMap = new HashMap<ResultSet, Integer>();
	
	private HashMap<ResultSet, Integer> cursorMap = new HashMap<ResultSet, Integer>();
	
	private HashMap<ResultSet, Map<Integer,Long>> lobColumnPosMap = new HashMap<ResultSet,Map<Integer,Long>>();
	
	// Indicates last error encountered.
	private Exception last_error = null;
	
	// Properties
	private int binMode = 1;
	private int i5_all_pconnect = 0;
	private int i5_ignore_userid = 0;
	private final static int MAX_PRECISION = 1000000;
	/**
	 * Only the value 1 enables this. 0 and any other value count as false.
	 */
	private boolean isIgnoreUserId() {
		if (i5_ignore_userid == 0) return false;
		if (i5_ignore_userid == 1) return true;
		return false;
	}
	
	// Keeps the library's property fields in sync with configuration updates
	private static ConfigurationUpdateHandler propertyUpdater = new ConfigurationUpdateHandler(){
		public boolean onUpdate(
				ConfigurationService cs,
				String propertyName,
				String propertyValue,
				Object userData,
				ConfigurationStage stage) {
			// One static handler serves every property. The library instance comes back as the
			// userData given at registration. Any other userData, and property names not listed
			// below, are accepted without being stored.
			if( !(userData instanceof DB2Library) )
				return true;
			DB2Library my = (DB2Library)userData;
			if(propertyName.equals("ibm_db2.binmode"))
				my.binMode = cs.getIntegerProperty(null, propertyName);
			else if(propertyName.equals("ibm_db2.i5_all_pconnect"))
				my.i5_all_pconnect = cs.getIntegerProperty(null, propertyName);
			else if(propertyName.equals("ibm_db2.i5_ignore_userid"))
				my.i5_ignore_userid = cs.getIntegerProperty(null, propertyName);
			return true;
		}	
	};
	private final static String PATTERNMATCH = "^[\\s(]*(?:/\\*(?:!\\d+\\s+|.*\\*/\\s*))?(\\w+).*$";
	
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
		ConfigurationService cs = runtimeServices.getConfigurationService();
		assert cs != null;		
		registerIntegerProperty(cs, "ibm_db2.binmode", 1);
		registerIntegerProperty(cs, "ibm_db2.i5_all_pconnect", 0);
		registerIntegerProperty(cs, "ibm_db2.ibm_db2.i5_allow_commit", 0);
		registerIntegerProperty(cs, "ibm_db2.i5_dbcs_alloc", 0);
		registerStringProperty(cs, "ibm_db2.instance_name", DEFAULT_VALUE_INSTANCE_NAME, extensionId);
		registerIntegerProperty(cs, "ibm_db2.i5_ignore_userid", 0);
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
		// These values are compared directly by the functions. DB2_AUTOCOMMIT_ON (1) is what
		// db2_autocommit tests for, and 1 to 3 are the binmode values. Equal numbers across
		// groups, such as DB2_BINARY and DB2_PARAM_OUT, belong to separate option sets.
		variableService.set(VariableScope.Constant, "DB2_BINARY", Integer.valueOf(1), extensionId);
		variableService.set(VariableScope.Constant, "DB2_CONVERT", Integer.valueOf(2), extensionId);
		variableService.set(VariableScope.Constant, "DB2_PASSTHRU", Integer.valueOf(3), extensionId);
		variableService.set(VariableScope.Constant, "DB2_SCROLLABLE", Integer.valueOf(1004), extensionId);
		variableService.set(VariableScope.Constant, "DB2_FORWARD_ONLY", Integer.valueOf(1003), extensionId);
		variableService.set(VariableScope.Constant, "DB2_PARAM_IN", Integer.valueOf(0), extensionId);
		variableService.set(VariableScope.Constant, "DB2_PARAM_OUT", Integer.valueOf(1), extensionId);
		variableService.set(VariableScope.Constant, "DB2_PARAM_INOUT", Integer.valueOf(2), extensionId);
		variableService.set(VariableScope.Constant, "DB2_PARAM_FILE", Integer.valueOf(11), extensionId);
		variableService.set(VariableScope.Constant, "DB2_AUTOCOMMIT_ON", Integer.valueOf(1), extensionId);
		variableService.set(VariableScope.Constant, "DB2_AUTOCOMMIT_OFF", Integer.valueOf(0), extensionId);
		variableService.set(VariableScope.Constant, "DB2_DEFERRED_PREPARE_ON", Integer.valueOf(1), extensionId);
		variableService.set(VariableScope.Constant, "DB2_DEFERRED_PREPARE_OFF", Integer.valueOf(2), extensionId);
		variableService.set(VariableScope.Constant, "DB2_DOUBLE", Integer.valueOf(2), extensionId);
		variableService.set(VariableScope.Constant, "DB2_LONG", Integer.valueOf(3), extensionId);
		variableService.set(VariableScope.Constant, "DB2_CHAR", Integer.valueOf(4), extensionId);
		variableService.set(VariableScope.Constant, "DB2_XML", Integer.valueOf(2222), extensionId);
		variableService.set(VariableScope.Constant, "DB2_CASE_NATURAL", Integer.valueOf(0), extensionId);
		variableService.set(VariableScope.Constant, "DB2_CASE_LOWER", Integer.valueOf(1), extensionId);
		variableService.set(VariableScope.Constant, "DB2_CASE_UPPER", Integer.valueOf(2), extensionId);
		variableService.set(VariableScope.Constant, "DB2_ROWCOUNT_PREFETCH_ON", Integer.valueOf(1), extensionId);
		variableService.set(VariableScope.Constant, "DB2_ROWCOUNT_PREFETCH_OFF", Integer.valueOf(0), extensionId);
		variableService.set(VariableScope.Constant, "DB2_TRUSTED_CONTEXT_ENABLE", Integer.valueOf(1), extensionId);
		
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
		cs.registerIntegerProperty(null, name, defaultValue, 0, ConfigurationAccess.ALL,
				propertyUpdater, cs.getConfigurationDisplayLinksHandler(), this);
	}
	
	public void registerStringProperty(ConfigurationService cs, String name, String defaultValue, int extensionId){
		cs.registerStringProperty(null, name, defaultValue, extensionId,
				false, ConfigurationAccess.ALL, propertyUpdater, null, this);
	}
	
	/**
	 * Create the phpinfo() output for this library.
	 */
	public StringBuffer extensionInformation(RuntimeServices runtimeServices) {
		StringBuffer buffer = new StringBuffer();
		XAPIExtension extensionAnnotation = this.getClass().getAnnotation(XAPIExtension.class);
		int extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionAnnotation.value());
		InfoUtils.php_info_print_table_start( runtimeServices, buffer );
		InfoUtils.php_info_print_table_header( runtimeServices, buffer, new String[]{"IBM DB2 Support", "enabled" } );
		InfoUtils.php_info_print_table_header( runtimeServices, buffer, new String[]{"Module release", "1.8.2"} );
		final String DB2_BINARY_DATA_MODE = "Binary data mode (ibm_db2.binmode)";
		// Values 1 to 3 match the DB2_BINARY, DB2_CONVERT and DB2_PASSTHRU constants. Any other
		// binmode prints no row.
		switch(binMode) {
		case 1:
			InfoUtils.php_info_print_table_row( runtimeServices, buffer, new String[]{DB2_BINARY_DATA_MODE, "DB2_BINARY"}, true);
			break;
		case 2:
			InfoUtils.php_info_print_table_row( runtimeServices, buffer, new String[]{DB2_BINARY_DATA_MODE, "DB2_CONVERT"}, true);
			break;
		case 3:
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
		final String METHOD_NAME = "db2_connect";
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.entering( CLASS_NAME, METHOD_NAME );
		XAPIValue result = runtimeContext.createValue();
		// The result defaults to false and is replaced only when a connection resource is
		// obtained.
		result.setBoolean(false);
		// With ibm_db2.i5_all_pconnect set to 1, db2_connect opens persistent connections like
		// db2_pconnect.
		Resource connection_id = connect(runtimeContext, i5_all_pconnect == 1);
		if(connection_id!=null){
			result.setResource(connection_id);			
		}
		runtimeContext.setReturnValue(result);
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.exiting( CLASS_NAME, METHOD_NAME );
	}

	static private HashMap<String, String> extractConnectionParams(String database, String username, String password) throws SQLException {
		HashMap<String, String> connectionParams = new HashMap<String, String>(5);
		// Splits on ';' and then on '='. "DATABASE=x;HOSTNAME=h;PORT=1" gives three entries. "KEY"
		// and "KEY=" both map to "" because split drops trailing empty strings. "a=b=c" throws
		// with SQLSTATE 01S00. Empty segments such as ";;" are skipped by StringTokenizer.
		StringTokenizer st = new StringTokenizer(database, ";");
		while (st.hasMoreTokens()) {
			String[] kv;
			try {
				kv = st.nextToken().split("=");
			} catch (NoSuchElementException nsee) {
				throw new SQLException("Invalid connection string attribute from \"" + database + "\"", "01S00");
			}
			if (kv.length == 2) {
				connectionParams.put(kv[0], kv[1]);
			} else if (kv.length == 1) {
				connectionParams.put(kv[0], "");
			} else {
				String keyword = "";
				if (kv != null) {
					keyword = kv[0];
				}
				throw new SQLException("Invalid connection string attribute: " + keyword, "01S00");
			}
		}
		if (username != null && username.length() > 0) {
		}
		if (password != null && password.length() > 0) {
		}
		return connectionParams;
	}
	
	/**
	 * A string with no '=' is taken as a cataloged database name rather than a keyword=value
	 * connection string.
	 */
	private static boolean isCatalogedDatabase(String database){
		return !(database.indexOf('=') > -1);
	}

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
		final String METHOD_NAME = "db2_autocommit";
		if(LOGGER.isLoggable( SAPILevel.FINER ))
			LOGGER.entering( CLASS_NAME, METHOD_NAME );
		// Cleared at the start of each call so last_error reflects only this call.
		last_error = null;
		final XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		Connection conn = null;
		// -1 means no flag was given, so the call only reports the current autocommit state as 1
		// or 0.
		Integer autocommitFlag = -1;
		switch(runtimeContext.countArguments()) {
			default:
				wrongParameterCount();
				break;
			case 2:
				autocommitFlag = getIntArg(runtimeContext, 1, true);
				if(autocommitFlag == 1 && autocommitFlag != 0){
					
				}
			// Case 2 falls through here so that both forms look up the connection from argument 0.
			case 1:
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
			// Any given flag other than 1, including 0, turns autocommit off. Only 1
			// (DB2_AUTOCOMMIT_ON) turns it on.
			if(autocommitFlag != -1) {
				conn.setAutoCommit(autocommitFlag == 1);
				result.setBoolean(true);
			}
			else {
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
		// Cleared at the start of each call so last_error reflects only this call.
		last_error = null;
		final XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		XAPIArray stmtOptions = null;
		switch(runtimeContext.countArguments()) {
		// Falls through so the three-argument form also runs the statement, with argument 2 as the
		// options array.
		case 3:
			stmtOptions = runtimeContext.getArrayArgument(2);
		case 2:
			ConnectionHolder ch = retrieveConnectionHolder( runtimeContext, result, "db2_exec", 0);
			if(ch == null)
				break;
			String statement = getStringArg(runtimeContext, 1);
			// The raw bytes of the same argument are kept alongside the decoded string for the
			// UTF-8 blob processing in callQuery.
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
		// An empty or null statement returns without a warning, leaving the caller's result false.
		if(query == null || query.equals(""))
			return;
		Connection c = ch.getConnection();
		if(c == null)
			return;		
		String command = getCommand(query);
		if(command == null) {
			return;
		}		
		StatementHolderWrapper sh = new StatementHolderWrapper(query, c);
		try {
		// Options are applied to the wrapper before its Statement is fetched, so they are in place
		// before the statement runs.
		if(options!=null){
			setStmtOptions(sh, methodName, options.getMap());
		}
		Statement stmt = sh.getStatement();
		if(LOGGER.isLoggable( SAPILevel.FINER )){
			LOGGER.log(SAPILevel.FINER, "query was "+ query);
			LOGGER.log(SAPILevel.FINER, "command was "+ command);
		}
		if(ch.isUtf8()) {
			if(LOGGER.isLoggable( SAPILevel.FINER )){
				LOGGER.log(SAPILevel.FINER, "calling processBlobs");
			}
			// Rebuilds the query from the raw argument bytes for UTF-8 connections. The command
			// was derived earlier from the unprocessed text, so this rewrite does not change which
			// execute method is chosen.
			query = BlobHandler.processBlobs(originalQuery, query);
		}		
		// SELECT uses executeQuery, DML and DDL use executeUpdate so the update count can be
		// recorded, and anything else (CALL, SET, the unmatched fallback) uses execute().
		if (isSelectStatement(command)) {
			stmt.executeQuery(query);
		}
		else if (isDML(command) || isDDL(command)) {
			stmt.executeUpdate(query);
			// The count read here becomes the connection's affected-row count for this statement.
			int updateCount = stmt.getUpdateCount();
			ch.setAffected(updateCount);
		}
		else {
			stmt.execute(query);
		}
		if(LOGGER.isLoggable( SAPILevel.FINEST )){
			LOGGER.log(SAPILevel.FINEST, "SQL Executed: {0}", query);
		}
		setStmtResource(result, sh);
		} catch (SQLException e) {
			Throwable cause = e.getCause();
			// Keeps the wrapped SQLException when there is one, so last_error holds the driver's
			// error rather than the outer wrapper.
			last_error = cause instanceof SQLException ? (SQLException) cause : e;			
			// -1 marks the affected-row count as unknown after a failed statement.
			ch.setAffected(-1);			
			if(LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = new Object[] {e.getErrorCode(), e.getMessage()};
				LOGGER.log(SAPILevel.DEBUG, "1545", inserts);
			}
			result.setBoolean(false);
			getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.StatementExecuteFail", new String[]{methodName, query});
			// The statement is released on failure. An error while freeing it is dropped so that
			// the warning already raised stays the reported failure.
			try{
				sh.freeStatement();
			}catch(SQLException se){
				// swallow intentionally
			}
		}
		
	}
	
	private static Pattern pattern = Pattern.compile("^[\\s(]*(?:/\\*(?:!\\d+\\s+|.*\\*/\\s*))?(\\w+).*$", Pattern.DOTALL);
	
	private String getCommand(String query) {
		if(query == null || "".equals(query)) {
			return "";
		}
		Matcher m = pattern.matcher(query);
		if(m.matches()) {
			return m.group(1).toUpperCase();
		}
		// With no match, the query is returned from its first non-space character and is not
		// upper-cased. For example "-- note\nSELECT 1" comes back unchanged, matches no
		// SELECT/DML/DDL prefix, and is run with plain execute().
		for(int i = 0; i<query.length();i++){
			if(!Character.isSpaceChar(query.charAt(i))){
				return query.substring(i);
			}
		}
		// query was all spaces
		return query;
	}


	/**
	 * INSERT must match the whole word, while the others match by prefix. For words from the
	 * pattern this is the same, but it differs on the unmatched fallback text.
	 */
	private boolean isDML(String command) {
		return command.equals("INSERT")
			|| command.startsWith("UPDATE")
			|| command.startsWith("DELETE")
			|| command.startsWith("MERGE");
	}
	
	private boolean isSelectStatement(String command) {
		return command.startsWith("SELECT");
	}
	
	private boolean isDDL(String command) {
		return command.startsWith("CREATE")
			|| command.startsWith("ALTER")
			|| command.startsWith("DROP");
	}
	
	private boolean isCallingStoredProcedure(String command){
		return command.startsWith("CALL");
	}
	private boolean isValidSQLStatement(String statement) {
		String command = getCommand(statement);
		return isDML(command) || isSelectStatement(command) || isDDL(command) || isCallingStoredProcedure(command);
	}
	/**
	 * An empty string is reported as null, so callers treat "" the same as a missing argument.
	 */
	@Override
	protected String getStringArg(RuntimeContext runtimeContext, int argnum){
		final Object arg = super.getStringArg(runtimeContext,argnum);
		return arg != null && !"".equals(arg) ? arg.toString() : null ;
	}
	/**
	 * Returns the argument as given, without turning "" into null.
	 */
	protected String getStringOrEmptyArg(RuntimeContext runtimeContext, int argnum){
		return super.getStringArg(runtimeContext,argnum);
	}
	
}
