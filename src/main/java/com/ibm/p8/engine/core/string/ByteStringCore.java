package com.ibm.p8.engine.core.string;

import com.ibm.p8.engine.core.types.AbstractNumberPHPValue;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * This class contains utility methods for working with ByteStrings.
 */
public final class ByteStringCore extends ByteArrayCore {
    /**
     * Small enum for results of getStringType
     */
    public enum StringType {
        /**
         * This type is distinct from StringCore.StringType even though the constants match. Values
         * of one cannot be used as the other.
         */
        IS_INTEGER,
        IS_DOUBLE,
        NOT_NUMERIC
    }

    // Prevent construction
    private ByteStringCore() {
    }

    /*
     * Converts a String to a number based on valid numeric content.
     */
    public static AbstractNumberPHPValue convertToPHPNumber(PHPString string, boolean partial) {
        // Each result of the byte-level parser maps to a PHP value: Long to integer, Double to
        // double, null to PHP null.
        Number number = convertToNumber(string.getByteString().getBytes(),
                partial,
                true);
        if (number instanceof Long) {
            return PHPInteger.createInt((Long) number);
        }
        else if (number instanceof Double) {
            return new PHPDouble((Double) number);
        }
        else if (number == null) {
            return PHPNull.NULL;
        }
        else {
            // Reached only with some other Number subclass. With assertions disabled, the caller
            // receives null.
            assert false : "Unexpected return type from convertStringToNumber: " + number;
            return null;
        }
    }

    /*
     * Conversion of a String to a boolean.
     */
    public static boolean convertToBoolean(ByteString str) {
        return convertToBoolean(str.getBytes());
    }

    /*
     * Conversion of a String to an int. The PHP algorithm is applied
     * for this conversion.
     */
    public static long convertToInt(ByteString str, boolean allowHex) {
        return convertToInt(str.getBytes(), allowHex);
    }

    /*
     * Conversion of a String to a double. The PHP algorithm is applied
     * for this conversion.
     */
    public static double convertToDouble(ByteString str, boolean allowHex) {
        return convertToDouble(str.getBytes(), allowHex);
    }

    /*
     * Determines the numeric type of a String based on valid numeric content.
     */
    public static PHPValue.Types getNumericType(PHPString string, boolean partial) {
        // A PARTIAL_ result counts as its numeric type only when partial is true. Otherwise the
        // type is NULL.
        switch (getStringType(string.getByteString().getBytes(), true)) {
            case INTEGER:
                return PHPValue.Types.PHPTYPE_INT;
            case PARTIAL_INTEGER:
                if (partial) {
                    return PHPValue.Types.PHPTYPE_INT;
                }
                else {
                    return PHPValue.Types.PHPTYPE_NULL;
                }
            case DOUBLE:
                return PHPValue.Types.PHPTYPE_DOUBLE;
            case PARTIAL_DOUBLE:
                if (partial) {
                    return PHPValue.Types.PHPTYPE_DOUBLE;
                }
                else {
                    return PHPValue.Types.PHPTYPE_NULL;
                }
            default:
                return PHPValue.Types.PHPTYPE_NULL;
        }
    }

    /*
     * Worker routine to identify if a given string is numeric. Full representation is required,
     * partially numeric strings are reported as NOT_NUMERIC.
     */
    public static StringType getStringType(PHPString val) {
        // Only fully numeric content is reported. Both partial results fall into NOT_NUMERIC.
        switch (getStringType(val.getByteString().getBytes(), true)) {
            case INTEGER:
                return StringType.IS_INTEGER;
            case DOUBLE:
                return StringType.IS_DOUBLE;
            default:
                return StringType.NOT_NUMERIC;
        }
    }

    /**
     * Converts all bytes in this ByteString to lower case.
     * 
     * @param input
     * @return the lower case representation of a byte string.
     */
    public static ByteString toLowerCase(ByteString input) {
        // Wraps the array returned by ByteArrayCore.toLowerCase without copying it.
        return new ByteString(ByteArrayCore.toLowerCase(input.getBytes()));
    }

    /**
     * Converts all bytes in this ByteString to upper case.
     * 
     * @param input
     * @return the upper case representation of a byte string.
     */
    public static ByteString toUpperCase(ByteString input) {
        return new ByteString(ByteArrayCore.toUpperCase(input.getBytes()));
    }

    /**
     * Converts a long value to a ByteString
     * 
     * @param value The long value to be converted.
     * 
     * @return the ByteString instance of the provided value.
     */
    public static ByteString convertFromLong(long value) {
        return new ByteString(ByteArrayCore.arrayFromLong(value));
    }

    /**
     * Attempts to coerce the passed ByteString into a Long which should be assumed to be the value used as
     * an array key.
     * 
     * @param string The ByteString representing the array key.
     * @return The key as a long if the ByteString is a numeric integer, else null.
     */
    public static Long coerceToIntegerKey(ByteString string) {
        // null means the content is not an integer, so the key stays a string key.
        return coerceToIntegerKey(string.getBytes());
    }
}
