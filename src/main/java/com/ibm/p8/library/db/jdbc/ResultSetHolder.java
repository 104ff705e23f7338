/*
 * Wraps a JDBC result set with its query text and per-column caches of field names and
 * FieldDescription objects, sized from the metadata column count at construction. Callers fill and
 * read the caches: description indices are 1-based, while field-name indices are 0-based. Regex
 * scans of the query text recover the table name after FROM and the source column behind an alias.
 * resultSetDispose notifies the library, then closes the result set and its statement.
 */
package com.ibm.p8.library.db.jdbc;

import com.ibm.p8.library.db.mysql.FieldDescription;
import com.ibm.phpj.xapi.types.XAPIString;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ResultSetHolder {
	private ResultSet rs;
	private String query;
	private String table = null;
	
	private JdbcLibrarySupport jdbclib;
	
	/**
	 * names of fields
	 */
	private XAPIString[] fieldnames;
	
	private FieldDescription[] descriptions = null;
	
	/**
	 * number of columns in result
	 */
	private int columnCount=0;
	
	public ResultSetHolder(JdbcLibrarySupport in_mslib, ResultSet in_rs, String in_query) {
        rs = in_rs;
        query = in_query;
        jdbclib = in_mslib;
        try {
            ResultSetMetaData rsd = rs.getMetaData();
            columnCount = rsd.getColumnCount();
            fieldnames = new XAPIString[columnCount];
            descriptions = new FieldDescription[columnCount];
        } catch(SQLException e) {
        	fieldnames = null;
        }
	}

	public FieldDescription getDescription(int index) {
		if(index >= 1 && index <= columnCount) {
			return descriptions[index-1];
		}
		return null;
	}

	public void setDescription(int index, FieldDescription description) {
		if(index >= 1 && index <= columnCount) {
			descriptions[index-1] = description;
		} 
	}
		
	/**
	 * Captures the word after FROM, with optional backticks, only when whitespace and AS follow
	 * it. For example, "SELECT a FROM users AS u" gives users.
	 */
	private static final String TABLEMATCH = "^.*\\sFROM\\s+`?(\\w+)`?\\s+AS.*$";
	
	private static Pattern tablepattern = Pattern.compile(TABLEMATCH, Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
	
	private String getTable() {
		Matcher m = tablepattern.matcher(query);
		if(m.matches()) {
			return m.group(1);
		}
		return null;
	}
	
	public XAPIString getColumnName(int index) {
		if(fieldnames == null) return null;
		if(index >= 0 && index < fieldnames.length) {
			return fieldnames[index];
		}
		return null;
	}
	
	public void putColumnName(int index, XAPIString value) {
		if(fieldnames == null) return;
		if(index >= 0 && index < fieldnames.length) {
			fieldnames[index] = value;
		} 
	}
	
	public String getResultSetColumnAlias(String fieldname) {
		// STAR and function calls we won't handle
		if(fieldname.contains("*")||fieldname.contains("(")) {
			return null;
		}
		// fieldname goes into the pattern quoted and must end at a word boundary, and an invalid
		// pattern yields null through the catch. With "SELECT name AS n FROM t" and "n", the result is name.
		String location = "^.*\\s`?(\\w+)`?\\s+AS\\s+" + Pattern.quote(fieldname) + "(?!\\w).*$";
		try {
			Pattern pattern = Pattern.compile(location, Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
			Matcher m = pattern.matcher(query);
			if(m.matches()) {
				return m.group(1);
			} else {
				return null;
			}
		} catch(PatternSyntaxException ex) {
			return null;
		}
	}
	
	public ResultSet getResultSet() {
		return rs;
	}
	
	/**
	 * A found name is cached, but a null result is computed again on each call.
	 */
	public String getResultSetTableName() {
		if(table==null)
			this.table = getTable();
		return table;
	}
	
    /**
     * The statement is fetched before rs.close, because JDBC result-set methods throw once the set
     * is closed. Any SQLException is swallowed and skips the remaining steps.
     */
    public void resultSetDispose() {
    	try {
    		jdbclib.releaseResults(rs);
            Statement s = rs.getStatement();
    		rs.close();
            if(s != null) {
                s.close();
            }
    	} catch(SQLException e) {}
    }
}
