/*
 * Converts PHP string values held as byte arrays into numbers, booleans and array keys, and
 * renders longs back as decimal bytes. getStringType scans a string once to classify it as a whole
 * or prefix integer or double, and convertToNumber uses that class to pick convertToInt or
 * convertToDouble, or to return 0 or null. The two converters and the classifier share one
 * preamble: trimStart and trimEnd bound the text, then one leading '-', '+' or "0x" prefix is
 * consumed. Integer parsing works in a long until it passes Integer.MAX_VALUE, then reparses with
 * BigInteger and clamps to the PHPInteger range. Byte classes come from ASCIIBytes.
 */
package com.ibm.p8.engine.core.string;

import com.ibm.p8.engine.core.ASCIIBytes;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.types.PHPInteger;

import java.math.BigInteger;

public class ByteArrayCore
{
    protected ByteArrayCore()
    {
        /* to avoid instantiation */
    }

    /**
     * Besides being the multiplier in each digit step, base is compared with these two constants
     * to choose between the isDigit and isHexDigit tests.
     */
    public static final int DECIMAL = 10;

    public static final int HEXADECIMAL = 16;

    /**
     * Classifies with partial results enabled, so text with a numeric prefix comes back as
     * PARTIAL_INTEGER or PARTIAL_DOUBLE rather than NOT_NUMERIC. With partial set, the prefix is
     * converted (e.g. "12abc" gives Long 12) and text with no numeric prefix gives 0L; with
     * partial clear, only whole-string numbers convert and everything else is null. The result is
     * a boxed Long or Double.
     */
    protected static Number convertToNumber(byte[] string, boolean partial, boolean allowHex)
    {

        PartialStringType stringType = getStringType(string, true);

        switch (stringType)
        {
            case DOUBLE:
                return convertToDouble(string, allowHex);
            case PARTIAL_DOUBLE:
                if (partial)
                {
                    return convertToDouble(string, allowHex);
                }
                else
                {
                    return null;
                }
            case INTEGER:
                return convertToInt(string, allowHex);
            case PARTIAL_INTEGER:
                if (partial)
                {
                    return convertToInt(string, allowHex);
                }
                else
                {
                    return null;
                }
            case NOT_NUMERIC:
                if (partial)
                {
                    // Boxed as a Long zero, so text with no numeric prefix yields the integer 0 in
                    // partial mode.
                    return 0L;
                }
                else
                {
                    return null;
                }
            default:
                // With assertions disabled, an unexpected constant falls through to the final null
                // return.
                assert (false) : "Unexpected return type";
        }

        // Should never get here
        return null;
    }

    /**
     * No trimming or numeric parsing happens here, so " 0", "00" and "0.0" all fall through to
     * true.
     */
    public static boolean convertToBoolean(byte[] input)
    {

        // Empty string is false.
        if (input.length == 0)
        {
            return false;
        }

        // A string is false if and only if it consists of a single zero digit.
        if (input.length == 1 && '0' == input[0])
        {
            return false;
        }

        // All other strings are true.
        return true;

    }

    /**
     * Returns the index of the first byte that ASCIIBytes.isSpace rejects, or input.length when
     * the array is empty or all whitespace.
     */
    private static int trimStart(byte[] input)
    {

        int start = 0;

        while (start < input.length && ASCIIBytes.isSpace(input[start]))
        {
            start++;
        }

        return start;

    }

    /**
     * Walks back from the last byte but never past start, returning the index of the last
     * non-space byte. When start equals input.length, as for "   " (start 3), the result is 2, so
     * callers detect empty text by start > end; for "ab" start and end are 0 and 1.
     */
    private static int trimEnd(byte[] input, int start)
    {

        int end = input.length - 1;

        while (end > start && ASCIIBytes.isSpace(input[end]))
        {
            end--;
        }

        return end;

    }

    /**
     * Parses the longest run of digits after leading whitespace and one sign or, when allowHex is
     * set, a "0x" prefix; anything after the run is ignored and empty text gives 0. Sign and
     * prefix exclude each other, so "-0x1A" stops at 'x' and yields 0. Example: "  -42abc" trims
     * to start 2, takes '-', accumulates 4 then 42, breaks at 'a' and returns -42.
     */
    public static long convertToInt(byte[] input, boolean allowHex)
    {

        int startIndex = trimStart(input);
        int endIndex = trimEnd(input, startIndex);

        boolean isNegative = false;
        int base = DECIMAL;

        long value = 0;

        if (startIndex > endIndex)
        {
            return 0;
        }
        else if (('-' == input[startIndex]))
        {
            isNegative = true;
            startIndex++;
        }
        else if (('+' == input[startIndex]))
        {
            startIndex++;
        }
        else if (allowHex && startIndex < endIndex - 1 && '0' == input[startIndex] && ASCIIBytes.isX(input[startIndex + 1]))
        {
            // The prefix needs at least one byte after "0x" inside the trimmed range, so "0x"
            // alone stays decimal and parses as 0, while "0x1F" continues at '1' and gives 1*16+15
            // = 31.
            base = HEXADECIMAL;
            startIndex += 2;
        }

        // Reached when the only byte was a sign, as in "-" or "+ ", which converts to 0.
        if (startIndex > endIndex)
        {
            return 0;
        }

        for (int i = startIndex; i <= endIndex; i++)
        {

            byte nextByte = input[i];

            if ((base == DECIMAL && ASCIIBytes.isDigit(nextByte)))
            {
                value = value * base + ASCIIBytes.digitValue(nextByte);
            }
            else if (base == HEXADECIMAL && ASCIIBytes.isHexDigit(nextByte))
            {
                value = value * base + ASCIIBytes.digitValue(nextByte);
            }
            else
            {
                break;
            }

            // Checked after every digit, so value never exceeds Integer.MAX_VALUE * 16 + 15 and
            // the long cannot wrap; once past the bound the whole run is reparsed from its first
            // digit with BigInteger. Example: "9999999999" crosses the bound at its tenth digit.
            if (value > Integer.MAX_VALUE)
            {
                return integerByBigDecimal(input, startIndex, endIndex, base, isNegative);
            }
        }

        if (isNegative)
        {
            // Cannot overflow, since value is at most Integer.MAX_VALUE on this path.
            return -value;
        }

        return value;

    }

    /**
     * Cached BigInteger values for digit values 0 through 15, indexed by ASCIIBytes.digitValue, so
     * each decimal or hex digit is added without building a new constant.
     */
    private static final BigInteger[] BIG_DIGIT = {BigInteger.valueOf(0), BigInteger.valueOf(1),
                                                  BigInteger.valueOf(2), BigInteger.valueOf(3), BigInteger.valueOf(4),
                                                  BigInteger.valueOf(5), BigInteger.valueOf(6), BigInteger.valueOf(7),
                                                  BigInteger.valueOf(8), BigInteger.valueOf(9), BigInteger.valueOf(10),
                                                  BigInteger.valueOf(11), BigInteger.valueOf(12), BigInteger.valueOf(13),
                                                  BigInteger.valueOf(14), BigInteger.valueOf(15)};

    /**
     * Repeats the caller's digit scan with arbitrary precision, from the first digit after any
     * sign or prefix up to the first byte that is not a digit of base, then applies the sign and
     * clamps to the range from PHPInteger.MIN_INT_VALUE to PHPInteger.MAX_INT_VALUE before
     * narrowing to long.
     */
    private static long integerByBigDecimal(byte[] input, int startIndex, int endIndex, int base, boolean isNegative)
    {
        BigInteger total = BigInteger.ZERO;

        BigInteger bigBase = BigInteger.valueOf(base);

        for (int i = startIndex; i <= endIndex; i++)
        {

            byte nextByte = input[i];

            if (base == DECIMAL && ASCIIBytes.isDigit(nextByte))
            {
                total = total.multiply(bigBase);
                total = total.add(BIG_DIGIT[ASCIIBytes.digitValue(nextByte)]);
            }
            else if (base == HEXADECIMAL && ASCIIBytes.isHexDigit(nextByte))
            {
                total = total.multiply(bigBase);
                total = total.add(BIG_DIGIT[ASCIIBytes.digitValue(nextByte)]);
            }
            else
            {
                break;
            }
        }

        if (isNegative)
        {
            total = total.negate();
        }

        // BigInteger.compareTo returns exactly -1, 0 or 1, so comparing with 1 and -1 tests
        // greater and less.
        if (total.compareTo(BigInteger.valueOf(PHPInteger.MAX_INT_VALUE)) == 1)
        {
            return PHPInteger.MAX_INT_VALUE;
        }
        else if (total.compareTo(BigInteger.valueOf(PHPInteger.MIN_INT_VALUE)) == -1)
        {
            return PHPInteger.MIN_INT_VALUE;
        }

        return total.longValue();
    }

    /**
     * Converts the longest numeric prefix to a double. Decimal text is copied into tmp under a
     * small mode machine, decoded with the thread's active encoder and handed to
     * Double.parseDouble; hex text (allowHex plus a "0x" prefix) is accumulated directly as a
     * whole number with no fraction or exponent. Example: " 1.5e3kg" copies "1.5e3" and returns
     * 1500.0.
     */
    public static double convertToDouble(byte[] input, boolean allowHex)
    {

        int startIndex = trimStart(input);
        int endIndex = trimEnd(input, startIndex);

        boolean isNegative = false;
        int base = DECIMAL;

        if (startIndex > endIndex)
        {
            return 0;
        }
        else if (('-' == input[startIndex]))
        {
            isNegative = true;
            startIndex++;
        }
        else if (('+' == input[startIndex]))
        {
            startIndex++;
        }
        else if (allowHex && startIndex < endIndex - 1 && '0' == input[startIndex] && ASCIIBytes.isX(input[startIndex + 1]))
        {
            base = HEXADECIMAL;
            startIndex += 2;
        }

        if (startIndex > endIndex)
        {
            return 0;
        }

        /*
         * collect the bytes of the decimal number so they can be decoded into
         * a Java string for parsing
         */
        byte[] tmp = new byte[input.length];
        // tmp is as long as input because each input byte adds at most one byte; place counts the
        // bytes copied so far.
        int place = 0;
        double theVal = 0;
        boolean stop = false;
        // mode tracks the position in the number: CAST_INT before '.', CAST_DECIMAL after it,
        // CAST_E after the exponent marker and CAST_EXP_INT after the exponent sign or first
        // exponent digit. A sign is
        // taken only while in CAST_E, a '.' only in CAST_INT.
        Operators.DoubleMode mode = Operators.DoubleMode.CAST_INT;

        for (int i = startIndex; i <= endIndex && !stop; i++)
        {
            byte next = input[i];
            if ('+' == next || '-' == next)
            {
                // A sign inside the mantissa, as the second '-' in "-1-2", ends the number; after
                // an exponent marker one sign is copied and moves the mode to CAST_EXP_INT, so
                // "1e+-2" stops at the '-'.
                if (Operators.DoubleMode.CAST_E != mode)
                {
                    /* for operators only allow following e */
                    stop = true;
                }
                else
                {
                    if (Operators.DoubleMode.CAST_E == mode)
                    {
                        mode = Operators.DoubleMode.CAST_EXP_INT;
                    }
                    tmp[place++] = next;
                }
            }
            else if (base == DECIMAL && ASCIIBytes.isDigit(next))
            {
                tmp[place++] = next;
                if (Operators.DoubleMode.CAST_E == mode)
                {
                    mode = Operators.DoubleMode.CAST_EXP_INT;
                }
            }
            else if (base == HEXADECIMAL && ASCIIBytes.isHexDigit(next))
            {
                // Hex digits go straight into theVal and never fill tmp, so the parse step below
                // does not run for them.
                theVal = theVal * base + ASCIIBytes.digitValue(next);
            }
            else if (base == DECIMAL && '.' == next)
            {
                // A '.' is taken only before any '.' or exponent marker; "1.2.3" stops at the
                // second '.' and parses "1.2".
                if (Operators.DoubleMode.CAST_INT == mode)
                {
                    tmp[place++] = next;
                    mode = Operators.DoubleMode.CAST_DECIMAL;
                }
                else
                {
                    stop = true;
                }
            }
            else if (base == DECIMAL && ASCIIBytes.isE(next))
            {
                if (Operators.DoubleMode.CAST_INT == mode || Operators.DoubleMode.CAST_DECIMAL == mode)
                {
                    // A marker is accepted only right after a digit, so "1.e5" stops at 'e' and
                    // parses "1." as 1.0, while ".e5" leaves only ".", which parseDouble rejects,
                    // giving 0.0.
                    if (i > 0 && ASCIIBytes.isDigit(input[i - 1]))
                    {
                        tmp[place++] = next;
                        mode = Operators.DoubleMode.CAST_E;
                    }
                    else
                    {
                        stop = true;
                    }
                }
                else
                {
                    stop = true;
                }
            }
            else
            {
                stop = true;
            }
        }
        if (base == DECIMAL)
        {
            try
            {
                if (place > 0)
                {
                    /*
                     * we decode string into a Java string here so we can use
                     * the standard ascii double parsing
                     */
                    if (ASCIIBytes.isE(tmp[place - 1]))
                    {
                        // A trailing marker with no exponent digits, as in "2e", is dropped so "2"
                        // parses as 2.0.
                        place--;
                    }
                    if (place > 0)
                    {
                        byte[] copy = new byte[place];
                        System.arraycopy(tmp, 0, copy, 0, place);
                        // The copied bytes are in the runtime's string encoding, so they are
                        // decoded with the thread's active encoder before Java parsing sees them
                        // as characters.
                        String t = ThreadLocalRuntime.getActiveEncoder().decode(copy);
                        theVal = Double.parseDouble(t);
                    }
                }
            }
            catch (NumberFormatException nfe)
            {
                /*
                 * we should never be here but just in case we catch the
                 * exception and return zero
                 */
                return 0.0d;
            }
        }
        else
        {
            assert base == HEXADECIMAL;
        }

        if (isNegative)
        {
            // Applied after parsing because the leading sign was consumed before the loop and
            // never reaches tmp.
            theVal = -theVal;
        }

        return theVal;
    }

    /**
     * The PARTIAL_ values mean a numeric prefix followed by other bytes; NOT_NUMERIC covers text
     * with no usable number.
     */
    protected static enum PartialStringType
    {
        INTEGER, PARTIAL_INTEGER, DOUBLE, PARTIAL_DOUBLE, NOT_NUMERIC;
    }

    /*
     * This function will return integer, partial integer, double, partial
     * double and NOT_NUMERIC based on if it is a full string or a partial
     * string.
     */
    protected static PartialStringType getStringType(byte[] input, boolean returnPartials)
    {

        // dpFound and expFound each allow one '.' and one exponent marker, isFloat is set by
        // either, and isPartial is set when the scan stops at a byte it does not recognise.
        boolean expFound = false;
        boolean isFloat = false;
        boolean isNegative = false;
        boolean dpFound = false;
        boolean isPartial = false;

        int startIndex = trimStart(input);
        int endIndex = trimEnd(input, startIndex);

        // Holds the exact value of the digits scanned; digits after '.' or a marker are folded in
        // too, which does not matter because isFloat already decides those cases, so it only
        // settles whether integer-looking text fits the PHPInteger range.
        BigInteger bigValue = BigInteger.valueOf(0);

        int base = DECIMAL;

        BigInteger bigBase = BigInteger.valueOf(base);

        if (startIndex > endIndex)
        {
            return PartialStringType.NOT_NUMERIC;
        }
        else if (('-' == input[startIndex]))
        {
            isNegative = true;
            startIndex++;
        }
        else if (('+' == input[startIndex]))
        {
            startIndex++;
        }
        else if (startIndex < endIndex - 1 && '0' == input[startIndex] && ASCIIBytes.isX(input[startIndex + 1]))
        {
            // No allowHex flag reaches this method, so the prefix is always recognised here;
            // "0x1A" classifies as INTEGER.
            base = HEXADECIMAL;
            bigBase = BigInteger.valueOf(base);
            startIndex += 2;
        }

        if (startIndex > endIndex)
        {
            return PartialStringType.NOT_NUMERIC;
        }

        int validDigits = 0;
        int validExpDigits = 0;

        int i;
        for (i = startIndex; i <= endIndex; i++)
        {
            byte nextByte = input[i];

            if ((base == DECIMAL && ASCIIBytes.isDigit(nextByte)))
            {
                bigValue = bigValue.multiply(bigBase);
                bigValue = bigValue.add(BIG_DIGIT[ASCIIBytes.digitValue(nextByte)]);
                validDigits++;

                if (expFound)
                {
                    // Counts only digits after the marker, so "3e-" ends with none and is
                    // NOT_NUMERIC below.
                    validExpDigits++;
                }
            }
            else if (base == HEXADECIMAL && ASCIIBytes.isHexDigit(nextByte))
            {
                bigValue = bigValue.multiply(bigBase);
                bigValue = bigValue.add(BIG_DIGIT[ASCIIBytes.digitValue(nextByte)]);
                validDigits++;
            }
            else if ((base == DECIMAL && '.' == nextByte))
            {
                if (dpFound || expFound)
                {
                    // A second '.' or a '.' inside the exponent ends the scan as a partial double,
                    // as in "1.2.3", unless no digit came before it, as in "..".
                    if (validDigits == 0)
                    {
                        return PartialStringType.NOT_NUMERIC;
                    }
                    return PartialStringType.PARTIAL_DOUBLE;
                }

                dpFound = true;
                isFloat = true;
            }
            else if (base == DECIMAL && ASCIIBytes.isE(nextByte))
            {
                // Rejects a second marker, a marker at the start and a marker not directly after a
                // digit, so "1.e5" and "1e2e3" are NOT_NUMERIC even when partials are wanted.
                if (expFound || i <= startIndex || !ASCIIBytes.isDigit(input[i - 1]))
                {
                    return PartialStringType.NOT_NUMERIC;
                }

                expFound = true;
                isFloat = true;

                // A marker as the last byte, as in "5e", leaves no exponent and is NOT_NUMERIC.
                if (i >= endIndex)
                {
                    return PartialStringType.NOT_NUMERIC;
                }
                else if (('+' == input[i + 1] || '-' == input[i + 1]))
                {
                    // Skips one exponent sign; the loop's own increment then moves to the first
                    // exponent digit.
                    i++;
                }
            }
            else
            {
                // Any other byte ends the scan and makes the result a prefix type; in hex this
                // includes '.', so "0x1.5" is PARTIAL_INTEGER.
                isPartial = true;
                break;
            }
        }

        // Negated so the lower bound below is tested against the real value.
        if (isNegative)
        {
            bigValue = bigValue.negate();
        }

        if (validDigits == 0 || (expFound && validExpDigits == 0))
        {
            return PartialStringType.NOT_NUMERIC;
        }

        // Integer-looking text outside the PHPInteger range is classed as a double, as is anything
        // with '.' or an exponent. Example: "12.5" is DOUBLE, and "12.5px" is PARTIAL_DOUBLE with
        // returnPartials and NOT_NUMERIC without.
        if (isFloat || bigValue.compareTo(BigInteger.valueOf(PHPInteger.MAX_INT_VALUE)) == 1
            || bigValue.compareTo(BigInteger.valueOf(PHPInteger.MIN_INT_VALUE)) == -1)
        {

            /* if not partial string and double */
            if (!isPartial)
            {
                return PartialStringType.DOUBLE;
            }
            /* if it a prefix string and we are dealing with partials */
            else if (returnPartials)
            {
                return PartialStringType.PARTIAL_DOUBLE;
            }

            /* if the prefix string is not being considered as partial */
            return PartialStringType.NOT_NUMERIC;
        }

        /* if not partial string and int */
        if (!isPartial)
        {
            return PartialStringType.INTEGER;
        }

        /* if it is a prefix string and we are dealing with partials */
        if (returnPartials)
        {
            // As for "12abc", whose digits stop at 'a'.
            return PartialStringType.PARTIAL_INTEGER;
        }

        /* if the prefix string is not being considered as partial */
        return PartialStringType.NOT_NUMERIC;
    }

    /**
     * Converts the given bytes to lowercase.
     *
     * @param input bytes to convert
     * @return the bytes in lower case.
     */
    public static byte[] toLowerCase(byte[] input)
    {
        return ASCIIBytes.toLowerCase(input);
    }

    /**
     * Converts the given bytes to uppercase.
     *
     * @param input bytes to convert
     * @return the bytes in upper case.
     */
    public static byte[] toUpperCase(byte[] input)
    {
        return ASCIIBytes.toUpperCase(input);
    }

    /**
     * Returns a new byte array representing the long argument in radix 10.
     * Negative numbers are represented with a minus sign.
     *
     * @param value long
     * @return result bytes
     *
     */
    public static byte[] arrayFromLong(long value)
    {
        // Negative values take their own path because negating Long.MIN_VALUE overflows; that path
        // builds digits from the negative value directly.
        if (value < 0L)
        {
            return convertFromNegativeLong(value);
        }
        else
        {
            return convertFromPositiveLong(value);
        }
    }

    /**
     * Twenty, the length of "-9223372036854775808"; it sizes both digit buffers and is the longest
     * text coerceToIntegerKey will examine.
     */
    private static final int MIN_LONG_STRING_LENGTH = Long.valueOf(Long.MIN_VALUE).toString().length();

    private static byte[] convertFromNegativeLong(long value)
    {
        byte[] reverse = new byte[MIN_LONG_STRING_LENGTH];
        int l = 0;

        do
        {
            // The remainder of a negative long is zero or negative, so -digit is the decimal
            // digit. Example: -123 gives remainders -3, -2 and -1, stores "321", reaches 0 and
            // stops; reversing behind '-' gives "-123".
            int digit = (int) (value % 10);
            reverse[l++] = ASCIIBytes.digitByte(-digit);
            value = value / 10;
        }
        /*
         * '-' because we start from negative long value. optimized to not use
         * Math.abs
         */
        while (value < 0L);

        byte[] output = new byte[l + 1];
        int o = 0;
        output[o++] = '-';

        /* Reverse the sequence */
        while (l > 0)
        {
            output[o++] = reverse[--l];
        }
        return output;
    }

    private static byte[] convertFromPositiveLong(long value)
    {
        byte[] reverse = new byte[MIN_LONG_STRING_LENGTH];
        int l = 0;

        // A do-while, so zero still produces the single digit "0"; digits come out least
        // significant first.
        do
        {
            int digit = (int) (value % 10);
            reverse[l++] = ASCIIBytes.digitByte(digit);
            value = value / 10;
        }
        /* '+' because we start from positive long value */
        while (value > 0L);

        byte[] output = new byte[l];
        int o = 0;

        /* Reverse the sequence back */
        while (l > 0)
        {
            output[o++] = reverse[--l];
        }

        return output;
    }

    /**
     * Returns the value only when the bytes are the canonical decimal text of an integer: an
     * optional '-', then digits with no leading zero, no '+' and no whitespace, within the
     * PHPInteger range; anything else gives null. Examples: "42" gives 42, "-7" gives -7 and "0"
     * gives 0, while "007", "-0", "4 " and "+4" give null.
     */
    protected static Long coerceToIntegerKey(byte[] string)
    {

        boolean negative = false;
        long currentValue = 0;
        int length = string.length;

        int index = 0;

        // Longer text than that of Long.MIN_VALUE cannot be a long and empty text is no integer;
        // rejecting both first also keeps string[index] in bounds.
        if (length > MIN_LONG_STRING_LENGTH || length == 0)
        {
            return null;
        }

        if ('-' == string[index])
        {
            negative = true;
            if (index == 0 && string.length == 1)
            {
                return null;
            }
            index++;
        }

        // A leading zero is accepted only as the whole string "0"; because the test uses the full
        // array length, any zero after '-' is rejected.
        if ('0' == string[index])
        {
            if (string.length > 1)
            {
                return null;
            }
            else
            {
                return 0L;
            }
        }

        for (; index < length; index++)
        {

            byte currentChar = string[index];

            if (!ASCIIBytes.isDigit(currentChar))
            {
                return null;
            }

            // This logic avoids having to allocate long arrays in BigInteger
            // for
            // long min
            int digit = ASCIIBytes.digitValue(currentChar);

            if (negative)
            {
                // Both guards test before multiplying so the accumulator never wraps; negative
                // text builds downward toward Long.MIN_VALUE, which lets "-9223372036854775808"
                // parse with no positive intermediate.
                if (currentValue < (Long.MIN_VALUE + digit) / 10)
                {
                    return null;
                }
                currentValue = currentValue * 10 - digit;
            }
            else
            {
                if (currentValue > (Long.MAX_VALUE - digit) / 10)
                {
                    return null;
                }
                currentValue = currentValue * 10 + digit;
            }
        }

        if (currentValue == 0L)
        {
            return null;
        }

        // A value that fits a long is still refused when it lies outside the PHPInteger range.
        if (negative)
        {
            if (currentValue < PHPInteger.MIN_INT_VALUE)
            {
                return null;
            }
        }
        else
        {
            if (currentValue > PHPInteger.MAX_INT_VALUE)
            {
                return null;
            }
        }

        return currentValue;
    }
}
