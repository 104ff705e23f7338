/*
 * Wraps a JDBC ResultSet with the query text that produced it, a per-column cache of XAPIString
 * names, and the MysqlLibrary that is told on disposal. The table name and column aliases are read
 * from the query text by regular expressions, not from result metadata.
 */
package com.ibm.p8.library.db;

import com.ibm.phpj.xapi.types.XAPIString;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultSetHolder {
	private ResultSet rs;
	

	private String query;
	private String table = null;
	
	private MysqlLibrary mslib;
	
	private XAPIString[] fieldnames;
	

	ResultSetHolder(MysqlLibrary in_mslib, ResultSet in_rs, String in_query) {
		rs = in_rs;
		query = in_query;
		mslib = in_mslib;
		try {
			ResultSetMetaData rsd = rs.getMetaData();
			// One empty slot per column; if metadata cannot be read the array stays null, and both
			// name methods then do nothing.
			fieldnames = new XAPIString[rsd.getColumnCount()];
		} catch (SQLException e) {
			fieldnames = null;
		}
	}
	
	/**
	 * Captures the word after FROM, with optional backticks, only when AS follows it; for example,
	 * SELECT a FROM `t` AS x gives t.
	 */
	private static final String TABLEMATCH = "^.*\\sFROM\\s+`?(\\w+)`?\\s+AS.*$";
	
	

	private static Pattern tablepattern = Pattern.compile(TABLEMATCH,
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private String getTable() {
		Matcher m = tablepattern.matcher(query);
		if (m.matches()) {
			return m.group(1);
		}
		return null;
	}

	
	public XAPIString getColumnName(int index) {
		if (fieldnames == null) {
			return null;
		}
		
		if (index >= 0 && index < fieldnames.length) {
			return fieldnames[index];
		} else {
			return null;
		}
	}
	
	public void putColumnName(int index, XAPIString value) {
		if (fieldnames == null) {
			return;
		}
		
		if (index >= 0 && index < fieldnames.length) {
			fieldnames[index] = value;
		} else {
			return;
		}
	}
	
	public String getResultSetColumnAlias(String fieldname) {
		// Finds the word just before AS fieldname, with the name matched literally and not
		// followed by a word character; for example, id AS n with fieldname n gives id.
		String location = "^.*\\s`?(\\w+)`?\\s+AS\\s+" + Pattern.quote(String.valueOf(fieldname)) + "(?!\\w).*$";
		Pattern pattern = Pattern.compile(location,
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

		Matcher m = pattern.matcher(query);
		if (m.matches()) {
			return m.group(1);
		}
		return null;
	}

	public ResultSet getResultSet() {
		return rs;
	}

	public String getResultSetTableName() {
		// A null result is not cached, so a query that does not match is scanned again on each
		// call.
		if (table == null) {
			table = getTable();
		}

		return table;
	}

	public void resultSetDispose() {
		if (MysqlLibrary.trace_mode) {
			MysqlLibrary.debugPrint("ResultSet closed by disposal " + rs.toString());
		}
		try {
			mslib.releaseResults(rs);
			// The statement is fetched before the close, because JDBC rejects calls on a closed
			// result set.
			Statement s = rs.getStatement();
			rs.close();
			if (s != null) {
				s.close();
			}
		} catch (SQLException e) {
		}
	}
}
