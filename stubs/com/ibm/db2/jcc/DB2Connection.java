/*
 * Stand-in for com.ibm.db2.jcc.DB2Connection of the DB2 JDBC driver, written for this project. The
 * connections the stand-in driver gives out are Derby connections seen through this type.
 */
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.SQLException;

public interface DB2Connection extends Connection {

	/**
	 * The user the connection works for: the one it was opened with, or the one a trusted
	 * connection was last switched to.
	 */
	String getDB2ClientUser() throws SQLException;
}
