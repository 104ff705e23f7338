package com.ibm.p8.library.db;
import com.ibm.p8.library.db.db2.DB2Constants;
import com.ibm.p8.library.db.db2.ResultSetHolderWrapper;
import com.ibm.p8.library.db.db2.StatementHolderWrapper;
import com.ibm.p8.library.db.jdbc.JdbcLibrarySupport;
import com.ibm.p8.library.db.jdbc.StatementHolder;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIVersion;
import com.ibm.phpj.xapi.types.XAPIValue;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Logger;

@XAPIExtension(value="ibm_db2")
@XAPIVersion(value="1.8.2")
public final class DB2Library extends JdbcLibrarySupport implements DB2Constants
{
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	private static final String CLASS_NAME = DB2Library.class.getCanonicalName();
	private static final ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.p8.library.db.db2.ErrorMessages");
	private Exception last_error = null;
	private int binMode = 1;

	/**
	 * Walks the columns of the current row and converts each value to an XAPI value. Blobs follow
	 * binMode, names follow attributeCase.
	 */
	private static class ColumnIteratorWrapper extends ColumnIterator
	{
		private ResultSetHolderWrapper rsh;
		private int attributeCase = 0;
		private int binMode = library.binMode;
		
		public ColumnIteratorWrapper(RuntimeContext runtimeContext, DB2Library library, ResultSetHolderWrapper rsh, String methodName)
		{
			super(runtimeContext,library,null,methodName);
			this.rsh = rsh;
		}
		
		@Override
		public boolean hasNext()
		{
			try 
			{
				return getIndex() < rsh.getColumnCount();
			} 
			catch (SQLException e) 
			{
				library.sqlException(methodName, e);
				return false;
			}
		}
		
		public String getColumnName() throws SQLException
		{
			ResultSetMetaData rsd = rsh.getMetaData();
			int columnIndex = rsh.getColumnIndexFromResultSet(getIndex());
			String natureColumnName = rsd.getColumnName(columnIndex);
			// 1 lower-cases the name, 2 upper-cases it, and any other value returns it as the
			// driver reports it.
			switch(attributeCase)
			{
				case 1:
					return  natureColumnName.toLowerCase();				
				case 2:
					return natureColumnName.toUpperCase();
				default :
					return natureColumnName;
			}		
		}
		
		public void setAttributeCase(int attributeCase)
		{
			this.attributeCase = attributeCase;
		}

		public void setBinMode(int binMode)
		{
			this.binMode = binMode;
		}
		
		@Override
		public XAPIValue next() 
		{
			increaseIndex();
			Object obj = null;
			XAPIValue converted = null;
			try 
			{
				// The iterator index is mapped through rsh to a result-set column before the value
				// is read.
				int columnIndex = rsh.getColumnIndexFromResultSet(getIndex());
				obj = library.getObjectOrTime(rsh.getMetaData(), rsh.getResultSet(), columnIndex);
			}
			catch(SQLException e)
			{
				library.sqlException(methodName, e);
			}
			// A SQL NULL and a read that failed with SQLException both end up as a PHP null here.
			if(obj == null)
			{
				converted = runtimeContext.createValue();
				converted.setNull();
			}
			//a blob is converted according to the binary mode
			else if(obj instanceof Blob)
				converted = library.convertJDBCToXAPI(runtimeContext, (Blob) obj, (long)-1, binMode);
			else
				converted = library.convertJDBCToXAPI(runtimeContext, obj);
			return converted;
		}
		
	}
	
	@XAPIFunction(value = "db2_num_fields")
	public void db2_num_fields(final RuntimeContext runtimeContext) {
		try
		{
			String METHOD_NAME = "db2_num_fields";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_num_fields");
			
			// Each call starts with last_error cleared.
			last_error = null;
			final XAPIValue result = runtimeContext.createValue();
			
			// On a wrong count the freshly created value is returned without being set.
			if(runtimeContext.countArguments() != 1)
				wrongParameterCount();
			else
			{	
				new ResultSetHandlerSupport(runtimeContext,this,"db2_num_fields")
				{
					@Override
					void handle(ResultSetHolderWrapper rsh, XAPIValue returnValue) throws SQLException
					{
						int columnCount = rsh.getColumnCount();
						returnValue.setInteger(columnCount);				
					}
						
					@Override
					void setDefaultReturnValue(XAPIValue returnValue)
					{
						// Used when no result set is available, so the function returns 0 columns.
						returnValue.setInteger(0L);
					}
				}.executeStmt(0,result);
			}
			
			runtimeContext.setReturnValue(result);		
			
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_num_fields");
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Shared body of the db2_field_* functions: argument 0 is the statement, and argument 1 is the
	 * column, handed to the handler unconverted. The result is false unless the handler sets it.
	 */
	private void fieldDelegate(RuntimeContext runtimeContext, ColumnHandler columnHandler)
	{
		last_error = null;
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);		
		if(runtimeContext.countArguments() != 2)
			wrongParameterCount();
		else
		{
		
			Object column = runtimeContext.getArgument(1);
			columnHandler.setColumn(column);
			columnHandler.executeStmt(0, result);			
		}
		
		runtimeContext.setReturnValue(result);		
	}
	
	@XAPIFunction(value = "db2_field_name")
	public void db2_field_name(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_name";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_name");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_name")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					String columnName = getColumnName(rsh);
					result.setString(columnName);
				}
			});
			
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_name");
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	@XAPIFunction(value = "db2_field_num")
	public void db2_field_num(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_num";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_num");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_num")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					int columnPosition = getColumnIndex(rsh);
					// JDBC column indexes start at 1 and this reports a 0-based position, so JDBC
					// column 3 is returned as 2.
					result.setInteger(columnPosition - 1);
				}
			});

			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_num");
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	@XAPIFunction(value = "db2_field_precision")
	public void db2_field_precision(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_precision";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_precision");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_precision")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					int precision = getPrecision(rsh);
					result.setInteger(precision);
				}
			});
			
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_precision");
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	@XAPIFunction(value = "db2_field_scale")
	public void db2_field_scale(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_scale";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_scale");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_scale")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					int scale = getScale(rsh);
					result.setInteger(scale);
				}
			});

			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_scale");
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	@XAPIFunction(value = "db2_field_type")
	public void db2_field_type(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_type";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_type");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_type")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					int columnIndex = getColumnIndex(rsh);
					ResultSetMetaData rsd = rsh.getMetaData();
					String sqlColumnTypeName = rsd.getColumnTypeName(columnIndex);
					// Type names missing from fieldTable also give null, because the lookup is an
					// exact, case-sensitive key match.
					if(sqlColumnTypeName != null)
						result.setString(convertFieldType(sqlColumnTypeName));
					else
						setDefaultReturnValue(result);
				}
			});
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_type");
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}
	
	@XAPIFunction(value = "db2_field_width")
	public void db2_field_width(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_width";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_width");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_width")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					Long width = getWidth(rsh);
					result.setInteger(width);
				}
			});

			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_width");
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	@XAPIFunction(value = "db2_field_display_size")
	public void db2_field_display_size(final RuntimeContext runtimeContext){
		try
		{
			String METHOD_NAME = "db2_field_display_size";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_field_display_size");
			
			fieldDelegate(runtimeContext,new ColumnHandler(runtimeContext,this,"db2_field_display_size")
			{
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws SQLException
				{
					int displaySize = getDisplaySize(rsh);
					// A display size of 0 or less is treated as unknown and gets the handler's
					// default value.
					if(displaySize > 0)
						result.setInteger(displaySize);
					else
						setDefaultReturnValue(result);				
				}
			});

			
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_field_display_size");
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	@XAPIFunction(value = "db2_free_result")
	public void db2_free_result(final RuntimeContext runtimeContext){
		String METHOD_NAME = "db2_free_result";
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_free_result");
		
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		
		// Returns without setting any return value.
		if(runtimeContext.countArguments() != 1)
		{
			wrongParameterCount();
			return;
		}
	
		StatementHolder sh = retrieveStatementHolder(runtimeContext,result,"db2_free_result",0);
		if(sh != null)
		{
			try
			{
				result.setBoolean(sh.freeResult());
			}
			catch(SQLException e)
			{
				sqlException(METHOD_NAME, e);
			}
		}
		else
		{
			// db2_free_result returns null for a non-resource argument, while db2_free_stmt
			// returns false.
			wrongParameterType(runtimeContext,0,"resource");
			result.setNull();
		}
		
		runtimeContext.setReturnValue(result);
			
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_free_result");
	}
	
	@XAPIFunction(value = "db2_free_stmt")
	public void db2_free_stmt(final RuntimeContext runtimeContext){
		String METHOD_NAME = "db2_free_stmt";
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_free_stmt");
		
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		
		if(runtimeContext.countArguments() != 1)
		{
			wrongParameterCount();
			return;
		}

		StatementHolder sh = retrieveStatementHolder(runtimeContext,result,"db2_free_stmt",0);
		if(sh != null)
		{
			try
			{
				result.setBoolean(sh.freeStatement());
			}
			catch(SQLException e)
			{
				sqlException(METHOD_NAME, e);
			}
		}
		else
		{
			wrongParameterType(runtimeContext,0,"resource");
		}
		
		runtimeContext.setReturnValue(result);
			
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_free_stmt");
	}
	
	/**
	 * Built once when the class loads and shared by all instances. It is only read afterwards.
	 */
	private static HashMap<String,String> fieldTable = initMap();
	
	/**
	 * Maps a driver column type name to the type string that db2_field_type returns.
	 */
	private static HashMap<String,String> initMap()
	{
		HashMap<String,String> x = new HashMap<String,String>();
		
		// integers
		x.put("SMALLINT","int");
		x.put("INTEGER","int");
		x.put("BIGINT","int");
		
		// reals
		x.put("REAL","real");
		x.put("DOUBLE","real");
		x.put("DECIMAL","real");
	
		// strings
		x.put("CHAR","string");
		x.put("VARCHAR","string");
		x.put("LONG VARCHAR","string");
		
		// lobs
		x.put("BLOB","blob");
		x.put("CLOB","clob");
		x.put("DBCLOB","cblob");
		
		// date/time
		x.put("DATE","date");
		x.put("TIME","time");
		x.put("DATETIME","datetime");
		x.put("TIMESTAMP","timestamp");
		
		// xml
		x.put("XML","xml");
		
		// graphic
		x.put("GRAPHIC","string");
		x.put("VARGRAPHIC","string");
		x.put("LONGVARGRAPHIC","string");
		
		// other types
		x.put("BIT","unknown");  
		x.put("TINYINT","int"); 
		x.put("FLOAT","real"); 
		x.put("YEAR","year");
		x.put("BINARY","string");
		x.put("VARBINARY","string");
		x.put("MEDIUMINT","int");
		
		return x;
	}
	
	private String convertFieldType(String sqlColumnTypeName)
	{
		return fieldTable.get(sqlColumnTypeName);
	}
	
	@Override
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Blob value)
	{
		// The library-wide binMode applies here; the column iterator passes its own mode instead.
		return convertJDBCToXAPI(runtimeContext,value,(long)-1,binMode);
	}

	private XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Blob value, Long length, int binMode)
	{
		XAPIValue result = runtimeContext.createValue();
		
		try
		{
			// 3 returns null, 2 returns a hexadecimal string, and any other mode, including the
			// default 1, returns the raw bytes.
			switch(binMode)
			{
				case 3:
					result.setNull();
					break;
				case 2:
					String hexdecimalString = encodeBinaryToHexadecimal(value.getBinaryStream());
					result.setString(hexdecimalString);
					break;
				default:
					Long actualLength = (long)0;
					if(length > (long)0 && length < actualLength)
						actualLength = length;
					else
						actualLength = (long) value.length();
					
					// Reads are capped at 1,000,000 bytes, so a 3,000,000-byte blob yields only
					// its first 1,000,000 bytes.
					if(actualLength > (long)1000000) // never read over 1M
						actualLength = (long)1000000;
					
					// JDBC LOB positions start at 1, so this reads from the first byte.
					byte[] content = value.getBytes(1,actualLength.intValue());
					
					if (LOGGER.isLoggable(SAPILevel.FINER))
						LOGGER.log(SAPILevel.FINER,"read blob with length {0}",actualLength.intValue());
					
					result.setString(content);
				result.setString(content);
					break;
			}
		}
		catch(SQLException e)
		{
			String funcName = runtimeContext.getFunctionInformation().getFunctionName();
			Object[] inserts = {funcName,e.getMessage()};
			
			this.getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.FailedConversion", inserts);
			result.setString("");
		}
		
		return result;
	}
	
	@Override
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Clob value)
	{
		return convertJDBCToXAPI(runtimeContext,value,(long)-1);
	}

	private XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Clob value, Long length)
	{
		XAPIValue result = runtimeContext.createValue();
		
		try
		{	
			Long actualLength = (long)0;
			if(length > (long)0 && length < actualLength)
				actualLength = length;
			else
				actualLength = value.length();
			
			if(actualLength > (long)1000000) // never read over 1M
				actualLength = (long)1000000;
			
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.log(SAPILevel.FINER,"read clob with length {0}",actualLength);
			
			// Same 1,000,000 cap as for blobs, in characters here, read from 1-based position 1.
			result.setString(value.getSubString(1,actualLength.intValue()));
		}
		catch(SQLException e)
		{
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.log(SAPILevel.FINER,"fail to access clob column {0}", value);
			
			result.setString("");
		}
		
		return result;
	}
	
	protected void wrongParameterType(RuntimeContext runtimeContext, int argumentPos, String expectedArgumentTypeName)
	{
		String functionName = runtimeContext.getFunctionInformation().getFunctionName();
		String actualArgumentTypeName = runtimeContext.getArgumentType(argumentPos).name().toLowerCase();
		
		// The argument position is shown 1-based, so position 0 is reported as argument 1.
		Object[] inserts = {functionName, (argumentPos + 1), expectedArgumentTypeName, actualArgumentTypeName };
		getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.WrongParameterType",inserts);
	}	
	
	@XAPIFunction(value = "db2_bind_param")
	public void db2_bind_param(final RuntimeContext runtimeContext){
		String METHOD_NAME = "db2_bind_param";
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_bind_param");
		
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		
		int dataType = 0;
		int scale = -1;
		int precision = -1;
		int parameterType = 0;
		int parameterNumber = 0;
		String variableName = null;
		StatementHolderWrapper sh = null;
		
		// The cases fall through on purpose: with 7 arguments, scale, precision, data type and
		// parameter type are all read before the common 3-argument part. Arguments not supplied
		// keep their initial values (-1 for scale and precision, 0 for the rest).
		switch(runtimeContext.countArguments())
		{
		// Argument 6 is scale and argument 5 is precision, so a 6-argument call leaves scale at
		// -1.
		case 7:
			scale = getIntArg(runtimeContext,6,false);
		case 6:
			precision = getIntArg(runtimeContext,5,false);
		case 5:
			dataType = getIntArg(runtimeContext,4,false);
			
			// Only the five codes named in the warning are accepted. A rejected value breaks out
			// before the statement is looked up, so sh stays null and the call returns false.
			if(dataType != 1 && dataType != 4 && dataType != 2 && dataType != 3 && dataType != 2222)
			{
				wrongParameterType(runtimeContext,4,"DB2_BINARY, DB2_CHAR, DB2_DOUBLE, DB2_LONG or DB2_XML");
				break;
			}
		case 4:
			parameterType = getIntArg(runtimeContext,3,false);
			
			if(parameterType != 0 && parameterType != 1 && parameterType != 2 && parameterType != 11)
			{
				wrongParameterType(runtimeContext,3,"DB2_PARAM_IN, DB2_PARAM_OUT, DB2_PARAM_INOUT or DB2_PARAM_FILE");
				break;
			}
		case 3:
			parameterNumber = getIntArg(runtimeContext,1,false);
			variableName = getStringArg(runtimeContext,2);
			sh = retrieveStatementHolder(runtimeContext,result,"db2_bind_param",0);
			break;
		// Fewer than 3 or more than 7 arguments leave sh null.
		default:
			wrongArgumentCount();
			break;
		}
		
		if(sh != null)
		{
			// create bind info
			VariableHandler varHandler = new VariableHandler(this,variableName,parameterNumber);
			// Scale, precision and data type are stored even when they were not supplied, so the
			// handler sees -1, -1 and 0 in that case.
			varHandler.setParameterMode(parameterType);
			varHandler.setScale(scale);
			varHandler.setPrecision(precision);
			varHandler.setDataType(dataType);
			
			VariableService variableService = runtimeContext.getRuntimeServices().getVariableService();
			varHandler.setVariableService(variableService);
			
			// system values
			String encoding = getRuntimeEncoding(runtimeContext);
			varHandler.setEncoding(encoding);
			
			// A statement-level "binmode" option wins over the library default, but only when it
			// is stored as an Integer.
			Object binMode = sh.getOption("binmode");

			if(binMode instanceof Integer)
				varHandler.setBinMode((Integer) binMode);
			else
				varHandler.setBinMode(this.binMode);

			// register the binding with the statement
			varHandler.storeVariableReference();
			sh.putBinding(varHandler);
			
			result.setBoolean(true);
		}
		else
		{
			wrongParameterType(runtimeContext,0,"resource");
		}
		
		runtimeContext.setReturnValue(result);
		
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_bind_param");
	}
}
