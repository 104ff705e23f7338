/*
 * Wraps a JDBC result set so that columns can be addressed through an optional array of result-set
 * column numbers, or directly by 1-based position when that array is null. Lookups by position or
 * by name turn into underlying result-set column numbers, and 0 means no such column. The column
 * count is worked out once and cached. On disposal the index array is cleared before the parent
 * closes the result set and its statement.
 */
package com.ibm.p8.library.db.db2;

import com.ibm.p8.library.db.jdbc.JdbcLibrarySupport;
import com.ibm.p8.library.db.jdbc.ResultSetHolder;
import com.ibm.phpj.xapi.types.XAPIString;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetHolderWrapper  extends ResultSetHolder {
	
	/**
	 * When non-null, entry i holds the result-set column number that wrapper column i+1 maps to.
	 */
	private int[] fieldIndices;
	/**
	 * -1 means not yet computed; getColumnCount fills it on first use.
	 */
	private int columnCount = -1;


	public ResultSetHolderWrapper(JdbcLibrarySupport lib,
			ResultSet rs,
			int[] fieldIndices) {
		super(lib, rs, null);
		this.fieldIndices = fieldIndices;
	}

	
	/**
	 * With fieldIndices {3,5}, index 2 returns 5 and index 3 returns 0; without fieldIndices, any
	 * index from 1 to the column count is returned unchanged.
	 */
	public int getColumnIndexFromResultSet( int index ) throws SQLException {
	 	
		if( fieldIndices != null ){
	 		if( index >= 1 && index <= fieldIndices.length ){
	 			return fieldIndices[index-1] ;
	 		} else {
	 			return 0;
	 		}
		}
		
		if( index < 1 || index > getColumnCount()){
			return 0;
		}
		
		return index; 
	}

	/**
	 * Names are compared case-sensitively and the first match wins. With fieldIndices, only the
	 * listed columns are searched, and the result is the result-set column number, not the wrapper
	 * position.
	 */
	public int getColumnIndexFromResultSet( XAPIString column ) throws SQLException {
		int index = 0;
		String columnName = column.getString();

	 	if( fieldIndices != null ){
	 		for( int i = 0; i < fieldIndices.length; i++){
	 			int columnIndex = fieldIndices[i];

	 			if( columnName.equals(getColumnNameFromResultSet(columnIndex)) ){
	 				index = columnIndex;
	 				break;
	 			}
	 		}
	 	} else {
	 		for( int i=1; i <= this.getMetaData().getColumnCount(); i++ ){
	 			if( columnName.equals(getColumnNameFromResultSet(i)) ){
	 				index = i;
	 				break;
	 			}
	 		}
	 	}
		
		return index; 
		
	} 

   
	private String getColumnNameFromResultSet( int index ) throws SQLException {
		ResultSetMetaData rsd = this.getMetaData();
		return rsd.getColumnName(index);
	}
	
	public ResultSetMetaData getMetaData() throws SQLException{
		return this.getResultSet().getMetaData();
	}

	public int getColumnCount() throws SQLException {
		
		if( columnCount == -1 ){
			if( fieldIndices != null ){
				columnCount = fieldIndices.length;
			} else {
				columnCount = this.getMetaData().getColumnCount();
			}

		}
		
		return columnCount;
	}

	
	@Override
	public void resultSetDispose() {
		fieldIndices = null;
		super.resultSetDispose();
	}


}
