package com.ibm.p8.engine.core.string;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;

import java.math.BigInteger;

/**
 * This class contains utility methods for working with Strings.
 */
public class StringCore {
    public static final int DECIMAL = 10;
    public static final int HEXADECIMAL = 16;

    // Prevent construction
    private StringCore() {
    }

    /**
     * Small enum for results of getStringType
     */
    public enum StringType {
        IS_INTEGER,
        IS_DOUBLE,
        NOT_NUMERIC
    }

    /**
     * INTEGER and DOUBLE mean the whole trimmed string is numeric. The PARTIAL_ forms mean a
     * numeric prefix is followed by other characters, as in "12abc".
     */
    private enum PartialStringType {
        INTEGER,
        PARTIAL_INTEGER,
        DOUBLE,
        PARTIAL_DOUBLE,
        NOT_NUMERIC
    }

    /**
     * Converts a String to a number based on valid numeric content.
     * 
     * @param string - PHPString to be decoded.
     * @param partial - If true, then any leading numeric sequence
     *            will be converted, otherwise, conversion becomes "FAILED".
     * @return The PHP integer or double, or PHP null on failure.
     */
    public static PHPValue convertPHPStringToPHPNumber(PHPString string, boolean partial) {
        String jString = string.getJavaString();
        Number number = convertStringToNumber(jString, partial, true);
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
            assert false : "Unexpected return type from convertStringToNumber: " + number;
            return null;
        }
    }

    /**
     * Converts a String to a number based on valid numeric content.
     * 
     * @param string - Java String to be decoded.
     * @param partial - If true, then any leading numeric sequence
     *            will be converted, otherwise, conversion becomes "FAILED".
     * @param allowHex - if true will detect hexadecimal and decode as such.
     * @return The native long or Double number, or null on failure.
     */
    public static Number convertStringToNumber(String string, boolean partial, boolean allowHex) {
        // Classification always detects a 0x prefix, whatever allowHex says; allowHex only affects
        // conversion. With allowHex false, "0x1A" is classified INTEGER but converts to 0, because
        // parsing stops at the X.
        PartialStringType stringType = getStringType(string, true);
        switch (stringType) {
            case DOUBLE:
                return convertStringToDouble(string, allowHex);
            case PARTIAL_DOUBLE:
                if (partial)
                    return convertStringToDouble(string, allowHex);
                else
                    return null;
            case INTEGER:
                return convertStringToInt(string, allowHex);
            case PARTIAL_INTEGER:
                if (partial)
                    return convertStringToInt(string, allowHex);
                else
                    return null;
            // With partial set, text with no numeric prefix yields the integer 0. Otherwise the
            // result is null, which callers turn into PHP null.
            case NOT_NUMERIC:
                if (partial)
                    return 0l;
                else
                    return null;
            default:
                assert false : "Unexpected return type";
                return null; // for compliance
        }
    }

    /*
     * Conversion of a String to an int. The PHP algorithm is applied
     * for this conversion. Conversion stops at the first character
     * that is not part of the number.
     */
    public static long convertStringToInt(String str, boolean allowHex) {
        // Trimming drops leading and trailing characters up to U+0020. Upper-casing lets 'a'-'f'
        // and "0x" match the upper-case tests below.
        String inputStr = str.trim().toUpperCase();
        char[] comps = new char[inputStr.length()];
        inputStr.getChars(0, inputStr.length(), comps, 0);

        int strLen = comps.length;
        boolean stop = false;
        boolean isNegative = false;
        int base = 10;
        long value = 0;

        int startIndex = 0;

        if (strLen == 0) {
            return 0;
        }

        // A sign rules out the hex prefix: "-0x10" reads the 0, stops at X and gives 0.
        if (comps[startIndex] == '-' || comps[startIndex] == '+') {
            isNegative = comps[startIndex] == '-';
            startIndex++;

        }
        else {
            // strLen > 2 needs at least one character after "0X". "0x" alone parses as decimal 0.
            if (allowHex) {
                // Hex representation starts with 0x or 0X.
                if (strLen > 2 && comps[startIndex] == '0' && comps[startIndex + 1] == 'X') {
                    base = 16;
                    startIndex = startIndex + 2;
                }
            }
        }

        boolean overflow = false;
        int i;
        for (i = startIndex; i < strLen && !stop; i++) {
            char nextByte = comps[i];

            if (nextByte >= '0' && nextByte <= '9') {
                // Digits are accumulated without the sign; the sign is applied once at the end.
                value = (value * base + (long) nextByte - (long) '0');
            }
            else if (base == 16 &&
                    (nextByte >= 'A' && nextByte <= 'F')) {
                // The actual values 10-15 come 'A' ('a') ..'F' ('f')
                // A == 10, ...F==15.
                value = (value * base + (long) nextByte - (long) 'A' + 10l);
            }
            else {
                stop = true;
            }

            // Check if the number overlfows
            if (value > 2147483647L) {
                // Stopping as soon as the value passes 2147483647 keeps the long from wrapping:
                // the largest value reached is 2147483647 * 16 + 15. The exact value is rebuilt
                // below.
                overflow = true;
                stop = true;
            }
        }

        if (overflow) {
            // On overflow the digits are parsed again from the start with BigInteger, so nothing
            // is lost before clamping.
            i = startIndex;
            stop = false;
            BigInteger total = BigInteger.ZERO;
            BigInteger bigBase = BigInteger.valueOf(base);

            for (; i < strLen && !stop; i++) {
                char nextByte = comps[i];
                if (nextByte >= '0' && nextByte <= '9') {
                    total = total.multiply(bigBase);
                    total = total.add(BigInteger.valueOf(nextByte - '0'));
                }
                else if (base == 16 &&
                        (nextByte >= 'A' && nextByte <= 'F')) {
                    total = total.multiply(bigBase);
                    // A == 10, ... F==15.
                    total = total.add(BigInteger.valueOf((nextByte - 'A' + 10)));
                }
                else {
                    stop = true;
                }
            }

            if (isNegative) {
                total = total.negate();
            }

            // The sign is applied before clamping, so large negatives clamp to MIN_INT_VALUE
            // rather than to -MAX_INT_VALUE.
            if (total.compareTo(BigInteger.valueOf(PHPInteger.MAX_INT_VALUE)) == 1) {
                value = PHPInteger.MAX_INT_VALUE;
            }
            else if (total.compareTo(BigInteger.valueOf(PHPInteger.MIN_INT_VALUE)) == -1) {
                value = PHPInteger.MIN_INT_VALUE;
            }
            else {
                value = total.longValue();
            }
        }
        else if (isNegative && value > 0) {
            value = -value;
        }

        return value;
    }

    /*
     * Conversion of a String to a double. The PHP algorithm is applied
     * for this conversion. Conversion stops at the first character
     * that is not part of the number.
     */
    public static double convertStringToDouble(String str, boolean allowHex) {
        int i = 0;
        double theVal = 0.0;

        String inputStr = str.trim().toUpperCase();

        char[] comps = inputStr.toCharArray();
        int strLen = comps.length;
        // Accepted decimal characters are copied here and parsed at the end with
        // Double.parseDouble. place is the index of the last one written; -1 means none.
        char[] actual = new char[strLen];

        boolean isNegative = false;
        int base = 10;
        int place = -1; // First time write to -1
        boolean stop = false;
        // The mode moves CAST_INT -> CAST_DECIMAL on '.', -> CAST_E on 'E', and -> CAST_EXP_INT on
        // the exponent sign. A '.' or 'E' arriving in a later mode stops the scan.
        Operators.DoubleMode mode = Operators.DoubleMode.CAST_INT;

        if (strLen == 0) {
            return 0;
        }

        if (comps[i] == '-' || comps[i] == '+') {
            isNegative = comps[i] == '-';
            i++;

        }
        else {
            if (allowHex) {
                // Hex representation starts with 0x or 0X.
                if (strLen > 2 && comps[i] == '0' && comps[i + 1] == 'X') {
                    base = 16;
                    i = i + 2;
                }
            }
        }

        for (; i < strLen && !stop; i++) {
            char nextChar = comps[i];

            if (nextChar == '+' || nextChar == '-') // + or -
            {
                // A sign is kept only right after the E. Anywhere else it ends the number, so
                // "1-2" reads as 1.
                if (Operators.DoubleMode.CAST_E == mode) {
                    // Sign of the exponent.
                    if (Operators.DoubleMode.CAST_E == mode) {
                        mode = Operators.DoubleMode.CAST_EXP_INT;
                    }
                    place++;
                    actual[place] = nextChar;
                }
                else {
                    stop = true;
                }
            }
            else if (nextChar >= '0' && nextChar <= '9') {
                if (base == 10) // Decimal number
                {
                    place++;
                    actual[place] = nextChar;
                }
                else {
                    // Hex digits are accumulated straight into theVal; nothing in base 16 goes
                    // through parseDouble.
                    theVal = (theVal * base + (nextChar - '0'));
                }
            }
            else if (base == 16 &&
                    (nextChar >= 'A' && nextChar <= 'F')) {
                // The actual values 10-15 come 'A' ('a') ..'F' ('f')
                // A == 10, ...F==15.
                theVal = (theVal * base + (nextChar - 'A' + 10));
            }
            else if (base == 10 && nextChar == '.') {
                if (Operators.DoubleMode.CAST_INT == mode) {
                    place++;
                    actual[place] = nextChar;

                    mode = Operators.DoubleMode.CAST_DECIMAL;
                }
                else {
                    stop = true;
                }
            }
            else if (base == 10 && nextChar == 'E') {
                if ((Operators.DoubleMode.CAST_INT == mode)
                        || (Operators.DoubleMode.CAST_DECIMAL == mode)) {
                    // PHP requires a valid digit preceeding the E. Else
                    // stops conversion at the E.
                    if (i > 0 && comps[i - 1] >= '0' && comps[i - 1] <= '9') {
                        // The E must directly follow a digit. "1.E5" stops at the E and reads as
                        // 1.0, while "1.5e3xyz" keeps "1.5E3" and gives 1500.0.
                        place++;
                        actual[place] = nextChar;
                        mode = Operators.DoubleMode.CAST_E;
                    }
                    else {
                        stop = true;
                    }
                }
                else {
                    stop = true;
                }
            }
            else {
                // Anything else stops conversion
                stop = true;
            }
        }

        if (base == 10) {
            try {
                // place points to the last entry in the for loop.
                if (place != -1) {
                    // Utilise String class to convert back to double.
                    // ignore a trailing "E"
                    if (actual[place] == 'E') {
                        // For example, "12e" is parsed as "12".
                        place--;
                    }

                    // The "place != -1" folds in the possibility of having
                    // decrement the last field.
                    if (place != -1) {
                        String t = new String(actual, 0, place + 1);
                        theVal = Double.parseDouble(t);
                    }
                }
            }
            // Return 0.0 for any unparsable value.
            catch (NumberFormatException nfe) {
                // Reached for text such as "1E+" or "+.". It returns 0.0 before any sign is
                // applied.
                return 0.0;
            }
        }
        else {
            assert base == 16;
        }

        if (isNegative) {
            // The sign is applied after parsing, so "-2.5" parses "2.5" and then negates it.
            theVal = -theVal;
        }

        return theVal;
    }

    /*
     * Determines the numeric type of a String based on valid numeric content.
     */
    public static PHPValue.Types getNumericType(PHPString string, boolean partial) {
        switch (getStringType(string.getJavaString(), true)) {
            case DOUBLE:
                return PHPValue.Types.PHPTYPE_DOUBLE;
            case PARTIAL_DOUBLE:
                if (partial) {
                    return PHPValue.Types.PHPTYPE_DOUBLE;
                }
                else {
                    return PHPValue.Types.PHPTYPE_NULL;
                }
            case INTEGER:
                return PHPValue.Types.PHPTYPE_INT;
            case PARTIAL_INTEGER:
                if (partial) {
                    return PHPValue.Types.PHPTYPE_INT;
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
     * since leading white space is ignored in the parsing. Stops "7 A Million", but allows "  -.45e-12".
     */
    public static StringType getStringType(PHPValue val) {
        switch (getStringType(val.getJavaString(), true)) {
            case DOUBLE:
                return StringType.IS_DOUBLE;
            case INTEGER:
                return StringType.IS_INTEGER;
            default:
                return StringType.NOT_NUMERIC;
        }
    }

    /**
     * Unlike the converters, this does not upper-case; it tests both 'a'-'f' and 'A'-'F', and both
     * 'e' and 'E'. The value is tracked only to find integers outside the PHPInteger range.
     */
    private static PartialStringType getStringType(String str, boolean returnPartials) {
        boolean expFound = false;
        boolean isFloat = false;
        boolean isNegative = false;
        boolean dpFound = false;
        boolean isPartial = false;
        boolean isHex = false;
        BigInteger numValue = BigInteger.valueOf(0);
        BigInteger base = BigInteger.valueOf(10);
        int validDigits = 0;
        int validExpDigits = 0;

        // Perform leading white space check. Exit immediately if its a string of spaces
        str = str.trim();

        int i = 0;
        int strLen = str.length();
        char ch;

        if (strLen == 0) {
            return PartialStringType.NOT_NUMERIC;
        }

        // If the first char is a +/-, then we are negative or positive
        ch = str.charAt(i);

        if (ch == '-' || ch == '+') {
            // String contains only a -||+, then exit as NOT_NUMERIC
            if (strLen == 1) {
                return PartialStringType.NOT_NUMERIC;
            }
            i++;
            isNegative = ch == '-';
        }
        else {
            // If we have a hex char at i + 1 then we know we have to be hex
            if (strLen > 2 && str.charAt(i) == '0' &&
                    (str.charAt(i + 1) == 'X' || str.charAt(i + 1) == 'x')) {
                // Only an unsigned string can be hex. "-0x1" scans the 0, stops at x, and is
                // PARTIAL_INTEGER.
                base = BigInteger.valueOf(16);
                isHex = true;
                i = i + 2;
            }
        }

        // Loop for all remaining valid characters
        for (; i < strLen; i++) {
            char nextByte = str.charAt(i);

            if (nextByte >= '0' && nextByte <= '9') {
                numValue = numValue.multiply(base);
                numValue = numValue.add(BigInteger.valueOf(nextByte - '0'));
                ++validDigits;
                if (expFound) {
                    ++validExpDigits;
                }
            }
            else if (isHex && nextByte >= 'A' && nextByte <= 'F') {
                numValue = numValue.multiply(base);
                numValue = numValue.add(BigInteger.valueOf(nextByte - 'A' + 10));
                ++validDigits;
            }
            else if (isHex && nextByte >= 'a' && nextByte <= 'f') {
                numValue = numValue.multiply(base);
                numValue = numValue.add(BigInteger.valueOf(nextByte - 'a' + 10));
                ++validDigits;
            }
            else if (!isHex && nextByte == '.') {
                // A second decimal point, or one inside the exponent, ends the number there and
                // makes it partial.
                if (dpFound || expFound) {
                    if (validDigits == 0) {
                        return PartialStringType.NOT_NUMERIC;
                    }
                    return PartialStringType.PARTIAL_DOUBLE;
                }
                dpFound = true;
                isFloat = true;
            }
            else if (!isHex && (nextByte == 'E' || nextByte == 'e')) {
                // A second exponent marker rejects the whole string instead of making it partial.
                if (expFound) {
                    return PartialStringType.NOT_NUMERIC;
                }
                if (i == 0 || str.charAt(i - 1) < '0' || str.charAt(i - 1) > '9') {
                    return PartialStringType.NOT_NUMERIC;
                }
                expFound = true;
                isFloat = true;

                // +.9e+NullTerm and +.9e-NullTerm is not valid
                if (++i >= strLen) {
                    return PartialStringType.NOT_NUMERIC;
                }

                // If [i] is + or -, consume it; otherwise step back so [i] is parsed next
                if (str.charAt(i) != '-' && str.charAt(i) != '+') {
                    i--;
                }
            }
            else {
                // Any other character ends the scan, and what came before decides the type, so
                // "12abc" is PARTIAL_INTEGER.
                isPartial = true;
                break;
            }
        }

        if (isNegative) {
            numValue = numValue.negate();
        }

        // A sign or "." with no digits is not numeric, even as a partial. So is an exponent with
        // no digits after it, as in "1e", "1e+" or "1ex".
        if (validDigits == 0 || (expFound && validExpDigits == 0)) {
            return PartialStringType.NOT_NUMERIC;
        }

        // Integers beyond the PHPInteger range are classified as doubles. "99999999999999999999"
        // exceeds any long, so it is DOUBLE.
        if (isFloat ||
                numValue.compareTo(BigInteger.valueOf(PHPInteger.MAX_INT_VALUE)) == 1 ||
                numValue.compareTo(BigInteger.valueOf(PHPInteger.MIN_INT_VALUE)) == -1) {
            if (!isPartial) {
                return PartialStringType.DOUBLE;
            }
            else if (returnPartials) {
                return PartialStringType.PARTIAL_DOUBLE;
            }
            else {
                return PartialStringType.NOT_NUMERIC;
            }
        }
        else {
            if (!isPartial) {
                return PartialStringType.INTEGER;
            }
            else if (returnPartials) {
                return PartialStringType.PARTIAL_INTEGER;
            }
            else {
                return PartialStringType.NOT_NUMERIC;
            }
        }
    }
}
