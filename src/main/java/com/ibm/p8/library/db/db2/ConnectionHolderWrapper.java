/*
 * Connection resource that holds either a plain JDBC Connection, passed to the superclass, or a
 * trusted pooled connection handled through TrustedConnectionHelper, along with a map of options
 * set by key. getConnection, close, isClosed and connectionDispose each test for the pooled
 * connection first and otherwise use the superclass connection. getConnection, close and
 * connectionDispose catch connection errors and store them in connectionError, which
 * getConnectionError exposes. getOption records the error and also throws it when a trusted
 * password is stored without a user.
 */
package com.ibm.p8.library.db.db2;

import com.ibm.p8.library.db.jdbc.ConnectionHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConnectionHolderWrapper extends ConnectionHolder implements ResourceWrapper {
	/**
	 * storeOptions and setOption share this one map, so a later put replaces an earlier value for
	 * the same key.
	 */
	private Map<Object, Object> options;
	private int driverType;
	private String dataSourceName;
	private Object[] trustedPooledConnection;
	private Throwable connectionError;
	/**
	 * True once a Connection or pooled connection has been supplied, until close runs; close does
	 * nothing while it is false.
	 */
	private boolean active = false;

	public ConnectionHolderWrapper(Connection inCs, boolean isPerm, int driverType){
		super(inCs, null, isPerm, null,0);
		options = new HashMap<Object,Object>();
		this.driverType = driverType;
		if (inCs != null) {
			this.active = true;
		}
	}

	@Override
	public void setOption( Object key, Object value){
		options.put(key, value);
	}

	// Always returns an Integer. 
	public Integer getAttributeCaseOption() {
		// A missing or non-Integer value maps to DB2_CASE_NATURAL.
		Object value = options.get(DB2Constants.StatementOptionKeys.attributeCase);
		if(value instanceof Integer){
			return (Integer)value;
		}
		return DB2Constants.CONST_DB2_CASE_NATURAL;
	}

	@Override
	public Object getOption( Object key) throws Exception{

		// Asking for trusted_user checks the stored credentials. A password with no user fails
		// with SQLSTATE HY010, which is recorded and thrown; otherwise the stored user comes back
		// as a string, or null.
		if("trusted_user".equals(key)){
			String trustedUser = this.getTrustedUserOption();
			String trustedPassword = this.getTrustedPasswordOption();
			if(trustedUser == null && trustedPassword != null){
				SQLException e = new SQLException("CLI0198E  Missing trusted context userid.", "HY010");
				setConnectionError(e);
				throw e;
			}
			return trustedUser;
		}
		return options.get(key);
	}

	@Override
	public void storeOptions(Map<Object, Object> hash) {
		options.putAll(hash);
	}

	public String getDataSourceName() {
		return this.dataSourceName;
	}

	public void setDataSourceName(String name){
		this.dataSourceName = name;
	}

	public int getDriverType(){
		return this.driverType;
	}


	/**
	 * Supplying a pooled connection makes the wrapper active and switches getConnection to the
	 * trusted path.
	 */
	public void setTrustedPooledConnection(Object[] trustedPooledConnection) {
		this.trustedPooledConnection = trustedPooledConnection;
		this.active = true;
	}

	@Override
	public Connection getConnection() {
		// Each call asks TrustedConnectionHelper for a connection using the current trusted
		// options; a failure returns null and leaves the SQLException in connectionError.
		if (this.trustedPooledConnection != null){
			Properties properties = new Properties();
			String trustedUser = this.getTrustedUserOption();
			String trustedPassword = this.getTrustedPasswordOption();
			try {
				return getTrustedConnection(trustedUser, trustedPassword, properties);
			} catch (SQLException e) {
				this.setConnectionError(e);
				return null;
			}
		} else {
			return super.getConnection();
		}
	}

	protected Connection getTrustedConnection(String trustedUser, String trustedPassword, Properties properties) throws SQLException {
		// Trusted connection for pooled connection.
		if (this.isTrustedContextEnabled() &&  (trustedUser != null || trustedPassword != null)){
			return TrustedConnectionHelper.getDB2Connection(this.trustedPooledConnection, trustedUser, trustedPassword, properties);
		} else {
			return TrustedConnectionHelper.getDB2Connection(this.trustedPooledConnection, properties);
		}
	}

	@Override
	public void connectionDispose() {
		// Clears any earlier error so getConnectionError reports only failures from this disposal;
		// the pooled reference is dropped even if closing it failed.
		this.setConnectionError(null);
		if (super.getConnection() != null) {
			super.connectionDispose();
		} else {
			if (trustedPooledConnection != null) {
				try {
					TrustedConnectionHelper.closeTrustedPooledConnection(trustedPooledConnection);
				} catch (Exception e) {
					this.setConnectionError(e);
				}
			}
			trustedPooledConnection = null;
		}
	}

	public boolean isClosed() throws SQLException{
		Connection conn = super.getConnection();
		// A held pooled connection counts as open without asking the driver.
		if (trustedPooledConnection != null) {
			return false;
		} else if (conn != null){
			return conn.isClosed();
		} else {
			return true;
		}
	}

	public boolean isActive() {
		return active;
	}

	public void close() throws SQLException{
		if(isActive()){
			try {
				if (trustedPooledConnection != null){
					TrustedConnectionHelper.closeTrustedPooledConnection(trustedPooledConnection);
				} else {
					Connection conn = super.getConnection();
					if(conn != null){
						// perform a rollback if we are not in autocommit
						try {
							// Uncommitted work is rolled back before closing. The finally block
							// closes the connection even if getAutoCommit or rollback throws, and
							// that SQLException is then recorded below.
							if(!conn.getAutoCommit()){
								conn.rollback();
							}
						} finally {
							conn.close();
						}
					}
				}
			} catch (SQLException e) {
				setConnectionError(e);
			}
			// Set even after a recorded failure, so a second close call does nothing.
			this.active = false;
		}
	}

	/**
	 * Only an Integer equal to 1 enables the trusted context. A Long 1, the string "1" or a
	 * missing key all give false, because Integer.equals requires the same type.
	 */
	public boolean isTrustedContextEnabled() {
		Object value = options.get("trustedcontext");
		Integer isTrustedContextEnabled = 1;
		return isTrustedContextEnabled.equals(value);
	}

	private String getTrustedUserOption() {
		Object trustedUser = options.get("trusted_user");
		return (trustedUser != null) ? trustedUser.toString() : null;
	}

	private String getTrustedPasswordOption() {
		Object trustedPwd = options.get("trusted_password");
		return (trustedPwd != null) ? trustedPwd.toString() : null;
	}

	protected void setConnectionError(Throwable connectionError) {
		this.connectionError = connectionError;
	}

	public Throwable getConnectionError() {
		return connectionError;
	}
}
