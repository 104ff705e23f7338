/*
 * Stand-in for com.ibm.db2.jcc.DB2ConnectionPoolDataSource of the DB2 JDBC driver, written for this
 * project. A trusted pooled connection is opened on the embedded Derby database named by the
 * database name (the server name, port and driver type are kept, as DB2 needs them, but not used).
 */
package com.ibm.db2.jcc;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Properties;

public class DB2ConnectionPoolDataSource {

	private String databaseName;
	private String serverName;
	private int driverType;
	private int portNumber;

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setDriverType(int driverType) {
		this.driverType = driverType;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	/**
	 * Opens a trusted physical connection as user. Returns the pooled connection at index 0 and
	 * the cookie that later user switches must show at index 1.
	 */
	public Object[] getDB2TrustedPooledConnection(String user, String password, Properties properties)
			throws SQLException {
		byte[] cookie = new byte[16];
		new SecureRandom().nextBytes(cookie);
		DB2Connection connection = DB2Driver.connect(databaseName, user, password);
		return new Object[] { new DB2PooledConnection(databaseName, connection, cookie), cookie };
	}
}
