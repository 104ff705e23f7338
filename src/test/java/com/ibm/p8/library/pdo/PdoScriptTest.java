package com.ibm.p8.library.pdo;

import com.ibm.p8.library.db.DbScript;

import org.junit.jupiter.api.Test;

/**
 * PDO through each JDBC driver extension, the same script (db/pdo.inc) on Derby and MariaDB: a table,
 * inserts with bound parameters, every fetch mode, an update, a count, a rolled back transaction and
 * the errors of bad statements in silent and exception mode, a named placeholder beside a quoted colon,
 * foreach keys, closeCursor after an update and a write to a PDORow; on Derby, NUMERIC, DECIMAL and
 * TIMESTAMP values; on the DB2 driver, a connection by its DSN.
 */
class PdoScriptTest {

	private static final String PDO = "com.ibm.p8.library.pdo.PdoLibrary";

	@Test
	void pdoOnDerby() throws Exception {
		DbScript.check("pdo_derby.out", "pdo_derby", new String[] { PDO, "com.ibm.p8.library.pdo.PdoJdbcDerbyLibrary" });
	}

	@Test
	void pdoOnTheDb2StandIn() throws Exception {
		// what the DB2 driver extension alone adds: the driver that takes jdbc:db2 DSNs
		DbScript.check("pdo_db2.out", "pdo_db2", new String[] { PDO, "com.ibm.p8.library.pdo.PdoJdbcDb2Library" });
	}

	@Test
	void pdoOnMariaDb() throws Exception {
		DbScript.assumeMysql();
		DbScript.check("pdo_mysql.out", "pdo_mysql", new String[] { PDO, "com.ibm.p8.library.pdo.PdoJdbcMysqlLibrary" },
				DbScript.MYSQL_URL, DbScript.MYSQL_USER, DbScript.MYSQL_PASSWORD);
	}
}
