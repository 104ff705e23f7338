package com.ibm.p8.library.db;

import org.junit.jupiter.api.Test;

/**
 * The mysql_* functions on the MySQL test database: a table, inserts of escaped values, each fetch
 * form, an update, a count, a rolled back transaction, the errors of bad statements, float,
 * fractional-second and invalid UTF-8 values read back, and the table list.
 */
class MysqlLibraryScriptTest {

	@Test
	void mysqlFunctionsOnMariaDb() throws Exception {
		DbScript.assumeMysql();
		DbScript.check("mysql.out", "mysql", new String[] { "com.ibm.p8.library.db.MysqlLibrary" },
				DbScript.mysqlHost(), DbScript.MYSQL_USER, DbScript.MYSQL_PASSWORD, DbScript.mysqlDatabase());
	}
}
