/*
 * Adds DB2 state to a statement holder: a list of binding closures run around execution, an option
 * map, a prefetch row count and an active flag. Callers register closures with putBinding, then
 * call preHandle before execution so each closure binds, and postHandle afterwards so each
 * closure's call runs and the list is emptied. getResultSetHolderWrapper replaces the inherited
 * holder with a ResultSetHolderWrapper over the current result set when needed.
 */
package com.ibm.p8.library.db.db2;

import com.ibm.p8.library.db.jdbc.JdbcLibrarySupport;
import com.ibm.p8.library.db.jdbc.ResultSetHolder;
import com.ibm.p8.library.db.jdbc.StatementHolder;
import com.ibm.phpj.xapi.RuntimeContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class StatementHolderWrapper extends StatementHolder implements ResourceWrapper {

	private Map<Object,Object> options;
	private Collection<BindingClosure> bindingClosures;
	/**
	 * -1 until setRowcountPreFetch stores a value.
	 */
	private int rowcount = -1;
	private boolean active = false;
	
	public StatementHolderWrapper( ResultSetHolder resultSetHolder ){
		super( resultSetHolder );
		// Both constructors go through init, so the collections are never null and active starts
		// true.
		init();
	}
	
	public StatementHolderWrapper(String query, Connection conn) {
		super(query, conn);
		init();
	}
	
	private void init(){
		bindingClosures = new ArrayList<BindingClosure>();
		options = new HashMap<Object,Object>();
		active = true;
	}
	
	public void putBinding( BindingClosure binding ) {
		bindingClosures.add(binding);
	}
	

	/**
	 * An existing wrapper is reused. Otherwise a new one with no field indices is built over the
	 * statement's current result set, and any plain ResultSetHolder is discarded. The holder and
	 * the result are null when no result set exists.
	 */
	public ResultSetHolderWrapper getResultSetHolderWrapper( JdbcLibrarySupport jdbclib ) throws SQLException { 
		ResultSetHolder rsh = super.getResultSetHolder();

		if( rsh != null && rsh instanceof ResultSetHolderWrapper ){
			return (ResultSetHolderWrapper)rsh;
		}
		
		ResultSet rs = super.getResultSet(); 
			
		if (rs != null) {
			resultSetHolder = new ResultSetHolderWrapper(jdbclib, rs, null);
		} else {
			resultSetHolder = null;
		}

		return (ResultSetHolderWrapper)super.getResultSetHolder();
	}


	/**
	 * Closures run in insertion order, and the first exception stops the loop and propagates. The
	 * list is kept so that postHandle can run the same closures.
	 */
	public void preHandle( RuntimeContext runtimeContext ) 
			throws Exception {
		if( bindingClosures.size() > 0 ){
			for( BindingClosure handler : bindingClosures ){
				try {
					handler.bind( runtimeContext, this );
				} catch (Exception e) { 
					throw e;
				}
			}
		}
	}
	
	public void cleanResultSet() {
		resultSetHolder = null;
	}
	
	public void postHandle( RuntimeContext runtimeContext )
			throws SQLException {
		if( bindingClosures.size() > 0 ){
			for( BindingClosure handler : bindingClosures ){
				try {
					handler.call( runtimeContext, this );
				} catch ( SQLException e ) {
					throw e;
				}
			}

			// The list is only cleared when every call succeeds, so a later postHandle does
			// nothing until new bindings are added.
			bindingClosures.clear();
		}
		
	}

	
	public Object getOption( Object key ){
		return options.get(key);
	}
	
	/**
	 * Returns DB2_CASE_NATURAL when the option is absent or is not an Integer.
	 */
	public Integer getAttributeCaseOption(){
		Object value = options.get("db2_attr_case");
		
		if(value instanceof Integer){
			return  (Integer)value;
		} else {
			return DB2Constants.CONST_DB2_CASE_NATURAL;
		}
		
	}
	
	public void setOption(Object key, Object value){
		options.put(key, value);
	}
	
	/**
	 * Entries are merged into the existing map, and keys already present take the new values.
	 */
	public void storeOptions( Map<Object,Object> options ){
		this.options.putAll( options );
	}

	public void setRowcountPreFetch(int rowcountPreFetch) {
		this.rowcount = rowcountPreFetch;
	}
	
	public int getRowcountPreFetch(){
		return this.rowcount;
	}
	
	public boolean isActive() {
		return this.active;
	}
	
}
