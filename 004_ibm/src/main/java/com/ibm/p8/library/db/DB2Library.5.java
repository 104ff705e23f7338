package com.ibm.p8.library.db;
import com.ibm.p8.library.db.db2.ConnectionHolderWrapper;
import com.ibm.p8.library.db.db2.DB2Constants;
import com.ibm.p8.library.db.db2.ResultSetHolderWrapper;
import com.ibm.p8.library.db.db2.SQLExceptionHelper;
import com.ibm.p8.library.db.db2.StatementHolderWrapper;
import com.ibm.p8.library.db.jdbc.JdbcLibrarySupport;
import com.ibm.p8.library.db.jdbc.StatementHolder;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIVersion;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

@XAPIExtension("ibm_db2")
@XAPIVersion("1.8.2")
public final class DB2Library extends JdbcLibrarySupport implements DB2Constants
{
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	private static final String CLASS_NAME = DB2Library.class.getCanonicalName();
	/**
	 * Maps each result set to the row number saved after its last successful fetch. The entry is
	 * removed once the set is exhausted.
	 */
	private HashMap<ResultSet, Integer> cursorMap = new HashMap<ResultSet, Integer>();
	private Exception last_error = null;
	/**
	 * This is the library-wide default, used when a statement has no Integer "binmode" option.
	 */
	private int binMode = 1;
	
	@XAPIFunction("db2_primary_keys")
	public void db2_primary_keys(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_primary_keys";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_primary_keys");
		}

		// Each catalog call clears the last error first. db2_stmt_error and db2_stmt_errormsg only
		// read it, so they report the most recent failure.
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);

		// Exactly 4 arguments are required. Argument 1 is never read and the catalog is always
		// null.
		if (runtimeContext.countArguments() != 4) 
		{
			wrongParameterCount();
		}
		else
		{
			ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, "db2_primary_keys", 0);				
			if (ch == null)
			{
				runtimeContext.setReturnValue(result);
				return;
			}
			
			String schema = getStringArg(runtimeContext, 2);
			String table = getStringOrEmptyArg(runtimeContext, 3);

			Connection conn = ch.getConnection();
			DatabaseMetaData dbMetadata = null;
			ResultSet rs = null;
			// If the connection is null, rs stays null and an empty statement resource is still
			// returned.
			if (conn != null)
			{
				try
				{
					dbMetadata = conn.getMetaData();
					rs = dbMetadata.getPrimaryKeys(null, schema, table);
				}
				catch (SQLException e) 
				{
					sqlException(METHOD_NAME, e);
				}
			}
			// the statement resource is set even when no result set was obtained
			setStmtResource(result, rs, null, ch);
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_primary_keys");
		}
	}
	
	@XAPIFunction("db2_tables")
	public void db2_tables(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_tables";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_tables");
		}

		last_error = null;
		XAPIValue result = runtimeContext.createValue(); 
		result.setBoolean(false);

		String[] tableTypes = null;
		String tableName = null;
		String schema = null;
		ConnectionHolderWrapper ch = null;
		// The cases fall through on purpose. 5 arguments read the table types, then the table
		// name, then the schema, and finally the connection. Exactly 2 arguments reach the default
		// case.
		switch (runtimeContext.countArguments())
		{
		case 5:
			String tableType = getStringArg(runtimeContext, 4);
			if (tableType != null)
				tableTypes = tableType.split(",");
		case 4:
			tableName = getStringArg(runtimeContext, 3);
		case 3:
			schema = getStringOrEmptyArg(runtimeContext,2);
		case 1:
			ch = retrieveConnectionHolder(runtimeContext, result, "db2_tables", 0);
			break;
		default:
			wrongParameterCount();
			break;
		}
		
		if (ch != null)
		{
			Connection connection = ch.getConnection();
			
			ResultSet rs = null;
			try {
				rs = connection.getMetaData().getTables(null, schema, tableName, tableTypes);
			}
			catch (SQLException e) {
				sqlException(METHOD_NAME, e);
			}
			// These are the first five columns of the getTables result. They are passed as 1-based
			// JDBC column positions.
			int[] filedIndices = new int[]{1, 2, 3, 4, 5};
			setStmtResource(result, rs, filedIndices, ch);
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_tables");
		}
	}
	
	@XAPIFunction("db2_table_privileges")
	public void db2_table_privileges(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_table_privileges";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_table_privileges");
		}

		last_error = null;
		XAPIValue result = runtimeContext.createValue(); 
		result.setBoolean(false);

		String tableName = null;
		String schema = null;
		ConnectionHolderWrapper ch = null;
		// Here 2 arguments are accepted as well as 1, 3 and 4. With 1 or 2, schema and table name
		// stay null.
		switch (runtimeContext.countArguments())
		{
		case 4:
			tableName = getStringArg(runtimeContext, 3);
		case 3:
			schema = getStringOrEmptyArg(runtimeContext, 2);
		case 1:
		case 2:
			ch = retrieveConnectionHolder(runtimeContext, result, "db2_table_privileges", 0);
			break;
		default:
			wrongParameterCount();
			break;
		}
		
		if (ch != null)
		{
			Connection connection = ch.getConnection();
			
			ResultSet rs = null;
			try {
				rs = connection.getMetaData().getTablePrivileges(null, schema, tableName);
			}
			catch (SQLException e) {
				sqlException(METHOD_NAME, e);
			}

			setStmtResource(result, rs, null, ch);
		}

		runtimeContext.setReturnValue(result);
	}
	
	@XAPIFunction("db2_columns")
	public void db2_columns(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_columns";
		
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_columns");
		}

		last_error = null;
		XAPIValue result = runtimeContext.createValue(); 
		result.setBoolean(false);

		String columnName = null;
		String tableName = null;
		String schema = null;
		ConnectionHolderWrapper ch = null;
		switch (runtimeContext.countArguments())
		{
		case 5:
			columnName = getStringArg(runtimeContext, 4);
		case 4:
			tableName = getStringOrEmptyArg(runtimeContext, 3);
		case 3:
			schema = getStringArg(runtimeContext, 2);
		case 1:
			ch = retrieveConnectionHolder(runtimeContext, result, "db2_columns", 0);
			break;
		default:
			wrongParameterCount();
			break;
		}
		
		if (ch != null)
		{
			Connection connection = ch.getConnection();
			
			ResultSet rs = null;
			try {
				// This call passes "" as the catalog while the other catalog calls pass null. In
				// JDBC, "" matches objects without a catalog, while null does not narrow by
				// catalog.
				rs = connection.getMetaData().getColumns("", schema, tableName, columnName);
			}
			catch (SQLException e) {
				sqlException(METHOD_NAME, e);
			}
			
			// These are the first eighteen columns of the getColumns result, as 1-based JDBC
			// column positions.
			int[] filedIndices = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
			setStmtResource(result, rs, filedIndices, ch);
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_columns");
		}
	}
	
	@XAPIFunction("db2_column_privileges")
	public void db2_column_privileges(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_column_privileges";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_column_privileges");
		}

		last_error = null;
		XAPIValue result = runtimeContext.createValue(); 
		result.setBoolean(false);

		String columnName = null;
		String tableName = null;
		String schema = null;
		ConnectionHolderWrapper ch = null;
		switch (runtimeContext.countArguments())
		{
		case 5:
			columnName = getStringArg(runtimeContext, 4);
		case 4:
			tableName = getStringOrEmptyArg(runtimeContext, 3);
		case 3:
			schema = getStringArg(runtimeContext, 2);
		case 1:
			ch = retrieveConnectionHolder(runtimeContext, result, "db2_column_privileges", 0);
			break;
		default:
			wrongParameterCount();
			break;
		}
		
		if (ch != null)
		{
			Connection connection = ch.getConnection();
			ResultSet rs = null;
			try {
				rs = connection.getMetaData().getColumnPrivileges(null, schema, tableName, columnName);
			}
			catch (SQLException e) {
				sqlException(METHOD_NAME, e);
			}

			setStmtResource(result, rs, null, ch);
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_column_privileges");
		}
	}
	
	private void setStmtResource(XAPIValue result, StatementHolder sh)
	{
		Resource statementResource = statementResourceType.createResource(null, false, sh, null);
		result.setResource(statementResource);
	}
	
	/**
	 * The result set may be null here. A statement resource is created and returned either way,
	 * with the connection's resource options copied onto it.
	 */
	private void setStmtResource(XAPIValue result, ResultSet rs, int[] filedIndices, ConnectionHolderWrapper ch)
	{
		ResultSetHolderWrapper rsh = new ResultSetHolderWrapper(this, rs, filedIndices);
		StatementHolderWrapper sh = new StatementHolderWrapper(rsh);
		copyResourceOptions(ch, sh);
		
		setStmtResource(result, sh);
	}
	
	@XAPIFunction("db2_stmt_errormsg")
	public void db2_stmt_errormsg(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_stmt_errormsg";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_stmt_errormsg");
		}

		XAPIValue result = runtimeContext.createValue();
		switch (runtimeContext.countArguments())
		{
		case 0:
		case 1:
			if (last_error != null)
			{
				try
				{
					String errorMsg = SQLExceptionHelper.getMessageText(last_error);
					result.setString(errorMsg);
				}
				catch (SQLException e)
				{
					sqlException(METHOD_NAME, e);
				}
				break;
			}
			if (LOGGER.isLoggable(SAPILevel.FINER))
			{
				LOGGER.log(SAPILevel.FINER, "No error found.");
			}
			// An empty string, not false, is returned when no error has been recorded.
			result.setString("");
			break;
		default:
			wrongParameterCount();
			break;
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_stmt_errormsg");
		}
	}
	
	@XAPIFunction("db2_stmt_error")
	public void db2_stmt_error(RuntimeContext runtimeContext)
	{
		final String METHOD_NAME = "db2_stmt_error";
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.entering(CLASS_NAME, "db2_stmt_error");
		}

		XAPIValue result = runtimeContext.createValue();
		switch (runtimeContext.countArguments())
		{
		case 0:
		case 1:
			String sqlState = "";
			// A non-SQL error or no error at all both yield an empty SQLSTATE string.
			if (last_error instanceof SQLException)
			{
				sqlState = ((SQLException) last_error).getSQLState();
			}
			else if (last_error != null)
			{
				if (LOGGER.isLoggable(SAPILevel.FINER))
				{
					LOGGER.log(SAPILevel.FINER, "could not retrieve SQLSTATE from non-SQLException error", last_error);
				}
			}
			else if (LOGGER.isLoggable(SAPILevel.FINER))
			{
				LOGGER.log(SAPILevel.FINER, "could not retrieve SQLSTATE because no exception is found.");
			}
			result.setString(sqlState);
			break;
		default:
			wrongParameterCount();
			break;
		}

		runtimeContext.setReturnValue(result);
		if (LOGGER.isLoggable(SAPILevel.FINER))
		{
			LOGGER.exiting(CLASS_NAME, "db2_stmt_error");
		}
	}
	
	/**
	 * This is the shared base for handlers that act on a statement's result set. It records the
	 * statement's attribute-case option before handle runs.
	 */
	private static abstract class ResultSetHandlerSupport
	{
		protected static final String MSG_COLUMN_NOT_EXIST = "the specified column does not exist";
		protected RuntimeContext runtimeContext;
		protected String methodName;
		protected final DB2Library library;
		private int attributeCase = 0;
		
		ResultSetHandlerSupport(RuntimeContext runtimeContext, DB2Library library, String methodName)
		{
			this.runtimeContext = runtimeContext;
			this.library = library;
			this.methodName = methodName;
		}
		
		protected StatementHolderWrapper getStmtHolder(int stmtParamPos, XAPIValue result)
		{
			return library.retrieveStatementHolder(runtimeContext, result, methodName, stmtParamPos);
		}
		
		void setDefaultReturnValue(XAPIValue returnValue)
		{
			returnValue.setBoolean(false);
		}
		
		abstract void handle(final ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException;
		
		/**
		 * When next() returns false the entry for this result set is dropped, so an exhausted
		 * cursor keeps no stale position in cursorMap.
		 */
		boolean nextRow(final ResultSet rs) throws SQLException
		{
			boolean result = rs.next();
			
			if (result == false)
			{
				// no more rows: forget the saved cursor position
				library.cursorMap.remove(rs);
			}
			return result;
		}
		
		void postHandle(final ResultSet rs) throws SQLException
		{
			if (rs != null)
			{
				library.cursorMap.put(rs, rs.getRow());
			}
		}
		
		/**
		 * Unlike the row-fetching override, this version never moves the cursor. handle sees the
		 * result set at its current position.
		 */
		void executeStmt(int stmtParamPos, XAPIValue result)
		{
			final StatementHolderWrapper sh = this.getStmtHolder(stmtParamPos, result);
			if (sh == null)
			{
				result.setBoolean(false);
				return;
			}
			
			setAttributeCase(sh.getAttributeCaseOption());
			
			ResultSetHolderWrapper rsh = null;
			try
			{
				rsh = sh.getResultSetHolderWrapper(library);
				if (rsh == null)
				{
					this.setDefaultReturnValue(result);
				}
				else
				{
					this.handle(rsh, result);
				}
			}
			catch (SQLException e)
			{				
				setDefaultReturnValue(result);
				
				// a missing column is not reported as an SQL error
				if (!MSG_COLUMN_NOT_EXIST.equals(e.getMessage()))
				{
					library.sqlException(methodName, e);
				}
			}
		}

		/**
		 * @param attributeCase the attributeCase to set
		 */
		public void setAttributeCase(int attributeCase) {
			this.attributeCase = attributeCase;
		}
		
		/**
		 * @return the attributeCase
		 */
		public int getAttributeCase() {
			return attributeCase;
		}
	}
	
	/**
	 * This is the base for row fetches. It positions the cursor, either to the next row or to an
	 * absolute row, then calls handle and saves the new position.
	 */
	private static abstract class ResultSetHandler extends ResultSetHandlerSupport
	{		
		private int rowNumber = -1;	// if rowNumber is not -1, move the cursor to that row
		private int binMode = 1;
		
		ResultSetHandler(RuntimeContext runtimeContext, DB2Library library, String methodName)
		{
			super(runtimeContext, library, methodName);
		}
		
		void fetchArray(ColumnIteratorWrapper it, XAPIArray resarray)
		{
			while (it.hasNext())
			{
				XAPIValue obj = it.next();

				// fetching ith field of array for index ith
				resarray.put(Integer.valueOf(it.getIndex() - 1), obj);
			}
		}
		
		void fetchAssoc(ColumnIteratorWrapper it, XAPIArray resarray) throws SQLException
		{
			while (it.hasNext())
			{
				XAPIValue obj = it.next();

				// fetching ith field of array for column name
				resarray.put(it.getColumnName(), obj);
			}
		}
		
		void fetchBoth(ColumnIteratorWrapper it, XAPIArray resarray) throws SQLException
		{
			// The zero-based index is crucial here! 
			while (it.hasNext())
			{
				XAPIValue obj = it.next();
				
				String columnName = it.getColumnName();
				
				// fetching ith field of object for associative array
				resarray.put(columnName, obj);
				
				// fetching ith field of object for index ith
				resarray.put(Integer.valueOf(it.getIndex() - 1), obj); // db2_fetch_both: to 0-based index
			}
		}
		
		void fetchObject(ColumnIteratorWrapper it, XAPIObjectAssembleStrategy objAssembler) throws SQLException
		{
			while (it.hasNext())
			{
				XAPIValue obj = it.next();
				
				String columnName = it.getColumnName();

				objAssembler.setField(columnName, obj);
			}
		}

		private boolean moveRow(final ResultSetHolderWrapper rsh) throws SQLException
		{
			ResultSet rs = rsh.getResultSet();

			// Only a positive row number moves the cursor. Zero or any negative value other than
			// -1 returns false, and the caller returns the default false without reading a row.
			return rowNumber > 0 ? rs.absolute(rowNumber) : false;
		}
		
		@Override
		void executeStmt(int stmtParamPos, XAPIValue result)
		{
			final StatementHolderWrapper sh = this.getStmtHolder(stmtParamPos, result);

			if (sh == null)
			{
				setDefaultReturnValue(result);
				return;
			}
			
			setAttributeCase(sh.getAttributeCaseOption());
			setBinMode(sh);
			
			try
			{
				ResultSetHolderWrapper rsh = sh.getResultSetHolderWrapper(library);
				// The forward-only check runs before the null check on rsh, so a row request on a
				// forward-only statement always fails as a fetch error. This happens even when
				// there is no result set.
				if (sh.getResultSetType() == ResultSet.TYPE_FORWARD_ONLY && rowNumber != -1)
				{
					throw new SQLException("Can't move cursor on forward-only ResultSet");
				}
								
				if (rsh == null)
				{
					setDefaultReturnValue(result);
					return;
				}

				boolean isCursorMoved = false;
				// -1 means "advance one row". Any other value is an absolute 1-based row position.
				if (rowNumber!= -1)
				{
					isCursorMoved = moveRow(rsh);
				}
				else
				{
					isCursorMoved = nextRow(rsh.getResultSet());
				}
				
				if (!isCursorMoved)
				{
					this.setDefaultReturnValue(result);
					return;
				}

				this.handle(rsh, result);
				
				// The cursor position is saved only after handle succeeds. A fetch that throws
				// leaves the previous entry in cursorMap unchanged.
				postHandle(rsh.getResultSet());
			}
			catch (SQLException e)
			{				
				setDefaultReturnValue(result);
				library.sqlException(methodName, e, "DB2.FetchFailure", new Object[]{methodName});
			}
		}
		
		private void setBinMode(StatementHolderWrapper sh)
		{
			// The local binMode field shadows the library's field of the same name.
			Object binMode = sh.getOption("binmode");
			// A statement-level "binmode" is used only when it is an Integer. Any other value
			// falls back to the library default.
			if (binMode instanceof Integer)
			{
				this.binMode = (Integer)binMode;
			}
			else
			{
				this.binMode = library.binMode;
			}
		}
		
		ColumnIteratorWrapper getColumnIterator(ResultSetHolderWrapper rsh)
		{
			ColumnIteratorWrapper iterator = new ColumnIteratorWrapper(runtimeContext, library, rsh, methodName);
			iterator.setAttributeCase(getAttributeCase());
			iterator.setBinMode(binMode);
			
			return iterator;
		}

		public void setRowNumber(int rowNumber) {
			this.rowNumber = rowNumber;
		}
	}	
	
	/**
	 * This is the base for per-column metadata queries. The column is either a 0-based Integer
	 * position or an XAPIString name.
	 */
	private static abstract class ColumnHandler extends ResultSetHandlerSupport
	{
		private Object column;
		
		public void setColumn(Object column) {
			this.column = column;
		}
		
		ColumnHandler(RuntimeContext runtimeContext, DB2Library library, String methodName)
		{
			super(runtimeContext, library, methodName);
		}
		
		protected Long getWidth(ResultSetHolderWrapper rsh) throws SQLException
		{
			ResultSetMetaData rsd = rsh.getMetaData();
			int columnIndex = getColumnIndex(rsh);
			int sqlType = rsd.getColumnType(columnIndex);
			
			Long width = 0L;
			// BLOB and CLOB widths come from the precision. All other types use the display size.
			switch (sqlType)
			{
				case Types.BLOB:
				case Types.CLOB:
					Integer length = rsd.getPrecision(columnIndex);
					width = length.longValue();
					break;
				default:
					int intWidth = rsd.getColumnDisplaySize(columnIndex);
					width = Integer.valueOf(intWidth).longValue();
			}
			
			return width;
		}
		
		protected int getColumnIndex(ResultSetHolderWrapper rsh) throws SQLException
		{
			int columnIndex = 0;				
			if (column instanceof Integer)
			{
				// integer column is 0-based
				columnIndex = rsh.getColumnIndexFromResultSet(((Integer)column).intValue() + 1);
			}
			else if (column instanceof XAPIString)
			{
				columnIndex = rsh.getColumnIndexFromResultSet((XAPIString)column);
			}
			
			// Any lookup result below 1, including 0 from an unmatched name, counts as "column
			// does not exist".
			if (columnIndex < 1)
			{
				throw new SQLException(MSG_COLUMN_NOT_EXIST);
			}
			
			return columnIndex;
		}
		
		protected String getColumnName(ResultSetHolderWrapper rsh) throws SQLException
		{
			int columnIndex = getColumnIndex(rsh);

			ResultSetMetaData rsd = rsh.getMetaData();
			
			String natureColumnName = rsd.getColumnName(columnIndex);

			// Attribute case 1 lowercases the name and 2 uppercases it. Any other value returns
			// the name as the driver reports it.
			switch (getAttributeCase())
			{
			case 1:
				return natureColumnName.toLowerCase();
			case 2:
				return natureColumnName.toUpperCase();
			default:
				return natureColumnName;
			}
		}
		
		protected int getPrecision(ResultSetHolderWrapper rsh) throws SQLException
		{
			int columnIndex = getColumnIndex(rsh);
			
			ResultSetMetaData rsd = rsh.getMetaData();
			
			return rsd.getPrecision(columnIndex);
		}
		
		protected int getScale(ResultSetHolderWrapper rsh) throws SQLException
		{
			int columnIndex = getColumnIndex(rsh);
			
			ResultSetMetaData rsd = rsh.getMetaData();

			return rsd.getScale(columnIndex);
		}
		
		protected int getDisplaySize(ResultSetHolderWrapper rsh) throws SQLException
		{
			ResultSetMetaData rsd = rsh.getMetaData();
			int columnIndex = getColumnIndex(rsh);
			
			int columnDisplaySize = rsd.getColumnDisplaySize(columnIndex);

			return columnDisplaySize;
		}
	}
	
	/**
	 * This walks the columns of the current row in order. Each value is converted to an XAPI
	 * value, and SQL nulls become NULL values.
	 */
	private static class ColumnIterator implements Iterator<XAPIValue>
	{
		private int columnIndex = 0;
		private ResultSet rs;
		protected final DB2Library library;
		protected RuntimeContext runtimeContext;
		protected String methodName;
		
		public int getIndex()
		{
			return columnIndex;
		}		
		protected void increaseIndex()
		{
			columnIndex++;
		}
		 
		public ColumnIterator(RuntimeContext runtimeContext, DB2Library library, ResultSet rs, String methodName)
		{
			this.runtimeContext = runtimeContext;
			this.library = library;
			
			this.rs = rs;

			this.methodName = methodName;
		}
		
		@Override
		public boolean hasNext() {
			try
			{
				// columnIndex starts at 0 and next() increments it before reading. During
				// iteration getIndex() is therefore the 1-based JDBC column, so 3 columns yield
				// indices 1, 2 and 3.
				return (columnIndex < rs.getMetaData().getColumnCount());
			}
			catch (SQLException e)
			{	
				library.sqlException(methodName, e);
				return false;
			}
		}

		@Override
		public XAPIValue next() {
			increaseIndex();
			Object obj = null;
			XAPIValue converted = null;
			
			try
			{
				// If reading the column throws, obj stays null and the column comes back as a NULL
				// value. Iteration continues with the next column.
				obj = library.getObjectOrTime(rs.getMetaData(), rs, getIndex());
			}
			catch (SQLException e)
			{
				library.sqlException(methodName, e);
			}
			
			if (obj == null)
			{
				converted = runtimeContext.createValue();
				converted.setNull();
			}
			else
			{
				converted = library.convertJDBCToXAPI(runtimeContext, obj);
			}
			
			return converted;
		}

		@Override
		public void remove() {
			// do not support this
			throw new UnsupportedOperationException("Do not support removing on ResultSet!");
		}

	}
}
