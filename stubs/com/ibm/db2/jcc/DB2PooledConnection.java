/*
 * Stand-in for com.ibm.db2.jcc.DB2PooledConnection of the DB2 JDBC driver, written for this project:
 * a trusted physical connection to the embedded Derby database that stands for the DB2 database.
 * Every getDB2Connection hands out the same connection; switching to another user reopens it as
 * that user (Derby has no trusted contexts).
 */
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

public class DB2PooledConnection {

	private final String databaseName;
	private final byte[] cookie;
	private DB2Connection connection;

	DB2PooledConnection(String databaseName, DB2Connection connection, byte[] cookie) {
		this.databaseName = databaseName;
		this.connection = connection;
		this.cookie = cookie;
	}

	/**
	 * The connection, switched to user when user differs from its present user. The cookie must be
	 * the one given out with this pooled connection.
	 */
	public Connection getDB2Connection(byte[] cookie, String user, String password, String userRegistry,
			byte[] userSecTkn, String originalUser, Properties properties) throws SQLException {
		if (!Arrays.equals(this.cookie, cookie)) {
			throw new SQLException("The cookie does not belong to this trusted connection", "08001");
		}
		Connection present = getDB2Connection(properties);
		if (user != null && !user.equals(connection.getDB2ClientUser())) {
			DB2Connection switched = DB2Driver.connect(databaseName, user, password);
			present.close();
			connection = switched;
		}
		return connection;
	}

	/**
	 * The connection as it is, for its present user.
	 */
	public Connection getDB2Connection(Properties properties) throws SQLException {
		if (connection == null) {
			throw new SQLException("The pooled connection is closed", "08003");
		}
		return connection;
	}

	public void close() throws SQLException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
