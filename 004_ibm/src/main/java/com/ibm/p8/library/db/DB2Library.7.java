package com.ibm.p8.library.db;
import com.ibm.p8.library.db.db2.BindingClosure;
import com.ibm.p8.library.db.db2.ConnectionHolderWrapper;
import com.ibm.p8.library.db.db2.DB2Constants;
import com.ibm.p8.library.db.db2.ResourceWrapper;
import com.ibm.p8.library.db.db2.ResultSetHolderWrapper;
import com.ibm.p8.library.db.db2.StatementHolderWrapper;
import com.ibm.p8.library.db.jdbc.JdbcLibrarySupport;
import com.ibm.p8.library.db.jdbc.StatementHolder;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIVersion;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

@XAPIExtension("ibm_db2")
@XAPIVersion("1.8.2")
public final class DB2Library extends JdbcLibrarySupport 	implements DB2Constants {


	private static final Logger LOGGER 			   = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	private static final String CLASS_NAME 		   = DB2Library.class.getCanonicalName();
	private static final ResourceBundle messageBundle = ResourceBundle.getBundle("com.ibm.p8.library.db.db2.ErrorMessages");
	/**
	 * In this class, last_error is assigned only when db2_get_option catches an SQLException.
	 */
	private Exception last_error = null;
	private int binMode = 1;
	
	
	//This class encapsulates variable's information, and help handle variables while binding/executing SQL.
	public static class VariableHandler implements BindingClosure {

		private VariableService 	   variableService;
		private final String 		   variableName;
		private XAPIReference 		   variableReference;
		private final VariableScope 	variableScope = VariableScope.Local;
		private int 					dataType = 0;
		private String 				   encoding;
		private DB2Library 			   library;
		private int 					parameterMode;
		private int 					scale = -1;
		private static final int 		DEFAULT_SCALE = 0;
		private int						precision = -1;
		private int 					extensionId;
		private int 					parameterIndex;	
		private int				    	binMode = -1;

		public void setExtensionId(int extensionId) {
			this.extensionId = extensionId;
		}

		protected void setVariableService(VariableService variableService) {
			this.variableService = variableService;
		}

		public void setPrecision(int precision) {
			this.precision = precision;
		}
		
		public void setBinMode(int binMode) {
			this.binMode = binMode;
		}

		public void setParameterMode(int parameterMode) {
			this.parameterMode = parameterMode;
		}

		public void setDataType(int dataType) {
			this.dataType = dataType;
		}

		
		public VariableHandler(DB2Library library, String varName, 	int parameterIndex) {
			this.library   	   = library;	
			this.variableName = varName;
			this.parameterIndex  = parameterIndex;
		}
		
		/**
		 * getXAPIValue reads the reference stored here, so this must run before bind binds any
		 * input.
		 */
		public void storeVariableReference( ){
			variableReference = variableService.getReference(variableScope, variableName);
			variableService.setReference(variableScope, variableName, variableReference, this.extensionId);
		}

		public void setEncoding(String encoding) {
			this.encoding = encoding;
		}

		protected void bindParameterIn(RuntimeContext runtimeContext, StatementHolder sh) throws Exception{

			// A dataType of 0 means the SQL type comes from the statement's parameter metadata,
			// and a non-zero code forces a specific binding.
			XAPIValue   paramValue = getXAPIValue(runtimeContext);
			PreparedStatement preparedStmt = sh.preparedStmt();
			
			if(dataType != 0){
				switch (dataType) {
				case 1: {//the variable holds the path of a file
					File file = getFile(paramValue);
					FileInputStream fins = new FileInputStream(file);
					setLob(preparedStmt, parameterIndex , fins, Long.valueOf(file.length()));
					break;
				}
				case 2:
					preparedStmt.setDouble(parameterIndex, paramValue.getDouble());
					break;
				case 3:
					preparedStmt.setLong(parameterIndex, paramValue.getLong());
					break;
				case 4: {
					String content = getString(paramValue);
					int sqlType = getSqlTypeFromMetaData(preparedStmt);
					if (sqlType == Types.BLOB || sqlType == Types.CLOB) {
						bindLobParameterIn(preparedStmt, content, sqlType);
					} else {
						preparedStmt.setString(parameterIndex, content);
					}
					break;
				}
				case 2222: {
					String xmlString = getString(paramValue);
					setLob(preparedStmt, parameterIndex, xmlString);		
					break;
				}
				default:
					break;
				}
			}else{//set it as the original type
				// LOB parameters are bound as text through setLob, and every other type is passed
				// to the library with its metadata type.
				int sqlType = getSqlTypeFromMetaData(preparedStmt);
				if (sqlType == Types.BLOB || sqlType == Types.CLOB) {
					String content = getString(paramValue);
					bindLobParameterIn(preparedStmt, content, sqlType);
				} else {
					library.setInParameterToStmt(preparedStmt, parameterIndex, paramValue, sqlType);	
				}
			}

		}
		
		/**
		 * When bind the LOB paramater,we should make sure the parameter is BLOB or CLOB 
		 * @param preparedStmt
		 * @param content
		 * @param sqlType
		 * @throws Exception
		 */
		private void bindLobParameterIn(PreparedStatement preparedStmt, String content, int sqlType) throws Exception {
			
			switch (sqlType) {
			case Types.BLOB:
			case Types.CLOB:
				setLob(preparedStmt, parameterIndex, content);
				break;

			default:
				break;
			}	
		}

		protected void bindParameterOut(StatementHolder sh) throws Exception{
			CallableStatement callableStmt = sh.prepareCall();
			
			if(dataType != 0){
				switch (dataType) {
				case 1:
					callableStmt.registerOutParameter(parameterIndex, Types.BLOB);
					break;

				case 2:
					callableStmt.registerOutParameter(parameterIndex, Types.NUMERIC, scale);
					break;

				case 3:
					callableStmt.registerOutParameter(parameterIndex, Types.INTEGER);
					break;

				case 4:
					callableStmt.registerOutParameter(parameterIndex, Types.VARCHAR);
					break;

				case 2222:
					int sqlType = getSqlTypeFromMetaData(callableStmt);
					callableStmt.registerOutParameter(parameterIndex, sqlType);
					break;

				default:
					break;
				}
			}else{
				// DOUBLE and REAL are registered as NUMERIC with the computed scale, and DECIMAL
				// keeps its own type but also gets the scale.
				int sqlType = getSqlTypeFromMetaData(callableStmt);
				
				if(sqlType == Types.DOUBLE || sqlType == Types.REAL){
					callableStmt.registerOutParameter(parameterIndex, Types.NUMERIC, scale);
				}else if(sqlType == Types.DECIMAL){
					callableStmt.registerOutParameter(parameterIndex, Types.DECIMAL, scale);
				}else{
					callableStmt.registerOutParameter(parameterIndex, sqlType);
				}
				
			}
		}

		@Override
		public void bind(RuntimeContext runtimeContext, StatementHolder sh) throws Exception {
			VariableService	varService = runtimeContext.getRuntimeServices().getVariableService();
			setVariableService(varService);
		  	calculateScale();
		  	switch(parameterMode){
		  	case 2://in/out: register the output, then bind the input
		  		bindParameterOut(sh);
		  	// Case 2 reaches this point by fall-through, so an in/out parameter is registered for
		  	// output and also bound as input; a break above this line would leave in/out
		  	// parameters with no input value.
		  	case 0:
		  	case 11:
		  		bindParameterIn(runtimeContext, sh);
		  		break;
		  	case 1:
		  		bindParameterOut(sh);
		  		break;
		  	default:
		  	}
			
		}
		
		@Override
		public void call(RuntimeContext runtimeContext, StatementHolder sh) throws SQLException {
			// Parameter modes 0 and 11 are input-only, so there is nothing to read back after the
			// call.
			if(	parameterMode != 1 && parameterMode != 2 ){//only including "out" and "in/out" mode
				if (LOGGER.isLoggable(SAPILevel.FINER))
					LOGGER.log(SAPILevel.FINER, "skip the parameter mode {0} for calling bindings.", parameterMode);
				return;
			}
			
			CallableStatement callableStmt = sh.prepareCall();
			if (callableStmt == null)
				throw new SQLException("not a valid callable statement!");
			
			
			switch(dataType){
			case 1:
				outputLob(runtimeContext, callableStmt);
				break;
			case 2:
				outputDouble(callableStmt);
				break;
			case 3:
				outputLong(callableStmt);
				break;
			case 4:
				outputString(runtimeContext, callableStmt);
				break;
			case 2222:
				Object value = callableStmt.getObject(parameterIndex);
				outputXmlString(value);
				break;
			// Any dataType other than 1, 2, 3, 4 or 2222 reads the value back using the
			// parameter's metadata type.
			default://get it as the original type
				int sqlType = getSqlTypeFromMetaData(callableStmt);
				
				if(sqlType == Types.DOUBLE || sqlType == Types.REAL){
					outputDouble(callableStmt);
				}else{
					Object columnValue   = callableStmt.getObject(parameterIndex);
					variableService.set(variableScope, variableName, columnValue, this.extensionId);
				}
				break;
			}
	
		}

		/**
		 * @param db2Xml
		 */
		private void outputXmlString(Object db2Xml) {
			String xmlString = library.convertDB2XmlToString(db2Xml, encoding, precision);
			variableService.setString(variableScope, variableName, xmlString, this.extensionId);
		}

		/**
		 * @param callableStmt
		 * @throws SQLException 
		 */
		private void outputString(RuntimeContext runtimeContext,
				CallableStatement callableStmt) throws SQLException {
			String strValue = "";
			// With precision 0 the output parameter is never fetched, and the variable is set to
			// an empty string.
			Object value = (precision == 0?"":callableStmt.getObject(parameterIndex));
			if(library.isDB2xmlColumn(value)){
				outputXmlString(value);
				return;
			}
			
			if(value instanceof String){
				strValue = value.toString();
				//Only string type value will do the precision clury
				if((precision > 0)&&(precision<strValue.length())){
					strValue = strValue.substring(0,precision);
				}
			}else if(value instanceof Clob){
				XAPIValue clobValue = library.convertJDBCToXAPI(runtimeContext,(Clob)value,Long.valueOf(precision));
				strValue = clobValue.getString().getString();
			}else{
				XAPIValue xapiValue = library.convertJDBCToXAPI(runtimeContext,value);
				strValue = xapiValue.getString().getString();
			}
			variableService.setString(variableScope, variableName, strValue,  this.extensionId);
		}

		/**
		 * @param callableStmt
		 * @throws SQLException 
		 */
		private void outputDouble(CallableStatement callableStmt)
				throws SQLException {
			Double columnValue   = callableStmt.getDouble(parameterIndex);
			// Rounding starts from the exact binary value of the double, so 2.675 with scale 2
			// gives 2.67 rather than 2.68, while 3.14159 with scale 2 gives 3.14.
			columnValue = (new BigDecimal(columnValue.doubleValue())).setScale(scale, RoundingMode.HALF_UP).doubleValue();
			variableService.setDouble(variableScope, variableName, columnValue.doubleValue(),  this.extensionId);
		}

		/**
		 * @param callableStmt
		 * @throws SQLException 
		 */
		private void outputLong(CallableStatement callableStmt)
				throws SQLException {
			Long columnValue   = callableStmt.getLong(parameterIndex);	
			variableService.setInteger(variableScope, variableName, columnValue.longValue(),  this.extensionId);
		}
		
		
		private String getString(XAPIValue paramValue) {
			
			// Precision 0 binds an empty string without reading the variable, -1 leaves the value
			// untouched, and a positive precision truncates it, so precision 3 turns "abcdef" into
			// "abc".
			if(precision ==0){
				return "";
			}
			
			String value = paramValue.getString().getString();
			//Only string type value will do the precision clury
			if((precision > 0)&&(precision<value.length())){
				value = value.substring(0,precision);
			}
			return value;
		}

		private XAPIValue getXAPIValue(RuntimeContext runtimeContext) {
			XAPIValue   paramValue = runtimeContext.createValue();
			paramValue.set(variableReference);
			return paramValue;
		}

		private File getFile(XAPIValue paramValue)
				throws FileNotFoundException {
			String filePath = paramValue.getString().getString();
			File file = new File(filePath);
			// A missing file is reported as FileNotFoundException before any stream is opened.
			if (file.exists())
				return file;
			else
				throw new FileNotFoundException("File not exists: " + filePath);
		}

		private void setLob(PreparedStatement preparedStmt, int parameterIndex,InputStream ins, Long readLength) throws SQLException, FileNotFoundException {
			int paramType = preparedStmt.getParameterMetaData().getParameterType(parameterIndex);
			int length = readLength.intValue();
			switch (paramType) {
			case Types.BLOB:
				// For BLOB the file bytes are streamed as-is, and for CLOB they are decoded with
				// the handler's encoding.
				preparedStmt.setBinaryStream(parameterIndex, ins, length);
				break;
			case Types.CLOB:
				InputStreamReader reader = new InputStreamReader(ins, Charset.forName(encoding));
				preparedStmt.setCharacterStream(parameterIndex, reader, length);
				break;
			default:
				preparedStmt.setBinaryStream(parameterIndex, ins, length);
				break;
			}
		}
		

		private void setLob(PreparedStatement preparedStmt, int parameterIndex, String content) throws Exception {
			//get the parameter type from the metadata of statement or procedure
			int paramType = preparedStmt.getParameterMetaData().getParameterType(parameterIndex);
			int length = content.length();
			switch (paramType) {
			case Types.BLOB:
				// BLOB parameters receive the hex-text bytes from convertObjectToByteArray, not
				// the raw bytes of the string.
				byte[] data = convertObjectToByteArray(content);
				preparedStmt.setBytes(parameterIndex, data);
				break;
			case Types.CLOB:
				StringReader reader = new StringReader(content);
				preparedStmt.setCharacterStream(parameterIndex, reader, length);
				break;
			default:
				// Any other parameter type receives the string's bytes in the handler's encoding.
				ByteArrayInputStream ins = new ByteArrayInputStream(content.getBytes(encoding));
				preparedStmt.setBinaryStream(parameterIndex, ins, length);

				break;
			}
	}
		
		private void outputLob(RuntimeContext runtimeContext, CallableStatement callableStmt) throws SQLException{
			Long length = Long.valueOf(precision);
			XAPIValue paramValue = runtimeContext.createValue();
			
			// If the parameter is neither BLOB nor CLOB, paramValue stays the freshly created
			// value, and that value's string is stored.
			int paramType = callableStmt.getParameterMetaData().getParameterType(parameterIndex);
		
			switch (paramType) {
			case Types.BLOB:			
				Blob blob = callableStmt.getBlob(parameterIndex);
				paramValue = library.convertJDBCToXAPI(runtimeContext, blob, length, binMode);
				
				break;
			case Types.CLOB:
				Clob clob = callableStmt.getClob(parameterIndex);
				paramValue = library.convertJDBCToXAPI(runtimeContext, clob, length);
	
				break;
			default:
				break;
			}
		//Store the result into the VariableService
		variableService.setString(variableScope, variableName, paramValue.getString(),  this.extensionId);
	}
		


		/**
		* Converts each character of the content to its upper-case hex digits.
		* @param content the string to convert
		* @return the bytes of the hex text
		*/
		private byte[] convertObjectToByteArray(String content) {
			// The hex digits are not zero-padded, so char 65 yields "41" but char 10 yields the
			// single digit "A".
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < content.length(); i++) {
				int data = content.charAt(i);
				sb.append(Integer.toHexString(data).toUpperCase());
			}
			return sb.toString().getBytes();
		}
		
		private int getSqlTypeFromMetaData(PreparedStatement stmt) throws SQLException {
			ParameterMetaData metadata = stmt.getParameterMetaData();
			// Missing metadata yields Types.OTHER, which matches neither LOB case, so the value
			// takes the non-LOB path.
			return (metadata != null ? metadata.getParameterType(parameterIndex) : Types.OTHER);
		}

		public void setScale(int scale) {
			this.scale = scale;
		}
		
		protected void calculateScale(){
			// A scale of -1 means it is derived from the bound variable's current value: Long and
			// Integer give 0, and a Double gives the scale of its exact binary expansion, so 0.5
			// gives 1 but 0.1 gives 55.
			if(scale == -1){
				//get value from variableService
				Object value = variableService.get(variableScope,variableName);
				if((value instanceof Long)||(value instanceof Integer)){
					scale = 0;
				}else if(value instanceof Double){
					BigDecimal decimal = new BigDecimal((Double)value);
					scale = decimal.scale();
				}else{
					scale = DEFAULT_SCALE;
				}
			}else{
				scale = DEFAULT_SCALE;
			}
		}
	}

	@Override
	protected byte[] escapebytes(byte[] value) {
		// The first pass counts quotes so the result array can be sized exactly, and an input with
		// no quotes is returned as the same array without copying.
		int count = 0;
		for (int i = 0; i < value.length; i++){
			switch(value[i]){
            case '\'' :
                // db2 convert a multiple single quote to a single one
            	count++;
                break;
            default:
            	break;
			}
		}
		if(count == 0)
			return value;
		// Each single quote is doubled and all other bytes are copied unchanged; for example,
		// "it's" (4 bytes) becomes "it''s" (5 bytes).
		byte[]  result = new byte[value.length + count];
		int     j = 0;
		for(int i = 0; i < value.length; i++){
			switch(value[i]){
            case '\'' :
                // db2 convert a multiple single quote to a single one
                result[j++] = '\'';
                result[j++] = '\'';
                break;
            default:
                result[j++] = value[i];
                break;
			}
		}
		return result;
	}

	/**
	  * Returns an escaped string for use in an SQL statement
	  *
	  * @param runtimeContext RuntimeContext
	 */
	
	@XAPIFunction("db2_escape_string")
	public void db2_escape_string (RuntimeContext runtimeContext){
		final String METHOD_NAME = "db2_escape_string";
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.entering(CLASS_NAME, "db2_escape_string");
		
		// Exactly one argument is accepted; otherwise the function returns without a return value.
		if (runtimeContext.countArguments() != 1) {
			wrongParameterCount();
			return;
		}
		byte[] value = runtimeContext.getBinaryStringArgument(0);
		if (LOGGER.isLoggable(SAPILevel.FINER)) LOGGER.log(Level.FINER, "ESCAPE gets binary string ({0})", value.length);
		XAPIValue result = runtimeContext.createValue();
		result.setString(escapebytes(value));
		runtimeContext.setReturnValue(result);
		
		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_escape_string");
	}

	/**
	 * get option
	 * @param runtimeContext RuntimeContext
	 * @returns the value of the specified option as a string, or false
	 */
	@XAPIFunction("db2_get_option")
	public void db2_get_option(RuntimeContext runtimeContext) {
		
		final String METHOD_NAME = "db2_get_option";
		if (LOGGER.isLoggable(SAPILevel.FINER)) LOGGER.entering(CLASS_NAME, "db2_get_option");

		XAPIValue result = runtimeContext.createValue();
		// The return value stays false unless the option lookup produces a non-null value.
		result.setBoolean(false);

		if (runtimeContext.countArguments() != 2) {
			wrongArgumentCount();
		} else {
			String option  = getStringArg(runtimeContext, 1);
			ResourceWrapper resourceWrapper = getResourceWrapper(runtimeContext, result, METHOD_NAME, 0);
			if (resourceWrapper == null ) {
				wrongParameterType(runtimeContext, 0, "resource");
			} else {
				Object value = null;
				// Only SQLException is kept in last_error; any other exception is ignored, and
				// false is returned.
				try {
					value = resourceWrapper.getOption(option);
				}catch(Exception e){
					if (e instanceof SQLException) {
						last_error = e; 
					}
				}
				if(value!=null){
					result.setString(value.toString());
				}else{
					if (LOGGER.isLoggable(SAPILevel.FINER)) LOGGER.log(SAPILevel.FINER, "{0}(): no option '{1}' in resource parameter.", new Object[] {METHOD_NAME, option});
				}
			}
		}
		runtimeContext.setReturnValue(result);

		if (LOGGER.isLoggable(SAPILevel.FINER)) LOGGER.exiting(CLASS_NAME, "db2_get_option");
	}

	  private ResourceWrapper getResourceWrapper(RuntimeContext runtimeContext, XAPIValue result, String methodName,
			  					                 int resourcePos) {
		  
		  // Connection and persistent connection resources resolve to a connection holder, and
		  // statement and result set resources resolve to a statement holder. A missing resource
		  // or any other type returns null, which the caller reports as a wrong parameter type.
		  XAPIResource resource = runtimeContext.getResourceArgument(0);
		  if(resource!=null){
			  ResourceType resourceType = resource.getResource().getResourceType();
			  if( resourceType== connectionResourceType|| resourceType == pconnectionResourceType ){
				  ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, methodName, resourcePos);
				  return ch;
			  }else if(resourceType == statementResourceType || resourceType == resultSetResourceType ){
				  StatementHolderWrapper sh = retrieveStatementHolder(runtimeContext, result, methodName, resourcePos);
				  return sh;
			  }
		  }
		  return null;
	  }


	/**
	 * db2_set_option -- Sets options for a connection or statement resource
	 * 
	 * @param runtimeContext RuntimeContext
	 */
	@XAPIFunction("db2_set_option")
	public void db2_set_option(RuntimeContext runtimeContext) {
		
		final String METHOD_NAME = "db2_set_option";
		if (LOGGER.isLoggable(SAPILevel.FINER)) {
			LOGGER.entering(CLASS_NAME, "db2_set_option");
		}
	
		XAPIValue result = runtimeContext.createValue();
		result.setBoolean(false);
		
		// On a wrong argument count the function returns without setting a return value.
		if (runtimeContext.countArguments() != 3) {
				wrongParameterCount();
				return;
		}

		XAPIArray optionsArray = runtimeContext.getArrayArgument(1);
        // The trustedcontext key is removed, with a warning, before the remaining options are
        // applied.
        XAPIString trustedcontext = runtimeContext.createString("trustedcontext");
                
        if(optionsArray.containsKey(trustedcontext)){
      	  getRuntimeServices().raiseError(XAPIErrorType.Warning, messageBundle, "DB2.AttributeSettingRestrict",
      	    		          new Object[]{METHOD_NAME, "TRUSTED CONTEXT connection", "on connection resources"});
      	  
      	  optionsArray.remove(trustedcontext,XAPIValueType.Mixed);
        }
        
		int type = runtimeContext.getIntegerArgument(2);		
		// Only type 1 selects connection options; every other value is treated as statement
		// options.
		if (type == 1) {//connection options
			ConnectionHolderWrapper ch = retrieveConnectionHolder(runtimeContext, result, METHOD_NAME, 0);
			if (ch != null) {
				setConnectionOptions(ch, METHOD_NAME, optionsArray.getMap());
			}
		} else {
			StatementHolderWrapper sh = retrieveStatementHolder(runtimeContext, result, METHOD_NAME, 0);
			if (sh != null) {
				try {
					setStmtOptions(sh, METHOD_NAME,optionsArray.getMap());
				} catch (SQLException e) {
					sqlException(METHOD_NAME, e);
				}
			}
		}

		runtimeContext.setReturnValue(result);

		if (LOGGER.isLoggable(SAPILevel.FINER))
			LOGGER.exiting(CLASS_NAME, "db2_set_option");

	}
	
	
	/**
	 * db2_result -- Returns a single column from a row in the result set
	 * 
	 * @param runtimeContext RuntimeContext
	 */
	@XAPIFunction("db2_result")
	public void db2_result(RuntimeContext runtimeContext) {
		try {
			final String METHOD_NAME = "db2_result";
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.entering(CLASS_NAME, "db2_result");
			// A null column value becomes a null result, and setDefaultReturnValue also supplies
			// null as the default.
			fieldDelegate(runtimeContext, new ColumnHandler(runtimeContext, this, METHOD_NAME) {
				@Override
				void handle(ResultSetHolderWrapper rsh, XAPIValue result) throws java.sql.SQLException {
					int columnIndex = getColumnIndex(rsh);
					ResultSetMetaData rsd = rsh.getMetaData();
					ResultSet rs = rsh.getResultSet();
					Object obj = library.getObjectOrTime(rsd,rs , columnIndex);
					if (obj != null) {
					    XAPIValue converted = library.convertJDBCToXAPI(this.runtimeContext, obj);
					    result.set(converted);
					} else {
						result.setNull();
					}
				}
				@Override
				void setDefaultReturnValue(XAPIValue result) {
					result.setNull(); // Default is to return null value.
				}
			});
			if (LOGGER.isLoggable(SAPILevel.FINER))
				LOGGER.exiting(CLASS_NAME, "db2_result");
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
}
