package com.ibm.p8.library.db.db2;

import com.ibm.p8.library.db.jdbc.StatementHolder;
import com.ibm.phpj.xapi.RuntimeContext;

import java.sql.SQLException;

/**
 * Callback used to bind parameters to a StatementHolder and then execute it.
 */
public interface BindingClosure {
	
	/**
	 * Bind parameters into the statement.
	 * @param ctx
	 * @param stmtHolder
	 * @throws Exception
	 */
	public void bind(RuntimeContext ctx, StatementHolder stmtHolder) throws Exception;

	/**
	 * Execute the prepared statement. 
	 * @param ctx
	 * @param stmtHolder
	 * @throws SQLException
	 */
	public void call(RuntimeContext ctx, StatementHolder stmtHolder) throws SQLException;

}
