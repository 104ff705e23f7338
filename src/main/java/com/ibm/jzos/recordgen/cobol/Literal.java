package com.ibm.jzos.recordgen.cobol;

import com.ibm.jzos.fields.BigDecimalAccessor;
import com.ibm.jzos.fields.BigIntegerAccessor;
import com.ibm.jzos.fields.DoubleAccessor;
import com.ibm.jzos.fields.Field;
import com.ibm.jzos.fields.IntAccessor;
import com.ibm.jzos.fields.LongAccessor;
import com.ibm.jzos.fields.StringField;

import java.math.BigDecimal;

/**
 * Turns the literal of a COBOL VALUE clause into a Java constant expression for a field.
 */
public class Literal {

	/**
	 * Returns the Java expression of the literal for the field's type, e.g. 'ABC' gives "ABC"
	 * (quoted) for a StringField and -12.50 gives new BigDecimal("-12.50") for a BigDecimal
	 * field; SPACES and ZERO are understood. Returns null when the literal is not supported for
	 * the field (e.g. ALL, HIGH-VALUES, a decimal value for an int field).
	 */
	public static String toJavaCode(String literal, Field field) {
		String v = literal.trim();
		String upper = v.toUpperCase();
		if (field instanceof StringField) {
			if (upper.equals("SPACE") || upper.equals("SPACES")) {
				return "\"\"";
			}
			char q = v.length() >= 2 ? v.charAt(0) : ' ';
			if ((q != '\'' && q != '"') || v.charAt(v.length() - 1) != q) {
				return null;
			}
			String text = v.substring(1, v.length() - 1).replace("" + q + q, "" + q);
			if (text.length() > field.getByteLength()) {
				return null;
			}
			return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		}
		if (upper.equals("ZERO") || upper.equals("ZEROS") || upper.equals("ZEROES")) {
			v = "0";
		}
		if (!v.matches("[+-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)")) {
			return null;
		}
		BigDecimal d = new BigDecimal(v);
		try {
			if (field instanceof IntAccessor) {
				return Integer.toString(d.intValueExact());
			}
			if (field instanceof LongAccessor) {
				return Long.toString(d.longValueExact()) + "L";
			}
			if (field instanceof BigIntegerAccessor) {
				return "new BigInteger(\"" + d.toBigIntegerExact() + "\")";
			}
		} catch (ArithmeticException notWhole) {
			return null;
		}
		if (field instanceof BigDecimalAccessor) {
			return "new BigDecimal(\"" + d.toPlainString() + "\")";
		}
		if (field instanceof DoubleAccessor) {
			return Double.toString(d.doubleValue());
		}
		return null;
	}
}
