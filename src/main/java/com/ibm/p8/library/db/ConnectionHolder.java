/*
 * Keeps one JDBC Connection with its DataSource, host, port, permanence flag and encoding, and
 * stores an affected-row count that starts at -1 until setAffected is called.
 */
package com.ibm.p8.library.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class ConnectionHolder {
	private String hostname;
	private int port;
	private Connection cs;
	private DataSource ds;
	private boolean perm;
	private String encoding;
	private int affected_rows = -1;
	

	ConnectionHolder(Connection in_cs, DataSource in_ds, boolean is_perm, String in_hostname, int in_port) {
		cs = in_cs;
		ds = in_ds;
		perm = is_perm;
		hostname = in_hostname;
		port = in_port;
	}

	public Connection getConnection() {
		return cs;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String in_encoding) {
		encoding = in_encoding;
	}

	/**
	 * encoding must be set first; the test is an exact match against the name "UTF-8".
	 */
	public boolean isUtf8() {
		return (encoding.equals("UTF-8"));
	}

	public void setConnection(Connection in_cs) {
		cs = in_cs;
	}

	public boolean isPermanent() {
		return perm;
	}

	public void setDataSource(DataSource in_ds) {
		ds = in_ds;
	}

	public DataSource getDataSource() {
		return ds;
	}

	/**
	 * Closes the connection only if it is still open, and ignores any SQLException from the check
	 * or the close.
	 */
	public void connectionDispose() {
		try {
			if (!cs.isClosed()) {
				cs.close();
			}
		} catch (SQLException e) {

		}
	}

	public int getAffected() {
		return affected_rows;
	}

	public void setAffected(int in_a) {
		affected_rows = in_a;
	}
	
	public String getHostname() {
		return hostname;
	}
	
	public int getPort() {
		return port;
	}

}
