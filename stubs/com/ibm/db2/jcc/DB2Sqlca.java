/*
 * Stand-in for com.ibm.db2.jcc.DB2Sqlca of the DB2 JDBC driver, written for this project: the SQL
 * communication area of a failed call.
 */
package com.ibm.db2.jcc;

import java.sql.SQLException;

public abstract class DB2Sqlca {

	/**
	 * The message text of the error the SQLCA describes.
	 */
	public abstract String getMessage() throws SQLException;
}
