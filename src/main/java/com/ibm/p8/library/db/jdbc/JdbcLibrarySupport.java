/*
 * Converts values between JDBC and the XAPI runtime for database extension libraries. Reading goes
 * through the convertJDBCToXAPI overloads: the Object overload dispatches on runtime type, most
 * values become strings, maps and arrays become XAPI arrays, and Blob and Clob become resources,
 * while getObjectOrTime prepares column values for that step. Writing goes the other way through
 * bindXAPIArrayToPreparedStatement and setInParameterToStmt, which choose a setter from each
 * parameter's SQL type. The date, time and number formatters are created on first use and then
 * shared by both directions. Subclasses supply the resource types and resource lookups that the
 * connection and result set helpers depend on.
 */
package com.ibm.p8.library.db.jdbc;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIArgument;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.DataSource;

public abstract class JdbcLibrarySupport extends ExtensionBaseImpl {

	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	private static final String ZEROBYTE = "0";
	private static final String ONEBYTE = "1";

	/**
	 * Each formatter is built on first use and kept for the instance's lifetime; dFormat, tFormat
	 * and tsFormat also parse DATE, TIME and TIMESTAMP parameters in setInParameterToStmt, so
	 * their patterns govern both directions.
	 */
	private SimpleDateFormat dFormat;
	private SimpleDateFormat tsFormat;
	private SimpleDateFormat tFormat;
	private DecimalFormat nFormat;
	private DecimalFormat snFormat;
	private DecimalFormat fFormat;
	private DecimalFormat sfFormat;

	
	/**
	 * These types are read but never assigned here, so a subclass sets them; connection lookups
	 * accept either of the first two, compared by identity, and Blob and Clob results are wrapped
	 * with the last two.
	 */
	protected ResourceType pconnectionResourceType;
	protected ResourceType connectionResourceType;
	protected ResourceType statementResourceType;
	protected ResourceType resultSetResourceType;
	protected ResourceType blobResourceType;
	protected ResourceType clobResourceType;
	
	/**
	 * Returned by getObjectOrTime in place of a null TIMESTAMP or DATE column, so callers get
	 * placeholder text rather than null for those types.
	 */
	private static final String EMPTY_TIMESTAMP = "0000-00-00 00:00:00";
	private static final String EMPTY_DATE = "0000-00-00";
	
	
	/**
	 * Filled once when the class loads; every key is a lower-case charset name.
	 */
	private static HashMap<String, String> encodings = createEncodings();

	/**
	 * Tries the name as given, then its lower-case form, and falls back to UTF-8 when neither is
	 * mapped; for example "LATIN1" misses, then "latin1" yields ISO8859_1, while an unlisted name
	 * yields UTF-8.
	 */
	protected String convertToJavaEncoding(String mysql) {
		String ret = encodings.get(mysql);
		if (ret == null) {
			ret = encodings.get(mysql.toLowerCase());
		}
		if (ret == null) {
			return "UTF-8";
		}
		return ret;

	}

	
	/**
	 * Booleans become the strings "1" and "0" rather than a boolean value.
	 */
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Boolean value) {
		XAPIValue result = runtimeContext.createValue();
		if (value) {
			result.setString(ONEBYTE);
		} else {
			result.setString(ZEROBYTE);
		}
		return result;
	}

	/**
	 * Integer, Long and Short all come back as decimal text, not as XAPI numbers.
	 */
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Integer value) {
		XAPIValue result = runtimeContext.createValue();
		result.setString(value.toString());
		return result;
	}

	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Long value) {
		XAPIValue result = runtimeContext.createValue();
		result.setString(value.toString());
		return result;
	}

	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Short value) {
		XAPIValue result = runtimeContext.createValue();
		result.setString(value.toString());
		return result;
	}

	/**
	 * The pattern keeps whole seconds only and formats in the JVM's default time zone.
	 */
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Timestamp value) {
		XAPIValue result = runtimeContext.createValue();
		if (tsFormat == null) {
			tsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		// Nanoseconds are appended as nine zero-padded digits, and only when non-zero. For example,
		// 500000000 nanos appends .500000000, while whole seconds get no fraction.
		int nanos = value.getNanos();
		StringBuffer buf = new StringBuffer();
		buf.append(tsFormat.format(value));
		if (nanos > 0) {
			buf.append(".");
			buf.append(String.format("%09d", nanos));
		}
		result.setString(buf.toString());
		return result;
	}

	/**
	 * Any fraction of a second is dropped by the HH:mm:ss pattern.
	 */
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Time value) {
		XAPIValue result = runtimeContext.createValue();
		if (tFormat == null) {
			tFormat = new SimpleDateFormat("HH:mm:ss");
		}
		result.setString(tFormat.format(value));
		return result;
	}

	/**
	 * The Object dispatcher tests Timestamp and Time first, so only other Date values, such as
	 * java.sql.Date, arrive here, and any time of day is dropped.
	 */
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Date value) {
		XAPIValue result = runtimeContext.createValue();
		if (dFormat == null) {
			dFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		result.setString(dFormat.format(value));
		return result;
	}


	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Float value) {
		XAPIValue result = runtimeContext.createValue();

		// Values strictly between -100000000 and 100000000 print plainly; the float becomes a
		// BigDecimal through its own toString so its short decimal form is kept, e.g. 0.1f gives
		// "0.1" rather than a longer binary expansion, and 3.0f gives "3".
		if (value < 10000.0 * 10000.0 && value > -(10000.0 * 10000.0)) {
			if (sfFormat == null) {
				sfFormat = new java.text.DecimalFormat("########.################");
				sfFormat.setMaximumFractionDigits(15);
				sfFormat.setDecimalSeparatorAlwaysShown(false);
			}
			String lowsfval = sfFormat.format(new BigDecimal(value.toString()));
			result.setString(lowsfval);
			return result;
		}

		// Larger magnitudes use scientific notation with up to five mantissa fraction digits, and
		// the exponent marker is rewritten afterwards, e.g. 1.5e9f formats as "1.5E9" and becomes
		// "1.5e+9".
		if (fFormat == null) {
			fFormat = new java.text.DecimalFormat("0.#####E0");
			fFormat.setMaximumFractionDigits(5);
		}
		String sdval = fFormat.format(value);
		if (sdval.contains("E-")) {
			sdval = sdval.replaceAll("E", "e");
		} else {
			if (sdval.contains("E")) {
				sdval = sdval.replaceAll("E", "e+");
			}
		}
		result.setString(sdval);
		return result;
	}

	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Double value) {
		XAPIValue result = runtimeContext.createValue();
		// Magnitudes up to 9.99999999999999E14 print plainly with at most 15 fraction digits, so
		// 2.50 gives "2.5", 3.0 gives "3" and 1e-20 rounds to "0".
		if (value <= 9.99999999999999E14 && value >= -9.99999999999999E14) {
			if (snFormat == null) {
				snFormat = new DecimalFormat("###############.###############");
				snFormat.setMaximumFractionDigits(15);
				snFormat.setDecimalSeparatorAlwaysShown(false);
			}
			String lowsdval = snFormat.format(value);
			result.setString(lowsdval);
			return result;
		}

		// Beyond that range the exponent has at least three digits, e.g. 1.0E20 formats as "1E020"
		// and then becomes "1e+020".
		if (nFormat == null) {
			nFormat = new DecimalFormat("0.##############E000");
			nFormat.setMaximumFractionDigits(14);
			nFormat.setDecimalSeparatorAlwaysShown(false);
		}
		String sdval = nFormat.format(value);
		if (sdval.contains("E-")) {
			sdval = sdval.replaceAll("E", "e");
		} else {
			if (sdval.contains("E")) {
				sdval = sdval.replaceAll("E", "e+");
			}
		}
		result.setString(sdval);
		return result;
	}

	/**
	 * Keys become strings via toString; the work is done in convertMapToXAPI.
	 */
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Map value) {
		XAPIValue result = runtimeContext.createValue();
		result = convertMapToXAPI(runtimeContext, value);
		return result;
	}

	/**
	 * Elements are appended in order; null elements become XAPI nulls and the rest go back through
	 * the Object dispatcher, so nested arrays and maps become nested XAPI arrays.
	 */
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Object[] value) {
		XAPIValue result = runtimeContext.createValue();
		XAPIArray resarray = runtimeContext.createArray();
		for (int i = 0; i < value.length; i++) {
			XAPIValue convertedElement;
			if (value[i] == null) {
				convertedElement = runtimeContext.createValue();
				convertedElement.setNull();
			} else {
				convertedElement = convertJDBCToXAPI(runtimeContext, value[i]);
			}
			resarray.putAtTail(convertedElement, false);
		}
		result.setArray(resarray);
		return result;
	}

	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, BigDecimal value) {
		XAPIValue result = runtimeContext.createValue();
		// toPlainString avoids exponent notation, so a BigDecimal of 1E+3 gives "1000".
		result.setString(value.toPlainString());
		return result;
	}

	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, BigInteger value) {
		XAPIValue result = runtimeContext.createValue();
		result.setString(value.toString());
		return result;
	}

	/**
	 * The Blob is not read here; it is wrapped as a non-persistent resource of blobResourceType
	 * with no dispose method name, and the Clob overload below does the same with
	 * clobResourceType.
	 */
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Blob value) {
		XAPIValue result = runtimeContext.createValue();
		result.setResource(createObjectResource(blobResourceType, value, false, null));
		return result;
	}

	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Clob value) {
		XAPIValue result = runtimeContext.createValue();
		result.setResource(createObjectResource(clobResourceType, value, false, null));
		return result;

	}

	/**
	 * The order of the tests matters: Timestamp and Time extend java.util.Date and must be matched
	 * before Date, or they would be formatted as a date only. String and byte[] go to the
	 * package-private overloads at the end of the class.
	 */
	protected XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, Object value) {
		if (value instanceof String) {
			String svalue = (String) value;
			return convertJDBCToXAPI(runtimeContext, svalue);
		} else if (value instanceof byte[]) {
			byte[] bvalue = (byte[]) value;
			return convertJDBCToXAPI(runtimeContext, bvalue);
		} else if (value instanceof Integer) {
			Integer ivalue = (Integer) value;
			return convertJDBCToXAPI(runtimeContext, ivalue);
		} else if (value instanceof Long) {
			Long lvalue = (Long) value;
			return convertJDBCToXAPI(runtimeContext, lvalue);
		} else if (value instanceof Short) {
			Short svalue = (Short) value;
			return convertJDBCToXAPI(runtimeContext, svalue);
		} else if (value instanceof Boolean) {
			Boolean bvalue = (Boolean) value;
			return convertJDBCToXAPI(runtimeContext, bvalue);
		} else if (value instanceof Timestamp) {
			Timestamp tsvalue = (Timestamp) value;
			return convertJDBCToXAPI(runtimeContext, tsvalue);
		} else if (value instanceof Time) {
			Time tvalue = (Time) value;
			return convertJDBCToXAPI(runtimeContext, tvalue);
		} else if (value instanceof Date) {
			Date dvalue = (Date) value;
			return convertJDBCToXAPI(runtimeContext, dvalue);
		} else if (value instanceof Float) {
			Float fvalue = (Float) value;
			return convertJDBCToXAPI(runtimeContext, fvalue);
		} else if (value instanceof Double) {
			Double dvalue = (Double) value;
			return convertJDBCToXAPI(runtimeContext, dvalue);
		} else if (value instanceof Map) {
			Map mvalue = (Map) value;
			return convertJDBCToXAPI(runtimeContext, mvalue);
		} else if (value instanceof Object[]) {
			Object[] ovalue = (Object[]) value;
			return convertJDBCToXAPI(runtimeContext, ovalue);
		} else if (value instanceof BigDecimal) {
			BigDecimal bdvalue = (BigDecimal) value;
			return convertJDBCToXAPI(runtimeContext, bdvalue);
		} else if (value instanceof BigInteger) {
			BigInteger bint = (BigInteger) value;
			return convertJDBCToXAPI(runtimeContext, bint);
		} else if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return convertJDBCToXAPI(runtimeContext, blob);
		} else if (value instanceof Clob) {
			Clob clob = (Clob) value;
			return convertJDBCToXAPI(runtimeContext, clob);
		} else {
			// Unhandled types yield an XAPI null, and the type's simple class name is logged at
			// SEVERE when that level is enabled.
			XAPIValue result = runtimeContext.createValue();
			result.setNull();
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				String problem = value.getClass().getSimpleName();
				Object[] inserts = { problem };
				LOGGER.log(SAPILevel.SEVERE, "1546", inserts);
			}
			return result;
		}
	}


	/**
	 * Bind an array of Object values to a prepared Statement
	 * 
	 * @param pStmt
	 * @param parameter
	 * @throws Exception
	 */
	protected void bindXAPIArrayToPreparedStatement(PreparedStatement pStmt, XAPIArray parameter) throws Exception {

		// The loop count comes from the statement's parameter metadata, not the array size; JDBC
		// parameters start at 1 while the array starts at 0, so parameter i takes element i - 1
		// and the SQL type reported for that position.
		ParameterMetaData paramMatadata = pStmt.getParameterMetaData();
		for (int i = 1; i <= paramMatadata.getParameterCount(); i++) {
			int arrayIndex = i - 1;
			int parameterIndex = i;
			Object value = parameter.get2(arrayIndex, false, XAPIValueType.Mixed);
			int sqlType = paramMatadata.getParameterType(parameterIndex);
			setInParameterToStmt(pStmt, parameterIndex, value, sqlType);
		}

	}

	/**
	 * The value parameter may be either a XAPIValue or any other Object, so
	 * we need to check it. We then try to convert the value to the sqlType
	 * provided in parameter and bind it to the SQLStatement.
	 */

	protected void setInParameterToStmt(PreparedStatement pStmt, int parameterIndex, Object value, int sqlType) throws Exception{
		
		XAPIValue parameterValue = null;
		Number numberValue = null;
		String strValue = null;
		
		
		// A wrapped XAPIValue is kept so the switch below can use its typed getters instead of
		// parsing text.
		if (value instanceof XAPIValue) {
			parameterValue = (XAPIValue) value;

		}
		
		// Both a Java null and an XAPIValue holding null are bound with setNull using the
		// parameter's declared SQL type.
		if (value == null || (parameterValue != null && parameterValue.get() == null)) {
			pStmt.setNull(parameterIndex, sqlType);
		} else {
			
			
			// strValue is the fallback text for plain objects: numbers use toString, Booleans,
			// wrapped or not, become "1" or "0", and anything else uses toString.
			if (value instanceof Number) {	
				numberValue = (Number) value;
				strValue = value.toString();
			} else if (value instanceof Boolean || (parameterValue != null && parameterValue.get() instanceof Boolean)) {
				strValue = (Boolean) (parameterValue != null ? parameterValue.get() : value) ? "1" : "0";
			} else {
				strValue = value.toString();
			}
			
			// Numeric cases prefer the XAPIValue getter, then the Number conversion, then parsing
			// strValue; for example a plain String "42" bound to an INTEGER parameter is parsed
			// with Integer.valueOf and set as 42, a plain Boolean becomes 1 or 0 the same way, and
			// text that is not a number throws NumberFormatException to the caller.
			switch (sqlType) {
			case Types.BIGINT:
				Long lValue = parameterValue != null ? parameterValue.getLong() 
						: numberValue != null ? numberValue.longValue() : Long.valueOf(strValue);
				pStmt.setLong(parameterIndex, lValue);
				break;
			case Types.DOUBLE:
			// DECIMAL shares the DOUBLE path, so the value is bound through setDouble.
			case Types.DECIMAL:
				Double dValue = parameterValue != null ? parameterValue.getDouble() 
								: numberValue != null ? numberValue.doubleValue() : Double.valueOf(strValue);
				pStmt.setDouble(parameterIndex, dValue);
				break;
				
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
				Integer iValue = parameterValue != null ? parameterValue.getInteger() 
						: numberValue != null ? numberValue.intValue() : Integer.valueOf(strValue);
				pStmt.setInt(parameterIndex, iValue);
				break;
				
			case Types.REAL:
				// A wrapped value is read as a double and then narrowed to float.
				Float fValue = parameterValue != null ? Double.valueOf(parameterValue.getDouble()).floatValue() 
						: numberValue != null ? numberValue.floatValue() : Float.valueOf(strValue);
				pStmt.setFloat(parameterIndex, fValue);
				break;
			case Types.DATE:
				if (dFormat == null)
					dFormat = new SimpleDateFormat("yyyy-MM-dd");
				// The text must match the yyyy-MM-dd pattern; a ParseException from parse leaves
				// the method through its throws clause.
				String dateStr = parameterValue != null ? parameterValue.getString().getString() : value.toString();
				pStmt.setDate(parameterIndex, new java.sql.Date(dFormat.parse(dateStr).getTime()));
				break;
			case Types.TIME:
				if (tFormat == null)
					tFormat = new SimpleDateFormat("HH:mm:ss");
				// Parsed with HH:mm:ss; DateFormat.parse may stop before the end of the text, so
				// any trailing fraction is not bound.
				String timeStr = parameterValue != null ? parameterValue.getString().getString() : value.toString();
				pStmt.setTime(parameterIndex, new Time(tFormat.parse(timeStr).getTime()));
				break;
			case Types.TIMESTAMP:
				if (tsFormat == null)	
					tsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Only the leading yyyy-MM-dd HH:mm:ss part is parsed, so a fractional second in
				// the text does not reach the bound Timestamp.
				String timestampStr = parameterValue != null ? parameterValue.getString().getString() : value.toString();
				pStmt.setTimestamp(parameterIndex, new Timestamp(tsFormat.parse(timestampStr).getTime()));
				break;
			
			// Any other type is bound as a String
			default:
				// When the value is wrapped, its own string conversion is used rather than
				// strValue, so the "1"/"0" mapping above reaches this case only for plain
				// Booleans.
				String stringValue = parameterValue != null ? parameterValue.getString().getString() : strValue;
				pStmt.setString(parameterIndex, stringValue);
			}

		}

	}

	/**
	 * Wraps an object as a resource of the given type; the first createResource argument is passed
	 * as null here.
	 */
	private Resource createObjectResource(ResourceType type, Object instance, boolean persistent, String disposeMethod) {
		return type.createResource(null, persistent, instance, disposeMethod);
	}

	/**
	 * Each entry becomes an element keyed by its key's toString, in the map's own iteration order;
	 * null values become XAPI nulls and others go through the Object dispatcher.
	 */
	XAPIValue convertMapToXAPI(RuntimeContext runtimeContext, Map<?, ?> map) {

		XAPIValue result = runtimeContext.createValue();
		XAPIArray resarray = runtimeContext.createArray();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			XAPIValue pvalue;
			if (value == null) {
				pvalue = runtimeContext.createValue();
				pvalue.setNull();
			} else {
				pvalue = convertJDBCToXAPI(runtimeContext, value);
			}

			resarray.put(runtimeContext.createString(entry.getKey().toString()), pvalue);
		}
		result.setArray(resarray);
		return result;
	}

	/*
	 * Convert an argument value to a java.lang.String
	 */
	protected String getStringArg(Object arg) {

		// A null argument gives an empty string rather than null.
		if (arg == null)
			return "";

		// XAPI strings are unwrapped; arrays, resources and any other object fall back to their
		// toString.
		if (arg instanceof XAPIString) {
			return ((XAPIString) arg).getString();
		}

		if (arg instanceof XAPIArray) {
			return ((XAPIArray) arg).toString();
		}

		if (arg instanceof XAPIResource) {
			return ((XAPIResource) arg).toString();
		}
		return arg.toString();
	}

	protected String getStringArg(RuntimeContext runtimeContext, int argnum) {

		// The position is passed to getArgument unchanged.
		Object arg = runtimeContext.getArgument(argnum);
		return getStringArg(arg);
	}

	protected int getIntArg(RuntimeContext runtimeContext, int argnum, boolean partial) {

		// The argument is coerced to a number; a Double is truncated toward zero (3.9 gives 3,
		// -3.9 gives -3, and values beyond the int range clamp to its limits), and any result that
		// is neither Integer nor Double gives 0.
		Object oarg = runtimeContext.getArgCoaxNumber(argnum, partial);
		if (oarg instanceof Integer)
			return ((Integer) oarg).intValue();
		if (oarg instanceof Double)
			return ((Double) oarg).intValue();
		return 0;
	}

	protected Boolean getBoolArg(RuntimeContext runtimeContext, int argnum) {
		// Unlike getIntArg and getStringArg, argnum here counts from 1, so it is reduced by one
		// before lookup; a null result yields false.
		Object arg = runtimeContext.getArgument(argnum - 1, Boolean.class);
		if (arg == null) {
			return false;
		}
		return (Boolean) arg;
	}

	protected Object getObjectOrTime(ResultSetMetaData rsd, ResultSet rs, int index) throws SQLException {
		// TIME columns are first read as text so their form can be checked; a null TIME stays
		// null, unlike TIMESTAMP and DATE.
		int type = rsd.getColumnType(index);
		if (type == Types.TIME) {
			String str = rs.getString(index);
			// Time values not in HH:mm or HH:mm:ss form are returned as strings
			if (str == null || str.length() == 5 || str.length() == 8) {
				return rs.getObject(index);
			}
			// For example a nine-character value such as 100:00:00 is returned as that text rather
			// than as a Time object.
			return str;
		} else if (type == Types.TIMESTAMP) {
			// A null TIMESTAMP or DATE is replaced by the all-zero placeholder text; non-null
			// values fall through and are read again with getObject below.
			if (rs.getObject(index) == null) {
				return EMPTY_TIMESTAMP;
			}
		} else if (type == Types.DATE) {
			if (rs.getObject(index) == null) {
				return EMPTY_DATE;
			}
		}
		return rs.getObject(index);
	}

	XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, String value) {
		XAPIValue result = runtimeContext.createValue();
		result.setString(value);
		return result;
	}

	XAPIValue convertJDBCToXAPI(RuntimeContext runtimeContext, byte[] value) {
		XAPIValue result = runtimeContext.createValue();
		// The bytes are stored as given, with no charset decoding at this point.
		result.setString(value);
		return result;
	}

	/*
	 * Return the number of rows in a scrollable statement and reset the current
	 * row to the previous location
	 */
	protected int countRows(ResultSet rs) {

		// Needs a scrollable result set; a forward-only set throws from last() and the method
		// returns 0. For a cursor on row 3 of 10, i is 3, j is 10, absolute(3) restores it and 10
		// is returned; an empty set gives 0.
		try {
			int i = rs.getRow();
			rs.last();
			int j = rs.getRow();
			// getRow gives 0 when there is no current row, so a cursor that was before the first
			// row, or after the last, is put back before the first row.
			if (i == 0)
				rs.beforeFirst();
			else
				rs.absolute(i);
			return j;
		} catch (SQLException e) {
			return 0;
		}
	}

	/**
	 * Retrieve a reference to a ResultSetHolder from the supplied XAPI argument
	 * if it is valid, else return null.
	 * 
	 * @param runtimeContext
	 * @return The retrieved ResultSetHolder or null.
	 */
	protected ResultSetHolder retrieveResultSet(RuntimeContext runtimeContext, String method, int param) {

		// getResource comes from the subclass and a null from it means the lookup failed; a
		// non-null resource whose implementation is not a ResultSetHolder throws
		// ClassCastException.
		Resource res = getResource(runtimeContext, method, param);
		if (res == null) {
			return null;
		}
		return (ResultSetHolder) res.getImplementation();
	}

	/**
	 * Retrieve a reference to a ResultSetHolder from the supplied XAPI
	 * argument.
	 * 
	 * @param runtimeContext
	 *            Current runtime.
	 * @param method
	 *            The name of this method (the caller).
	 * @param param
	 *            The position of the parameter containing the value to retrieve.
	 * @return The retrieved ResultSetHolder or null.
	 */
	protected ResultSetHolder retrieveResultSetHolder(RuntimeContext runtimeContext, String method, int param) {

		// Same steps as retrieveResultSet: a null from getResource is passed on as null, otherwise
		// the implementation is cast.
		Resource res = getResource(runtimeContext, method, param);
		if (res == null) {
			return null;
		}
		return (ResultSetHolder) res.getImplementation();
	}

	protected ConnectionHolder getNewConnectionHolder(boolean persistent, String connection_name, String hash, int port, Map<String, Object> keys, String clazz) throws Exception {
		// A DataSource is built from the key map and class name and a connection is opened right
		// away, so connection failures surface here as exceptions; the holder keeps both the
		// connection and its DataSource.
		DataSource ds = DataSourceFactory.getDatasource(keys, clazz);
		Connection cs = ds.getConnection();
		return new ConnectionHolder(cs, ds, persistent, connection_name, port);

	}

	protected ConnectionHolder getConnectionHolder(Resource rs) {
		if (rs == null) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				LOGGER.log(SAPILevel.DEBUG, "2605");
			}
			return null;
		}
		// The resource type is compared by identity with both connection types; any other type is
		// logged at DEBUG and gives null.
		if (rs.getResourceType() != connectionResourceType && rs.getResourceType() != pconnectionResourceType) {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = { rs };
				LOGGER.log(SAPILevel.DEBUG, "1539", inserts);
			}
			return null;
		}
		return (ConnectionHolder) rs.getImplementation();
	}

	/**
	 * A holder counts as usable only if it has an open connection that can also execute a trivial
	 * query; every failure path returns false instead of throwing.
	 */
	protected boolean validateConnectionHolder(ConnectionHolder c) {
		if (c == null)
			return false;
		Connection cs = c.getConnection();
		if (cs == null)
			return false;

		try {
			if (cs.isClosed())
				return false;
		} catch (SQLException e) {
			return false;
		}

		// Check if we can execute a statement
		Statement s = null;
		try {
			s = cs.createStatement();
			// Running a statement tests the connection with a round trip, beyond what isClosed
			// reports; the statement is closed on success and, ignoring further errors, on
			// failure.
			s.execute("SELECT 0");
			s.close();
			return true;
		} catch (SQLException e) {
			if (s != null) {
				try {
					s.close();
				} catch (SQLException e2) {
					// ignored
				}
			}
			return false;
		}

	}

	/**
	 * Returns -1 when argument 0 is not a resource, the resource's instance id when it is not a
	 * connection or its connection is missing, closed or cannot report its state, and 0 only for a
	 * live connection resource.
	 */
	protected int checkErrorError(RuntimeContext runtimeContext) {
		Object arg = runtimeContext.getArgument(0);
		if (!(arg instanceof XAPIResource)) {
			return -1;
		}
		Resource conn = ((XAPIResource) arg).getResource();
		if (conn.getResourceType() != connectionResourceType && conn.getResourceType() != pconnectionResourceType) {
			return conn.getInstanceId();
		}
		ConnectionHolder c = getConnectionHolder(conn);

		try {
			if (c == null || c.getConnection().isClosed()) {
				return conn.getInstanceId();
			}
		} catch (SQLException e) {
			return conn.getInstanceId();
		}
		return 0;
	}

	/**
	 * Subclasses map parameter param of the named method to a resource, returning null when none
	 * is found; the retrieve methods above pass that null on.
	 */
	protected abstract Resource getResource(RuntimeContext runtimeContext, String method, int param);

	protected abstract void releaseResults(ResultSet rs);

	protected abstract ConnectionHolder retrieveConnectionHolder(RuntimeContext runtimeContext, XAPIValue connection, String hash, int port);

	/**
	 * escape would-be-interpreted characters in the string so that MySQL will
	 * take them literally.
	 * 
	 * @param value
	 *            the original string
	 * @return the escaped string
	 */
	protected String escapechars(char[] value) {

		// Count required copies
		int count = 0;
		// The first pass counts characters needing a backslash so the result array can be sized
		// exactly to value.length + count.
		for (int i = 0; i < value.length; i++) {
			switch (value[i]) {
			case 0:
			case '\r':
			case '\n':
			case '\\':
			case '\'':
			case '\"':
			case 26:
				count++;
				break;
			default:
				break;
			}
		}
		// With nothing to escape, the characters are copied into a new string unchanged.
		if (count == 0)
			return new String(value);

		char[] result = new char[value.length + count];

		int j = 0;
		// Each matched character becomes two: a backslash followed by itself for backslash and
		// both quotes, or by a letter code for the other four (0 to '0', newline to 'n', carriage
		// return to 'r', 26 to 'Z'); e.g. it's (4 chars) becomes it\'s (5 chars).
		for (int i = 0; i < value.length; i++) {
			switch (value[i]) {
			case 0:
				result[j++] = '\\';
				result[j++] = '0';
				break;
			case '\n':
				result[j++] = '\\';
				result[j++] = 'n';
				break;
			case '\r':
				result[j++] = '\\';
				result[j++] = 'r';
				break;
			case 26:
				result[j++] = '\\';
				result[j++] = 'Z';
				break;
			case '\\':
				result[j++] = '\\';
				result[j++] = '\\';
				break;
			case '\'':
				result[j++] = '\\';
				result[j++] = '\'';
				break;
			case '\"':
				result[j++] = '\\';
				result[j++] = '\"';
				break;
			default:
				result[j++] = value[i];
				break;
			}
		}

		return new String(result);
	}

	/**
	 * Uses the same two-pass scheme as escapechars on raw bytes, each matched byte becoming a pair
	 * in the result.
	 */
	protected byte[] escapebytes(byte[] value) {
		// Count required copies
		int count = 0;
		for (int i = 0; i < value.length; i++) {
			switch (value[i]) {
			case 0:
			case 13:
			case 10:
			case 92:
			case 39:
			case 34:
			case 26:
				count++;
				break;
			default:
				break;
			}
		}
		// With nothing to escape the same array object is returned, not a copy, so callers share
		// it with the input.
		if (count == 0) {
			return value;
		}

		byte[] result = new byte[value.length + count];

		int j = 0;
		for (int i = 0; i < value.length; i++) {
			switch (value[i]) {
			case 0:
				result[j++] = (byte) 0x5C;
				result[j++] = (byte) 0x30;
				break;
			case 10:
				result[j++] = (byte) 0x5C;
				result[j++] = (byte) 0x6E;
				break;
			case 13:
				result[j++] = (byte) 0x5C;
				result[j++] = (byte) 0x72;
				break;
			case 26:
				result[j++] = (byte) 0x5C;
				result[j++] = (byte) 0x5A;
				break;
			case 92:
				result[j++] = (byte) 0x5C;
				result[j++] = (byte) 0x5C;
				break;
			case 39:
				result[j++] = (byte) 0x5C;
				result[j++] = (byte) 0x27;
				break;
			case 34:
				result[j++] = (byte) 0x5C;
				result[j++] = (byte) 0x22;
				break;
			default:
				result[j++] = value[i];
				break;
			}
		}

		return result;
	}

	static HashMap<String, String> createEncodings() {
		// Keys are lower-case, which is why convertToJavaEncoding retries its lookup in lower
		// case.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ascii", "US-ASCII");
		map.put("big5", "Big5");
		map.put("gbk", "GBK");
		map.put("sjis", "SJIS");
		map.put("cp932", "MS932");
		map.put("gb2312", "EUC_CN");
		map.put("ujis", "EUC_JP");
		map.put("euckr", "EUC_KR");
		map.put("latin1", "ISO8859_1");
		map.put("latin2", "ISO8859_2");
		map.put("greek", "ISO8859_7");
		map.put("hebrew", "ISO8859_8");
		map.put("cp866", "Cp866");
		map.put("tis620", "TIS620");
		map.put("cp1250", "Cp1250");
		map.put("cp1251", "Cp1251");
		map.put("cp1257", "Cp1257");
		map.put("macroman", "MacRoman");
		map.put("macce", "MacCentralEurope");
		map.put("utf8", "UTF-8");
		map.put("ucs2", "UnicodeBig");
		return map;
	}

	
	/*
	 * Provides the hash for a connection that should be persisted
	 */
	protected static String getHash(String prefix, Map<String, Object> input) {
		// Joins the prefix and each value's toString with underscores in the map's values()
		// iteration order, so the result depends on that order as well as the values; e.g. prefix
		// p with values host and 1 gives p_host_1, and an empty map gives just the prefix.
		Collection<Object> vals = input.values();
		String retval = prefix;
		for (Object val : vals) {
			retval += "_";
			retval += val.toString();
		}
		return retval;
	}
	
	/**
	 * Builds one object when constructed, of the named class or stdClass when the name is null,
	 * running a matching constructor; setField then writes fields onto that same object and
	 * getXAPIObject hands it out, so later setField calls can overwrite fields the constructor
	 * set.
	 */
	public static class XAPIObjectAssembleStrategy {
		com.ibm.phpj.xapi.types.XAPIObject xapiObj;
		JdbcLibrarySupport library;
		String className = null;
		XAPIArray arrParams;

		public XAPIObjectAssembleStrategy(JdbcLibrarySupport library, String className, XAPIArray arrparams) {
			this.library = library;
			this.className = className;
			this.arrParams = arrparams;
			xapiObj = newXAPIObject();
		}

		/**
		 * The field is found by exact name with a linear scan; if absent it is added to this
		 * object as a new field, logged at DEBUG, before the value is set through the runtime's
		 * ObjectClassService.
		 */
		public void setField(String fieldName, XAPIValue fieldValue) {

			XAPIField field = null;

			XAPIField fields[] = xapiObj.getFields();
			for (int j = 0; j < fields.length; j++) {
				if (fields[j].getName().equals(fieldName)) {
					field = fields[j];
					break;
				}
			}
			if (field == null) {
				FieldInformation fieldinfo = xapiObj.createFieldInformation();
				fieldinfo.setName(fieldName);

				if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
					Object[] inserts = { fieldName, fields };
					LOGGER.log(SAPILevel.DEBUG, "3142", inserts);
				}
				field = xapiObj.addField(fieldinfo);
			}

			ObjectClassService ocs = library.getRuntimeServices().getObjectClassService();
			ocs.setFieldValue(field, xapiObj, fieldValue);

		}

		private XAPIObject newXAPIObject() {

			com.ibm.phpj.xapi.types.XAPIObject xapiObj = null;

			ObjectClassService ocs = library.getRuntimeServices().getObjectClassService();
			VariableService vs = library.getRuntimeServices().getVariableService();

			// An unknown class name raises a user error and yields a fresh value converted to an
			// object, with no constructor run.
			if (className != null) {
				XAPIClass xapiClass = ocs.getXAPIClass(className);
				if (xapiClass == null) {
					Object[] inserts = { className };
					library.getRuntimeServices().raiseError(XAPIErrorType.UserError, null, "Class.ClassNotFound", inserts);
					XAPIValue value = vs.createValue();
					return value.convertToObject();
				}
				xapiObj = ocs.createObject(xapiClass);
			} else {
				xapiObj = ocs.createObject(ocs.getXAPIClass("stdClass"));
			}

			XAPIMethod cons[] = xapiObj.getXAPIClass().getConstructors();

			// With arguments supplied, the first constructor whose argument count equals the
			// array's count is invoked, and if none matches no constructor runs; e.g. two
			// arguments against constructors taking one and two invokes the second.
			if (cons != null && cons.length > 0) {
				if (arrParams != null) {
					int count = arrParams.count(false);
					for (int i = 0; i < cons.length; i++) {
						XAPIArgument[] args = cons[i].getArguments();
						if (count == args.length) {
							Object[] arguments = new Object[count];
							for (int j = 0; j < count; j++) {
								// Each argument is fetched by value or by reference to match how
								// that constructor declares it.
								if (args[j].getPassSemantics() == XAPIPassSemantics.ByValue) {
									arguments[j] = arrParams.get(j, false, XAPIValueType.Value);
								} else {
									arguments[j] = arrParams.get(j, false, XAPIValueType.Reference);
								}

							}
							ocs.invokeVoidMethod(cons[i], xapiObj, arguments);
							return xapiObj;
						}

					}
					return xapiObj;
				}
				// With no argument array, the first constructor is invoked with no arguments.
				ocs.invokeVoidMethod(cons[0], xapiObj);
			}

			return xapiObj;
		}
		
		public XAPIObject getXAPIObject() {
			return xapiObj;
		}
	}
}
