package com.ibm.p8.library.db;

import org.junit.jupiter.api.Test;

/**
 * The db2_* functions on the DB2 driver stand-in: a table, prepared inserts with bound parameters,
 * each fetch form, an update, a count, a rolled back transaction, the errors of bad statements, a
 * number bound to a character column and a keyword connection string with a user.
 */
class DB2LibraryScriptTest {

	@Test
	void db2FunctionsOnTheStandIn() throws Exception {
		DbScript.check("db2.out", "db2", new String[] { "com.ibm.p8.library.db.DB2Library" });
	}
}
