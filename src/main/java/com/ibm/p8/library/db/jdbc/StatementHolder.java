/*
 * Creates one JDBC statement on demand, as plain, prepared or callable, from the stored result-set
 * type, concurrency and optional holdability. When built without a connection, it instead wraps an
 * existing ResultSetHolder. Whichever creator runs first fixes the statement kind, and later calls
 * return the same object cast to the requested type. getResultSet prefers the statement's current
 * result and falls back to the holder's.
 */
package com.ibm.p8.library.db.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class StatementHolder {

	private String query;
	private Statement stmt;
	private Connection conn;

	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	/**
	 * -1 means unset, and then the creators call the overloads without holdability so the driver
	 * default applies.
	 */
	private int resultSetHoldability = -1;
	
	protected ResultSetHolder resultSetHolder;

	public int getResultSetType() {
		return resultSetType;
	}

	/**
	 * Type, concurrency and holdability settings only affect a statement not yet created.
	 */
	public void setResultSetType(int resultSetType) {
		this.resultSetType = resultSetType;
	}

	public int getResultSetConcurrency() {
		return resultSetConcurrency;
	}

	public void setResultSetConcurrency(int resultSetConcurrency) {
		this.resultSetConcurrency = resultSetConcurrency;
	}

	public int getResultSetHoldability() {
		return resultSetHoldability;
	}

	public void setResultSetHoldability(int resultSetHoldability) {
		this.resultSetHoldability = resultSetHoldability;
	}

	public StatementHolder(String query, Connection conn) {
		this.query = query;
		this.conn = conn;
	}

	/**
	 * Leaves query and connection null, so creating a statement needs the other constructor.
	 */
	public StatementHolder(ResultSetHolder resultSetHolder) {
		this.resultSetHolder = resultSetHolder;
	}

	public Statement getStatement() throws SQLException{
		if( stmt == null ){
			if (resultSetHoldability != -1) {
				this.stmt = conn.createStatement(this.resultSetType,
						this.resultSetConcurrency, this.resultSetHoldability);
			} else {
				this.stmt = conn.createStatement(this.resultSetType,
						this.resultSetConcurrency);
			}
		}
		
		return stmt;
	}
	
	/**
	 * Returns the existing statement if one is already present. For example, a plain Statement
	 * made earlier by getStatement is cast to PreparedStatement rather than prepared again.
	 */
	public PreparedStatement preparedStmt() throws SQLException{
		if( stmt == null ){
			if (this.resultSetHoldability != -1) {
				this.stmt = conn.prepareStatement(this.query, this.resultSetType,
						this.resultSetConcurrency, this.resultSetHoldability);
			} else {
				this.stmt = conn.prepareStatement(this.query, this.resultSetType,
						this.resultSetConcurrency);
			}
		}
		return (PreparedStatement) stmt;
	}

	public CallableStatement prepareCall() throws SQLException{
		if( stmt == null ){
			if (this.resultSetHoldability != -1) {
				this.stmt = conn.prepareCall(this.query, this.resultSetType,
						this.resultSetConcurrency, this.resultSetHoldability);
			} else {
				this.stmt = conn.prepareCall(this.query, this.resultSetType,
						this.resultSetConcurrency);
			}
		}
		return (CallableStatement) stmt;
	}
	public String getQuery() {
		return query;
	}

	public ResultSet getResultSet() throws SQLException{
		return (stmt != null) ? stmt.getResultSet() :  
			   ( (resultSetHolder != null ) ? resultSetHolder.getResultSet() : null ); 
	}
	
	public ResultSetHolder getResultSetHolder() {
		return resultSetHolder;
	}

	
	/**
	 * Always returns true, while an SQLException from close propagates.
	 */
	public boolean freeResult() throws SQLException {
		ResultSet rs = this.getResultSet();

		if( rs != null ){
			rs.close();
		}

		return true;
	}

	/**
	 * Returns true without creating anything when no statement exists. The reference is kept after
	 * closing, so isExecuted stays true.
	 */
	public boolean freeStatement() throws SQLException {
		if( stmt == null ){
			return true;
		}

		Statement statement = this.getStatement();
		if( statement != null ){
			statement.close();
		}

		return true;
	}
	
	/**
	 * True once any creator has built a statement, whether or not it has run.
	 */
	public boolean isExecuted() {
		return this.stmt != null;
	}

}
