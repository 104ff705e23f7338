/*
 * Implements the PHP mysql_* functions over JDBC: each @XAPIFunction method reads its arguments
 * from the RuntimeContext, finds a connection or result-set resource, runs SQL and sets one return
 * value. connect caches links in connectionPool under a hash of their settings, and
 * last_connection keeps the newest hash so that calls without a link reuse it or open one through
 * default_connect. nextFieldMap and cursorMap track, per ResultSet, the field cursor and the last
 * fetched row, and releaseResults clears both. last_error feeds mysql_error and mysql_errno.
 * initExtension must run first, because it registers the configuration properties and resource
 * types the other methods rely on.
 */
package com.ibm.p8.library.db;

import com.ibm.p8.library.blobs.BlobHandler;
import com.ibm.p8.library.db.jdbc.ConnectionHolder;
import com.ibm.p8.library.db.jdbc.ConnectionPool;
import com.ibm.p8.library.db.jdbc.DataSourceFactory;
import com.ibm.p8.library.db.jdbc.JdbcLibrarySupport;
import com.ibm.p8.library.db.jdbc.ResultSetHolder;
import com.ibm.p8.library.db.mysql.FieldDescription;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.InfoUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIArgument;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.ConfigurationStage;
import com.ibm.phpj.xapi.ConfigurationUpdateHandler;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIVersion;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

/**
 * The extension name given here is read back through getAnnotation in initExtension and
 * extensionInformation to look up the extension id, so the properties and constants registered
 * there are tied to it.
 */
@XAPIExtension("mysql")
@XAPIVersion("1.0")
public final class MysqlLibrary extends JdbcLibrarySupport {
	/**
	 * Every LOGGER call below is guarded by isLoggable(SAPILevel.DEBUG), so the message inserts
	 * are only built when debug logging is on.
	 */
	private final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	/**
	 * Shared by every connect, close and default-link lookup in this instance. It holds persistent
	 * and ordinary link resources keyed by the hash built in connect; size() is checked against
	 * max_links and persistentSize() against max_persistent.
	 */
	private ConnectionPool connectionPool = new ConnectionPool();
	/**
	 * Per ResultSet, the zero-based field offset that mysql_fetch_field returned last. An absent
	 * entry means the next call returns offset 0; mysql_field_seek and an explicit offset
	 * overwrite it.
	 */
	private HashMap<ResultSet, Integer> nextFieldMap = new HashMap<ResultSet, Integer>();
	/**
	 * Per ResultSet, the JDBC row number reached by the last successful fetch_row, fetch_array,
	 * fetch_assoc or fetch_object. mysql_fetch_lengths reads it; fetching past the end and
	 * mysql_data_seek remove it.
	 */
	private HashMap<ResultSet, Integer> cursorMap = new HashMap<ResultSet, Integer>();
	/**
	 * Most entry points reset this to null on entry, so mysql_error and mysql_errno, which do not,
	 * report the failure of the call just before them rather than an older one.
	 */
	private Exception last_error = null;
	
	/**
	 * The five resource type names below are registered in initExtension; the resulting types are
	 * compared by identity whenever an argument is checked for being a link or a result.
	 */
	private static final String CONNECTION_DATA_RESOURCE = "mysql link";
	private static final String PCONNECTION_DATA_RESOURCE = "mysql link persistent";
	private static final String RESULTSET_DATA_RESOURCE = "mysql result";
	private static final String BLOB_RESOURCE = "mysql blob";
	private static final String CLOB_RESOURCE = "mysql clob";
	/**
	 * Reported as the client API version both by extensionInformation and by
	 * mysql_get_client_info.
	 */
	private static final String JDBC_LIBRARY_VERSION="5.0.37";
	
	/**
	 * Static initialisers run in textual order, so when this runs trace_mode still holds its
	 * default false; log therefore starts out null and is only opened later by the
	 * mysql.trace_mode updater.
	 */
	private static FileOutputStream log = createStream();

	/**
	 * Returns null when tracing is off or when the file cannot be opened. The file is created in
	 * the working directory, and FileOutputStream without an append flag truncates any previous
	 * trace.
	 */
	private static FileOutputStream createStream() {
		try { 
			if (!trace_mode)
				return null;
			else
				return new FileOutputStream(new File("mysql_trace.dat"));
			}
		catch (Exception e) {
			return null;
		}
		
	}
	/**
	 * Writes the text using the platform default charset, followed by CR and LF, and flushes after
	 * every line so the trace survives a crash. It does nothing while log is null, and write
	 * failures are swallowed.
	 */
	public static void debugPrint(String trace) {
		if (log != null) {
			try {
				log.write(trace.getBytes());
				log.write('\r');
				log.write('\n');
				log.flush();
			}
			catch (Exception e) {};
		}
		
	}

	/**
	 * Byte variant used by internalEscape to dump the raw argument before escaping; output and
	 * error handling match the String overload.
	 */
	public static void debugPrint(byte[] trace) {
		if (log != null) {
			try {
				log.write(trace);
				log.write('\r');
				log.write('\n');
				log.flush();
			}
			catch (Exception e) {};
		}
		
	}
	
	// Configuration directives
	private String default_host = "";
	/**
	 * Field defaults differ from the registered property defaults (for example ODBC and
	 * localhost); the propertyUpdater overwrites them when the configuration service reports
	 * values.
	 */
	private String default_user = "root";
	private String default_port = "3306";
	/**
	 * Numeric copy of default_port that connect actually uses; it is recomputed by the updater
	 * whenever mysql.default_port changes.
	 */
	private int default_port_i = 3306;
	private String default_password = "";
	private boolean allow_persistent = true;
	/**
	 * Seconds; connect_to_db and default_connect multiply by 1000 before passing it as
	 * connectTimeout, so 60 becomes 60000.
	 */
	private int connect_timeout = 60;
	private String default_socket = "";
	/**
	 * Static, so every instance and the static debugPrint share one switch; callers test it before
	 * building trace strings.
	 */
	public static boolean trace_mode = false;
	/**
	 * A negative limit means no limit: connect only refuses a link when the value is 0 or more and
	 * the pool already holds that many.
	 */
	private int max_persistent = -1;
	private int num_persistent = 0;
	private int num_links = 0;
	private int max_links = -1;
	/**
	 * Must equal the MYSQL_ASSOC and MYSQL_NUM constants registered in initExtension, since
	 * mysql_fetch_array compares its mode argument against these.
	 */
	private static int gMYSQL_ASSOC = 1;
	private static int gMYSQL_NUM = 2;
	/**
	 * While false, mysql_set_charset only succeeds when the requested encoding already matches the
	 * link's; any other request returns false without touching the connection.
	 */
	private static boolean gMYSQL_SET_CHARSET_IMPLEMENTED = false;
	
//	 Table of MySQL character set names for Java encodings; UTF-8 appears under two Java names
	
	private static HashMap<String,String> mencodings = createMEncodings();
	
	private static HashMap<String,String> createMEncodings() {
		HashMap<String,String> x = new HashMap<String,String>();
		x.put("US-ASCII","ascii");
		x.put("ASCII","ascii");
		x.put("Big5","big5");
		x.put("GBK","gbk");
		x.put("SJIS","sjis");
		x.put("MS932","cp932");
		x.put("EUC_CN","gb2312");
		x.put("EUC_JP","ujis");
		x.put("EUC_KR","euckr");
		x.put("ISO8859_1","latin1");
		x.put("ISO-8859-1","latin1");
		x.put("ISO8859_2","latin2");
		x.put("ISO-8859-2","latin2");
		x.put("ISO8859_7","greek");
		x.put("ISO-8859-7","greek");
		x.put("ISO8859_8","hebrew");
		x.put("ISO-8859-8","hebrew");
		x.put("Cp866","cp866");
		x.put("TIS620","tis620");
		x.put("Cp1250","cp1250");
		x.put("Cp1251","cp1251");
		x.put("Cp1257","cp1257");
		x.put("MacRoman","macroman");
		x.put("MacCentralEurope","macce");
		x.put("UTF-8","utf8");
		x.put("UTF8","utf8");
		x.put("UnicodeBig","ucs2");
		
		return x;
	}
	
	// Encoding normalisation is disabled: connections always use UTF-8.
	private String getNorm(String encoding) {
		// The argument is ignored, so connect always stores UTF-8 as characterEncoding and as the
		// holder encoding; mysql_client_encoding then maps that through mencodings to utf8, and
		// mysql_real_escape_string with a link decodes as UTF-8.
		return "UTF-8";
	}
	
	private String convertToMysqlEncoding(String Encoding) {
		// Returns null for any encoding not in mencodings, and mysql_client_encoding hands that
		// null straight to setString.
		return mencodings.get(Encoding);
	}
	/**
	 * Hash key into connectionPool of the most recent link. It is null before any successful
	 * connect and after mysql_close closes the link it names; the no-link variants of most
	 * functions test it to decide between reuse and default_connect.
	 */
	private String last_connection = null;
	
	/**
	 * One static handler serves all instances: the instance arrives as userData, passed as this by
	 * initExtension. Updates whose userData is not a MysqlLibrary are accepted without change, and
	 * every update returns true so the new value is always kept.
	 */
	private static ConfigurationUpdateHandler propertyUpdater = new ConfigurationUpdateHandler() {
		@Override
		public boolean onUpdate(ConfigurationService cs, String propertyName, String propertyValue, Object userData, ConfigurationStage stage) {
			if (!(userData instanceof MysqlLibrary))
				return true;
			MysqlLibrary my = (MysqlLibrary) userData;
			
			if( propertyName.equals("mysql.default_user") ) {
				my.default_user = cs.getStringProperty(null, propertyName);
				// An empty or missing user falls back to ODBC, the same default the property is
				// registered with.
				if (my.default_user == null || my.default_user.equals(""))
					my.default_user="ODBC";
			}
			else if( propertyName.equals("mysql.default_password") )
				my.default_password = cs.getStringProperty(null, propertyName);
			else if( propertyName.equals("mysql.default_host") )
				my.default_host = cs.getStringProperty(null, propertyName);
			else if( propertyName.equals("mysql.default_port") ) {
				my.default_port = cs.getStringProperty(null, propertyName);
				// An empty value or one that does not parse as an integer falls back to 3306; for
				// example abc gives 3306 while 3307 gives 3307. The string form is kept unchanged
				// in default_port.
				if (my.default_port == null || my.default_port.equals(""))
					my.default_port_i = 3306;
				else {
					try {
						my.default_port_i = Integer.parseInt(my.default_port);
					}
					catch (NumberFormatException e) {
						my.default_port_i = 3306;
					}
				}
			}
			else if( propertyName.equals("mysql.connect_timeout") )
				my.connect_timeout = cs.getIntegerProperty(null, propertyName);
			else if( propertyName.equals("mysql.trace_mode") ) {
				// trace_mode is static, so this switches tracing for every instance. Turning it on
				// opens the trace file if needed; turning it off leaves log open, but callers
				// check trace_mode before writing.
				trace_mode = cs.getBooleanProperty(null, propertyName);
				if (trace_mode) {
					if (log == null)
					log = createStream();
				}
			}
			
			else if( propertyName.equals("mysql.max_links") )
				my.max_links = cs.getIntegerProperty(null, propertyName);
			
			else if( propertyName.equals("mysql.allow_persistent") )
				my.allow_persistent = cs.getBooleanProperty(null, propertyName);
			else if( propertyName.equals("mysql.max_persistent") )
				my.max_persistent = cs.getIntegerProperty(null, propertyName);


			return true;
		}
	};	

	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		// The superclass must initialise first, because getRuntimeServices below depends on the
		// runtime services it stores.
		super.initExtension(runtimeServices);
		
		// Get our extension ID
		XAPIExtension extensionAnnotation = this.getClass().getAnnotation(XAPIExtension.class);
		int extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionAnnotation.value());		
		ConfigurationService cs = getRuntimeServices().getConfigurationService();
		assert cs != null;
		
		// Configuration directives
		cs.registerBooleanProperty(null, "mysql.allow_persistent", true, extensionId, ConfigurationAccess.ALL, propertyUpdater, cs.getConfigurationDisplayBooleanHandler(), this);
		cs.registerIntegerProperty(null, "mysql.max_persistent", -1, extensionId, ConfigurationAccess.ALL, propertyUpdater, cs.getConfigurationDisplayLinksHandler(), this);
		cs.registerIntegerProperty(null, "mysql.max_links", -1, extensionId, ConfigurationAccess.ALL, propertyUpdater, null, this);
		cs.registerBooleanProperty(null, "mysql.trace_mode", false, extensionId, ConfigurationAccess.ALL, propertyUpdater, cs.getConfigurationDisplayBooleanHandler(), this);
		cs.registerIntegerProperty(null, "mysql.connect_timeout", 60, extensionId, ConfigurationAccess.ALL, propertyUpdater, null, this);
		cs.registerStringProperty(null, "mysql.default_port", "3306", extensionId, false, ConfigurationAccess.ALL, propertyUpdater, null, this);
		cs.registerStringProperty(null, "mysql.default_user", "ODBC", extensionId, false, ConfigurationAccess.ALL, propertyUpdater, null, this);
		cs.registerStringProperty(null, "mysql.default_host", "localhost", extensionId, false, ConfigurationAccess.ALL, propertyUpdater, null, this);
		cs.registerStringProperty(null, "mysql.default_password", "", extensionId, false, ConfigurationAccess.ALL, propertyUpdater, null, this);

		// Register resource types
		ResourceService resourceService = runtimeServices.getResourceService();
		// The created types are stored in inherited fields; resource checks throughout compare
		// against them by identity, so these registrations must happen before any connect or
		// query.
		pconnectionResourceType = resourceService.registerResourceType(PCONNECTION_DATA_RESOURCE);
		connectionResourceType = resourceService.registerResourceType(CONNECTION_DATA_RESOURCE);
		resultSetResourceType = resourceService.registerResourceType(RESULTSET_DATA_RESOURCE);
		blobResourceType = resourceService.registerResourceType(BLOB_RESOURCE);
		clobResourceType = resourceService.registerResourceType(CLOB_RESOURCE);

		// Constants
		VariableService variableService = getRuntimeServices().getVariableService();
		
		// Todo - if we choose to do client compress and other things, then set them 
		// here so that the client knows!
		variableService.set(VariableScope.Constant, "MYSQL_CLIENT_COMPRESS", Boolean.valueOf(false), extensionId);
		variableService.set(VariableScope.Constant, "MYSQL_CLIENT_IGNORE_SPACE", Boolean.valueOf(false), extensionId);
		variableService.set(VariableScope.Constant, "MYSQL_CLIENT_INTERACTIVE", Boolean.valueOf(false), extensionId);
		variableService.set(VariableScope.Constant, "MYSQL_CLIENT_SSL", Boolean.valueOf(false), extensionId);
		// MYSQL_BOTH is 3, which mysql_fetch_array does not test for directly: any mode other than
		// 1 or 2 returns both index and name keys.
		variableService.set(VariableScope.Constant, "MYSQL_ASSOC", Integer.valueOf(1), extensionId);
		variableService.set(VariableScope.Constant, "MYSQL_NUM", Integer.valueOf(2), extensionId);
		variableService.set(VariableScope.Constant, "MYSQL_BOTH", Integer.valueOf(3), extensionId);
	}

	/**
	 * Builds the information table for this extension; the link counts are read from
	 * connectionPool at the time of the call, followed by the extension's configuration
	 * properties.
	 */
	public StringBuffer extensionInformation(RuntimeServices runtimeServices) {
		
		StringBuffer buffer = new StringBuffer();

		// Get our extension ID
		XAPIExtension extensionAnnotation = this.getClass().getAnnotation(XAPIExtension.class);
		int extensionId = runtimeServices.getExtensionManager().getExtensionId(extensionAnnotation.value());		
		
		InfoUtils.php_info_print_table_start(runtimeServices, buffer);
		InfoUtils.php_info_print_table_header(runtimeServices, buffer, new String[] { "MySQL Support", "enabled" });
		InfoUtils.php_info_print_table_row(runtimeServices, buffer, new String[] { "Active Persistent Links", Integer.toString(connectionPool.persistentSize()) }, true);
		InfoUtils.php_info_print_table_row(runtimeServices, buffer, new String[] { "Active Links", Integer.toString(connectionPool.size()) }, true);

		//This is the release version of the library
		InfoUtils.php_info_print_table_row(runtimeServices, buffer, new String[] { "Client API version", JDBC_LIBRARY_VERSION}, true);
		InfoUtils.php_info_print_table_end(runtimeServices, buffer);
		
		InfoUtils.php_info_print_configuration_properties(runtimeServices, buffer, extensionId);

		return buffer;
	}
	


	/**
	 * Any exception is logged at debug level, but only an SQLException is stored in last_error and
	 * raised as a PHP warning; other exceptions, such as a failure inside default_connect that is
	 * not SQL related, pass silently.
	 */
	private void sqlException(String method, Exception e) {
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object inserts[] = {method, e.getMessage()};
			LOGGER.log(SAPILevel.DEBUG, "1543", inserts);			
		}
		if (e instanceof SQLException) {
			last_error = e;
			Object inserts[] = {method, e.getMessage()};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.SqlException", inserts);
		}
	}

	// Sort of same as sql exception but connection is being made and behaviour is as PHP
	
	private void connectionException(String method, String host, Exception e) {
		// Connection failures are traced in more detail than query failures, including the
		// exception class and the class of its direct cause.
		if (trace_mode) {
			debugPrint("Exception in " + method + e.getMessage());
			debugPrint("Exception name is:" + e.getClass().getName());
			if (e.getCause() != null)
				debugPrint("Exception cause is:" + e.getCause().getClass().getName());
		}
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object inserts[] = {method, e.getMessage()};
			LOGGER.log(SAPILevel.DEBUG, "1543", inserts);			
		}
		// For SQLExceptions the warning is chosen by the message text or the direct cause: a Too
		// many connections message, an unknown host, or a socket-level connect failure each get
		// their own message with the host; anything else reports the driver's message.
		if (e instanceof SQLException) {
			last_error = e;
			if (e.getMessage().contains("Too many connections")) {
				Object inserts[] = {method, host};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.TooManyConnections", inserts);
			}
			else if (e.getCause() != null && e.getCause() instanceof UnknownHostException) {
				Object inserts[] = {method, host};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.UnknownHost", inserts);

			}
			else if (e.getCause() != null && (e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException || e.getCause() instanceof SocketTimeoutException)) {
				Object inserts[] = {method, host};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.CannotConnect", inserts);
			}
			else {
				Object inserts[] = {method, e.getMessage()};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.SqlException", inserts);
			}
		}
		else if ((e instanceof ClassNotFoundException) && (e.getMessage().equals("com.mysql.jdbc.jdbc2.optional.MysqlDataSource"))) {
			last_error = e;
			Object inserts[] = {method, host, e.getMessage()};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.CannotConnectClassNotFound", inserts);
		}
		else {
			last_error = e;
			Object inserts[] = {method, host, e.getMessage()};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.CannotConnectReason", inserts);
		}
	}

	/**
	 * Accepts host, user, password, new-link flag and client flags. Arguments 5 and 4 are checked
	 * here because connect_to_db only validates the first three; the rest of the work, including
	 * host parsing, is done there as a non-persistent connect.
	 */
	@XAPICool
	@XAPIFunction("mysql_connect")
	public void mysql_connect(RuntimeContext runtimeContext) {
		last_error = null;
		int params = runtimeContext.countArguments();
		boolean newconn = false;
		String method = "mysql_connect";
		int flags = 0;
		// More than five arguments raises a warning and returns null rather than false.
		if (params > 5) {
			Object inserts[] = {method, runtimeContext.countArguments()};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.ConnectTooManyArgs", inserts);
			runtimeContext.setReturnValue(runtimeContext.createValue().setNull());
			return;
		}
		if (params > 4) {
			Object flg = runtimeContext.getArgument(4);
			if (!checkLongArg(method, 5, flg)) {
				runtimeContext.setReturnValue(runtimeContext.createValue().setNull());
				return;
			}
			else
				flags = getIntArg(runtimeContext,4,true);
		}
		if (params > 3) {
			Object nc = runtimeContext.getArgument(3);
			if (!checkLongArg(method, 4, nc)) {
				runtimeContext.setReturnValue(runtimeContext.createValue().setNull());
				return;
			}
			else {
			// checkLongArg has already rejected strings, objects and resources, so the flag is
			// either a Boolean or a number, where any nonzero value asks for a new link.
			if (nc instanceof Boolean)
				newconn = ((Boolean) nc).booleanValue();
			else
				newconn = (runtimeContext.getIntegerArgument(3) != 0);
			}
		}
		if (trace_mode)
			debugPrint("mysql_connect:");
		connect_to_db(runtimeContext, method, false,newconn,flags);
	}
	

	/**
	 * Rejects arrays and resources with a BadStringGiven warning naming the argument position;
	 * every other value, objects included, is accepted.
	 */
	private boolean checkStringArg(String method, int argnum, Object arg) {
		if (arg instanceof XAPIArray) {
			Object inserts[] = {method, argnum, "array"};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.BadStringGiven", inserts);
			return false;
		}
		else if (arg instanceof XAPIResource) {
			Object inserts[] = {method, argnum, "resource"};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.BadStringGiven", inserts);
			return false;
		}
		else if (arg instanceof XAPIObject) {
			// We cannot tell whether the developer allows for casting the object to a string!
			// One would have to get the XAPIClass and try and find a __toString method
			// Not implemented yet so for now return true;		
			return true;
		}
		else
			return true;
	}
	
	/**
	 * Rejects strings, objects and resources with a BadLongGiven warning; anything else, arrays
	 * included, passes.
	 */
	private boolean checkLongArg(String function, int param, Object value) {
		if (value instanceof XAPIString) {
			Object inserts[] = {function, param,"string"};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.BadLongGiven", inserts);
			return false;
		}
		else if (value instanceof XAPIObject) {
			Object inserts[] = {function, param,"object"};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.BadLongGiven", inserts);
			return false;
		}
		else if (value instanceof XAPIResource) {
			Object inserts[] = {function, param,"resource"};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.BadLongGiven", inserts);
			return false;
		}
		return true;
	}
	
	/**
	 * Starts from the configured defaults, overrides them from the arguments, splits the host
	 * string into host, port and socket, then calls connect. The result is the link resource,
	 * false when the host or the connection fails, or null for a bad argument type.
	 */
	private void connect_to_db(RuntimeContext runtimeContext, String method, boolean persistent, boolean newconn,int flags) {
		String password = default_password;
		String username = default_user;
		String connection_name = default_host;
		String socket = default_socket;
		String host = "";
		Integer port = default_port_i;
		Integer timeout = connect_timeout;

		Object pwd;
		XAPIValue result = runtimeContext.createValue();
		// The cases fall through on purpose: with three arguments the password, then the user,
		// then the host are read in turn, so each lower case also runs for higher counts.
		switch (runtimeContext.countArguments()) {
		case 5:		// mysql_connect with flags
		case 4:		// mysql_connect with new link flag
			//fall through for others as well
		case 3: // connect, user name and password has been given
			pwd = runtimeContext.getArgument(2);
			if (!checkStringArg(method, 3, pwd)) {
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			else if (pwd instanceof Boolean) {
				if (((Boolean) pwd).booleanValue())
					password = "1";
			}
			else {
				password = runtimeContext.getStringArgument(2).getString();
				if (password == null)
					password = default_password;
			}
		case 2: // username has been given
			Object unm = runtimeContext.getArgument(1);
			if (!checkStringArg(method, 2, unm)) {
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			else if (unm instanceof Boolean) {
				if (((Boolean) unm).booleanValue())
					username = "1";
			}
			else {
				// An empty or null user name is replaced by default_user, so mysql_connect("db",
				// "") logs in as the configured default.
				username = runtimeContext.getStringArgument(1).getString();
				if (username == null || username.equals(""))
					username = default_user;
			}
		case 1: // connect, only host name has been given
			Object con = runtimeContext.getArgument(0);
			if (!checkStringArg(method, 1, con)) {
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			// verifyHostName returns null for integer 0 and unknown argument types; the call then
			// returns false.
			connection_name = verifyHostName(method, runtimeContext.getArgument(0));
			if (connection_name == null) {
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			break;
		case 0: // mysql_connect()
			break;
		default:
			Object inserts[] = {method, runtimeContext.countArguments()};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.ConnectTooManyArgs", inserts);
			runtimeContext.setReturnValue(runtimeContext.createValue().setNull());
			return;
		}
		// host, host:port, host:socket or host:port:socket
		StringTokenizer st = new StringTokenizer(connection_name, ":");
		switch (st.countTokens()) {
		case 1:
			// With one token the whole string is used as the host, not the token.
			host = connection_name;
			break;
		case 2:
			String temp = st.nextToken();
			if (temp.length() != 0)
				host = temp;
			temp = st.nextToken();
			if (temp.contains("/"))
				socket = temp;
			else {
				int tempport = parsePort(temp);
				// parsePort returns 0 for a non-number, and 0 keeps the configured port rather
				// than passing a zero port to the driver.
				if (tempport != 0)
					port = tempport;
			}
			break;
		case 3:
			temp = st.nextToken();
			if (temp.length() != 0)
				host = temp;
			temp = st.nextToken();
			{
				int tempport = parsePort(temp);
				if (tempport != 0)
					port = tempport;
			}
			temp = st.nextToken();
			socket = temp;
			break;
		default:
			// do nothing
		}

		Resource connection_id = null;
		try {
			// The timeout is converted from seconds to milliseconds, and a persistent request is
			// made only when mysql.allow_persistent permits it; otherwise mysql_pconnect gets an
			// ordinary link.
			connection_id = connect(runtimeContext, host, port, socket, username, password, timeout * 1000,flags,newconn, persistent && allow_persistent);
		} catch (Exception e) {
			// Any failure, not only SQLException, is turned into a PHP warning by
			// connectionException, and connection_id stays null so false is returned.
			connectionException(method, host, e);
		}
		if (connection_id != null) {
			result.setResource(connection_id);
			runtimeContext.setReturnValue(result);
			return;
		}
		else {
			result.setBoolean(false);
			// TODO -maybe a different return here
			runtimeContext.setReturnValue(result);
			return;
		}

	}


	/**
	 * A port that is not a number counts as 0, as PHP's atoi reads it, so 'db:abc' keeps the
	 * default port.
	 */
	private static int parsePort(String text) {
		try {
			// A negative number such as -1 is returned unchanged and, being nonzero, replaces the
			// default port.
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Opens or reuses the link made from the configured defaults, with no new-link request and
	 * never persistent. Any exception is passed to sqlException, which warns only for
	 * SQLException, and null is returned.
	 */
	private ConnectionHolder default_connect(RuntimeContext runtimeContext, String method) {
		try {
			if (trace_mode)
				debugPrint("default_connect:");
			// Because connect stores the hash in last_connection, callers that test
			// last_connection afterwards find this link.
			Resource r = connect(runtimeContext, default_host, default_port_i, default_socket, this.default_user, default_password, connect_timeout * 1000,null,false,false);
			return (ConnectionHolder) r.getImplementation();
		} catch (Exception e) {
			sqlException(method, e);
		}
		return null;

	}

	/**
	 * Builds the data source properties, derives a pool hash from them, and returns a valid pooled
	 * link when one exists and newconn is false. Otherwise it enforces max_links and
	 * max_persistent, creates a holder and wraps it in a resource whose disposal calls
	 * connectionDispose. Returns null when a limit is hit or no holder can be made.
	 */
	private Resource connect(RuntimeContext runtimeContext, String connection_name, int port, String socket, String user, String password, int timeout, Object flags, boolean newconn, boolean persistent) throws Exception {
		Resource rsreturn;
		Map<String, Object> keys = new HashMap<String,Object>();
		// Every key here goes into the hash below, so calls differing in host, socket, port, user,
		// password or timeout get separate pooled links.
		keys.put("serverName", connection_name);
		keys.put("socket", socket);
		keys.put("port", Integer.valueOf(port));
		keys.put("user", user);
		keys.put("connectTimeout", Integer.valueOf(timeout));
		// These settings are MySQL JDBC driver data source properties; for example
		// zeroDateTimeBehavior=convertToNull makes zero dates come back as null instead of raising
		// an error.
		keys.put("jdbcCompliantTruncation", false);
		keys.put("noDatetimeStringSync",true);
		keys.put("useOldAliasMetadataBehavior",true);
		keys.put("password", password);
		keys.put("useUnicode", true);
		keys.put("zeroDateTimeBehavior","convertToNull");
		
		String encoding = runtimeContext.getRuntimeServices().getEnvironmentService().getRuntimeEncoding();

		encoding = getNorm(encoding);
		
		keys.put("characterEncoding", encoding);
		if (trace_mode)
			debugPrint("Connection sets encoding to " + encoding);
		ConfigurationService cons = getRuntimeServices().getConfigurationService();
		
		if (cons != null) {
			// When open_basedir is configured, LOAD DATA LOCAL is turned off in the driver so the
			// server cannot ask the client for local files.
			String base = cons.getStringProperty(null, "open_basedir");
			if (base != null && base.length() != 0)
				keys.put("allowLoadLocalInfile", false);
		}
		keys.put("yearIsDateType",false);

		String clazz = "com.mysql.jdbc.jdbc2.optional.MysqlDataSource";
		// The resource type name is part of the hash, so a persistent and an ordinary link with
		// identical settings are pooled separately.
		String hash = getHash((persistent ? PCONNECTION_DATA_RESOURCE : CONNECTION_DATA_RESOURCE), keys);
		rsreturn = null;
		// A new-link request skips the lookup entirely; the fresh link is then put under the same
		// hash and becomes last_connection.
		if (!newconn) {
			rsreturn = connectionPool.get(hash);
			if (rsreturn != null) {
				// A pooled entry of some other resource type is dropped and a new link is created.
				if (rsreturn.getResourceType() != connectionResourceType && rsreturn.getResourceType() != pconnectionResourceType)
					connectionPool.remove(rsreturn);
				else {

					ConnectionHolder c = getConnectionHolder(rsreturn);
					// Reuse requires validateConnectionHolder to pass; the encoding is reset on
					// every reuse because mysql_set_charset may have changed it.
					if (validateConnectionHolder(c)) {
						last_connection = hash;
						c.setEncoding(encoding);
						return rsreturn;
					}
					//Stale is worse than not there.
					connectionPool.remove(rsreturn);
				}
			}
		}

		// Limits apply only when a new link is needed, so reusing a pooled link never counts
		// against them. Example: with max_links 2 and two pooled links, a third distinct connect
		// warns TooManyLinks and returns null.
		int links = connectionPool.size();
		if (max_links >= 0 && links >= max_links) {
			Object inserts[] = {(persistent) ? "mysql_pconnect" : "mysql_connect", links};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.TooManyLinks", inserts);
			return null;
		}
		// Persistent links are also checked against their own limit, using the pool's persistent
		// count.
		if (persistent) {
			links = connectionPool.persistentSize();
			if (max_persistent >= 0 && links >= max_persistent) {
				Object inserts[] = {"mysql_pconnect", links};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.TooManyPersistentLinks", inserts);
				return null;
			}
		}
		ConnectionHolder ch = getNewConnectionHolder(persistent, connection_name, hash, port, keys, clazz);
		if (ch == null)	{
			return null;	
		}
		// The boolean passed to createResource marks persistence; both resource kinds share the
		// connectionDispose callback.
		if (persistent)
			rsreturn = pconnectionResourceType.createResource(null, true, ch, "connectionDispose");
		else
			rsreturn = connectionResourceType.createResource(null, false, ch, "connectionDispose");
		if (rsreturn != null) {
			// The new resource becomes the default link for later calls that omit one.
			connectionPool.put(hash,rsreturn,persistent);
			if (trace_mode)
				debugPrint("Got a new connection for " + hash + " ( " + rsreturn.getInstanceId() + " ) ");
			last_connection = hash;
			ch.setEncoding(encoding);
		}
			return rsreturn;
	}


	/**
	 * Same flow as mysql_connect but with at most four arguments and no new-link argument, so an
	 * existing pooled persistent link with the same settings is always reused.
	 */
	@XAPICool
	@XAPIFunction("mysql_pconnect")
	public void mysql_pconnect(RuntimeContext runtimeContext) {
		last_error = null;
		int params = runtimeContext.countArguments();
		String method = "mysql_pconnect";
		int flags = 0;
		if (params > 4) {
			Object inserts[] = {method, runtimeContext.countArguments()};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.ConnectTooManyArgs", inserts);
			runtimeContext.setReturnValue(runtimeContext.createValue().setNull());
			return;
		}
		if (params > 3) {
			Object flg = runtimeContext.getArgument(3);
			if (!checkLongArg(method, 4, flg)) {
				runtimeContext.setReturnValue(runtimeContext.createValue().setNull());
				return;
			}
			else
				flags = getIntArg(runtimeContext,3,true);
		}
		if (trace_mode)
			debugPrint("mysql_pconnect:");
		connect_to_db(runtimeContext, method, true,false,flags);
	}

	@XAPICool
	@XAPIFunction("mysql_close")
	public void mysql_close(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			// Closes the given link or, with no argument, the link named by last_connection.
			// Persistent (permanent) links report true but stay open.
			int params = runtimeContext.countArguments();
			if (params > 1) {
				//This is an error 
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			Resource rescon = null;
			if (params == 1) {
				Object arg1 = runtimeContext.getArgument(0);
				// Anything other than a resource raises InvalidLink and returns false.
				if (!(arg1 instanceof XAPIResource)) {
					Object inserts[] = {"mysql_close"};
					getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLink", inserts);
					if (trace_mode)
						debugPrint("mysql_close found an odd resource");
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				else {
					rescon = ((XAPIResource) arg1).getResource();
					if (trace_mode)
						debugPrint("mysql_close  closes " + rescon.getInstanceId());
				}
			}
			else if (last_connection != null)  {
				rescon = connectionPool.get(last_connection);
				if (trace_mode && rescon != null)
				debugPrint("mysql_close the default connection " + rescon.getInstanceId());
			}
			if (rescon == null) {
				if (trace_mode)
					debugPrint("mysql_close found a null resource to close");
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}				
			// A resource of another type, such as a result, returns null rather than false.
			if (rescon.getResourceType() != connectionResourceType && rescon.getResourceType() != pconnectionResourceType) {
				if (trace_mode)
					debugPrint("mysql_close found a resource of the wrong type");
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;				
			}
			ConnectionHolder c = getConnectionHolder(rescon);
			// Permanent holders are left open and in the pool so that later mysql_pconnect calls
			// can reuse them.
			if (c.isPermanent()) {
				if (trace_mode)
					debugPrint("mysql_close is not closing a permanent link ( " + rescon.getInstanceId() + " ) ");
				result.setBoolean(true);
				runtimeContext.setReturnValue(result);
				return;
			}
			try {
				Connection cs = c.getConnection();
				cs.close();
				// If the closed link is the current default, last_connection is cleared so the
				// next no-link call opens or looks up a link again instead of reusing this one.
				if (last_connection != null) {
					Resource latest = connectionPool.get(last_connection);
					if (latest != null) {
						if (latest == rescon)
							last_connection = null;
					}
				}
				if (trace_mode)
					debugPrint("mysql_close removes from cache ( " + rescon.getInstanceId() + " ) ");
				// Removing the resource keeps connect from handing the closed link out again.
				connectionPool.remove(rescon);
				result.setBoolean(true);
			}
			catch (SQLException e) {
				sqlException("mysql_close", e);
				result.setBoolean(false);
			}
		runtimeContext.setReturnValue(result);
		return;
		
	}

	@Override
	protected ConnectionHolder retrieveConnectionHolder(RuntimeContext runtimeContext, XAPIValue result, String method, int params) {
		ConnectionHolder c = null;
		int id = 0;

		if (runtimeContext.countArguments() == params) {
			Object arg1 = runtimeContext.getArgument(params-1);
			if (arg1 instanceof XAPIResource) {
				Resource res = ((XAPIResource) arg1).getResource();
				// A resource of the wrong type leaves c null, which produces the InvalidLink
				// warning below.
				if ((res.getResourceType() == connectionResourceType || res.getResourceType() == pconnectionResourceType)) {
					c = getConnectionHolder(res);
					id = res.getInstanceId();
				}
			}
		}
		else if (runtimeContext.countArguments() != params-1) {
				wrongParameterCount();
				result.setNull();
				return null;
		}
		else {
			// default_connect sets last_connection through connect, so the following test then
			// fetches the same link from the pool together with its instance id.
			if (last_connection == null)
				c = default_connect(runtimeContext, method);
			if (last_connection != null)  {
				Resource res = connectionPool.get(last_connection);
				if (res != null) {
					c = (ConnectionHolder) res.getImplementation();
					id = res.getInstanceId();
				}
			}
		}
		try {
			// The warning depends on where the missing link came from: an explicit argument gives
			// InvalidLink, the default path gives NoEstablishLink. result is set to false for the
			// caller to return.
			if (c == null || c.getConnection() == null) {
				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					Object[] inserts = { method };
					LOGGER.log(SAPILevel.DEBUG, "1540", inserts);
				}
				Object inserts[] = {method};
				if (runtimeContext.countArguments() == params)
					getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLink", inserts);
				else
					getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.NoEstablishLink", inserts);
				result.setBoolean(false);
				return null;
			}
			// A closed connection gives InvalidLinkAlt with the resource id, so only an open
			// connection is ever returned.
			if (!c.getConnection().isClosed())
				return c;
			else {
				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					Object[] inserts = { method };
					LOGGER.log(SAPILevel.DEBUG, "1540", inserts);
				}
				Object inserts[] = {method, id};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLinkAlt", inserts);
				result.setBoolean(false);
				return null;
			}
		}
		catch (SQLException e) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = { method };
				LOGGER.log(SAPILevel.DEBUG, "1540", inserts);
			}
			Object inserts[] = {method};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLink", inserts);
			result.setBoolean(false);
			return null;
		}

	}

	@XAPICool
	@XAPIFunction("mysql_select_db")
	public void mysql_select_db(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();

		// Arguments are database name and optional link, so the link sits at position 2.
		ConnectionHolder ch = retrieveConnectionHolder(runtimeContext, result, "mysql_select_db", 2);
		if (ch == null) {
			//Error in the method 
			runtimeContext.setReturnValue(result);
			return;
		}
		Connection c = ch.getConnection();
		if (c == null) {
			runtimeContext.setReturnValue(result);
			return;
		}
		String db = getStringArg(runtimeContext.getArgument(0));
		try {
			// setCatalog switches the database for later statements on this connection. A failure
			// returns false without a warning and without setting last_error.
			c.setCatalog(db);
			result.setBoolean(true);
		}
		catch (SQLException e) {
			result.setBoolean(false);
		}
		runtimeContext.setReturnValue(result);
	}

	@XAPICool
	@XAPIFunction("mysql_create_db")
	public void mysql_create_db(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();

		ConnectionHolder ch = null;
		// Link resolution is done here rather than through retrieveConnectionHolder, so an invalid
		// link produces no warning, only false.
		switch (runtimeContext.countArguments()) {
		case 1:
			if (last_connection == null)
				ch = default_connect(runtimeContext, "mysql_create_db");
			else {
				Resource res = connectionPool.get(last_connection);
				if (res != null)
					ch = (ConnectionHolder) res.getImplementation();
			}
			break;
		case 2:
			Object arg1 = runtimeContext.getArgument(1);
			if (arg1 instanceof XAPIResource) {
				Resource res = ((XAPIResource) arg1).getResource();
				if ((res.getResourceType() == connectionResourceType || res.getResourceType() == pconnectionResourceType)) {
					ch = getConnectionHolder(res);
				}
			}
			break;
		default:
			result.setBoolean(false);
		runtimeContext.setReturnValue(result);
		return;
		}


		if (ch == null) {
			//Error in the method 
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
			return;
		}
		Connection c = ch.getConnection();
		if (c == null) {
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
			return;
		}
		Statement s = null;
		try {
			// The name is wrapped in backticks by quoteIdentifier so it cannot end the identifier
			// early.
			String command = "CREATE DATABASE " + quoteIdentifier(getStringArg(runtimeContext.getArgument(0)));
			s = c.createStatement();
			s.executeUpdate(command);
			result.setBoolean(true);
			runtimeContext.setReturnValue(result);
			s.close();
		}
		catch (SQLException e) {
			last_error = e;
			result.setBoolean(false);
		}
		finally {
			if (s != null) {
				try {
					s.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
		runtimeContext.setReturnValue(result);
	}

	@XAPICool
	@XAPIFunction("mysql_drop_db")
	public void mysql_drop_db(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();

		ConnectionHolder ch = null;
		// Same link handling as mysql_create_db, except that a wrong argument count returns null
		// here instead of false.
		switch (runtimeContext.countArguments()) {
		case 1:
			if (last_connection == null)
				ch = default_connect(runtimeContext, "mysql_drop_db");
			else {
				Resource res = connectionPool.get(last_connection);
				if (res != null)
					ch = (ConnectionHolder) res.getImplementation();
			}
			break;
		case 2:
			Object arg1 = runtimeContext.getArgument(1);
			if (arg1 instanceof XAPIResource) {
				Resource res = ((XAPIResource) arg1).getResource();
				if ((res.getResourceType() == connectionResourceType || res.getResourceType() == pconnectionResourceType)) {
					ch = getConnectionHolder(res);
				}
			}
			break;
		default:
			result.setNull();
		runtimeContext.setReturnValue(result);
		return;
		}


		if (ch == null) {
			//Error in the method 
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
			return;
		}
		Connection c = ch.getConnection();
		if (c == null) {
			//Error in the method 
			// TODO - work out these errors! 
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
			return;
		}
		Statement s = null;
		try {
			String command = "DROP DATABASE " + quoteIdentifier(getStringArg(runtimeContext.getArgument(0)));
			s = c.createStatement();
			s.executeUpdate(command);
			result.setBoolean(true);
			runtimeContext.setReturnValue(result);
		}
		catch (SQLException e) {
			last_error = e;
			result.setBoolean(false);
		}
		finally {
			if (s != null) {
				try {
					s.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
		runtimeContext.setReturnValue(result);
	}

	@XAPICool
	@XAPIFunction("mysql_query")
	public void mysql_query(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		
			//mysql_query
			if (runtimeContext.countArguments() > 2) {
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			ConnectionHolder c = retrieveConnectionHolder(runtimeContext, result, "mysql_query", 2);
			if (c == null) {
				runtimeContext.setReturnValue(result);
				return;
			}
			String query = getStringArg(runtimeContext.getArgument(0));
			// Both the decoded query and its raw bytes are passed on; callQuery hands the bytes to
			// BlobHandler when the link is in UTF-8 mode.
			byte[] originalQuery = runtimeContext.getBinaryStringArgument(0);
			executeQuery(runtimeContext, c, query, originalQuery);
		}

	/**
	 * Creates the return value, fills it through callQuery and sets it, so mysql_query and
	 * mysql_db_query share the same result rules.
	 */
	private void executeQuery(RuntimeContext runtimeContext, ConnectionHolder connection, String query,
			byte[] originalQuery) {
		XAPIValue result;
		result = runtimeContext.createValue();
		callQuery(connection,query,originalQuery,result);
		runtimeContext.setReturnValue(result);
	}

	/**
	 * Chooses the JDBC call from the query's leading keyword found by getCommand. Result-returning
	 * commands yield a result resource or false, data-changing commands record the affected row
	 * count and yield true, and any other command yields true or false. Internal callers such as
	 * mysql_list_dbs pass null for originalQuery.
	 */
	private void callQuery(ConnectionHolder connection, String query, byte[] originalQuery, XAPIValue result) {
		Statement s = null;
		try {
			// An empty query returns false without a warning or a stored error.
			if (query == null || query.equals("")) {
				result.setBoolean(false);
				return;
			}
			Connection c = connection.getConnection();
			if (c == null) {
				result.setBoolean(false);
				return;
			}
			String command = getCommand(query);
			if (command == null) {
				result.setBoolean(false);
				return;
			}
			s = c.createStatement();
			if (trace_mode) {
				debugPrint("query was " + query);
				debugPrint("command was " + command);
			}
			if (connection.isUtf8()) {
				if (trace_mode)
					debugPrint("calling processBlobs");
				query = BlobHandler.processBlobs(originalQuery, query);
			}
			// Only the first four letters are compared, so SELECT, SHOW, DESC, DESCRIBE and
			// EXPLAIN all take the result-set path.
			if (command.startsWith("SELE") || command.startsWith("SHOW") || command.startsWith("DESC") || command.startsWith("EXPL")) {
				s.execute(query);
				ResultSet rs = s.getResultSet();
				if ((rs) != null) {
					// The ResultSetHolder keeps the ResultSet and the query text, and the resource
					// disposes it through resultSetDispose. beforeFirst ensures the first fetch
					// returns row 1.
					Resource res = resultSetResourceType.createResource(null, false, new ResultSetHolder(this, rs, query), "resultSetDispose");
					rs.beforeFirst();
					if (trace_mode)
						debugPrint("query created resource " + res.getInstanceId() + " wrapping result set " + rs.toString());
					result.setResource(res);
					// The statement stays open while the result set is in use
					s = null;
					return;
				}
				// A result-returning command that produced no ResultSet returns false.
				result.setBoolean(false);
			}
			else if (command.startsWith("INSE") || command.startsWith("UPDA") || command.startsWith("REPL") || command.startsWith("DELE")) {
				s.executeUpdate(query);
				// The update count is kept on the holder for mysql_affected_rows; the outer catch
				// sets it to -1 when the statement fails.
				connection.setAffected(s.getUpdateCount());
				result.setBoolean(true);
			}
			else  {
				// Other commands such as CREATE, SET or USE are run with executeUpdate; their
				// failures are caught here, so they store last_error but leave the affected count
				// unchanged.
				try {
					s.executeUpdate(query);
					result.setBoolean(true);
				}
				catch (SQLException e) {
					if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
						Object inserts[] = {e.getErrorCode(), e.getMessage()};
						LOGGER.log(SAPILevel.DEBUG, "1544", inserts);			
					}
					last_error = e;
					result.setBoolean(false);
				}
			}
		}
		catch (SQLException e) {
			last_error = e;
			connection.setAffected(-1);
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object inserts[] = {e.getErrorCode(), e.getMessage()};
				LOGGER.log(SAPILevel.DEBUG, "1545", inserts);			
			}
			result.setBoolean(false);
		}
		finally {
			if (s != null) {
				try {
					s.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
	}


	private static final String PATTERNMATCH = "^[\\s(]*(?:/\\*(?:!\\d+\\s+|.*\\*/\\s*))?(\\w+).*$";

	/**
	 * DOTALL lets the trailing .* and any comment span line breaks, so multi-line queries still
	 * match.
	 */
	private static Pattern pattern = Pattern.compile(PATTERNMATCH,Pattern.DOTALL);
	/**
	 * Returns the captured word in upper case. When the pattern fails, for example on a query
	 * starting with a dash, it returns the rest of the query from its first non-space character
	 * unchanged, which matches none of callQuery's prefixes. It never returns null for a non-null
	 * query.
	 */
	private String getCommand(String query) {
		Matcher m = pattern.matcher(query);
		if (m.matches()) {
			return  m.group(1).toUpperCase();
		}
		// In this situation we have a command string followed by other things in a weird format
		for (int i = 0;i < query.length();i++) {
			if (!Character.isSpaceChar(query.charAt(i)))
				return query.substring(i);
		}
		return query;
	}

	@XAPICool
	@XAPIFunction("mysql_unbuffered_query")
	public void mysql_unbuffered_query(RuntimeContext runtimeContext) {
		// Delegates unchanged, so the result set is fetched exactly as for a buffered query.
		mysql_query(runtimeContext);
	}

	@XAPICool
	@XAPIFunction("mysql_db_query")
	public void mysql_db_query(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		
		
		// Arguments are database, query and optional link; the link position passed is 3, and
		// retrieveConnectionHolder checks the count itself.
		switch (runtimeContext.countArguments()) {
		case 3:
		case 2:
			ConnectionHolder ch = retrieveConnectionHolder(runtimeContext, result, "mysql_db_query", 3);
			if (ch == null) {
				//Error in the method 
				runtimeContext.setReturnValue(result);
				return;
			}
			Connection c = ch.getConnection();
			if (c == null) {
				//TODO - manage the error my pass the failure back and bail out
				runtimeContext.setReturnValue(result);
				return;
			}
			String db = getStringArg(runtimeContext.getArgument(0));
			try {
				// The database switch persists on the connection after the query, so later queries
				// on the same link also use it. A failed switch raises a warning and returns false
				// without running the query.
				c.setCatalog(db);
			}
			catch (SQLException e) {
				sqlException("mysql_db_query", e);
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			String query = getStringArg(runtimeContext.getArgument(1));
			byte[] originalQuery = runtimeContext.getBinaryStringArgument(1);
			executeQuery(runtimeContext, ch, query, originalQuery);
			return;
		default:
			result.setNull();
			runtimeContext.setReturnValue(result);
			return;
		}
	
	}

	@XAPICool
	@XAPIAliases({"mysql_listdbs"})
	@XAPIFunction("mysql_list_dbs")
	public void mysql_list_dbs(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		
		// Link position 1: no argument uses the default link. The result is a result resource from
		// SHOW DATABASES, or false.
		ConnectionHolder ch = retrieveConnectionHolder(runtimeContext, result, "mysql_list_dbs", 1);
		if (ch == null) {
			//Error in the method 
			runtimeContext.setReturnValue(result);
			return;
		}
		callQuery(ch,"SHOW DATABASES",null,result);
		runtimeContext.setReturnValue(result);
	}
	
	@XAPICool
	@XAPIFunction("mysql_list_tables")
	public void mysql_list_tables(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();	
		int i = runtimeContext.countArguments();
		if (i > 2 || i < 1) {
			result.setNull();
			runtimeContext.setReturnValue(result);
			return;
		}
	
		ConnectionHolder ch = retrieveConnectionHolder(runtimeContext, result, "mysql_list_tables", 2);
		if (ch == null) {
			runtimeContext.setReturnValue(result);
			return;
		}
		String db_name = getStringArg(runtimeContext.getArgument(0));
		// Example: a database named my`db becomes SHOW TABLES FROM `my``db`.
		String    command = "SHOW TABLES FROM " + quoteIdentifier(db_name);
		callQuery(ch,command,null,result);
		runtimeContext.setReturnValue(result);
	}

	@XAPICool
	@XAPIFunction("mysql_list_fields")
	public void mysql_list_fields(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();	
		int i = runtimeContext.countArguments();
		if (i > 3 || i < 2) {
			result.setNull();
			runtimeContext.setReturnValue(result);
			return;
		}
	
		ConnectionHolder ch = retrieveConnectionHolder(runtimeContext, result, "mysql_list_fields", 3);
		if (ch == null) {
			runtimeContext.setReturnValue(result);
			return;
		}
		String db_name = getStringArg(runtimeContext.getArgument(0));
		String tb_name = getStringArg(runtimeContext.getArgument(1));
		// MySQL's SHOW COLUMNS takes the table first and the database second, which is why the
		// argument order is reversed here.
		String    command = "SHOW COLUMNS FROM " + quoteIdentifier(tb_name) + " FROM " + quoteIdentifier(db_name);
		callQuery(ch,command,null,result);
		runtimeContext.setReturnValue(result);
	}

	private static String quoteIdentifier(String name) {
		// Doubling every backtick keeps the name a single quoted identifier: a`b becomes `a``b`,
		// and null becomes the empty quoted name.
		String value = (name == null) ? "" : name;
		return "`" + value.replace("`", "``") + "`";
	}

	@XAPICool
	@XAPIFunction("mysql_list_processes")
	public void mysql_list_processes(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();	
		int i = runtimeContext.countArguments();
		if (i > 1 || i < 0) {
			result.setNull();
			runtimeContext.setReturnValue(result);
			return;
		}
	
		// Accepts only an optional link; SHOW PROCESSLIST yields a result resource like any other
		// SHOW query.
		ConnectionHolder ch = retrieveConnectionHolder(runtimeContext, result, "mysql_list_processes", 1);
		if (ch == null) {
			runtimeContext.setReturnValue(result);
			return;
		}
		String    command = "SHOW PROCESSLIST";
		callQuery(ch,command,null,result);
		runtimeContext.setReturnValue(result);
	}

	@XAPICool
	@XAPIFunction("mysql_error")
	public void mysql_error(RuntimeContext runtimeContext) {
		XAPIValue result = runtimeContext.createValue();
		
			switch (runtimeContext.countArguments()) {
			// With no arguments: the stored message if there is one; otherwise false when no
			// default link exists, or an empty string when one does.
			case 0:
				if (last_error != null)
					result.setString(last_error.getMessage());
				else
					// Only the last error is kept, so with a connection
					// we return an empty string (no error)
					if (last_connection == null)
						result.setBoolean(false);
				else
					result.setString("");
				break;
			case 1:
				// With a link argument, a nonzero value from checkErrorError raises InvalidLinkAlt
				// with that value and returns false. Otherwise the single stored error is reported
				// whichever link was passed.
				int error = checkErrorError(runtimeContext);
				if (error != 0) {
					Object inserts[] = {"mysql_error", error};
					getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLinkAlt", inserts);
					result.setBoolean(false);
					break;
				}
				if (last_error != null)
					result.setString(last_error.getMessage());
				else
					// Only the last error is kept, so we return an empty string (no error)
					result.setString("");
				break;
			default:
				result.setNull();
			}
			runtimeContext.setReturnValue(result);
			return;
		}

	@XAPICool
	@XAPIFunction("mysql_errno")
	public void mysql_errno(RuntimeContext runtimeContext) {
		XAPIValue result = runtimeContext.createValue();
		
			switch (runtimeContext.countArguments()) {
			// Only an SQLException carries a server error code; any other stored exception, such
			// as a failed driver load, reports 0 or false just as if no error were stored.
			case 0:
				if (last_error != null && last_error instanceof SQLException)
					result.setInteger(((SQLException) last_error).getErrorCode());
				else
					if (last_connection == null) {
						result.setBoolean(false);
					}
					//TODO - fix this!
				else
					result.setInteger(0L);
				break;
			case 1:
				// Link checking matches mysql_error; the code comes from the one shared
				// last_error, not from the passed link.
				int error = checkErrorError(runtimeContext);
				if (error != 0) {
					Object inserts[] = {"mysql_errno", error};
					getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLinkAlt", inserts);
					result.setBoolean(false);
					break;
				}
				if (last_error != null && last_error instanceof SQLException)
					result.setInteger(((SQLException) last_error).getErrorCode());
				else
					//TODO fix this!
					result.setInteger(0L);
				break;
			default:
				result.setNull();
			}
			runtimeContext.setReturnValue(result);
			return;
		}
	
	@XAPICool
	@XAPIFunction("mysql_affected_rows")
	public void mysql_affected_rows(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		if (runtimeContext.countArguments() > 1) {
			result.setNull();
			runtimeContext.setReturnValue(result);
			return;
		}
		ConnectionHolder c = retrieveConnectionHolder(runtimeContext, result, "mysql_affected_rows", 1);
		if (c == null) {
			//Error in the method 
			runtimeContext.setReturnValue(result);
			return;
		}
		// Returns the count stored by the last INSERT, UPDATE, REPLACE or DELETE on this link, or
		// -1 after a failed query; other statements leave the previous value.
		result.setInteger(c.getAffected());
		runtimeContext.setReturnValue(result);
	}

	@XAPICool
	@XAPIFunction("mysql_insert_id")
	public void mysql_insert_id(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		ConnectionHolder c = retrieveConnectionHolder(runtimeContext, result, "mysql_insert_id", 1);
		if (c == null) {
			// retrieveConnectionHolder has already set the result
			runtimeContext.setReturnValue(result);
			return;
		}
		Statement s = null;
		ResultSet rs = null;
		try {
			s = c.getConnection().createStatement();
			// LAST_INSERT_ID is per connection on the server, so it must run on the same link as
			// the INSERT. The value is read with getInt.
			rs = s.executeQuery("SELECT LAST_INSERT_ID();");
			rs.next();
			int value = rs.getInt(1);
			result.setInteger(value);
		} catch (SQLException e) {
			result.setBoolean(false);
			sqlException("mysql_insert_id", e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// ignore
				}
			}
			if (s != null) {
				try {
					s.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
		runtimeContext.setReturnValue(result);
	}

	/**
	 * Turns a PHP host argument into a host string: null or false give empty, true gives 1,
	 * numbers give their decimal text (1.5 gives 1.5), strings pass through and objects give
	 * empty. Integer 0 raises CannotConnect and any other type yields null, both making
	 * connect_to_db return false.
	 */
	private String verifyHostName(String method, Object arg) {
		if (arg == null)
			return "";
		if (arg instanceof Boolean) {
			if (((Boolean) arg).booleanValue())
				return "1";
			return "";
		}

		if (arg instanceof Integer) {
			if (((Integer) arg).intValue() == 0) {
				Object inserts[] = {method, arg};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.CannotConnect", inserts);
				return null;
			}
			return ((Integer) arg).toString();
		}
		if (arg instanceof Double)
			return ((Double) arg).toString();
		if (arg instanceof String)
			return (String) arg;
		if (arg instanceof XAPIString)
			return ((XAPIString) arg).getString();
		if (arg instanceof XAPIObject) {
			// We cannot tell whether the developer allows for casting the object to a string!
			// Not implemented yet so for now an empty host name is used
			return "";
		}
		
		return null;

	}


	@XAPICool
	@XAPIFunction("mysql_result")
	public void mysql_result(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		String fieldname = null;
		int row = 0;
		int fieldOffset = 0;
		boolean byOffset = false;
			// Arguments are result, row and an optional field given as a number or a name; with
			// two arguments the first column is used.
			switch (runtimeContext.countArguments()) {
			case 2: // Go for 0 column 
				break;
			case 3: 
				//Column name
				Object oarg = runtimeContext.getArgument(2);
				// N.B. got to match integers in case of Quoted names later
				// Column also appears to support doubles as well
				// This may violate PHP 5.3 and later.
				if (oarg instanceof Integer) {
					byOffset = true;
					// A numeric field is a zero-based offset turned into a JDBC column number, so
					// field 2 reads column 3. A double is truncated by intValue, so 1.9 reads
					// column 2.
					fieldOffset = ((Integer) oarg).intValue() + 1;
					break;
				}
				else if (oarg instanceof Double) {
					byOffset = true;
					fieldOffset = ((Double) oarg).intValue() + 1;
					break;
				}
				byOffset = false;
				// Any non-numeric third argument is treated as a column name and matched below.
				fieldname = getStringArg(runtimeContext.getArgument(2));
				break;
			default:
				// Signature is two argument 
				wrongParameterCount();
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			
			row = getIntArg(runtimeContext, 1, true);
			ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_result", 0);

			if (rsh == null) {
				//Error in the method 
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			ResultSet rs = rsh.getResultSet();
			if (rs == null) {
				//Error in the method 
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			
			// Rows are zero-based and checked against countRows: with 5 rows, 5 is rejected with
			// WrongJumpInResult, while 4 is read through absolute(5).
			if (row < 0 || row >= countRows(rs)) {
				XAPIResource xrs = runtimeContext.getResourceArgument(0);
				Resource res = xrs.getResource();
				Object inserts[] = {"mysql_result", row, res.getInstanceId()};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.WrongJumpInResult", inserts);
				runtimeContext.setReturnValue(false);
				return;
			}
			try {
				// The cursor is saved so that every exit path can restore it, letting mysql_result
				// be mixed with the fetch functions without changing which row they return next.
				// Row number 0 means before the first row, which is restored with beforeFirst.
				int current = rs.getRow();
				boolean ok = rs.absolute(row + 1);
				if (!ok) {
					if (current != 0)
						rs.absolute(current);
					else
						//Yes this is a guaranteed good poisition....
						rs.beforeFirst();
					
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				ResultSetMetaData rsd = rs.getMetaData();
				if (byOffset) {
					// An offset outside the column range raises BadColumn and returns false after
					// restoring the cursor.
					if ((fieldOffset >= 1) && (fieldOffset <= rsd.getColumnCount())) {
						XAPIValue converted;
						Object ob = getObjectOrTime(rsd, rs, fieldOffset);
						if (ob == null) {
							converted = runtimeContext.createValue();
							converted.setNull();
						} else
							converted = convertJDBCToXAPI(runtimeContext, ob);
						if (current != 0)
							rs.absolute(current);
						else
							//Yes this is a guaranteed good poisition....
							rs.beforeFirst();
						
						runtimeContext.setReturnValue(converted);
						return;
					}
					else {
						Object inserts[] = {"mysql_result"};
						getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.BadColumn", inserts);
						if (current != 0)
							rs.absolute(current);
						else
							rs.beforeFirst();
						runtimeContext.setReturnValue(false);
						return;
					}
				}
				else if (fieldname == null) {
					// This is fine for first column (offset 0)
					XAPIValue converted;
					Object ob = getObjectOrTime(rsd, rs,1);
					if (ob == null) {
						converted = runtimeContext.createValue();
						converted.setNull();
					} else
						converted = convertJDBCToXAPI(runtimeContext, ob);
					if (current != 0)
						rs.absolute(current);
					else
						//Yes this is a guaranteed good poisition....
						rs.beforeFirst();
					runtimeContext.setReturnValue(converted);
					return;
				}
				else for (int i = 0; i < rsd.getColumnCount(); i++) {
					// A name matches either the column label, which includes aliases, or
					// table.column; for example id or t.id both match column id of table t.
					if (fieldname.equals(rsd.getColumnLabel(i + 1)) || fieldname.equals(rsd.getTableName(i + 1) + "." + rsd.getColumnName(i + 1))) {
						XAPIValue converted;
						Object ob = getObjectOrTime(rsd, rs, i+1);
						if (ob == null) {
							converted = runtimeContext.createValue();
							converted.setNull();
						} else
							converted = convertJDBCToXAPI(runtimeContext, ob);
						if (current != 0)
							rs.absolute(current);
						else
							//Yes this is a guaranteed good poisition....
							rs.beforeFirst();
							runtimeContext.setReturnValue(converted);
							return;
					}
				}
				// Reached only when no column matched: UnknownColumn is raised with the name and
				// result id, and false is returned.
				XAPIResource xrs = runtimeContext.getResourceArgument(0);
				Resource res = xrs.getResource();
				Object inserts[] = {"mysql_result", fieldname, res.getInstanceId()};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.UnknownColumn", inserts);
				//Some kind of error
				result.setBoolean(false);
				if (current != 0)
					rs.absolute(current);
				else
					//Yes this is a guaranteed good poisition....
					rs.beforeFirst();
			}
			catch (SQLException e) {
					result.setBoolean(false);
					sqlException("mysql_result", e);
			}
			runtimeContext.setReturnValue(result);
			return;
	}

	@XAPICool
	@XAPIAliases({"mysql_numrows"})
	@XAPIFunction("mysql_num_rows")
	public void mysql_num_rows(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			switch (runtimeContext.countArguments()) {
			case 1:
				ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_num_rows", 0);
				if (rsh == null) {
					//Error in the method 
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				ResultSet rs = rsh.getResultSet();
				if (rs == null) {
					//Error in the method 
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
			// countRows comes from the superclass; the result is the full row count of the set,
			// whatever the cursor position.
			int rc = countRows(rs);
			result.setInteger(rc);
			break;
			default:
				wrongParameterCount();
				result.setNull();
			}
			runtimeContext.setReturnValue(result);
			return;
		}


	@XAPICool
	@XAPIFunction("mysql_num_fields")
	public void mysql_num_fields(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			switch (runtimeContext.countArguments()) {
			case 1:
				ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_num_fields", 0);
				if (rsh == null) {
					//Error in the method 
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				ResultSet rs = rsh.getResultSet();
				if (rs == null) {
					//Error in the method 
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				try {
					ResultSetMetaData rsd = rs.getMetaData();
					// The column count comes from the result's metadata and needs no fetched row.
					result.setInteger(rsd.getColumnCount());
				}
				catch (SQLException e) {
						result.setBoolean(false);
						sqlException("mysql_num_fields", e);
				}
				break;
			default:
				wrongParameterCount();
				result.setNull();
			}
			runtimeContext.setReturnValue(result);
			return;
		}


	@XAPICool
	@XAPIFunction("mysql_tablename")
	public void mysql_tablename(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			int params = runtimeContext.countArguments();
			if (params != 2) {
				wrongParameterCount();
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_tablename", 0);
			if (rsh == null) {
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			ResultSet rs = rsh.getResultSet();
			if (rs == null) {
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			try {
				int row = getIntArg(runtimeContext, 1, true);
				// Same zero-based row check as mysql_result; the value is the first column of the
				// chosen row, which for a mysql_list_dbs or mysql_list_tables result is the
				// database or table name.
				if (row < 0 || row >= countRows(rs))	{
					XAPIResource xrs = runtimeContext.getResourceArgument(0);
					Resource res = xrs.getResource();
					Object inserts[] = {"mysql_tablename", row, res.getInstanceId()};
					getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.WrongJumpInResult", inserts);
					runtimeContext.setReturnValue(false);
					return;
				}
				// The cursor is saved and restored so a following fetch is unaffected.
				int current = rs.getRow();
				rs.absolute(row + 1);
				String name = rs.getString(1);
				if (current != 0)
					rs.absolute(current);
				else
					rs.beforeFirst();
				result.setString(name);
				runtimeContext.setReturnValue(result);
				return;
			}
			catch (SQLException e) {
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}

		}


	@XAPICool
	@XAPIFunction("mysql_fetch_row")
	public void mysql_fetch_row(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			switch (runtimeContext.countArguments()) 
			{
			case 1:
				ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_fetch_row", 0);
				if (rsh == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				ResultSet rs = rsh.getResultSet();
				if (rs == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}

				try {
					// next advances the shared cursor, so fetch_row, fetch_array, fetch_assoc and
					// fetch_object all step through the same rows.
					if( rs.next( ) ) {
						ResultSetMetaData rsd = rs.getMetaData();
						XAPIArray resarray = runtimeContext.createArray();
						XAPIValue converted;
						for( int i = 0; i < rsd.getColumnCount(); i++ ) {
							Object ob = getObjectOrTime(rsd, rs, i+1);
							if (ob == null) {
									converted = runtimeContext.createValue();
									converted.setNull();
							} else
									converted = convertJDBCToXAPI(runtimeContext, ob);
							// putAtTail appends, giving keys 0, 1, 2 in column order; SQL NULL
							// becomes a PHP null.
							resarray.putAtTail(converted,false);
						}
						// The JDBC row just read is recorded for mysql_fetch_lengths.
						cursorMap.put(rs, rs.getRow());
						result.setArray(resarray);
					}
					else {
						result.setBoolean(false);
						// At the end of the set false is returned and the recorded row is dropped,
						// so mysql_fetch_lengths then returns false.
						cursorMap.remove(rs);
						runtimeContext.setReturnValue(result);
						return;
					}
				}
				catch (SQLException e) {
					result.setBoolean(false);
					sqlException("mysql_fetch_row", e);
				}
				break;
			default:
				result.setNull();
			}
			runtimeContext.setReturnValue(result);
			return;
		}

	@Override
	protected Resource getResource(RuntimeContext runtimeContext, String method, int param) {
		Object arg1 = runtimeContext.getArgument(param);
		if( !(arg1 instanceof XAPIResource) ) {
			Object inserts[] = {method};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidResult", inserts);
			return null;
		}

		XAPIResource xres = (XAPIResource) arg1;
		Resource res = xres.getResource();

		if (res.getResourceType() != resultSetResourceType) {
			Object inserts[] = {method};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidResult", inserts);
			return null;
		}
		if( res.isDisposed( ) ) {
			Object inserts[] = {method, res.getInstanceId()};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidResultAlt", inserts);
			return null;
		}

		return res;
	}	
	
	@XAPICool
	@XAPIFunction("mysql_fetch_array")
	public void mysql_fetch_array(RuntimeContext runtimeContext) {
		last_error = null;
		boolean getassoc = true;
		boolean getindex = true;
		XAPIValue result = runtimeContext.createValue();
		int arg1;
			// The optional mode argument selects keys: MYSQL_NUM drops name keys, MYSQL_ASSOC
			// drops index keys, and any other value, MYSQL_BOTH included, keeps both.
			switch (runtimeContext.countArguments()) 
			{
			case 2:
				arg1 = getIntArg(runtimeContext, 1, true);
				if (arg1 == gMYSQL_NUM)
					getassoc = false;
				else if (arg1 == gMYSQL_ASSOC)
					getindex = false;
				break;
			case 1:
				//Nothing to change here for ASSOC
				break;
			default:
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_fetch_array", 0);
			if (rsh== null) {
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			ResultSet rs = rsh.getResultSet();
			if (rs == null) {
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			try {
				if( rs.next( ) ) {
					ResultSetMetaData rsd = rs.getMetaData();
					XAPIArray resarray = runtimeContext.createArray();
					XAPIValue converted;
					for( int i = 0; i < rsd.getColumnCount(); i++ ) {
						Object ob = getObjectOrTime(rsd, rs, i+1);
						if (ob == null) {
								converted = runtimeContext.createValue();
								converted.setNull();
						} else
								converted = convertJDBCToXAPI(runtimeContext, ob);
						// Index keys start at 0 while JDBC columns start at 1, hence i versus i+1.
						if( getindex )
							resarray.put(Integer.valueOf(i), converted);
						if( getassoc ) {
							  // The column key string is created once per column and cached on the
							  // holder, so later rows reuse it instead of building a new string
							  // per value.
							  XAPIString key = rsh.getColumnName(i);
							  if (key == null) {
								  key = runtimeContext.createString(rsd.getColumnLabel(i+1));
								  rsh.putColumnName(i, key);
							  }
							  if (key == null)
								  resarray.put( runtimeContext.createString(rsd.getColumnLabel(i+1)),converted);
							  else
								  // Column labels include aliases
								  resarray.put(key,converted);
						}
					}
					cursorMap.put(rs, rs.getRow());
					result.setArray(resarray);
					runtimeContext.setReturnValue(result);
					return;					
				}
				else {
					cursorMap.remove(rs);
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
			}
			catch (SQLException e) {
				result.setBoolean(false);
				sqlException("mysql_fetch_array", e);
			}
			runtimeContext.setReturnValue(result);
			return;
		}

	@XAPICool
	@XAPIFunction("mysql_fetch_assoc")
	public void mysql_fetch_assoc(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			switch (runtimeContext.countArguments()) 
			{
			case 1:
				ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_fetch_assoc", 0);
				if (rsh == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}

				ResultSet rs = rsh.getResultSet();
				if (rs == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}

				try {
					if( rs.next( ) ) {
						ResultSetMetaData rsd = rs.getMetaData();
						XAPIArray resarray = runtimeContext.createArray();
						XAPIValue converted;
						for( int i = 0; i < rsd.getColumnCount(); i++ ) {
								Object ob = getObjectOrTime(rsd, rs, i+1);
								if (ob == null) {
									converted = runtimeContext.createValue();
									converted.setNull();
								} else
									converted = convertJDBCToXAPI(runtimeContext, ob);

							  // Same column-label keys and per-holder cache as mysql_fetch_array,
							  // without the index keys.
							  XAPIString key = rsh.getColumnName(i);
							  if (key == null) {
								  key = runtimeContext.createString(rsd.getColumnLabel(i+1));
								  rsh.putColumnName(i, key);
							  }
							  if (key == null)
								  resarray.put( runtimeContext.createString(rsd.getColumnLabel(i+1)),converted);
							  else
								  // Column labels include aliases
								  resarray.put(key,converted);
						}
						cursorMap.put(rs, rs.getRow());
						result.setArray(resarray);
					}
					else {
						cursorMap.remove(rs);
						result.setBoolean(false);
						runtimeContext.setReturnValue(result);
						return;
					}
				}
				catch (SQLException e) {
					result.setBoolean(false);
					sqlException("mysql_fetch_assoc", e);
				}
				break;
			default:
				result.setNull();
			}
			runtimeContext.setReturnValue(result);
			return;
		}

	@XAPICool
	@XAPIFunction("mysql_fetch_object")
	public void mysql_fetch_object(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		XAPIArray arrparams = null;
		String classname = null;
			// Cases fall through: three arguments read the constructor arguments, then the class
			// name, then the result, so each count collects everything it supplies.
			switch (runtimeContext.countArguments()) 
			{
			case 3:
				arrparams = runtimeContext.getArrayArgument(2);
			case 2:
				classname = runtimeContext.getStringArgument(1).getString();
			case 1:
				ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_fetch_object", 0);
				if (rsh == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}

				ResultSet rs = rsh.getResultSet();
				if (rs == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}

				try {
					if( rs.next( ) ) {
						ResultSetMetaData rsd = rs.getMetaData();
						XAPIObject retval;
						ObjectClassService ocs = getRuntimeServices().getObjectClassService();
						if (classname != null) {
							// An unknown class name raises a user error and returns false; without
							// a class name a stdClass object is built.
							XAPIClass xapiClass = ocs.getXAPIClass(classname);
							if (xapiClass == null) {
								Object inserts[] = {classname};
								getRuntimeServices().raiseError(XAPIErrorType.UserError, null, "Class.ClassNotFound", inserts);
								result.setBoolean(false);
								runtimeContext.setReturnValue(result);
								return;
							}
							
							retval = ocs.createObject(xapiClass);
						}
						else
							retval = ocs.createObject(ocs.getXAPIClass("stdClass"));
						
						// Call the first constructor whose argument count matches the given parameters
						XAPIMethod[] cons = retval.getXAPIClass().getConstructors();
						// The constructor runs before the row's fields are assigned. With
						// constructor arguments, the first constructor whose argument count equals
						// the array size is invoked, passing each argument by value or by
						// reference as declared; if none matches, no constructor runs. Without
						// arguments the first constructor is invoked with none.
						if( cons != null && cons.length > 0 ) {
							if( arrparams != null ) {
								int count = arrparams.count(false);
								for( int i = 0; i < cons.length; ++i ) {
									XAPIArgument[] args = cons[i].getArguments();
									if( count == args.length) {
										Object[] arguments = new Object[count];
										for( int j = 0; j < count; ++j ) {
											if( args[j].getPassSemantics() == XAPIPassSemantics.ByValue )
												arguments[j] = arrparams.get(j, false, XAPIValueType.Value);
											else
												arguments[j] = arrparams.get(j, false, XAPIValueType.Reference);
										}

										ocs.invokeVoidMethod(cons[i], retval, arguments);
										break;
									}
								}
							}
							else
								ocs.invokeVoidMethod(cons[0], retval);
						}

					// Each column label is matched against the object's existing fields; a label
					// with no field becomes a new property, and the converted value, null for SQL
					// NULL, is assigned to it.
					for(int i=1; i<=rsd.getColumnCount(); i++ ) {
							String fieldname = rsd.getColumnLabel(i);
							XAPIField field = null;
							XAPIField[] fields = retval.getFields();
							for(int j=0; j<fields.length; j++ ) {
								if(fields[j].getName().equals(fieldname)) {
									field = fields[j];
									break;
								}
							}
							if (field == null) {
								FieldInformation fieldinfo = retval.createFieldInformation();
								fieldinfo.setName(fieldname);
								if (LOGGER.isLoggable(SAPILevel.DEBUG))
									LOGGER.log(SAPILevel.DEBUG, "3142", new Object[]{fieldname,fields});
								field = retval.addField(fieldinfo);
							}
							XAPIValue fieldvalue = runtimeContext.createValue();
							Object jdbcValue = getObjectOrTime(rsd, rs, i);
							XAPIValue converted;
							if (jdbcValue == null) {
								converted = runtimeContext.createValue();
								converted.setNull();
								} else
								converted = convertJDBCToXAPI(runtimeContext, jdbcValue);
							fieldvalue.set(converted);
							// This will try and copy references so is risky!
							ocs.setFieldValue(field, retval,fieldvalue);
						}
						// As with the other fetches, the row reached is recorded for
						// mysql_fetch_lengths.
						cursorMap.put(rs, rs.getRow());
						result.setObject(retval);
					}
					else {				
						cursorMap.remove(rs);
						result.setBoolean(false);
						runtimeContext.setReturnValue(result);
						return;
					}
				}
				catch (SQLException e) {
					result.setBoolean(false);
					sqlException("mysql_fetch_object", e);
				}
				break;
			default:
				result.setNull();				
				wrongParameterCount();
			}
			runtimeContext.setReturnValue(result);
			return;
		}
	
	@XAPICool
	@XAPIFunction("mysql_data_seek")
	public void mysql_data_seek(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			result.setBoolean(false);
			switch (runtimeContext.countArguments()) {
			case 2:
				ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_data_seek", 0);
				if (rsh == null) {
					//Error in the method 
					runtimeContext.setReturnValue(result);
					return;
				}
				ResultSet rs = rsh.getResultSet();
				if (rs == null) {
					//Error in the method 
					runtimeContext.setReturnValue(result);
					return;
				}
				// The row count is found by moving to the last row and reading its number, then
				// the cursor is put back: position 0 goes back before the first row, and any other
				// position to the same absolute row.
				int rowcount=0;
				try {
					//Could be before start
					//Could be after end
					int i = rs.getRow();
					rs.last();
					rowcount = rs.getRow();
					if (i == 0)
						rs.beforeFirst();
					else
						rs.absolute(i);
					// An empty result returns false without a warning.
					if (rowcount == 0) {
						runtimeContext.setReturnValue(result);
						return;
					}

				}
				catch (SQLException e) {
					runtimeContext.setReturnValue(result);
					return;
				}
					
				
				int row = runtimeContext.getIntegerArgument(1);
				// Position just before the requested row so that the next fetch returns it
				if( row >= 0 && row < rowcount )	{
					try {
						if (row == 0)
							rs.beforeFirst();
						else
							rs.absolute(row);
						// The recorded fetch row no longer matches the cursor, so it is dropped
						// and mysql_fetch_lengths returns false until the next fetch.
						cursorMap.remove(rs);
						result.setBoolean(true);
						break;
					}
					catch (SQLException e) {
						sqlException("mysql_data_seek", e);
						runtimeContext.setReturnValue(result);
						return;
					}
				}
				// We have failed so error message
				Object arg1 = runtimeContext.getArgument(0);
				Resource res = ((XAPIResource) arg1).getResource();
				Object inserts[] = {"mysql_data_seek", row, res.getInstanceId()};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.SeekOutOfRange", inserts);
				runtimeContext.setReturnValue(result);
				return;
			default:
				wrongParameterCount();
				result.setNull();
			}
			runtimeContext.setReturnValue(result);
			return;
	}

	@XAPICool
	@XAPIFunction("mysql_fetch_lengths")
	public void mysql_fetch_lengths(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		int params = runtimeContext.countArguments();
		if (params != 1) {
			result.setNull();
			runtimeContext.setReturnValue(result);
			return;
		}

		ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_fetch_lengths", 0);
		if (rsh == null) {
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
			return;
		}

		ResultSet rs = rsh.getResultSet();
		if (rs == null) {
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
			return;
		}

		try {
			// Lengths are only available after a successful fetch; without a recorded row the
			// result is false.
			Integer row = cursorMap.get(rs);
			if (row == null) {
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			int prevrow;
			// The cursor is saved as -1 after the last row, -2 before the first, or its row
			// number, so the same position can be restored after the jump to the fetched row.
			if (rs.isAfterLast())
				prevrow = -1;
			else if (rs.isBeforeFirst())
				prevrow = -2;
			else
				prevrow = rs.getRow();
			if (!rs.absolute(row)) {
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			ResultSetMetaData rsd = rs.getMetaData();
			XAPIArray resarray = runtimeContext.createArray();
			for( int i = 0; i < rsd.getColumnCount(); i++ ) {
				// Each length is the available() count of the column's binary stream; a SQL NULL
				// gives a null stream and length 0.
				InputStream stream = rs.getBinaryStream(i+1);
				int len = (stream == null) ? 0 : stream.available();
				resarray.putAtTail(Integer.valueOf(len));
			}
			result.setArray(resarray);
			runtimeContext.setReturnValue(result);
			switch (prevrow) {
			case -2:
				rs.beforeFirst();
				return;
			case -1:
				rs.afterLast();
				return;
			default:
				rs.absolute(prevrow);
			}
		}
		catch (SQLException e) {
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
		} catch (IOException eio) {
			result.setBoolean(false);
		}

		
	}

	/**
	 * The first call for a ResultSet stores and returns 0; each later call adds one, so calls
	 * return 0, 1, 2 and so on. mysql_fetch_field checks the range afterwards.
	 */
	private int getNextField(ResultSet rs) {
		Integer value = nextFieldMap.get(rs);
		if (value == null) {
			nextFieldMap.put(rs, 0);
			return 0;
		}
		nextFieldMap.put(rs, value + 1);
		return value+1;
	}

	/**
	 * Looked up by convertFieldType with the first word of a JDBC column type name.
	 */
	private static HashMap<String,String> fieldTable = initMap();
	/**
	 * Key categories returned by getKey and compared in mysql_fetch_field.
	 */
	private static final int IS_PRIMARY = 1;
	private static final int IS_UNIQUE =2;
	private static final int IS_MULTIPLE =3;
	private static final int IS_NOTAKEY = 0;
	// Columns of the DESCRIBE result
	private static final int KEYCOL = 4;
	private static final int EXTRACOL = 5;
	private static final int TYPECOL = 2;
	
	private static final String PRIMARY = "primary_key";
	private static final String MULTIPLE = "multiple_key";
	private static final String UNIQUE = "unique_key";
	private static final String ZEROFILL = "zerofill";
	private static final String UNSIGNED = "unsigned";
	private static final String BINARY = "binary";
	private static final String ENUM = "enum";
	private static final String SET = "set";
	/**
	 * Appended as one group when the DESCRIBE type contains blob, and the timestamp group
	 * likewise, so a single check can add several flags.
	 */
	private static final String BLOB = "blob binary";
	private static final String TIMESTAMP = "timestamp unsigned zerofill binary";
	private static final String SPACE = " ";
	private static final String NOTNULL = "not_null";

	
	// The flags are as follows
	
	//PRI - primary_key
	//MUL - multiple_key
	//UNI - unique_key
	//+ zerofill - in type
	//+ unsigned - in type
	//+ binary - in type
	//+ timestamp - timestamp unsigned zerofill binary
	//not_null -> nullable
	//enum -> enum
	//set ->set
	
	// Maps MySQL column type names to PHP field type names
	private static HashMap<String,String> initMap() {
	
		HashMap<String,String> x = new HashMap<String,String>();
		
		x.put("BIT", "unknown");
		x.put("TINYINT", "int");
		x.put("BOOL", "int"); //this is really a char for 1 or 0
		x.put("SMALLINT", "int");
		x.put("MEDIUMINT", "int");
		x.put("INT", "int");
		x.put("BIGINT", "int");
		x.put("FLOAT", "real");
		x.put("DOUBLE", "real");
		x.put("DECIMAL", "real");
		x.put("DATE", "date");
		x.put("DATETIME", "datetime");
		x.put("TIMESTAMP", "timestamp");
		x.put("TIME","time");
		x.put("YEAR", "year");
		x.put("CHAR", "string");
		x.put("VARCHAR", "string");
		x.put("BINARY", "string");
		x.put("VARBINARY", "string");
		x.put("TINYBLOB", "blob");
		x.put("TINYTEXT", "blob");
		x.put("BLOB", "blob");
		x.put("TEXT", "blob");
		x.put("MEDIUMBLOB", "blob");
		x.put("MEDIUMTEXT", "blob");
		x.put("LONGBLOB", "blob");
		x.put("LONGTEXT", "blob");
		x.put("ENUM", "string");
		x.put("SET", "string");
		return x;
		
	}
	
	
	/**
	 * Only the first space-separated word is looked up, so INT UNSIGNED maps through INT to int. A
	 * type name not in fieldTable gives null.
	 */
	String convertFieldType(String dbname) {
		String[] elements = dbname.split(SPACE);  // this should drop off unsigned and other weird things
		return fieldTable.get(elements[0]);
	}

	/**
	 * Maps the DESCRIBE key column: empty or null gives IS_NOTAKEY, a PRI prefix primary, a UNI
	 * prefix unique, and any other value multiple.
	 */
	private int  getKey(String key) {
		if (key == null || key.equals(""))
			return IS_NOTAKEY;
		if (key.startsWith("PRI"))
			return IS_PRIMARY;
		if (key.startsWith("UNI"))
			return IS_UNIQUE;
		return IS_MULTIPLE; //This means just MUL but this is all that is necessary
	}
	
	/**
	 * Runs DESCRIBE on the table and column over a new statement on the result's own connection
	 * and packs key, type and extra from the first row into a FieldDescription. The column alias
	 * recorded by the holder is preferred over the given name. Returns null when the statement
	 * fails, after closing what was opened.
	 */
	private FieldDescription describeField(ResultSetHolder resultsetholder,ResultSet resultset, String table, String column) {
		ResultSet newresultset = null;
		Statement newstatement = null;
		String columnalias = resultsetholder.getResultSetColumnAlias(column);
		try {
			String query = "DESCRIBE " + quoteIdentifier(table);
			if (columnalias != null)
				query += " " + quoteIdentifier(columnalias);
			else
				query += " " + quoteIdentifier(column);
				
			newstatement = resultset.getStatement().getConnection().createStatement();
			newresultset = newstatement.executeQuery(query);
			newresultset.next();
			//Key PRI is key, MUL is multiple, UNI is unique
			//Field, Type
			//Extra for "auto_increment"
			FieldDescription description = new FieldDescription(newresultset.getString(KEYCOL),newresultset.getString(TYPECOL),newresultset.getString(EXTRACOL));
			newresultset.close();
			newstatement.close();
			return description;
		}
		catch (SQLException e) {
			try {
				if (newresultset != null)
					newresultset.close();
				if (newstatement != null)
					newstatement.close();
			} catch (SQLException e2) {
				
			}
			// TODO - we probably need an exception message
			// But what is the text and method!
			return null;
		}
	}
	
	
	/**
	 * True when the described type mentions zerofill or timestamp, or when the extra text mentions
	 * zerofill.
	 */
	private boolean getZeroFill(String type, String extra) {
		if (type != null && !type.equals("")) {
			if (type.contains(ZEROFILL))
				return true;
			if (type.contains("timestamp"))
				return true;
		}
		// Occasionally the type is correct but not always
		if (extra != null && !extra.equals(""))
			if (extra.contains(ZEROFILL))
				return true;
		return false;
	}
	
	@XAPICool
	@XAPIFunction("mysql_fetch_field")
	public void mysql_fetch_field(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		Integer field = -1;
			int count = runtimeContext.countArguments();
			if (count >= 1 && count <= 2) {
				ResultSetHolder resultsetholder = retrieveResultSetHolder(runtimeContext, "mysql_fetch_field", 0);
				if (resultsetholder == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				ResultSet resultset = resultsetholder.getResultSet();
				if (resultset == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				String tableName = resultsetholder.getResultSetTableName();
				// An explicit offset is stored in nextFieldMap, so a later call without one
				// continues after it: fetch_field($r, 2) returns column 3 and the next
				// fetch_field($r) returns column 4.
				if (count == 2) {
					field = getIntArg(runtimeContext, 1, true);
					nextFieldMap.put(resultset, field);
				}
				else
					field = getNextField(resultset);
				try {
					ResultSetMetaData rsd = resultset.getMetaData();
					// Field offsets start at 0 but JDBC columns start at 1
					if (++field < 1 || field > rsd.getColumnCount()) {
						if (count == 2)
							getRuntimeServices().raiseDocRefError(null, null, null, 
									XAPIErrorType.Warning, null, "MySQL.SimplyBadFieldOffset", null);
						result.setBoolean(false);
						runtimeContext.setReturnValue(result);
						return;
					}
					ObjectClassService ocs = getRuntimeServices().getObjectClassService();
					XAPIObject retval = ocs.createObject(ocs.getXAPIClass("stdClass"));
					String columnName = rsd.getColumnLabel(field);
					FieldInformation name = retval.createFieldInformation();
					name.setName("name");
					XAPIField fname = retval.addField(name);
					XAPIValue nameresult = runtimeContext.createValue();
					nameresult.setString(columnName);
					ocs.setFieldValue(fname, retval, nameresult);
					FieldInformation table = retval.createFieldInformation();
					table.setName("table");
					XAPIField ftable = retval.addField(table);
					XAPIValue tableresult = runtimeContext.createValue();
					//This is wrong - it returns the table alias! $field->table is the table name
					tableresult.setString(rsd.getTableName(field));
					ocs.setFieldValue(ftable, retval, tableresult);
					FieldInformation ddefault = retval.createFieldInformation();
					ddefault.setName("def");
					XAPIField fddefault = retval.addField(ddefault);
					XAPIValue defresult = runtimeContext.createValue();
					//TODO put in default
					defresult.setString("");
					ocs.setFieldValue(fddefault, retval, defresult);		
					FieldInformation max_length = retval.createFieldInformation();
					max_length.setName("max_length");
					XAPIField fmax_length = retval.addField(max_length);
					XAPIValue maxresult = runtimeContext.createValue();
					maxresult.setInteger(rsd.getColumnDisplaySize(field));
					ocs.setFieldValue(fmax_length, retval, maxresult);		
					FieldInformation not_null = retval.createFieldInformation();
					not_null.setName("not_null");
					XAPIField fnot_null = retval.addField(not_null);
					XAPIValue nullresult = runtimeContext.createValue();
					nullresult.setInteger((rsd.isNullable(field) == ResultSetMetaData.columnNoNulls) ? 1L : 0L);
					ocs.setFieldValue(fnot_null, retval, nullresult);		
					// The DESCRIBE lookup is cached per column on the holder, so repeated calls
					// for one column cost one extra query at most. When the holder knows no table
					// name, the column's table from the metadata is used.
					FieldDescription description = resultsetholder.getDescription(field);
					if (description == null) {
						description = describeField(resultsetholder,resultset,(tableName == null) ? rsd.getTableName(field) : tableName, columnName);
						if (description != null)
							resultsetholder.setDescription(field, description);
					}
					int iskey = IS_NOTAKEY;
					boolean iszerofill = false;
					if (description != null) {
						iskey = getKey(description.getKey());
						iszerofill = getZeroFill(description.getType(),description.getExtra());
					}
					FieldInformation primary_key = retval.createFieldInformation();
					primary_key.setName(PRIMARY);
					XAPIField fprimary_key = retval.addField(primary_key);
					XAPIValue primresult = runtimeContext.createValue();
					primresult.setInteger((iskey == IS_PRIMARY) ? 1L : 0L);
					ocs.setFieldValue(fprimary_key, retval, primresult);		
					FieldInformation multiple_key = retval.createFieldInformation();
					multiple_key.setName(MULTIPLE);
					XAPIField fmultiple_key = retval.addField(multiple_key);
					XAPIValue multresult = runtimeContext.createValue();
					multresult.setInteger((iskey == IS_MULTIPLE) ? 1L : 0L);
					ocs.setFieldValue(fmultiple_key, retval, multresult);		
					FieldInformation unique_key = retval.createFieldInformation();
					unique_key.setName(UNIQUE);
					XAPIField funique_key = retval.addField(unique_key);
					XAPIValue uniresult = runtimeContext.createValue();
					uniresult.setInteger((iskey ==IS_UNIQUE) ? 1L : 0L);
					ocs.setFieldValue(funique_key, retval, uniresult);		
					int typeint = rsd.getColumnType(field);
					FieldInformation numeric = retval.createFieldInformation();
					numeric.setName("numeric");
					XAPIField fnumeric = retval.addField(numeric);
					XAPIValue numresult = runtimeContext.createValue();
					int isnumeric = 0;
					// TIME and TIMESTAMP count as numeric here along with the integer, decimal and
					// floating types; every other JDBC type gives 0.
					switch (typeint) {
					case java.sql.Types.DECIMAL:
					case java.sql.Types.INTEGER:
					case java.sql.Types.BIGINT:
					case java.sql.Types.SMALLINT:
					case java.sql.Types.TINYINT:
					case java.sql.Types.FLOAT:
					case java.sql.Types.DOUBLE:
					case java.sql.Types.TIME:
					case java.sql.Types.TIMESTAMP:
						isnumeric = 1;
					}
					numresult.setInteger(isnumeric);
					ocs.setFieldValue(fnumeric, retval, numresult);		
					String fieldtype = rsd.getColumnTypeName(field);
					FieldInformation blob = retval.createFieldInformation();
					blob.setName("blob");
					XAPIField fblob = retval.addField(blob);
					XAPIValue blobresult = runtimeContext.createValue();
					// The blob flag comes from the JDBC type name containing BLOB, so TEXT columns
					// are not flagged here.
					blobresult.setInteger(((fieldtype != null) && fieldtype.contains("BLOB")) ? 1L : 0L);
					ocs.setFieldValue(fblob, retval, blobresult);		
					FieldInformation type = retval.createFieldInformation();
					type.setName("type");
					XAPIField ftype = retval.addField(type);
					XAPIValue typeresult = runtimeContext.createValue();
					typeresult.setString(convertFieldType(fieldtype));
					ocs.setFieldValue(ftype, retval, typeresult);						
					FieldInformation unsigned = retval.createFieldInformation();
					unsigned.setName("unsigned");
					XAPIField funsigned = retval.addField(unsigned);
					XAPIValue sigresult = runtimeContext.createValue();
					//TODO - for timestamp this might be wrong
					if (isnumeric == 1)
						sigresult.setInteger((rsd.isSigned(field)) ? 0L : 1L);
					else
						sigresult.setInteger(0L);
					ocs.setFieldValue(funsigned, retval, sigresult);		
					FieldInformation zerofill = retval.createFieldInformation();
					zerofill.setName("zerofill");
					XAPIField fzerofill = retval.addField(zerofill);
					XAPIValue zerresult = runtimeContext.createValue();
					zerresult.setInteger((iszerofill) ? 1L : 0L);
					ocs.setFieldValue(fzerofill, retval, zerresult);		
					result.setObject(retval);
					
				}
				catch (SQLException e) {
					result.setBoolean(false);
					sqlException("mysql_fetch_field", e);
				}
			}
			else {
				result.setNull();
				wrongParameterCount();
			}
			runtimeContext.setReturnValue(result);
			return;
		}

	@XAPICool
	@XAPIFunction("mysql_field_seek")
	public void mysql_field_seek(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		int params = runtimeContext.countArguments();
		if (params != 2) {
			result.setNull();
			runtimeContext.setReturnValue(result);
			return;
		}

		ResultSetHolder rsh = retrieveResultSet(runtimeContext, "mysql_field_seek", 0);
		if (rsh == null) {
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
			return;
		}

		ResultSet rs = rsh.getResultSet();
		if (rs == null) {
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
			return;
		}
		try {
			int num_fields = rs.getMetaData().getColumnCount();
			int index = runtimeContext.getIntegerArgument(1);
			// A negative offset or one at or past the column count raises BadFieldOffset and
			// returns false.
			if (index < 0 || index >= num_fields) {
				XAPIResource xrs = runtimeContext.getResourceArgument(0);
				Object inserts[] = {"mysql_field_seek", index, xrs.getResource().getInstanceId()};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.BadFieldOffset", inserts);
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			// Stores the value getNextField will increment: seeking 3 stores 2 so the next
			// mysql_fetch_field returns offset 3, while seeking 0 removes the entry so the next
			// call starts at 0.
			if (index == 0)
				nextFieldMap.remove(rs);
			else
				nextFieldMap.put(rs, index  - 1);
			result.setBoolean(true);
			runtimeContext.setReturnValue(result);
			return;
		}
		catch (SQLException e) {
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
			return;
		}
		
	}
	
	@XAPICool
	@XAPIFunction("mysql_free_result")
	@XAPIAliases("mysql_freeresult")
	public void mysql_free_result(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			switch (runtimeContext.countArguments()) 
			{
			case 1:
				Resource res = getResource(runtimeContext, "mysql_free_result", 0);
				if (res == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				ResultSetHolder rsh = (ResultSetHolder) res.getImplementation();
				if (rsh == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				ResultSet rs = rsh.getResultSet();
				if (rs == null) {
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
				if (trace_mode)
					debugPrint("mysql_free_result closed resultset" + rs.toString());
				// Disposing the resource frees the result; a later use of the same resource fails
				// the isDisposed check in getResource.
				res.dispose( ); // close resultset(s) - synonymous with PHP
				result.setBoolean(true);
				break;
			default:
				wrongParameterCount(); 
				result.setNull();
			}
			runtimeContext.setReturnValue(result);
			return;
		}

	
	@Override
	public void releaseResults(ResultSet rs) {
		nextFieldMap.remove(rs);
		cursorMap.remove(rs);
	}

	@XAPICool
	@XAPIFunction("mysql_field_name")
	public void mysql_field_name(RuntimeContext runtimeContext) {
		// The number selects what getField returns: 1 name, 2 table, 3 length, 4 type, 5 flags.
		getField(runtimeContext,"mysql_field_name",1);		
	}

	@XAPICool
	@XAPIFunction("mysql_field_table")
	public void mysql_field_table(RuntimeContext runtimeContext) {
		getField(runtimeContext,"mysql_field_table",2);		
	}

	@XAPICool
	@XAPIFunction("mysql_field_len")
	public void mysql_field_len(RuntimeContext runtimeContext) {
		getField(runtimeContext,"mysql_field_len",3);		
	}

	@XAPICool
	@XAPIFunction("mysql_field_type")
	public void mysql_field_type(RuntimeContext runtimeContext) {
		getField(runtimeContext,"mysql_field_type",4);		
	}

	@XAPICool
	@XAPIFunction("mysql_field_flags")
	public void mysql_field_flags(RuntimeContext runtimeContext) {
		getField(runtimeContext,"mysql_field_flags",5);		
	}

	
	/**
	 * Shared worker for the mysql_field_* functions; the arguments are result and a zero-based
	 * field offset, and method_num chooses the value returned. Flags need the DESCRIBE
	 * information, fetched and cached like in mysql_fetch_field.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SQL_NONCONSTANT_STRING_PASSED_TO_EXECUTE", justification = "Intentionally passing non-constant string")
	private void getField(RuntimeContext runtimeContext,String method, int method_num) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			int count = runtimeContext.countArguments();
			if (count != 2) {
				result.setNull();
				wrongParameterCount();
				runtimeContext.setReturnValue(result);
				return;
			}
			ResultSetHolder rsh = retrieveResultSet(runtimeContext, method, 0);
			if (rsh == null) {
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}
			ResultSet rs = rsh.getResultSet();
			if (rs == null) {
				result.setBoolean(false);
				runtimeContext.setReturnValue(result);
				return;
			}

			int field = getIntArg(runtimeContext,1,true);
			try {
				ResultSetMetaData rsd = rs.getMetaData();
				// The warning reports the offset as the caller gave it, hence field - 1 after the
				// increment.
				if (++field < 1 || field > rsd.getColumnCount()) {
					XAPIResource xrs = runtimeContext.getResourceArgument(0);
					Object inserts[] = {method, field - 1, xrs.getResource().getInstanceId()};
					getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.BadFieldOffset", inserts);
					//Some kind of error
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}

				switch (method_num) {
				case 1:
					result.setString(rsd.getColumnLabel(field));
					break;
				case 2:
					//This is wrong - it returns the table alias! $field->table is the table name
					result.setString(rsd.getTableName(field));
					break;
				case 3:
					result.setInteger(rsd.getColumnDisplaySize(field));
					break;
				case 4:
					result.setString(convertFieldType(rsd.getColumnTypeName(field)));
					break;
				case 5:
					FieldDescription description = rsh.getDescription(field);
					if (description == null) {
						String tableName = rsh.getResultSetTableName();
						description = describeField(rsh, rs,(tableName == null) ? rsd.getTableName(field) : tableName,rsd.getColumnLabel(field));
						if (description != null)
							rsh.setDescription(field, description);
					}
					// Flags are added in a fixed order separated by single spaces. Example: key
					// PRI, type int(10) unsigned and a not-nullable column give primary_key
					// unsigned not_null.
					StringBuilder res = new StringBuilder();
					if (description != null) {
						if (description.getKey() != null) {
							if (description.getKey().startsWith("PRI"))
								res.append(PRIMARY);
							//UNI
							else if (description.getKey().startsWith("UNI"))
								res.append(UNIQUE);
							//MUL
							else if (!description.getKey().equals(""))
								res.append(MULTIPLE);
						}
						if (description.getType() != null) {
							String type = description.getType();
							if (type.contains(ZEROFILL)) {
								if (res.length() > 0)
									res.append(SPACE);
								res.append(ZEROFILL);
							}
							if (type.contains(BINARY)) {
								if (res.length() > 0)
									res.append(SPACE);
								res.append(BINARY);
							}
							if (type.contains(UNSIGNED)) {
								if (res.length() > 0)
									res.append(SPACE);
								res.append(UNSIGNED);
							}
							if (type.startsWith(ENUM)) {
								if (res.length() > 0)
									res.append(SPACE);
								res.append(ENUM);
							}
							if (type.startsWith(SET)) {
								if (res.length() > 0)
									res.append(SPACE);
								res.append(SET);
							}
							if (type.contains("blob")) {
								if (res.length() > 0)
									res.append(SPACE);
								res.append(BLOB);
							}
							if (type.contains("timestamp")) {
								if (res.length() > 0)
									res.append(SPACE);
								res.append(TIMESTAMP);
							}
						}
					}
					// not_null comes from the JDBC metadata, not from DESCRIBE, so it is reported
					// even when describeField failed.
					if (rsd.isNullable(field) == ResultSetMetaData.columnNoNulls) {
						if (res.length() > 0)
							res.append(SPACE);
						res.append(NOTNULL);
					}
					result.setString(res.toString());
					break;
				default:
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
				}
			}
			catch (SQLException e) {
				result.setBoolean(false);
				sqlException(method, e);
			}
			runtimeContext.setReturnValue(result);
			return;
	}

	@XAPICool
	@XAPIFunction("mysql_escape_string")
	public void mysql_escape_string(RuntimeContext runtimeContext) {
		last_error = null;
		if (runtimeContext.countArguments() != 1) {
			XAPIValue result = runtimeContext.createValue();
			wrongParameterCount();
			result.setNull();
			return;
		}
		// Escaping uses the runtime encoding, since this function takes no link.
		String encoding = runtimeContext.getRuntimeServices().getEnvironmentService().getRuntimeEncoding();
		internalEscape(runtimeContext,encoding);
	}

	/**
	 * Escapes the raw argument bytes. With a usable encoding they are strictly decoded and escaped
	 * as characters; without an encoding, or when decoding fails, the bytes themselves are
	 * escaped.
	 */
	private void internalEscape(RuntimeContext runtimeContext, String encoding) {
		byte[] value = runtimeContext.getBinaryStringArgument(0);
		if (trace_mode) {
			debugPrint("ESCAPE gets binary string (" + value.length + ")");
			debugPrint(value);
		}
		XAPIValue result = runtimeContext.createValue();
		if (encoding == null) {
			// Escape in Latin and we cannot do any better
			if (trace_mode)
				debugPrint("ESCAPE thinks the encoding is null and escapes bytes");
			result.setString(escapebytes(value));
			runtimeContext.setReturnValue(result);
			return;
		}

		Charset charset = Charset.forName(encoding);

        // REPORT makes malformed or unmappable input throw instead of being replaced, which sends
        // such input to the byte-by-byte path below rather than silently changing it.
        CharsetDecoder decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
		if( decoder == null ) {
			if (trace_mode)
				debugPrint("ESCAPE got a null and escapes bytes");
			result.setString(escapebytes(value));
			runtimeContext.setReturnValue(result);
			return;
		}

		try {
			ByteBuffer buffer = ByteBuffer.wrap(value);
			CharBuffer cbuf = decoder.decode(buffer);
			// decode returns a buffer positioned at 0 whose limit is the decoded length, so
			// exactly the decoded characters are copied.
			char[] val = new  char[cbuf.limit()];
			cbuf.get(val,0,cbuf.limit());

			if (trace_mode)
				debugPrint("ESCAPE managed to decode ok and escapes a string");
			result.setString(escapechars(val));
			runtimeContext.setReturnValue(result);			
			return;
		} catch ( Exception x ) {
			// Input that cannot be decoded is escaped byte by byte below
		}
		if (trace_mode)
			debugPrint("ESCAPE exceptions and escapes bytes");
		result.setString(escapebytes(value));
		runtimeContext.setReturnValue(result);			
		return;
	}

	
	
	@XAPICool
	@XAPIFunction("mysql_real_escape_string")
	public void mysql_real_escape_string(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		String encoding;
			switch (runtimeContext.countArguments()) 
			{
			//php says its an error. This is calling standard escape string
			case 1:
				encoding = runtimeContext.getRuntimeServices().getEnvironmentService().getRuntimeEncoding();
				if (trace_mode)
					debugPrint("1 PARAM REAL ESCAPE STRING ENCODING IS " + encoding);
				internalEscape(runtimeContext, encoding);
				break;
			case 2:
				if (trace_mode)
					debugPrint("REAL ESCAPE STRING PASSED A CONNECTION");
				// With a link, its encoding is used, which is UTF-8 unless mysql_set_charset
				// changed it. An invalid link has already been warned about and falls back to the
				// runtime encoding, so escaping still happens.
				ConnectionHolder c = retrieveConnectionHolder(runtimeContext, result, "mysql_real_escape_string", 2);
				if (c != null)
					encoding = c.getEncoding();
				else
					encoding = runtimeContext.getRuntimeServices().getEnvironmentService().getRuntimeEncoding();
				
				if (trace_mode)
					debugPrint("REAL ESCAPE STRING ENCODING IS " + encoding);
				internalEscape(runtimeContext, encoding);
				break;
			default:
				wrongParameterCount();
				result.setNull();
			}
		return;
	}


	// TODO - could probably in principle connect and get the current information!
	@XAPICool
	@XAPIFunction("mysql_stat")
	public void mysql_stat(RuntimeContext runtimeContext) {
		// Takes any arguments and always returns false; no server status is fetched.
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		runtimeContext.setReturnValue(result);
		return;
	}

	@XAPICool
	@XAPIFunction("mysql_thread_id")
	public void mysql_thread_id(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		// Accepts only an optional link. Link resolution is done here, so a missing or wrong-type
		// link raises InvalidLink and returns null.
		int params = runtimeContext.countArguments();
			if (params < 0 || params > 1) {
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}

    		ConnectionHolder ch = null;
    		int id = 0;
    		if (params == 1) {
    			Object arg1 = runtimeContext.getArgument(params-1);
    			if (arg1 instanceof XAPIResource) {
    				Resource res = ((XAPIResource) arg1).getResource();
    				if ((res.getResourceType() == connectionResourceType || res.getResourceType() == pconnectionResourceType)) {
    					ch = getConnectionHolder(res);
    					id = res.getInstanceId();
    				}
    			}
    		}
    		else {
    			if (last_connection == null)
    				ch = default_connect(runtimeContext, "mysql_thread_id");
    			if (last_connection != null)  {
    				Resource res = connectionPool.get(last_connection);
    				if (res != null) {
    					ch = (ConnectionHolder) res.getImplementation();
    					id = res.getInstanceId();
    				}
    			}
    		}
    		if (ch == null) {
    			Object inserts[] = {"mysql_thread_id"};
    			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLink",inserts);
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
    		Connection c = ch.getConnection();
	    	Statement s = null;
			ResultSet rs = null;
			try {
				if ((c == null) || (c.isClosed())) {
	    			Object inserts[] = {"mysql_thread_id", id};
	    			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLinkAlt",inserts);
					result.setBoolean(false);
					// TODO - maybe a different return here!
					runtimeContext.setReturnValue(result);
					return;
				}

		    	s = c.createStatement();
				// CONNECTION_ID is the server's id for this connection. A failed query returns 0
				// with a warning rather than false.
				rs = s.executeQuery("SELECT CONNECTION_ID();");
				rs.next();
				int value = rs.getInt(1);
				result.setInteger(value);
			}
			catch (SQLException e) {
				result.setInteger(0L);
				sqlException("mysql_thread_id", e);
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException e) {
						// ignore
					}
				}
				if (s != null) {
					try {
						s.close();
					} catch (SQLException e) {
						// ignore
					}
				}
			}
			runtimeContext.setReturnValue(result);
		return;
	}


	@XAPICool
	@XAPIFunction("mysql_client_encoding")
	public void mysql_client_encoding(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		int params = runtimeContext.countArguments();
			// More than one argument raises TooManyParamsAlt and returns null.
			if (params > 1) {
				Object inserts[] = {"mysql_client_encoding",params};
				getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.TooManyParamsAlt", inserts);
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}

    		ConnectionHolder c = null;
    		if (params == 0 ) {
    			if (last_connection == null)		
    				c = default_connect(runtimeContext, "mysql_client_encoding");
    			if (last_connection != null)  {
    				Resource res = connectionPool.get(last_connection);
    				if (res != null)
    					c = (ConnectionHolder) res.getImplementation();
    			}
    		}
    		else {
    			Object arg1 = runtimeContext.getArgument(0);
    			// A non-resource argument is reported with its PHP type by badConnectionHolder and
    			// null is returned; a resource of the wrong type leaves c null and gives
    			// InvalidLinkAlt2 below.
    			if (!(arg1 instanceof XAPIResource)) {
    				badConnectionHolder("mysql_client_encoding",arg1);
    				result.setNull();
    				runtimeContext.setReturnValue(result);
    				return;
    			}
				Resource res = ((XAPIResource) arg1).getResource();
				if ((res.getResourceType() == connectionResourceType || res.getResourceType() == pconnectionResourceType))
					c = getConnectionHolder(res);
    		}
    		try {
    			if ((c == null) || (c.getConnection().isClosed())) {
	    			Object inserts[] = {"mysql_client_encoding"};
	    			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLinkAlt2",inserts);
					result.setBoolean(false);
					runtimeContext.setReturnValue(result);
					return;
    			}
    		}
    		catch (SQLException e) {
    			// Connection is a sham!
    			Object inserts[] = {"mysql_client_encoding"};
    			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLinkAlt2",inserts);
    			result.setBoolean(false);
    			runtimeContext.setReturnValue(result);
    			return;
    		}
    		// The holder's Java encoding name is mapped to MySQL's name, so UTF-8 becomes utf8.
    		String encoding = c.getEncoding();
			result.setString(convertToMysqlEncoding(encoding));
			runtimeContext.setReturnValue(result);
			return;
	}


	
	private void badConnectionHolder(String method, Object arg) {
		// Converts the argument's Java type into a PHP type name for the BadParamInEncoding
		// warning; unknown types use the Java class name. The reported parameter position is fixed
		// at 1.
		String type = null;
		if (arg instanceof Integer) {
			type = "integer";
		}
		else if (arg instanceof Double) {
			type = "double";
		}
		else if (arg instanceof String) {
			type = "string";
		}
		else if (arg instanceof Boolean) {
			type = "boolean";
		}
		else if (arg == null) {
			type = "null";
		}
		else if (arg instanceof XAPIString) {
			type = "string";
		}
		else if (arg instanceof XAPIObject)
			type = "object";
		else {
			type = arg.getClass().getName();
		}
		
		Object inserts[] = {method,1,type};
		getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.BadParamInEncoding", inserts);
	}

	@XAPICool
	@XAPIFunction("mysql_set_charset")
	public void mysql_set_charset(RuntimeContext runtimeContext) {
		last_error = null;
		ConnectionHolder connectionholder = null;
		XAPIValue result = runtimeContext.createValue();

		int params = runtimeContext.countArguments();
		// Arguments are the MySQL charset name and an optional link; any other count raises
		// TooManyParamsAlt and returns null.
		if (params < 1 || params > 2) {
			Object inserts[] = {"mysql_set_charset", params};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.TooManyParamsAlt", inserts);
			result.setNull();
			runtimeContext.setReturnValue(result);
			return;
		}
		if (params == 2) {
			Object arg1 = runtimeContext.getArgument(1);
			if (!(arg1 instanceof XAPIResource)) {
				badConnectionHolder("mysql_set_charset",arg1);
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			Resource res = ((XAPIResource) arg1).getResource();
			if ((res.getResourceType() == connectionResourceType || res.getResourceType() == pconnectionResourceType))
				connectionholder = getConnectionHolder(res);
		}
		if (params == 1) {
			if (last_connection == null)		//no error message here
				connectionholder = default_connect(runtimeContext, "mysql_set_charset");
			else  {
				Resource res = connectionPool.get(last_connection);
				if (res != null)
					connectionholder = (ConnectionHolder) res.getImplementation();
			}
		}
	
		if (connectionholder == null) {
			Object inserts[] = {"mysql_set_charset"};
			getRuntimeServices().raiseError(XAPIErrorType.Warning, null, "MySQL.InvalidLinkAlt2",inserts);
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
			return;
		}
		String encoding = runtimeContext.getStringArgument(0).getString();
		// The MySQL name is converted to a Java encoding name so it can be compared with the
		// holder's encoding.
		String jencoding = convertToJavaEncoding(encoding);
		// Nothing to do if the encoding is already in use
		String currentEncoding = connectionholder.getEncoding();
		// Requesting the encoding already in use returns true without touching the connection,
		// even while the feature flag is off.
		if (jencoding.equals(currentEncoding)) {
			if (trace_mode)
				debugPrint("mysql_set_charset already set to right value " + jencoding);
			result.setBoolean(true);
			runtimeContext.setReturnValue(result);
			return;
		}

		if (gMYSQL_SET_CHARSET_IMPLEMENTED) {
			connectionholder.setEncoding(jencoding);
			DataSource datasource = connectionholder.getDataSource();
			if (trace_mode)
				debugPrint("mysql_set_charset sets encoding to " + jencoding);
			// The data source's characterEncoding is changed first so the replacement connection
			// opens with it; the old connection is closed only after the holder points at the new
			// one. Any SQL failure is ignored and true is still returned.
			DataSourceFactory.setValue(datasource, "characterEncoding", jencoding);
			// Replace the connection with one created using the new encoding
			try {
				Connection newconnection = datasource.getConnection();
				Connection oldconnection = connectionholder.getConnection();
				connectionholder.setConnection(newconnection);
				oldconnection.close();
			}
			catch (SQLException e) {

		    //That is disappointing but cannot be helped!	
			}
			result.setBoolean(true);
		}
		else {
			if (trace_mode)
				debugPrint("mysql_set_charset is not implemented.");
			result.setBoolean(false);
		}
		runtimeContext.setReturnValue(result);
		return;
	}
	



	@XAPICool
	@XAPIFunction("mysql_ping")
	public void mysql_ping(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			if (runtimeContext.countArguments() > 1) {
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			// Link position 1; a missing or closed link is reported by retrieveConnectionHolder.
			ConnectionHolder c = retrieveConnectionHolder(runtimeContext, result, "mysql_ping", 1);
			if (c== null) {
				//Error in the method 
				runtimeContext.setReturnValue(result);
				return;
			}

        // A trivial query tells whether the connection still works
        Statement s = null;
		try {
				Connection connection = c.getConnection();
				s = connection.createStatement();
					// Running a trivial query over the link proves the server still answers; any
					// SQLException means the link is unusable and false is returned.
					s.execute("SELECT 0");
				result.setBoolean(true);
				runtimeContext.setReturnValue(result);
		} catch (SQLException e) {
			result.setBoolean(false);
			runtimeContext.setReturnValue(result);
		}
		finally {
			if (s != null) {
				try {
					s.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
	}

	// We don't have a persistent link active so I will ignore that detail
	@XAPICool
	@XAPIFunction("mysql_get_client_info")
	public void mysql_get_client_info(RuntimeContext runtimeContext) {
		// Any argument returns null; otherwise the fixed library version string is returned.
		last_error = null;
		if (runtimeContext.countArguments() != 0 ) {
			runtimeContext.setReturnValue((XAPIValue)null);
			return;
		}

		//This is the release version of the library
		runtimeContext.setReturnValue(JDBC_LIBRARY_VERSION);
	}

	
	@XAPICool
	@XAPIFunction("mysql_get_host_info")
	public void mysql_get_host_info(RuntimeContext runtimeContext) {
		// Unlike most functions this leaves last_error as it was.
		if (runtimeContext.countArguments() > 1) {
			wrongParameterCount();
			runtimeContext.setReturnValue((XAPIValue) null);
			return;
		}
		XAPIValue result = runtimeContext.createValue();
		ConnectionHolder c = retrieveConnectionHolder(runtimeContext, result, "mysql_get_host_info", 1);
		if (c == null) {
			runtimeContext.setReturnValue(result);
			return;
		}
            // The text is built from the holder's host name with a fixed TCPIP suffix, whatever
            // the holder's socket setting.
            String toReturn = c.getHostname() + " via TCPIP Socket";
            runtimeContext.setReturnValue(toReturn);
	}
	
	@XAPICool
	@XAPIFunction("mysql_get_proto_info")
	public void mysql_get_proto_info(RuntimeContext runtimeContext) {
		// Always returns false; no protocol version is looked up.
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		runtimeContext.setReturnValue(result);
		return;
	}

	@XAPICool
	@XAPIFunction("mysql_get_server_info")
	public void mysql_get_server_info(RuntimeContext runtimeContext) {
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
			if (runtimeContext.countArguments()  > 1) {
				result.setNull();
				runtimeContext.setReturnValue(result);
				return;
			}
			ConnectionHolder c = retrieveConnectionHolder(runtimeContext, result, "mysql_get_server_info", 1);
			if (c == null) {
				//Error in the method 
				runtimeContext.setReturnValue(result);
				return;
			}
			Statement s = null;
			ResultSet rs = null;
			try {
				s = c.getConnection().createStatement();
				// The version comes from the server through SELECT VERSION(), so it needs an open
				// link; failure returns false with a warning.
				rs = s.executeQuery("SELECT VERSION();");
				rs.next();
				String value = rs.getString(1);
				result.setString(value);
			}
			catch (SQLException e) {
				result.setBoolean(false);
				sqlException("mysql_get_server_info", e);
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException e) {
						// ignore
					}
				}
				if (s != null) {
					try {
						s.close();
					} catch (SQLException e) {
						// ignore
					}
				}
			}
			runtimeContext.setReturnValue(result);
			return;
	}


	// Not supported: no value is returned
	@XAPICool
	@XAPIFunction("mysql_info")
	public void mysql_info(RuntimeContext runtimeContext) {
		// Only resets last_error.
		last_error = null;
	}


}
