/*
 * Keeps the parameter and column bindings of one PDO statement. Named placeholders in a query are
 * rewritten to question marks, and their names are recorded in order so that a name can be turned
 * into one-based positions. bindParam only records each variable with its position and type hint.
 * resolveBoundParams later reads each variable's current value and sets it on the
 * PreparedStatement, by the JDBC type the statement reports for that position. Column bindings
 * live in a runtime array keyed by column number or name; fetch code reads them through
 * getVariableBoundToColumn, and initializeColumnVars resets them.
 */
package com.ibm.p8.library.pdo;

import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Preserving variable binding
 */

public class Binder 
{
	private RuntimeServices runtimeServices;
	private ErrorService errorService;
	private PdoStatementObject pdoStatementObject;
	
	private Formatter formatter;
	
	/**
	 * Created on the first column binding; while it is null, the getters return null and
	 * initializeColumnVars does nothing.
	 */
	private XAPIArray boundColumns;
	
    /**
     * Placeholder names without their colon, one entry per occurrence in query order, so index
     * plus one is the JDBC position of that occurrence.
     */
    ArrayList<String> paramTable = new ArrayList<String>();
	
	/**
	 * Appended to by every bindParam call, even for a position already bound; resolveBoundParams
	 * applies them in order, so a later binding for the same position overwrites an earlier one.
	 */
	private ArrayList <BoundParameter> boundParams;
	
	Binder (RuntimeServices inRuntimeServices, PdoStatementObject inPdoStatementObject){
		boundParams = new ArrayList <BoundParameter>();
		runtimeServices = inRuntimeServices;
		pdoStatementObject = inPdoStatementObject;
		errorService = inRuntimeServices.getErrorService();
		formatter = new Formatter(inRuntimeServices);
	}
	
	/**
	 * 
	 * @param query
	 * @return a query string without the named place holders, with question marks instead
	 */
	
	String replaceNamedParams(String query){
		// Quoted literals are matched whole with group 1 null, so a colon inside quotes is never
		// taken as a placeholder: "a = :id AND b = ':x'" becomes "a = ? AND b = ':x'" and records
		// only "id".
		String NAME_REGEX = "'[^']*'|\"[^\"]*\"|:(\\w+)";
		
		Matcher matcher = Pattern.compile(NAME_REGEX).matcher(query);
		
		StringBuffer result = new StringBuffer();
		while (matcher.find()){
			// Quoted matches are not replaced; their text is copied unchanged by the next
			// appendReplacement or by appendTail, because the append position has not moved past
			// them.
			if (matcher.group(1) != null){
				paramTable.add(matcher.group(1));
				matcher.appendReplacement(result, "?");
			}
		}
		matcher.appendTail(result);
		return result.toString();
	}

	boolean bindParam(XAPIValue variable, int position, int pdoDataType, boolean byRef) throws SQLException{
		
		// A non-null value is passed through the formatter with the JDBC type for this position;
		// the variable itself is what gets stored, and its value is read again at resolve time.
		if(variable.getValueType() != XAPIValueType.Null){
			formatter.convertXAPIToJDBC(
			pdoStatementObject.getParameterJDBCType(position, pdoDataType), 
			variable);
			
		}
		// Always succeeds here; an out-of-range position is reported only when resolveBoundParams
		// reaches it.
		boundParams.add( new BoundParameter (runtimeServices, variable, position, pdoDataType, byRef));
		return true;
	}

	boolean bindParam(XAPIValue variable, String name, int pdoDataType, boolean byRef) throws SQLException{
		
		String nameToLookup = normalizeParamName( name);
		
		// A name that does not occur in the query is bound one past the last placeholder, so
		// paramPositionIsInvalid reports it as an invalid parameter number at resolve time.
		if( ! paramTable.contains(nameToLookup)){
			 
			bindParam( variable, pdoStatementObject.getNumParams()+1, pdoDataType, byRef);
			
			return true;
		} 
		// A repeated name binds the same variable at every occurrence: with names [id, name, id],
		// binding ":id" records positions 1 and 3.
		int paramPosition = 1;
		for (String param : paramTable){
			if ( param.equals( nameToLookup)){
				bindParam( variable, paramPosition, pdoDataType, byRef);
			}
			paramPosition ++;
		}
		return true;
	}
	
	/**
	 * @param name
	 * @return Name with leading colon removed
	 */
	
	private String normalizeParamName( String name){
		// Only the first colon is removed, so "id" and ":id" look up the same name, while "::id"
		// becomes ":id".
		if (name.startsWith(":")){
			return name.replaceFirst(":", "");
		}
		return name;
	}

	boolean resolveBoundParams() throws SQLException{
		// Stops at the first parameter that fails and returns false; parameters already set on the
		// statement stay set.
		for(BoundParameter param : boundParams){
			boolean result =
			bindValue(
				param.getVariable(), 
				param.getPosition(), 
				param.getPDODataType());
			
			if( ! result){
				return false;
			}
		}
		return true;
	}
	

	
	private boolean paramPositionIsInvalid(int position) throws SQLException{
		// Raises SQLSTATE HY093 with the parameter-not-defined message, then lets the statement's
		// error handling run before reporting the position as invalid.
		if(position > pdoStatementObject.getNumParams()){

			ErrorHandler.raiseError(runtimeServices, pdoStatementObject, 
					new SQLException(errorService.getMessageFromBundle(null, "PDO.InvalidParameterNumber"), "HY093"), 
						errorService.getMessageFromBundle(null, "PDO.ParameterNotDefined"));
			ErrorHandler.handleStatementError(runtimeServices, pdoStatementObject);
			return true;
		}
		return false;
	}
		
	private boolean bindValue (XAPIValue paramValue, int paramPos, int pdoDataTypeHint) throws SQLException{
		
		// Stays true unless the JDBC type reaches the default branch; parse failures return false
		// directly.
		boolean result = true;
		
		if( paramPositionIsInvalid( paramPos)){
			return false;
		}
		
		PreparedStatement preparedStatement = (PreparedStatement)pdoStatementObject.getStatement();
		
		
		{	
			
			// The statement decides the JDBC type for the position, using the PDO type hint.
			int jdbcType = pdoStatementObject.getParameterJDBCType(paramPos, pdoDataTypeHint);
			
			// a data type hint of PARAM_NULL binds NULL
			if( pdoDataTypeHint != PdoProxy.Constants.PARAM_NULL &&
					paramValue.getValueType() != XAPIValueType.Null){
				switch(jdbcType)
				{
				case Types.SMALLINT:
					{
						// Narrowing keeps only the low bits: 70000 becomes 4464 as a short. The
						// INTEGER, TINYINT and REAL cases narrow the same way.
						short shortValue = ((Number) paramValue.coaxNumber(true)).shortValue();
						preparedStatement.setShort(paramPos, shortValue);
						break;
					}
				case Types.INTEGER:
					{
						int intValue = ((Number) paramValue.coaxNumber(true)).intValue();
						preparedStatement.setInt(paramPos, intValue);
						break;
					}
				case Types.REAL:
					{
						float floatValue = ((Number) paramValue.coaxNumber(true)).floatValue();
						preparedStatement.setFloat(paramPos, floatValue);
						break;
					}
				case Types.FLOAT:
				case Types.DOUBLE:
					{
						double doubleValue = ((Number) paramValue.coaxNumber(true)).doubleValue();
						preparedStatement.setDouble(paramPos, doubleValue);
						break;
					}
				case Types.DATE:
					{
						// The value's string form is parsed with the formatter's date format; a
						// string that fails to parse raises a general error and leaves the
						// parameter unset.
						String dateValue = paramValue.getString().getString();
						Date date;
						try
						{
							date = new Date(formatter.getDateFormat().parse(dateValue).getTime());
						}
						catch (ParseException exc)
						{
							ErrorHandler.raiseGeneralError(runtimeServices, 
									pdoStatementObject, 
									errorService.getMessageFromBundle(null, "PDO.CannotParseDate"));
							return false;
						}
						preparedStatement.setDate(paramPos, date);
						break;
					}
				case Types.TIME:
					{
						String timeValue = paramValue.getString().getString();
						Time time;
						try
						{
							time = new Time(formatter.getTimeFormat().parse(timeValue).getTime());
						}
						catch (ParseException exc)
						{
							ErrorHandler.raiseGeneralError(runtimeServices, 
									pdoStatementObject, 
									errorService.getMessageFromBundle(null, "PDO.CannotParseTime"));
							return false;
						}
						preparedStatement.setTime(paramPos, time);
						break;
					}
				case Types.TIMESTAMP:
					{
						String timestampValue = paramValue.getString().getString();
						Timestamp ts;
						try
						{
							ts = new Timestamp(formatter.getTimestampFormat().parse(timestampValue).getTime());
						}
						catch (ParseException exc)
						{
							ErrorHandler.raiseGeneralError(runtimeServices, 
									pdoStatementObject, 
									errorService.getMessageFromBundle(null, "PDO.CannotParseTimeStamp"));
							return false;
						}
						preparedStatement.setTimestamp(paramPos, ts);
						break;
					}
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
				case Types.CHAR:
					{
						// All three character types bind the value's string form unchanged.
						String strValue = paramValue.getString().getString();
						preparedStatement.setString(paramPos, strValue);
						break;
					}
				case Types.NUMERIC:
				case Types.DECIMAL:
					{
						String decimalValue = paramValue.getString().getString();
						// Going through the string keeps every decimal digit. A string the
						// BigDecimal constructor rejects is converted as a number instead.
						BigDecimal bigDecimalValue;
						try
						{
							bigDecimalValue = new BigDecimal(decimalValue);
						}
						catch (NumberFormatException exc)
						{
							Number numberValue = (Number) paramValue.coaxNumber(true);
							// BigDecimal.valueOf on a double goes through the double's shortest
							// string form, so 0.1 binds as 0.1 and not as its long binary
							// expansion.
							bigDecimalValue = (numberValue instanceof Double || numberValue instanceof Float)
									? BigDecimal.valueOf(numberValue.doubleValue())
									: BigDecimal.valueOf(numberValue.longValue());
						}
						preparedStatement.setBigDecimal(paramPos, bigDecimalValue);
						break;
					}
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
					{
						// Binary columns take the raw bytes of the string, with no character
						// encoding applied.
						byte[] bytesValue = paramValue.getString().getBinaryString();
						preparedStatement.setBytes(paramPos, bytesValue);
						break;
					}
				case Types.BOOLEAN:
				case Types.BIT:
					{
						preparedStatement.setBoolean(paramPos, paramValue.getBoolean());					
						break;
					}
				case Types.TINYINT:
					{
						byte byteValue = ((Number) paramValue.coaxNumber(true)).byteValue();
						preparedStatement.setByte(paramPos, byteValue);
						break;
					}
				case Types.BIGINT:
					{
						// A fractional number is truncated toward zero, so 3.9 binds as 3.
						long longValue = ((Number) paramValue.coaxNumber(true)).longValue();
						preparedStatement.setLong(paramPos, longValue);
						break;
					}
				default:
					// The parameter is left unset; the false result makes resolveBoundParams stop.
					result = false;
				}
			}
			else
			{	
				// Covers both a PARAM_NULL hint and a null value, even when the reported JDBC type
				// is one the switch above does not handle.
				preparedStatement.setNull(paramPos, jdbcType);
			}
		}
		
		return result;
	}

	
	boolean bindVariableToColumn(XAPIValue column, XAPIValue variable){
		
		// As the binding is based on the column name or index, do a quick
		// check on the column/index and alert the user if it is invalid
		
		// column:
		// Number of the column (1-indexed) or name of the column in the result set. If using the column name, be
		// aware that the name should match the case of the column, as returned by the driver.
		
		if( column.getValueType()==XAPIValueType.Integer){
			long columnNum = column.getLong();
			
			// Column numbers are one-based, so 0 or a negative number is rejected; no upper bound
			// is checked here.
			if (columnNum < 1){
				ErrorHandler.raiseError(
						runtimeServices, pdoStatementObject, 
						new SQLException(errorService.getMessageFromBundle(null, "PDO.InvalidParameterNumber"), "HY093"), 
							errorService.getMessageFromBundle(null, "PDO.OneBasedIndex"));
				
				return false;
			}
		}
		
		if( column.getValueType() == XAPIValueType.String){
			String columnName = column.getString().getString();
			try{
				// A name is checked only when a result set exists; an unknown name gets a warning
				// and true, but no binding is recorded.
				if( pdoStatementObject.getResultSet() != null && 
						! pdoStatementObject.getResultSet().columnExists( columnName)){
					
					Object inserts[] = {columnName};
					   errorService.raiseDocRefError(
							   null,
							   null,
							   null,
							   XAPIErrorType.Warning,
							   null,
							   "PDO.ColumnNotFound",
							   inserts);
					   
					   return true;
				}
			}catch( SQLException exc){
				// A failure while looking up the column is raised on the statement, and no binding
				// is recorded.
				ErrorHandler.raiseError(runtimeServices, this.pdoStatementObject, exc, null);
				return false;
			}
		}
		
		if (boundColumns ==null){
			boundColumns = runtimeServices.getVariableService().createArray();
		}
		
		XAPIValue existingVariable = (XAPIValue)boundColumns.get2( 
				column.get(), false, XAPIValueType.Value);

		if (existingVariable !=null){
			// the variable has a different binding now, so it must be set to NULL for correct behaviour
			existingVariable.setNull();
		}
		
		// The final true matches the byRef flag that BoundParameter passes to put, so values
		// written at fetch time reach the caller's variable.
		boundColumns.put( column.get(), variable, true);

		// now we have stored the variables. When data is fetched, it must be inserted into
		// the variables set here.
		return true;
	}
	
	XAPIValue getVariableBoundToColumn(String column){
		// Null means that no column was ever bound, or that nothing is bound under this key.
		if (boundColumns == null)
			return null;
		
		return (XAPIValue)boundColumns.get2(column, false, XAPIValueType.Value);
	}
	
	XAPIValue getVariableBoundToColumn(int column){
		if (boundColumns == null)
			return null;
		
		return (XAPIValue)boundColumns.get2(column, false, XAPIValueType.Value);	
	}
	
	/**
	 * Bound variables are reset to the empty string rather than to null; a variable keeps that
	 * value until fetched data is written into it.
	 */
	void initializeColumnVars(){
		if (boundColumns == null) return;
		
		// We enter this loop every time this result set is executed (and thereby fetched from)
		Iterator iterator = boundColumns.iterator();
		while (iterator.hasNext()){
			Object key = iterator.next();
			
			XAPIValue colVar = (XAPIValue)boundColumns.get2(
					key, false, XAPIValueType.Value);
			
			colVar.setString("");
		}
	}
	
}
