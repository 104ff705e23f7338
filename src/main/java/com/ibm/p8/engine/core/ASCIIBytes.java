package com.ibm.p8.engine.core;

/**
 * Static data and various utility methods.
 * 
 */
public final class ASCIIBytes {

    // Serialization
    public static final byte SERIALIZE_NULL = 0x4E; // 'N'
    /**
     * Type tags and delimiters of the serialized form. Each byte equals the character in its
     * comment, and several coincide with constants below, e.g. SERIALIZE_BOOLEAN_FALSE and ZERO.
     */
    public static final byte SERIALIZE_BOOLEAN = 0x62; // 'b'
    public static final byte SERIALIZE_BOOLEAN_FALSE = 0x30; // '0'
    public static final byte SERIALIZE_BOOLEAN_TRUE = 0x31; // '1'
    public static final byte SERIALIZE_INTEGER = 0x69; // 'i'
    public static final byte SERIALIZE_DOUBLE = 0x64; // 'd'
    public static final byte SERIALIZE_STRING = 0x73; // 's'
    public static final byte SERIALIZE_STRING_BINARY = 0x53; // 'S'
    public static final byte SERIALIZE_ARRAY = 0x61; // 'a'
    public static final byte SERIALIZE_OBJECT = 0x4F; // 'O'
    public static final byte SERIALIZE_CUSTOM_OBJECT = 0x43; // 'C'
    public static final byte SERIALIZE_EXISTING_OBJECT = 0x72; // 'r'
    public static final byte SERIALIZE_REFERENCE = 0x52; // 'R'
    public static final byte SERIALIZE_SEMI_COLON = 0x3B; //  ';'
    public static final byte SERIALIZE_COLON = 0x3A; //  ':'
    public static final byte SERIALIZE_DOUBLE_QUOTE = 0x22; //  '"'
    public static final byte SERIALIZE_LIST_START = 0x7B; //  '{'
    public static final byte SERIALIZE_LIST_END = 0x7D; //  '}'

    /** Space is an ASCII value of 0x20. */
    public static final byte SPACE = 0x20;

    /** ASCII value 0x0D. */
    public static final byte RETURN = 0x0D;

    /** ASCII value 0x0A. */
    public static final byte NEWLINE = 0x0A;

    /** ASCII value 0x09. */
    public static final byte TAB = 0x09;

    /**     ASCII value of '$'. */
    public static final byte DOLLAR = 0x24;

    /** ASCII value of '*'. */
    public static final byte STAR = 0x2A;

    /** ASCII value of '-'. */
    public static final byte MINUS = 0x2D;

    /** ASCII value of '+'. */
    public static final byte PLUS = 0x2B;

    /** ASCII value of '.'. */
    public static final byte PERIOD = 0x2E;
    /** ASCII value of '&'. */
    public static final byte AMPERSAND = 0x26;

    /**
     * These must stay contiguous and ascending; isDigit tests a single range, and DIGIT_BYTES
     * lists them in order.
     */
    public static final byte ZERO = 0x30;
    public static final byte ONE = 0x31;
    public static final byte TWO = 0x32;
    public static final byte THREE = 0x33;
    public static final byte FOUR = 0x34;
    public static final byte FIVE = 0x35;
    public static final byte SIX = 0x36;
    public static final byte SEVEN = 0x37;
    public static final byte EIGHT = 0x38;
    public static final byte NINE = 0x39;

    /** Lowercase a. */
    public static final byte LC_A = 0x61;
    /** Lowercase e. */
    public static final byte LC_E = 0x65;
    /** Lowercase f. */
    public static final byte LC_F = 0x66;
    /** Lowercase x. */
    public static final byte LC_X = 0x78;
    /** Lowercase z. */
    public static final byte LC_Z = 0x7A;

    /** Uppercase A. */
    public static final byte UC_A = 0x41;
    /** Uppercase E. */
    public static final byte UC_E = 0x45;
    /** Uppercase F. */
    public static final byte UC_F = 0x46;
    /** Uppercase X. */
    public static final byte UC_X = 0x58;
    /** Uppercase Z. */
    public static final byte UC_Z = 0x5A;

    /**
     * Index i holds the byte for digit i. It is used by digitByte and to seed BYTE_VALUE.
     */
    private static final byte[ ] DIGIT_BYTES = {
            ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE };

    // This is used by digitValue(byte), we treat any non-hex values as a 0.
    private static final int[ ] BYTE_VALUE = new int[256];

    // This is used to lower-case ASCII bytes
    private static final byte[ ] LOWER_BYTES = new byte[128];

    // This is used to upper-case ASCII bytes
    private static final byte[ ] UPPER_BYTES = new byte[128];

    static {
        // Maps '0'..'9' to 0..9 and both cases of a..f to 10..15. Every other entry keeps the
        // array's default 0, e.g. 'c' (0x63) gives 12 and 'g' gives 0.
        for (int i = 0; i <= 9; i++) {
            BYTE_VALUE[DIGIT_BYTES[i]] = i;
        }

        for (int i = 10; i <= 15; i++) {
            int asciiCode = (i - 10) + 'a';
            BYTE_VALUE[asciiCode] = i;

            asciiCode = (i - 10) + 'A';
            BYTE_VALUE[asciiCode] = i;
        }

        // Only 0..127 are filled. Callers index these tables only with bytes already checked to be
        // non-negative.
        for (int i = 0; i < 128; i++) {
            if (i >= 'A' && i <= 'Z') {
                UPPER_BYTES[i] = (byte)i;
                LOWER_BYTES[i] = (byte)(i - 'A' + 'a');
            } else if (i >= 'a' && i <= 'z') {
                UPPER_BYTES[i] = (byte)(i - 'a' + 'A');
                LOWER_BYTES[i] = (byte)i;
            } else {
                UPPER_BYTES[i] = (byte)i;
                LOWER_BYTES[i] = (byte)i;
            }
        }
    }

    private ASCIIBytes() {
        // Do not instantiate
    }

    /**
     * Returns true if the specified byte is a digit (base 10).
     * 
     * @param test
     * @return true if test is a digit
     */
    public static boolean isDigit(byte test) {
        // Byte comparison is signed, so bytes 0x80..0xFF are negative and never count as digits.
        return ((test >= ZERO) && (test <= NINE));
    }

    /**
     * Returns true if the specified byte is a digit (base 16).
     * 
     * @param test
     * @return true if test is a digit
     */
    public static boolean isHexDigit(byte test) {
        return ((test >= ZERO) && (test <= NINE)) ||
                ((test >= LC_A) && (test <= LC_F)) ||
                ((test >= UC_A) && (test <= UC_F));
    }

    /**
     * This uses a pre-computed array to convert a byte that represents a digit
     * to its actual value. Any non-digit (base 16) value will be 0.
     * 
     * @param digit
     * @return the value of the digit
     */
    public static int digitValue(byte digit) {
        // Masking maps negative bytes to 128..255, which are all 0. For example, (byte)0xC3 is
        // -61, giving index 195 and value 0.
        return BYTE_VALUE[0xFF & digit]; // Be sure to clear the sign bit
    }

    /**
     * Returns the byte format of a digit.
     * 
     * @param digit An integer value between 0 and 9 inclusive
     * @return The byte representation of digit
     */
    public static byte digitByte(int digit) {
        // Assume the digit has previously been checked to be within range.
        assert digit >= 0 &&
                digit <= 9;
        // With assertions disabled, a value outside 0..9 throws ArrayIndexOutOfBoundsException.
        return DIGIT_BYTES[digit];
    }

    /**
     * @param test
     * @return {@code true} if test is the letter e or E
     */
    public static boolean isE(byte test) {
        return ((LC_E == test) || (UC_E == test));
    }

    /**
     * @param test
     * @return {@code true} if test is the letter x or X
     */
    public static boolean isX(byte test) {
        return ((LC_X == test) || (UC_X == test));
    }

    /**
     * @param test
     * @return {@code true} if test is a white space character
     */
    public static boolean isSpace(byte test) {
        // Only these four bytes count; form feed and vertical tab do not.
        return ((SPACE == test) ||
                (RETURN == test) ||
                (NEWLINE == test) ||
                (TAB == test));
    }

    /**
     * A read-only method that converts bytes to lower case. If any byte is
     * not ASCII, the conversion is done on the decoded string instead.
     * 
     * @param from The bytes to convert, may not be altered during the operation
     * @return A new byte array that is a copy of from with all upper-case
     *         characters changed to lower-case characters.
     */
    public static byte[ ] toLowerCase(byte[ ] from) {
        // The result is allocated up front but discarded if a non-ASCII byte turns up.
        byte[ ] lower = new byte[from.length];

        for (int i = 0; i < from.length; i++) {
            // A negative byte has its high bit set, so it is not ASCII. This test also keeps the
            // 128-entry table index in range. Bytes already converted are redone by the
            // whole-array fallback.
            if (from[i] < 0) {
                // Not ASCII, revert to case conversion on a string
                return nonASCIILowerCase(from);
            }
            lower[i] = LOWER_BYTES[from[i]];
        }

        return lower;
    }

    private static byte[ ] nonASCIILowerCase(byte[ ] from) {
        // Uses the thread's active encoder. String.toLowerCase() applies the default locale, and
        // the encoded result may differ in length from the input.
        StringEncoder encoder = ThreadLocalRuntime.getActiveEncoder();
        return (encoder.encode(encoder.decode(from).toLowerCase()));
    }

    /**
     * A read-only method that converts bytes to upper case. If any byte is
     * not ASCII, the conversion is done on the decoded string instead.
     * 
     * @param from The bytes to convert, may not be altered during the operation
     * @return A new byte array that is a copy of from with all lower-case
     *         characters changed to upper-case characters.
     */
    public static byte[ ] toUpperCase(byte[ ] from) {
        byte[ ] upper = new byte[from.length];

        for (int i = 0; i < from.length; i++) {
            if (from[i] < 0) {
                // Not ASCII, revert to case conversion on a string
                return nonASCIIUpperCase(from);
            }
            upper[i] = UPPER_BYTES[from[i]];
        }

        return upper;
    }

    private static byte[ ] nonASCIIUpperCase(byte[ ] from) {
        // Same fallback as the lower-case form, with the same locale and length caveats.
        StringEncoder encoder = ThreadLocalRuntime.getActiveEncoder();
        return (encoder.encode(encoder.decode(from).toUpperCase()));
    }

}
