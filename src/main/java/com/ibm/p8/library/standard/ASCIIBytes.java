package com.ibm.p8.library.standard;

/**
 * Provides methods and constants for working with bytes that contain
 * ASCII characters
 *  
 */
public final class ASCIIBytes 
{
    public static final byte SERIALIZE_NULL ='N';
    public static final byte SERIALIZE_BOOLEAN ='b';
    public static final byte SERIALIZE_BOOLEAN_FALSE ='0';
    public static final byte SERIALIZE_BOOLEAN_TRUE ='1';
    
    public static final byte SERIALIZE_INTEGER = 'i';
    public static final byte SERIALIZE_DOUBLE = 'd';
    
    public static final byte SERIALIZE_STRING = 's';
    public static final byte SERIALIZE_STRING_BINARY ='S';
    
    public static final byte SERIALIZE_ARRAY ='a';
    
    public static final byte SERIALIZE_OBJECT ='O';
    public static final byte SERIALIZE_CUSTOM_OBJECT ='C';
    public static final byte SERIALIZE_EXISTING_OBJECT ='r';
    public static final byte SERIALIZE_REFERENCE ='R';
    
    public static final byte SERIALIZE_SEMI_COLON = ';';
    public static final byte SERIALIZE_COLON = ':';
    public static final byte SERIALIZE_DOUBLE_QUOTE ='\"';
    public static final byte SERIALIZE_LIST_START = '{';
    public static final byte SERIALIZE_LIST_END = '}';

    public static final byte SPACE = ' ';
    public static final byte RETURN = '\r';
    public static final byte NEWLINE = '\n';
    public static final byte TAB = '\t';

    public static final byte DOLLAR = '$';
    public static final byte STAR = '*';

    public static final byte MINUS = '-';
    public static final byte PLUS = '+';
    public static final byte PERIOD = '.';

    public static final byte ZERO = '0';
    public static final byte ONE = '1'; 
    public static final byte TWO = '2';
    public static final byte THREE = '3';
    public static final byte FOUR = '4';
    public static final byte FIVE = '5';
    public static final byte SIX = '6';
    public static final byte SEVEN = '7';
    public static final byte EIGHT = '8';
    public static final byte NINE = '9';

    public static final byte LC_A = 'a';
    public static final byte LC_E = 'e';
    public static final byte LC_F = 'f';
    public static final byte LC_X = 'x';
    public static final byte LC_Z = 'z';

    public static final byte UC_A = 'A';
    public static final byte UC_E = 'E';
    public static final byte UC_F = 'F';
    public static final byte UC_X = 'X';
    public static final byte UC_Z = 'Z';

    
    /**
     * Lookup tables for supporting digit parsing
     */
    private static final byte[] DIGIT_BYTES = 
        new byte[] { ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE };
    /**
     * Entries that are never set stay 0, so unknown bytes read as zero rather than failing.
     */
    private static final int[] BYTE_VALUE = new int[256];

    /**
     * Mapping of ASCII Bytes to their lower case (and upper case) versions.
     */
    private static final byte[] LOWER_BYTES = new byte[128];
    private static final byte[] UPPER_BYTES = new byte[128];
    
    /**
     * The static block runs once when the class is loaded, so the tables are filled before any
     * method can read them.
     */
    static
    {
        /**
         * Set up the digit parsing byte lookup table
         */
        for (int i = 0; i <= 9; i++)
            BYTE_VALUE[DIGIT_BYTES[i]] = i;

        // Allow letters for beyond base 10
        for (int i = 10; i <= 16; i++)
        {
            // Letters count upward from 10: 'a' and 'A' give 10, 'b' and 'B' give 11, and so on.
            // The index is below 128, so the byte cast never goes negative.
            BYTE_VALUE[(byte) ((i - 10) + (int) ((byte) 'a'))] = i;
            BYTE_VALUE[(byte) ((i - 10) + (int) ((byte) 'A'))] = i;
        }
        
        /**
         * Create upper case and lower case tables
         */        
        for (int i=0; i<128; i++)
        {
            if ( i >= UC_A && i <= UC_Z )
            {
                // This is upper case already so map to self for upper 
                //    case and to lower case version for lower case
                UPPER_BYTES[i] = (byte)i;
                // Upper and lower case letters sit at the same offset from 'A' and 'a'. For
                // example 'Q' (81) becomes 81 - 65 + 97 = 113, which is 'q'.
                LOWER_BYTES[i] = (byte)((i - UC_A) + LC_A);
            }
            else
            {
                if ( i >= LC_A && i <= LC_Z )
                {
                    // This is lower case already so map to self for lower 
                    //    case and to upper case version for upper case
                    UPPER_BYTES[i] = (byte)((i - LC_A) + UC_A);
                    LOWER_BYTES[i] = (byte)i;
                }
                else
                {
                    // Map to self in both cases
                    UPPER_BYTES[i] = (byte)i;
                    // Every non-letter below 128 maps to itself, so all 128 entries are filled.
                    LOWER_BYTES[i] = (byte)i;
                }
            }
        }
    }

    /**
     * The constructor is private so the class cannot be instantiated; it holds only constants and
     * static methods.
     */
    private ASCIIBytes() {}

    /**
     * Returns true if the bytes represents a decimal digit
     * 
     * @param test The byte to test
     * @return True if it is a decimal digit
     */
    public static boolean isDigit(byte test) {
        return (test >= ZERO && test <= NINE);
    }

    /**
     * Returns true if the byte represents a hexadecimal digit
     * 
     * @param test The byte to test
     * @return True if it is a hexadecimal digit
     */
    public static boolean isHexDigit(byte test) {
        return (test >= ZERO && test <= NINE)
                || (test >= LC_A && test <= LC_F)
                || (test >= UC_A && test <= UC_F);
    }

    /**
     * Returns the numerical value of a digit byte
     * 
     * @param digit The digit
     * @return The numerical value
     */
    public static int digitValue(byte digit) {
        // Masking with 0xFF sends negative bytes to entries 128 to 255, which stay 0, so the
        // lookup never throws. Any byte that is not a digit or mapped letter also yields 0, the
        // same as '0', so callers must check isDigit or isHexDigit first. For example '7' gives 7,
        // while 0xC8 reads entry 200 and gives 0.
        return BYTE_VALUE[digit & 0xFF];
    }

    /**
     * Returns the byte that represents a decimal value digit
     * 
     * @param digit The decimal value to convert to a byte
     * @return The byte that represents the decimal value digit
     */
    public static byte digitByte(int digit) {
        // This check runs only when assertions are enabled. Otherwise a value outside 0 to 9
        // throws ArrayIndexOutOfBoundsException on the next line.
        assert digit >= 0 && digit <= 9;
        return ASCIIBytes.DIGIT_BYTES[digit];
    }

    /**
     * Returns true if the byte is 'E' representing the exponent part
     * of a floating point number
     * 
     * @param test The byte to test
     * @return True if the byte should be interpreted as an exponent
     */
    public static boolean isE(byte test) {
        return (LC_E == test || UC_E == test);
    }

    /**
     * Returns true if the byte is 'X' indicating hexadecimal notation
     * 
     * @param test The byte to test
     * @return True if it is 'X' or 'x'
     */
    public static boolean isX(byte test) {
        return (LC_X == test || UC_X == test);
    }

    /**
     * Returns true if the byte is a whitespace character
     * 
     * @param test The byte to test
     * @return True if the byte is a whitespace character
     */
    public static boolean isSpace(byte test) {
        return (SPACE == test || RETURN == test || NEWLINE == test || TAB == test);
    }
    
    /**
     * Creates a byte array with all upper case ASCII character
     * bytes converted to lowercase
     * If any byte is found to be > 127 then the method returns null
     * as it doesn't know how to convert it to lower case
     * 
     * @param from The original byte array
     * @return A copy of the byte array with upper case bytes in ASCII range
     * byte being replaced with lower case bytes in ASCII range, or null
     * if one of the bytes is an invalid ASCII byte
     */
    public static byte[] toLowerCase(byte[] from) {
        // The result is always a new array, so the input is never changed. An empty input gives an
        // empty array, and a null input throws NullPointerException.
        byte[] lower = new byte[from.length];
        
        for (int i=0; i<from.length; i++)
        {
            // A negative byte would be a negative table index and throw, so any byte above 127
            // ends the copy. The partial result is dropped and null is returned.
            if ( from[i] >= 0 )
            {
                lower[i] = LOWER_BYTES[from[i]];
            }
            else
            {
                // Invalid ASCII byte so we can't convert
                return null;
            }
        }
        
        return lower;
    }

    /**
     * Creates a byte array with all lower case ASCII character
     * bytes converted to uppercase
     * If any byte is found to be > 127 then the method returns null
     * as it doesn't know how to convert it to upper case
     * 
     * @param from The original byte array
     * @return A copy of the byte array with lower case bytes in ASCII range
     * byte being replaced with upper case bytes in ASCII range, or null
     * if one of the bytes is an invalid ASCII byte
     */
    public static byte[] toUpperCase(byte[] from) {
        // The result is always a new array; an empty input gives an empty array.
        byte[] upper = new byte[from.length];
        
        for (int i=0; i<from.length; i++)
        {
            // As in toLowerCase, a byte above 127 makes the whole call return null rather than a
            // partly converted array.
            if ( from[i] >= 0 )
            {
                upper[i] = UPPER_BYTES[from[i]];
            }
            else
            {
                // Invalid ASCII byte so we can't convert
                return null;
            }
        }
        
        return upper;
    }
}
