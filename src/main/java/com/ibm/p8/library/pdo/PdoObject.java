/*
 * Opens a JDBC connection for a PHP PDO object and registers it as a runtime resource, keyed for
 * reuse when persistence is requested. createPdoObject parses the PHP constructor arguments, then
 * hands user, password and DSN to createResource or createPersistentResource, both of which build
 * the PdoObject around a DriverManager connection. The instance methods share that one connection:
 * transactions toggle its autocommit, exec and prepare run SQL on it, and the metadata getters
 * read from it. Error state and the last insert id are kept per object for later calls, and
 * dispose closes the connection.
 */
package com.ibm.p8.library.pdo;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.xapi.Disposable;
import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdoObject extends DisposableBaseImpl implements Disposable {
	
	public static final String PDO_NATIVE_OBJECT_RESOURCE_TYPE_NAME = "PDO_NATIVE_OBJECT";
	private RuntimeServices runtimeServices;
	
	private Connection connection;
	
	private AttributeSettings settings;
	
	private String errorCode;
	private SQLException error;
	/**
	 * Starts as "0" and goes back to "0" whenever a null id is set, so callers never see null.
	 */
	private String lastInsertId = "0";
	
	private PdoObject(RuntimeServices inRuntimeServices, Connection inConnection) {
		runtimeServices = inRuntimeServices;
		settings = new AttributeSettings(inRuntimeServices, this);
		connection = inConnection;
	}
	
	public static Resource createPdoObject(RuntimeServices inRuntimeServices, RuntimeContext context) {
		String ARG_SPEC = "s|s!s!a!";
		int DSN_ARG = 0;
		int USERNAME_ARG = 1;
		int PASSWORD_ARG = 2;
		int OPTIONS_ARG = 3;
		
		Object[] args = inRuntimeServices.getInvocationService().parseArguments2(context, context.countArguments(), ARG_SPEC, false);
		
		// A null result means argument parsing failed; a PDO exception with SQLSTATE HY000 is
		// raised and no resource is returned.
		if (args == null) {
			ErrorHandler.throwPdoException(inRuntimeServices, 
					new SQLException(inRuntimeServices.getErrorService().getMessageFromBundle(null, "PDO.GeneralError"), "HY000"),
					inRuntimeServices.getErrorService().getMessageFromBundle(null, "PDO.InvalidConstructorArgs"));
			return null;
		}
		
		String dsn = context.getStringArgument(DSN_ARG).getString();
		
		// Omitted username or password become empty strings rather than null, because Properties
		// rejects null values.
		String username = (context.countArguments() > USERNAME_ARG) ? context.getStringArgument(USERNAME_ARG).getString() : "";
		String password = (context.countArguments() > PASSWORD_ARG) ? context.getStringArgument(PASSWORD_ARG).getString() : "";
		XAPIArray options = (context.countArguments() > OPTIONS_ARG) ? context.getArrayArgument(OPTIONS_ARG) : null;
		boolean isPersistent = false;

		// NOTE: Persistent Key is the DSN + username + password + option
		// So if these are the same will reuse connection
		String userKey = "";
		if (options != null) {
			// A boolean true makes the connection persistent with no extra key; a string makes it
			// persistent and appends ":" plus that string to the key, so 'p1' gives ":p1". False
			// or any other type leaves it non-persistent.
			XAPIValue persistentValue = (XAPIValue) options.get2(PdoProxy.Constants.ATTR_PERSISTENT, false, XAPIValueType.Value);
			if (persistentValue != null) {
				if (persistentValue.getValueType() == XAPIValueType.Boolean) { // Old option value: PDO::ATTR_PERSISTENT=true
					isPersistent = persistentValue.getBoolean();
				} else if (persistentValue.getValueType() == XAPIValueType.String) { // New option value : PDO::ATTR_PERSISTENT='pKey' 
					isPersistent = true;
					userKey = ":" + persistentValue.getString().getString();
				}
			}
		}
			
		Properties connectionProperties = new Properties();
		connectionProperties.put("user", username);
		connectionProperties.put("password", password);

		try {
			// Any SQLException from opening the connection becomes a PDO exception, and null is
			// returned in its place.
			return isPersistent ? createPersistentResource(inRuntimeServices, connectionProperties, dsn, userKey) : createResource(inRuntimeServices, connectionProperties, dsn);
		} catch (SQLException exc) {
			ErrorHandler.throwPdoException(inRuntimeServices, exc, exc.getMessage());
			return null;
		}
	}

	private static Resource createResource(RuntimeServices inRuntimeServices, Properties connectionProperties, String dsn) throws SQLException {
		PdoObject pdoObject = new PdoObject(inRuntimeServices, DriverManager.getConnection(dsn, connectionProperties));
		return inRuntimeServices.getResourceService()
				.getResourceType(PDO_NATIVE_OBJECT_RESOURCE_TYPE_NAME)
				.createResource(null, false, pdoObject, null);
	}

	private static Resource createPersistentResource(RuntimeServices inRuntimeServices, Properties connectionProperties, String dsn, String userKey) throws SQLException {
		// Identical DSN, user, password and user key share one connection; for example DSN
		// "jdbc:x", user "u", password "p" and key ":k" give "PDO:DBH:DSN=jdbc:x:u:p:k".
		String persistentKey = "PDO:DBH:DSN=" + dsn + ":" + connectionProperties.getProperty("user") + ":" + connectionProperties.get("password") + userKey;
		ResourceType pdoResourceType = inRuntimeServices.getResourceService().getResourceType(PDO_NATIVE_OBJECT_RESOURCE_TYPE_NAME);
		Resource existingResource = pdoResourceType.getResource(persistentKey);
		if (existingResource != null) {
			// A cached resource is reused only while its connection is open; otherwise a fresh
			// connection is created and registered under the same key.
			if (((PdoObject) existingResource.getImplementation()).connectionIsAlive()) {
				return existingResource;
			}
		}

		PdoObject pdoObject = new PdoObject(inRuntimeServices, DriverManager.getConnection(dsn, connectionProperties));
		pdoObject.getAttributes().setPersistentConnection(true);
		return pdoResourceType.createResource(persistentKey, true, pdoObject, null);
	}

	private boolean connectionIsAlive() {
		try {
			// A failure while checking counts as a dead connection, so callers open a new one
			// instead of failing.
			return !connection.isClosed();
		} catch (SQLException exc) {
			return false;
		}
	}
	
	public boolean beginTransaction() throws SQLException {
		// Turning autocommit off is what begins the transaction; commit and rollBack both turn it
		// back on.
		connection.setAutoCommit(false);
		return true;
	}

	public boolean commit() throws SQLException {
		boolean result = false;
		SQLException sqlException = null;
		
		// Autocommit is restored even when commit fails. If both steps fail, the setAutoCommit
		// exception is thrown with the commit failure as its cause; if only one fails, that one is
		// thrown.
		try {
			connection.commit();
			result = true;
		} catch(SQLException exception) {
			sqlException = exception;
		} finally {
			try {
				connection.setAutoCommit(true);
			} catch(SQLException exception) {
				if( null != sqlException)
					exception.initCause(sqlException);
				sqlException = exception;
			} finally {
				if( null != sqlException)
					throw sqlException;
			}
		}
		
		return result;
	}

	/**
	 * Rolls back the transaction begun by beginTransaction and restores autocommit.
	 */
	public boolean rollBack() throws SQLException {
		// Autocommit is restored even if rollback throws, though an exception from setAutoCommit
		// there replaces the rollback's own exception.
		try {
			connection.rollback();
		} finally {
			connection.setAutoCommit(true);
		}
		return true;
	}
	
	/**
	 * Execute SQL statement and return number of rows affected
	 */
	public int exec( String s ) throws SQLException
	{
		Statement statement =	connection.createStatement();

		try {
			// Executes a SQL statement that may return multiple results.
			boolean isResultSet = statement.execute( s , Statement.RETURN_GENERATED_KEYS );

			// Extract the last insert ID as a string
			int result = isResultSet ? 1 : statement.getUpdateCount();
			ResultSet rs = statement.getGeneratedKeys(); 
			if (rs != null) {
				if (rs.next()) {
					String lastId = rs.getString(1);
					setLastInsertId(lastId);
					rs.close(); // close the result set
				}
			}
			return result;
		}
		finally
			{
				// Close failures are swallowed so they cannot hide the returned count or an
				// exception already in flight.
				try {
					// Close the statement
					statement.close();
				}
				catch ( SQLException e )
					{}
			}
	}
	
	public String lastInsertId()
	{
		return lastInsertId;
	}

	/**
	 * The fetch style is read from the settings now, so later changes to the default do not affect
	 * this statement.
	 */
	public PdoStatementObject prepare(String query, XAPIArray inSettings) throws SQLException {
		// create a prepared statement and glue it to a PHP object
		return new PdoStatementObject(runtimeServices, connection, query, inSettings, this, settings.getDefaultFetchStyle());
	}

	/**
	 * Builds a statement object with no query text yet.
	 */
	public PdoStatementObject createQueryObject() throws SQLException {
		return new PdoStatementObject(runtimeServices, connection, null, this, settings.getDefaultFetchStyle());
	}

	/**
	 * Single quotes are doubled and the result wrapped in quotes, so O'Brien becomes 'O''Brien'; a
	 * null string yields the unquoted literal NULL.
	 */
	private final Pattern quotePattern = Pattern.compile("'");
	public String quote(String string) {
		if( null == string)
			return "NULL";
		
		Matcher matcher = quotePattern.matcher(string);
		return '\'' + matcher.replaceAll("''") + '\'';
	}
	
	public AttributeSettings getAttributes() {
		return settings;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Keeps the driver's error for errorInfo; its SQLSTATE becomes the error code.
	 */
	public void setError(SQLException error) {
		this.error = error;
		setErrorCode(error.getSQLState());
	}

	public SQLException getError() {
		return error;
	}
	
	public void setLastInsertId(String id) {
		if (id == null) {
			lastInsertId = "0";
			return;
		}
		lastInsertId = id;
	}
	
	public String getDriverName() {
		try {
			// On a metadata failure a general PDO error is raised and an empty string is returned
			// instead.
			return connection.getMetaData().getDriverName();
		} catch (SQLException exc) {
			ErrorHandler.raiseGeneralError(runtimeServices, this, runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.NoDriverName"));
			return "";
		}
	}
	
	public String getServerVersion() {
		try {
			return connection.getMetaData().getDatabaseProductVersion();
		} catch (SQLException exc) {
			ErrorHandler.raiseGeneralError(runtimeServices, this, runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.noDBVersion"));
			return "";
		}
	}
	
	public String getClientVersion() {
		try {
			// Joins the driver's major and minor versions, so 4 and 2 give "4.2".
			return connection.getMetaData().getDriverMajorVersion()+"."+
					connection.getMetaData().getDriverMinorVersion();
		} catch (SQLException exc) {
			ErrorHandler.raiseGeneralError(runtimeServices, this, runtimeServices.getErrorService().getMessageFromBundle(null, "PDO.NoClientVersion"));
			return "";
		}
	}
	
	public String getConnectionStatus() {
		// Reports "Closed" also when the closed check itself throws.
		if (connectionIsAlive()) {
			return "Alive";
		} else {
			return "Closed";
		}
	}
	
	@Override
	public void dispose() {
		// Runs the base disposal first, then closes the connection, ignoring any close failure.
		super.dispose();
		
		try{
			connection.close();
		} catch(SQLException ignore){
		}
	}
}
