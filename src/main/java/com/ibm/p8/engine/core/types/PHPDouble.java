package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.operators.BinaryOperation;
import com.ibm.p8.engine.core.operators.IncDecOperation;
import com.ibm.p8.engine.core.operators.UnaryOperation;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.phpj.xapi.LocaleService;
import com.ibm.phpj.xapi.RuntimeServices;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Formatter;
import java.util.Locale;

/**
 * Implementation for the PHP double type
 */
public final class PHPDouble extends AbstractNumberPHPValue implements Cloneable {

    /**
     * The PHP double represents a java double this value is the contained
     * value.
     */
    private final double value;

    /**
     * Java string representation of infinity
     */
    private static final String JAVA_INFINITY = "INFINITY";

    /**
     * Java string representation of -infinity
     */
    private static final String JAVA_INFINITY_NEG = "-INFINITY";

    /**
     * PHP representation of infinity
     */
    private static final String PHP_INFINITY = "INF";

    /**
     * PHP representation of -infinity
     */
    private static final String PHP_INFINITY_NEG = "-INF";

    /**
     * The maximum unsigned integer value as a long
     */
    private static final long MAX_UNSIGNED_INT = 0xFFFFFFFFL;
    
    /**
     * The decimal separator for the English locale.
     */
    private static final char ENGLISH_DECIMAL_SEPARATOR = '.';
    
    /**
     * Create a PHP Double from the specified double value
     *
     * @param val the value to store in the PHP double
     */
    public PHPDouble(double val) {
        value = val;
    }

    /**
     * Create a PHP Double from the specified double value
     *
     * @param val the value to store in the PHP double
     *
     * @return an instance of PHPDouble containing the specifed value
     */
    public static PHPDouble createDouble(double val) {
        return new PHPDouble(val);
    }

    /**
     * The type tag reported here must agree with getNumericType, which also reports
     * PHPTYPE_DOUBLE.
     */
    @Override
    public Types getType() {
        return Types.PHPTYPE_DOUBLE;
    }

    @Override
    public boolean isNumber() {
        return true;
    }

    @Override
    public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData) {
        StringEncoder encoder = runtime.getRuntimeEncoder();
        // Precision comes from the thread's runtime options, not from the runtime argument. Locale
        // is off, so the separator is always '.' whatever the locale, e.g. 1.5 becomes d:1.5; at a
        // precision of 14 or more.
        int precision = ThreadLocalRuntime.getRuntimeInterpreter().getOptions().getSerializePrecision();
        String result = "d:" + this.toPHPStringFormat(precision, false) + ";";
        byte[] bytes = encoder.encode(result);
        baos.write(bytes, 0, bytes.length);
    }

    @Override
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
        boolean isRef, int refcount, RecursionCounter recursionCounter) {
        this.formatForOutput(encoder, baos, format, level, isRef, refcount);
        // recursionCounter not used since PHPDouble doesn't contain PHPArray or PHPObject
    }

    @Override
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
        boolean isRef, int refcount) {
        // The indent and reference marker are written before the value in every format.
        byte[] bytes = encoder.encode(format.getValueIndentAndReferenceMarker(level, isRef));
        baos.write(bytes, 0, bytes.length);

        String result;
        // var_dump, debug_zval_dump and print_r use the locale's decimal separator, but var_export
        // never does.
        switch (format) {
            case VAR_DUMP:
                result = "float(" + this.getString(true) + ")";
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            case DEBUG_ZVAL_DUMP:
                result = "double(" + this.getString(true) + ")";
                if (format == OutputFormat.DEBUG_ZVAL_DUMP) {
                    if (!isRef) {
                        // A non-reference always reports refcount(1), whatever refcount is passed.
                        result += " refcount(1)";
                    } else {
                        StringBuffer ref = new StringBuffer(" refcount(");
                        ref.append(String.valueOf(refcount));
                        ref.append(")");
                        result += ref.toString();
                    }
                }
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            case DEBUG_PRINT_BACKTRACE:
            case PRINT_R:
                result = getString(true);
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            case VAR_EXPORT:
                result = getString(false);
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            default:
                assert (false);
        }
    }

    /**
     * Obtains the (Java) double value wrapped within this double
     *
     * @return The (java) double value
     */
    public double getValue() {
        // The raw double, with no precision rounding or wrapping applied.
        return this.value;
    }

    /**
     * Obtain the associated boolean value. In this case the value is true if
     * the value is not 0.0
     *
     * @return true if the value does not represent 0.0
     */
    @Override
    public boolean getBoolean() {
        // NaN compares unequal to 0.0, so it is true; -0.0 equals 0.0, so it is false.
        return (value != 0.0);
    }

    /**
     * Obtain the associated double value
     *
     * @return The double value (i.e. itself)
     */
    @Override
    public double getDouble() {
        return this.value;
    }

    /**
     * Obtain the associated integer value
     *
     * @return the value wrapped into the range of a PHP integer
     */
    @Override
    public long getInt() {
        // The cast truncates toward zero and turns NaN into 0, so 1.9 gives 1 and -1.9 gives -1
        // before any wrapping.
        long lvalue = (long) this.value;
        
        // Values outside the unsigned 32-bit range keep only their low 32 bits.
        if (Math.abs(lvalue) > MAX_UNSIGNED_INT) {
            // For example, 5000000000.0 keeps 705032704. -5000000000.0 keeps 3589934592, which the
            // positive branch below then wraps to -705032704.
            lvalue = (lvalue & MAX_UNSIGNED_INT);
        }
        
        /*
         * Values outside the PHP integer range wrap around by 2^32 into the
         * range PHPInteger.MIN_INT_VALUE .. PHPInteger.MAX_INT_VALUE.
         */
        if (lvalue > 0) {
            // Every value returned by this method lies in MIN_INT_VALUE..MAX_INT_VALUE, so the int
            // casts lose nothing.
            if (lvalue <= PHPInteger.MAX_INT_VALUE) {
                return (int) lvalue;
            } else if (-lvalue == -(-PHPInteger.MIN_INT_VALUE)) {
                // 2147483648 is exactly 2^31, which wraps to MIN_INT_VALUE.
                return PHPInteger.MIN_INT_VALUE;
            } else {
                // Subtracts 2^32. For example, 3000000000 gives a delta of 852516353 and a result
                // of MIN_INT_VALUE + 852516352 = -1294967296, the same as 3000000000 - 4294967296.
                double delta = lvalue - PHPInteger.MAX_INT_VALUE;

                // only ever work from the MIN_INT position - not the ZERO
                double result = PHPInteger.MIN_INT_VALUE;

                result += (delta - 1);

                return (int) result;
            }

        } else {
            if (lvalue >= PHPInteger.MIN_INT_VALUE) {
                return (int) lvalue;
            } else if (-lvalue == PHPInteger.MAX_INT_VALUE) {
                return PHPInteger.MAX_INT_VALUE;
            } else {
                // Adds 2^32, taking delta from lvalue, whose fraction is already truncated. For
                // example, -2147483649.0 gives a delta of 1 and a result of MAX_INT_VALUE =
                // -2147483649 + 4294967296.
                double delta = PHPInteger.MIN_INT_VALUE - lvalue;

                // only ever work from the MAX_INT position - not the ZERO
                double result = PHPInteger.MAX_INT_VALUE;

                result += (-delta + 1);

                return (int) result;
            }
        }
    }

    /**
     * Obtain the PHP value as a simple java string containing the string
     * representation of the double
     *
     * @return the (Java) string value associated with this PHP value
     */
    /* (non-Javadoc)
     * @see com.ibm.p8.engine.core.types.PHPValue#getJavaString()
     */
    @Override
    public String getJavaString() {
        return getString(false);
    }
    
    @Override
    public String getJavaStringForOutput() {
        return getString(true);
    }
    
    /**
     * Obtain the PHP value as a (Java) string value
     * 
     * @param useLocale whether to use the locale's decimal separator
     * @return the string representation using the configured precision
     */
    private String getString(boolean useLocale) {
        // Precision is read from the thread's runtime options on every call, so a change to the
        // option applies to the next conversion.
        return toPHPStringFormat(
            ThreadLocalRuntime.getRuntimeInterpreter().getOptions().getPrecision(),
            useLocale
        );
    }

    /**
     * Get a PHPInteger or PHPDouble representation for this PHPDouble. In this
     * case we always return this PHPDouble itself.
     *
     * @return a PHPNumber representation of this PHPDouble
     */
    @Override
    public PHPDouble getNumber(boolean force) {
        // No copy is made; the wrapped value is final.
        return this;
    }

    /**
     * Get the numeric type - in this case double - The actual return value for
     * a PHPDouble for this operation.
     */
    @Override
    public PHPValue.Types getNumericType(boolean partial) {
        return Types.PHPTYPE_DOUBLE;
    }

    /**
     * This method provides the logic for mapping a double value to a string
     * using the PHP format rules. This means formatting the double to a string
     * using PHP rounding conventions.
     *
     * @return a string containing a PHP like string representation of the
     *         converted double.
     */

    private String toPHPStringFormat(int precision, boolean useLocale) {

        // Output the the specified precision of the double and convert to a
        // BigDecimal value in order to
        // set some rounding semantics. Then we parse the resultant string to
        // the desired level of accuracy to
        // extract the output string.

        // Create a formatter containing the formatter string
        // set the precision accordingly
        StringBuilder sbformat = new StringBuilder();
        // Builds "%.<precision>G", e.g. "%.14G". G counts significant digits and switches to E
        // notation when the rounded value is below 10^-4 or at least 10^precision.
        sbformat.append('%');
        sbformat.append('.');
        sbformat.append(precision);
        sbformat.append('G');
        Formatter f = new Formatter();

        // Only attempt to format the double as a big decimal if its not
        // special. Essentially this means
        // catching +/-INF and NAN. We treat zero slightly differently to
        // maintain functional parity with PHP
        if ((value == 0.0) || (Double.isInfinite(value)) || (Double.isNaN(value))) {
            // -0.0 equals 0.0, so it also takes this path. The uppercase G makes the Formatter
            // write infinities as INFINITY and NaN as NAN.
            f.format(Locale.ENGLISH, sbformat.toString(), Double.valueOf(this.value));
        } else {
            // Precision must not be negative, because MathContext rejects that. The exact binary
            // value is rounded HALF_UP to precision significant digits before formatting. For
            // example, 0.1 at 14 digits becomes 0.10000000000000, which the zero stripping below
            // reduces to 0.1.
            MathContext mc = new MathContext(precision);
            BigDecimal bdValue = new BigDecimal(this.value, mc);

            // format to desired precision
            f.format(Locale.ENGLISH, sbformat.toString(), bdValue);
        }
        // Formatting always uses Locale.ENGLISH, so at this point the separator is '.', and the
        // locale replacement below depends on that.
        String result = f.toString();

        // Convert the resultant string if necessary
        if ((result.compareTo(JAVA_INFINITY) == 0)) {
            // Only the two infinities are renamed; NAN already reads as PHP writes it and falls
            // through unchanged.
            return PHP_INFINITY;
        } else if ((result.compareTo(JAVA_INFINITY_NEG) == 0)) {
            return PHP_INFINITY_NEG;
        }
        
        // The separator searched for below must be the one actually in the string. It stays '.'
        // when useLocale is false or no runtime services are bound to the thread.
        char separator = ENGLISH_DECIMAL_SEPARATOR;
        
        RuntimeServices rs = ThreadLocalRuntime.getRuntimeServices();
        if (useLocale && rs != null) {
            LocaleService ls = rs.getLocaleService();
            separator = ls.getDecimalSeparator();
            
            if (separator != ENGLISH_DECIMAL_SEPARATOR) {
                // Replace the decimal separator with the locale's one.
                result = result.replace(ENGLISH_DECIMAL_SEPARATOR, separator);
            }
        }

        // If result string contains a decimal separator, strip trailing zeros
        StringBuilder dStr = new StringBuilder(result);
        int exponentIndex = dStr.indexOf("E");
        int dpIndex = dStr.indexOf(String.valueOf(separator));

        // lastDigit is the last mantissa character: the one before "E" in scientific form,
        // otherwise the end of the string.
        int lastDigit = (exponentIndex == -1) ? dStr.length() - 1 : exponentIndex - 1;

        // Remove trailing zeros of the mantissa; a bare separator is dropped,
        // or followed by a single zero when an exponent follows.
        if (dpIndex != -1 && dStr.charAt(lastDigit) == '0') {
            // The loop stops at the separator at the latest, so zeros left of it are kept:
            // "100.000" becomes "100", not "1".
            while (dStr.charAt(lastDigit) == '0') { // while a trailing zero
                dStr.deleteCharAt(lastDigit);
                lastDigit--;
            }
            if (exponentIndex == -1 && dStr.charAt(lastDigit) == separator) { // 90.00 convert to 90
                dStr.deleteCharAt(lastDigit);
            } else if (exponentIndex != -1 && dStr.charAt(lastDigit) == separator) { // 9.000E+20 convert to 9.0E+20
                dStr.insert(lastDigit + 1, '0');
            }
        }

        // Remove leading zeros of the exponent to match PHP
        exponentIndex = dStr.indexOf("E");
        if (exponentIndex != -1) {
            // The exponent sign at exponentIndex + 1 is kept, and only the digits after it lose
            // their leading zeros, e.g. 1.0E-05 becomes 1.0E-5.
            while (dStr.charAt(exponentIndex + 2) == '0') {
                dStr.deleteCharAt(exponentIndex + 2);
            }
        }

        return dStr.toString();
    }

    /* (non-Javadoc)
     * @see com.ibm.p8.engine.core.types.PHPValue#getByteString()
     */
    @Override
    public ByteString getByteString() {
        // Locale-free form, the same text as getJavaString.
        return ByteString.createRuntimeEncoded(getString(false));
    }

    /**
     * Obtain the string form of this double encoded to the output encoding
     *
     * @return byte[] containing the string form of this double encoded to the
     *         output encoding (result is not null terminated)
     */
    @Override
    public byte[] getByteArrayForOutput() {
        StringEncoder encoder = ThreadLocalRuntime.getActiveEncoder();
        // Unlike getByteString, this uses the locale separator and the thread's active encoder.
        return encoder.encode(getString(true));
    }

    /**
     * Get an object or primitive type which can be used within the PHPArray
     * implementation as a key.
     *
     * In the case of PHPDouble, this will always return an integer.
     *
     */
    @Override
    public Object coerceToArrayKey() {
        // getInt truncates the fraction, so 1.9 and 1.1 both map to key 1; large values are
        // wrapped first.
        return getInt();
    }

    @Override
    public final <T extends PHPValue> T acceptOperator(UnaryOperation<T> op) {
        return op.operateOn(this);
    }

    @Override
    public final <T extends PHPValue> T acceptUpdate(IncDecOperation<T> op, PHPReference ref) {
        return op.update(ref, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsFirstArg(BinaryOperation<T> op, PHPValue v2) {
        // Double dispatch: v2 picks the overload typed for a PHPDouble first operand.
        return v2.acceptOperatorAsSecondArg(op, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPArray v1) {
        // This value is the second operand, and v1 arrives with its concrete type already
        // resolved.
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPBoolean v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPDouble v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPInteger v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPNull v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPObject v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPResource v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPString v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPUnresolved v1) {
        return op.operateOn(v1, this);
    }
}
