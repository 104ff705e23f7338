/*
 * Uses the SQLCA message when the exception implements DB2Diagnosable and carries an SQLCA, and
 * otherwise falls back to the exception's own getMessage text.
 */
package com.ibm.p8.library.db.db2;

import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DB2Sqlca;

import java.sql.SQLException;

public final class SQLExceptionHelper {

	private SQLExceptionHelper() { /* Hide constructor */ }
	
	public static String getMessageText( Exception e ) throws SQLException {
		
		if( e instanceof DB2Diagnosable ){
			DB2Diagnosable diagnosable = (DB2Diagnosable)e;
			DB2Sqlca sqlca = diagnosable.getSqlca();

			if( sqlca != null ){
				return sqlca.getMessage();
			} else {
				return e.getMessage();
			}	
		}
		
		return e.getMessage();
		
	}
	
}
