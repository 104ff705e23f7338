/*
 * Builds 256-entry lookup tables, indexed by the unsigned value of a byte, that answer
 * character-class, digit-value and case questions for bytes in the runtime's string encoding. The
 * constructor encodes fixed ASCII sample strings with the supplied StringEncoder and marks the
 * resulting bytes, so the tables follow that encoding rather than assuming ASCII codes. After
 * construction the tables are only read. Case conversion uses the tables when every byte is mapped
 * and otherwise decodes and re-encodes through the thread's active encoder.
 */
package com.ibm.p8.engine.core.string;

import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;

import java.util.Arrays;

/**
 * Instances of this class are used to classify bytes by their value according
 * to the character set used to encode Strings in the PHP runtime
 */
public final class ByteClassifier
{

    /**
     * Bit set of the IS_ flags for each byte value; one byte may carry several, e.g. the encoded
     * '0' has IS_DIGIT, IS_HEXDIGIT and IS_ZERO.
     */
    private final int[] byteClass = new int[256];

    /**
     * Digit values 0 to 9, and 10 to 15 for hex letters of either case; every other byte maps to
     * 0, so callers test isDigit or isHexDigit first.
     */
    private final int[] digitValue = new int[256];

    /**
     * Case targets are meaningful only for bytes flagged IS_CASE_CONVERTABLE; other entries stay
     * 0.
     */
    private final byte[] lowerCase = new byte[256];

    private final byte[] upperCase = new byte[256];

    private byte[] digitBytes;

    private byte minusByte;

    /**
     * Distinct powers of two, so all classes of a byte share one int.
     */
    private static final int IS_DIGIT = 1;

    private static final int IS_SPACE = 2;

    private static final int IS_HEXDIGIT = 4;

    private static final int IS_ZERO = 8;

    private static final int IS_MINUS = 16;

    private static final int IS_PLUS = 32;

    private static final int IS_X = 64;

    private static final int IS_E = 128;

    private static final int IS_DECIMAL_POINT = 256;

    private static final int IS_CASE_CONVERTABLE = 512;

    /**
     * Each setter ORs a flag into the bytes that encode the given characters; digit values are
     * assigned in sequence, so "abcdef" starting from 10 maps a to 10 and f to 15.
     */
    public ByteClassifier(StringEncoder encoder)
    {

        setByteClass(byteClass, IS_DIGIT, getEncode(encoder, "0123456789"));
        setByteClass(byteClass, IS_SPACE, getEncode(encoder, " \n\t\r"));
        setByteClass(byteClass, IS_HEXDIGIT, getEncode(encoder, "0123456789ABCDEFabcdef"));
        setByteClass(byteClass, IS_ZERO, getEncode(encoder, "0"));
        setByteClass(byteClass, IS_MINUS, getEncode(encoder, "-"));
        setByteClass(byteClass, IS_PLUS, getEncode(encoder, "+"));
        setByteClass(byteClass, IS_X, getEncode(encoder, "xX"));
        setByteClass(byteClass, IS_E, getEncode(encoder, "eE"));
        setByteClass(byteClass, IS_DECIMAL_POINT, getEncode(encoder, "."));

        setDigitValue(digitValue, 0, getEncode(encoder, "0123456789"));
        setDigitValue(digitValue, 10, getEncode(encoder, "abcdef"));
        setDigitValue(digitValue, 10, getEncode(encoder, "ABCDEF"));

        setCaseConv(encoder);

        this.digitBytes = getEncode(encoder, "0123456789");

        this.minusByte = getEncode(encoder, "-")[0];
    }

    private static byte[] getEncode(StringEncoder encoder, String str)
    {
        byte[] bytes = encoder.encode(str);
        // The per-byte tables need every sample character to encode to exactly one byte; this is
        // checked only when assertions are enabled.
        assert bytes.length == str.length();
        return bytes;
    }

    private static void setByteClass(int[] byteClass, int bitMask, byte[] bytes)
    {
        for (int i = 0; i < bytes.length; ++i)
        {
            // Masking with 0xff turns a signed byte into 0..255, so bytes above 127 index the
            // upper half instead of going negative.
            byteClass[0xff & bytes[i]] |= bitMask;
        }
    }

    private static void setDigitValue(int[] digitValue, int value, byte[] bytes)
    {
        for (int i = 0; i < bytes.length; ++i)
        {
            digitValue[0xff & bytes[i]] = value++;
        }
    }

    /**
     * Tries each of the 256 byte values: skips it if it decodes to the decoder's replacement, then
     * lower- and upper-cases the character and keeps the mapping only if each result encodes back
     * to exactly one byte that is not the encoder's replacement, unless the byte itself is that
     * replacement.
     */
    private void setCaseConv(StringEncoder encoder)
    {
        byte[] encoderReplacement = encoder.getEncoderReplacement();
        String decoderReplacement = encoder.getDecoderReplacement();

        for (int chr = 0; chr < 256; ++chr)
        {
            byte[] ba_chr = new byte[] {(byte) chr};
            String str_chr = encoder.decode(ba_chr);
            if (decoderReplacement.equals(str_chr) || !Character.isValidCodePoint(str_chr.charAt(0)))
            {
                continue;
            }

            byte[] chr_lower = encoder.encode(str_chr.toLowerCase());
            if (chr_lower.length != 1 || (Arrays.equals(encoderReplacement, chr_lower) && !Arrays.equals(encoderReplacement, ba_chr)))
            {
                continue;
            }

            byte[] chr_upper = encoder.encode(str_chr.toUpperCase());
            if (chr_upper.length != 1 || (Arrays.equals(encoderReplacement, chr_upper) && !Arrays.equals(encoderReplacement, ba_chr)))
            {
                continue;
            }
            this.byteClass[chr] |= IS_CASE_CONVERTABLE;
            this.lowerCase[chr] = chr_lower[0];
            this.upperCase[chr] = chr_upper[0];
        }
    }

    public boolean isSpace(byte test)
    {
        return (this.byteClass[0xff & test] & IS_SPACE) != 0;
    }

    public boolean isDigit(byte test)
    {
        return (this.byteClass[0xff & test] & IS_DIGIT) != 0;
    }

    public boolean isZero(byte test)
    {
        return (this.byteClass[0xff & test] & IS_ZERO) != 0;
    }

    public boolean isMinus(byte test)
    {
        return (this.byteClass[0xff & test] & IS_MINUS) != 0;
    }

    public boolean isPlus(byte test)
    {
        return (this.byteClass[0xff & test] & IS_PLUS) != 0;
    }

    public boolean isHexDigit(byte test)
    {
        return (this.byteClass[0xff & test] & IS_HEXDIGIT) != 0;
    }

    public boolean isX(byte test)
    {
        return (this.byteClass[0xff & test] & IS_X) != 0;
    }

    public boolean isE(byte test)
    {
        return (this.byteClass[0xff & test] & IS_E) != 0;
    }

    public boolean isDecimalPoint(byte test)
    {
        return (this.byteClass[0xff & test] & IS_DECIMAL_POINT) != 0;
    }

    public boolean isCaseConvertable(byte test)
    {
        return (this.byteClass[0xff & test] & IS_CASE_CONVERTABLE) != 0;
    }

    public int digitValue(byte test)
    {
        return this.digitValue[0xff & test];
    }

    public byte[] toLowerCase(byte[] input)
    {
        byte[] output = new byte[input.length];

        int i;
        // Converts through the table while each byte is case convertible; empty input returns an
        // empty array. At the first unmapped byte the partial output is discarded and the whole
        // input is decoded, case-converted as a Java String and re-encoded with the thread's
        // active encoder, so the result may differ in length.
        for (i = 0; i < input.length && isCaseConvertable(input[i]); ++i)
        {
            output[i] = this.lowerCase[input[i] & 0xFF];
        }

        if (i == input.length)
        {
            return output;
        }

        StringEncoder encoder = ThreadLocalRuntime.getActiveEncoder();

        return encoder.encode(encoder.decode(input).toLowerCase());
    }

    public byte[] toUpperCase(byte[] input)
    {
        byte[] output = new byte[input.length];

        int i;
        // Same two paths as toLowerCase, using the upper-case table.
        for (i = 0; i < input.length && isCaseConvertable(input[i]); ++i)
        {
            output[i] = this.upperCase[input[i] & 0xFF];
        }

        if (i == input.length)
        {
            return output;
        }

        StringEncoder encoder = ThreadLocalRuntime.getActiveEncoder();

        return encoder.encode(encoder.decode(input).toUpperCase());
    }

    public byte minusByte()
    {
        return this.minusByte;
    }

    public byte digitByte(int digit)
    {
        // The 0..9 range is checked only under assertions.
        assert (digit >= 0 && digit <= 9);
        return this.digitBytes[digit];
    }

}
