/*
 * Stand-in for com.ibm.db2.jcc.DB2Driver of the DB2 JDBC driver (the maker's, not to be had), written
 * for this project. No DB2 server can be had either: a jdbc:db2 URL is handed on to an embedded Derby
 * database of the same name. Both URL forms map to it, "jdbc:db2:NAME" (type 2) and
 * "jdbc:db2://host:port/NAME" (type 4, host and port are not used). The database is created on first
 * use, in Derby's system home (the system property derby.system.home, else the working directory).
 */
package com.ibm.db2.jcc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver {

	private static final String PREFIX = "jdbc:db2:";

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String database = url.substring(PREFIX.length());
		if (database.startsWith("//")) {
			int slash = database.indexOf('/', 2);
			if (slash < 0) {
				throw new SQLException("No database name in " + url, "08001");
			}
			database = database.substring(slash + 1);
		}
		// URL attributes (";a=b" or ":a=b;") are DB2's own and are not handed on
		int end = database.indexOf(';');
		if (end >= 0) {
			database = database.substring(0, end);
		}
		return connect(database, info == null ? null : info.getProperty("user"),
				info == null ? null : info.getProperty("password"));
	}

	/**
	 * Opens the Derby database for a DB2 database name and gives it out as a DB2Connection.
	 */
	static DB2Connection connect(String database, String user, String password) throws SQLException {
		if (database == null || database.length() == 0) {
			throw new SQLException("No database name", "08001");
		}
		Properties derbyInfo = new Properties();
		if (user != null) {
			derbyInfo.setProperty("user", user);
		}
		if (password != null) {
			derbyInfo.setProperty("password", password);
		}
		Connection derby = DriverManager.getConnection("jdbc:derby:" + database + ";create=true", derbyInfo);
		return wrap(derby, user);
	}

	/**
	 * A DB2Connection that hands every Connection call on to the Derby connection; getDB2ClientUser
	 * answers the user the connection was opened for. The statements, result sets and metadata it
	 * gives out hand on to Derby's the same way.
	 */
	static DB2Connection wrap(final Connection derby, final String user) {
		Map<Object, Object> handedOut = new IdentityHashMap<Object, Object>();
		DB2Connection connection = (DB2Connection) Proxy.newProxyInstance(DB2Connection.class.getClassLoader(),
				new Class<?>[] { DB2Connection.class }, new HandOn(derby, user, handedOut));
		handedOut.put(derby, connection);
		return connection;
	}

	/** The JDBC types whose Derby objects are handed out wrapped. */
	private static final List<Class<?>> WRAPPED = Arrays.<Class<?>>asList(Statement.class, PreparedStatement.class,
			CallableStatement.class, ResultSet.class, DatabaseMetaData.class);

	/**
	 * Hands calls on to a Derby object. Each Derby object is handed out as one wrapper, so a
	 * result set asked for twice is the same object. DB2 answers getRow on a forward-only result
	 * set, Derby only on a scrollable one: the row is counted here from the calls to next.
	 */
	private static final class HandOn implements InvocationHandler {
		private final Object derby;
		private final String user;
		private final Map<Object, Object> handedOut;
		private int row;

		HandOn(Object derby, String user, Map<Object, Object> handedOut) {
			this.derby = derby;
			this.user = user;
			this.handedOut = handedOut;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("getDB2ClientUser") && args == null) {
				return user;
			}
			if (name.equals("equals") && args != null && args.length == 1) {
				return proxy == args[0];
			}
			if (name.equals("hashCode") && args == null) {
				return System.identityHashCode(proxy);
			}
			if (name.equals("getRow") && args == null && ((ResultSet) derby).getType() == ResultSet.TYPE_FORWARD_ONLY) {
				return row;
			}
			Object result;
			try {
				result = method.invoke(derby, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (name.equals("next") && args == null) {
				row = ((Boolean) result).booleanValue() ? row + 1 : 0;
			} else if (name.equals("close") && args == null) {
				handedOut.remove(derby);
			}
			return handOut(result, method.getReturnType());
		}

		private Object handOut(Object result, Class<?> type) {
			Object wrapper = result == null ? null : handedOut.get(result);
			if (result == null || wrapper != null || !WRAPPED.contains(type)) {
				return wrapper != null ? wrapper : result;
			}
			wrapper = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
					new HandOn(result, user, handedOut));
			handedOut.put(result, wrapper);
			return wrapper;
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 4;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
