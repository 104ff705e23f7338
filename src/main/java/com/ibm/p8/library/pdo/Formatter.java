package com.ibm.p8.library.pdo;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Helper class to hold date and timestamp date formatters
 */
public class Formatter {
	protected static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	// Time stamp format
	private SimpleDateFormat tsFormat;
	// Time format
	private SimpleDateFormat tFormat;
	// Date format
	private SimpleDateFormat dFormat;
	// Numeric format
	private DecimalFormat nFormat;
	private VariableService variableService;

	/**
	 * Construct a new instance of the Formatter
	 *
	 * @param runtimeServices The runtime services
	 */
	Formatter(RuntimeServices runtimeServices) {
		this.variableService = runtimeServices.getVariableService();
	}

	/**
	 * @return The lazily created Simple Date Format for timestamps.
	 */
	SimpleDateFormat getTimestampFormat() {
		// Formats are created on first use and cached per instance. SimpleDateFormat and
		// DecimalFormat are not thread-safe, so one Formatter should not be used by several
		// threads at once.
		if (null == tsFormat)
			tsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return tsFormat;
	}

	/**
	 * @return The lazily created Simple Date Format for time datatypes.
	 */
	SimpleDateFormat getTimeFormat() {
		if (null == tFormat)
			tFormat = new SimpleDateFormat("HH:mm:ss");
		return tFormat;
	}

	/**
	 * @return The lazily created Simple Date Format for date datatypes.
	 */
	SimpleDateFormat getDateFormat() {
		if (null == dFormat)
			dFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dFormat;
	}

	/**
	 * @return The lazily created Decimal Format for numerics.
	 */
	DecimalFormat getNumberFormat() {
		if (null == nFormat) {
			// Scientific pattern with at most five fraction digits. Example: 123456789.0 formats
			// as "1.23457E8", which convertJDBCToXAPI turns into "1.23457e+8".
			nFormat = new DecimalFormat("0.#####E0");
			nFormat.setMaximumFractionDigits(5);
		}
		return nFormat;
	}

	/**
	 * Use the variableService to convert the input Map into an XAPIArray
	 * structure
	 *
	 * @param value The input Map to be converted
	 * @return XAPIValue array which contains the output from the conversion.
	 */
	private XAPIValue convertMapToXAPI(Map value) {

		// Keys become PHP string keys via toString, and values are converted recursively.
		XAPIValue result = this.variableService.createValue();

		XAPIArray resarray = this.variableService.createArray();
		Set keys = value.keySet();
		XAPIValue pvalue;

		for (Object key : keys) {
			Object converter = value.get(key);
			pvalue = convertJDBCToXAPI(converter);
			resarray.put(this.variableService.createString(key.toString()), pvalue);
		}

		result.setArray(resarray);

		return result;

	}

	/**
	 * Main method to handle the conversion from a general Object (of any type)
	 * into an XAPIValue. The XAPIValue is used to store values into and extract
	 * values from a PHP script
	 *
	 * @param value value to be converted
	 * @return XAPIValue which contains the output from the conversion.
	 */
	public XAPIValue convertJDBCToXAPI(Object value) {
		Double dval;
		Float fval;
		XAPIValue result = this.variableService.createValue();

		if (value instanceof Map) {
			result = convertMapToXAPI((Map) value);
		} else if (value instanceof Object[]) {
			// Elements are appended in order with numeric keys, and nested arrays or maps are
			// converted recursively.
			Object[] srcArray = (Object[]) value;
			XAPIArray resarray = this.variableService.createArray();

			for (int i = 0; i < srcArray.length; i++) {
				Object input = srcArray[i];
				XAPIValue convertedElement = convertJDBCToXAPI(input);
				resarray.putAtTail(convertedElement, false);
			}
			result.setArray(resarray);
		} else if (value instanceof BigDecimal) {
			BigDecimal bd = (BigDecimal) value;
			// toPlainString avoids exponent notation, e.g. 1E+3 becomes "1000".
			result.setString(bd.toPlainString());
		} else if (value instanceof BigInteger) {
			BigInteger bi = (BigInteger) value;
			result.setString(bi.toString());
		} else if (value instanceof Timestamp) {
			Timestamp ts = (Timestamp) value;
			int nanos = ts.getNanos();
			StringBuffer buf = new StringBuffer();
			buf.append(getTimestampFormat().format(ts));
			// The fractional part is written only when nanos is nonzero.
			if (nanos > 0) {
				buf.append(".");
				buf.append(String.format("%09d", nanos));
			}
			result.setString(buf.toString());
		} else if (value instanceof Time) {
			Time time = (Time) value;
			result.setString(getTimeFormat().format(time));
		} else if (value instanceof Date) {
			Date date = (Date) value;
			result.setString(getDateFormat().format(date));
		} else if (value instanceof Integer) {
			result.setString(((Integer) value).toString());
		} else if (value instanceof Long) {
			result.setString(((Long) value).toString());
		} else if (value instanceof Double) {
			dval = (Double) value;
			// Magnitudes below 1e8 use Double.toString. Larger ones use the scientific format with
			// "E" rewritten, e.g. 1.5E9 gives "1.5e+9".
			if (dval < 100000000.0 && dval > -100000000.0)
				result.setString(((Double) value).toString());
			else {
				String psdval;
				String sdval = getNumberFormat().format(dval);
				if (sdval.contains("E-")) {
					psdval = sdval.replaceAll("E", "e");
					result.setString(psdval);
				} else if (sdval.contains("E")) {
					psdval = sdval.replaceAll("E", "e+");
					result.setString(psdval);
				}
				else
					result.setString(sdval);
			}
		} else if (value instanceof Boolean) {
			// PHP-style truth strings: true is "1", false is "0".
			if ((Boolean) value == true) {
				result.setString("1");
			} else
				result.setString("0");
		} else if (value instanceof Float) {
			fval = (Float) value;
			// Same rule as for doubles, using the float value.
			if (fval < 100000000 && fval > -100000000)
				result.setString(((Float) value).toString());
			else {
				String psdval;
				String sdval = getNumberFormat().format(fval);
				if (sdval.contains("E-")) {
					psdval = sdval.replaceAll("E", "e");
					result.setString(psdval);
				} else if (sdval.contains("E")) {
					psdval = sdval.replaceAll("E", "e+");
					result.setString(psdval);
				}
				else
					result.setString(sdval);
			}
		} else if ((value instanceof Blob) || (value instanceof Clob)) {
			// Blob and Clob values are not converted; the result is left as created
		} else if (value instanceof String) {
			result.setString((String) value);
		} else if (value instanceof byte[]) {
			result.setString((byte[]) value);
		} else if (value == null) {
			result.setNull();
		} else {
			// Unsupported types are logged under message key 1546 with their class name, and the
			// freshly created value is returned.
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				String problem = value.getClass().getSimpleName();
				Object[] inserts = { problem };
				LOGGER.log(SAPILevel.SEVERE, "1546", inserts);
			}
		}
		return result;
	}

	/**
	 * Main place to convert data from an XAPIValue into an object. This is
	 * required when converting PDO types into DB2 column types.
	 *
	 * @param jdbcType The jdbcType int from java.sql.Types.
	 * @param value The XAPIValue to be converted in place.
	 */
	public void convertXAPIToJDBC(int jdbcType, XAPIValue value) {
		// The value is converted in place, and types not listed leave it unchanged.
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			value.convertToBoolean();
			break;

		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			value.convertToString();
			break;

		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			value.convertToInteger2();
			break;

		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
		// NUMERIC and DECIMAL convert to a string.
		case Types.NUMERIC:
		case Types.DECIMAL:
			value.convertToString();
			break;

		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			value.convertToDouble();
			break;

		case Types.BINARY:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
			value.convertToString();
			break;

		default:
			break;
		}
	}

	/**
	 * Map PDO Type definitions to java.sql.Types
	 *
	 * @param pdoType The int describing the PDO type
	 * @return int The java.sql.Types value
	 */
	public int mapPDOTypeToJDBCType(int pdoType) {
		int jdbcType;

		// PDO_PARAM_STR and any unknown PDO type map to VARCHAR.
		switch (pdoType) {
		case PdoProxy.Constants.PARAM_INT:
			jdbcType = Types.INTEGER;
			break;

		case PdoProxy.Constants.PARAM_NULL:
			jdbcType = Types.NULL;
			break;

		case PdoProxy.Constants.PARAM_LOB:
			jdbcType = Types.BLOB;
			break;

		case PdoProxy.Constants.PARAM_BOOL:
			jdbcType = Types.BOOLEAN;
			break;

		case PdoProxy.Constants.PARAM_STR:
		default:
			jdbcType = Types.VARCHAR;
			break;
		}

		return jdbcType;
	}
}
