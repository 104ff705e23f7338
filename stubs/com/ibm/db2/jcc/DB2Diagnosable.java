/*
 * Stand-in for com.ibm.db2.jcc.DB2Diagnosable of the DB2 JDBC driver, written for this project: an
 * exception that carries the SQL communication area of the failed call.
 */
package com.ibm.db2.jcc;

import java.sql.SQLException;

public interface DB2Diagnosable {

	/**
	 * The SQLCA of the failed call, or null when there is none.
	 */
	DB2Sqlca getSqlca() throws SQLException;
}
