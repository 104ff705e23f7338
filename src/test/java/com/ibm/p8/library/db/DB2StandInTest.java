package com.ibm.p8.library.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.p8.library.db.db2.SQLExceptionHelper;
import com.ibm.p8.library.db.db2.TrustedConnectionHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The DB2 driver stand-in hands jdbc:db2 URLs on to embedded Derby, as DB2Library uses them.
 */
class DB2StandInTest {

	static {
		// Derby's log goes to stderr, not to a derby.log in the working directory.
		System.setProperty("derby.stream.error.field", "java.lang.System.err");
	}

	@Test
	void type2AndType4UrlsReachTheSameDerbyDatabase() throws Exception {
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		try (Connection conn = DriverManager.getConnection("jdbc:db2:memory:db2urls", "db2inst1", "pw")) {
			assertEquals("db2inst1", TrustedConnectionHelper.getDB2ConnectionUser(conn));
			conn.createStatement().execute("CREATE TABLE animals (id INT, name VARCHAR(20))");
			PreparedStatement insert = conn.prepareStatement("INSERT INTO animals VALUES (?, ?)");
			insert.setInt(1, 1);
			insert.setString(2, "cat");
			assertEquals(1, insert.executeUpdate());
			SQLException bad = assertThrows(SQLException.class,
					() -> conn.createStatement().executeQuery("SELECT * FROM no_such_table"));
			assertTrue(SQLExceptionHelper.getMessageText(bad).contains("NO_SUCH_TABLE"));
		}
		try (Connection conn = DriverManager.getConnection("jdbc:db2://localhost:50000/memory:db2urls", "db2inst1", "pw")) {
			PreparedStatement select = conn.prepareStatement("SELECT name FROM animals WHERE id = ?");
			select.setInt(1, 1);
			ResultSet rs = select.executeQuery();
			assertTrue(rs.next());
			assertEquals("cat", rs.getString(1));
		}
	}

	@Test
	void trustedPooledConnectionSwitchesUserAndChecksTheCookie() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("DATABASE", "memory:db2trusted");
		params.put("HOSTNAME", "localhost");
		params.put("PORT", "50000");
		params.put("UID", "db2inst1");
		params.put("PWD", "pw");
		Object[] trusted = TrustedConnectionHelper.getTrustedPooledConnection(params);
		Properties properties = new Properties();
		try {
			Connection first = TrustedConnectionHelper.getDB2Connection(trusted, properties);
			assertEquals("db2inst1", TrustedConnectionHelper.getDB2ConnectionUser(first));
			Connection alice = TrustedConnectionHelper.getDB2Connection(trusted, "alice", "pw", properties);
			assertEquals("alice", TrustedConnectionHelper.getDB2ConnectionUser(alice));
			assertTrue(first.isClosed());
			assertSame(alice, TrustedConnectionHelper.getDB2Connection(trusted, properties));
			assertNotNull(alice.createStatement().executeQuery("VALUES 1"));

			Object[] forged = { trusted[0], new byte[16] };
			assertThrows(SQLException.class,
					() -> TrustedConnectionHelper.getDB2Connection(forged, "mallory", "pw", properties));
		} finally {
			TrustedConnectionHelper.closeTrustedPooledConnection(trusted);
		}
	}
}
