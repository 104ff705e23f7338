package com.ibm.p8.engine.core.string;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * Byte-level edits of PHP strings. Results are always new PHPString instances, either set into the
 * reference or returned.
 */
public final class StringFacade {
    /**
     * Byte used to pad strings that grow when written past their end.
     */
    private static byte spaceByte;

    /**
     * Cache a byte for a single space character.
     * 
     * NOTE: IF THIS CLASS IS MADE TO BE USED OUTSIDE THE CONTEXT OF A SINGLE
     * RUNTIME, THIS CACHE WOULD HAVE TO BE PER-RUNTIME TYPE, AND NOT STATIC!
     * 
     */
    static {
        byte[] spaces = ThreadLocalRuntime.getRuntimeServices()
                .getEnvironmentService().encodeString(" ");
        // Takes the last byte of the encoded space. The runtime of whichever thread first loads
        // this class decides the value.
        spaceByte = spaces[spaces.length - 1];
    }

    // Prevent construction
    private StringFacade() {
    }

    /**
     * Replaces the bytes of a reference' string value with passed bytes.
     * 
     * @param value - the PHPReference wrapping the string to replace bytes in.
     * @param startIndexLong - the index from which bytes should be replaced.
     * @param replacementBytes - the bytes with which to replace the passed string's bytes.
     * @param length - the number of bytes at startIndexLong to be replaced from the ref' string.
     * @return true if the replacement was successful, false otherwise.
     */
    public static boolean replaceBytes(PHPReference value, long startIndexLong, byte[] replacementBytes, int length) {
        // Must be dealing with a string for this method to be correct.
        if (value.getType() != PHPValue.Types.PHPTYPE_STRING) {
            return false;
        }

        // Use int for array accesses
        int startIndex = (int) startIndexLong;

        // The long is truncated to int first: 4294967296 becomes 0, and 2147483648 becomes
        // -2147483648, which is rejected here.
        if (startIndex < 0) {
            RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
            // The error is raised only when that level is active, but false is returned either
            // way.
            if (runtime.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
                Object[] inserts = {startIndex };
                runtime.raiseExecError(
                        ErrorType.E_WARNING,
                        null,
                        "Variables.IllegalStringOffset",
                        inserts);
            }
            return false;
        }

        // The old array is only read. A new string is set into the reference, so other holders of
        // the old string keep its content.
        byte[] oldBytes = value.getPHPString().getByteArray();

        // find the largest of the old length, or the replacement's end from startIndex:
        int endIndex;
        // The end may be negative if startIndex + length exceeds the largest int value.
        if ((startIndex + length) < 0) {
            return false;
        }
        // endIndex is the larger of the old length and startIndex + length. Example: old "abc",
        // startIndex 5, length 2 gives 7 bytes: "abc", two spaces, then the two replacement bytes.
        if ((startIndex + length) < oldBytes.length) {
            endIndex = oldBytes.length;
        }
        else {
            endIndex = startIndex + length;
        }

        byte[] newBytes = new byte[endIndex];

        // Fill any gap between the new and old bytes with spaces
        if ((endIndex > oldBytes.length) && (startIndex > oldBytes.length)) {
            // When startIndex equals the old length there is no gap, so nothing is filled.
            for (int i = oldBytes.length; i < startIndex; i++) {
                newBytes[i] = spaceByte;
            }
        }
        // The start of the String before the string at index is the same:
        System.arraycopy(oldBytes, 0, newBytes, 0, oldBytes.length);

        // The replacementBytes live directly at the index
        for (int i = 0; i < length; i++) {
            // replacementBytes must hold at least length bytes; only the first length are used.
            newBytes[startIndex + i] = replacementBytes[i];
        }

        value.set(PHPString.create(newBytes));
        return true;
    }

    /**
     * Replaces the byte at startIndex in the reference' string value with
     * replacementByte.
     * 
     * If startIndex > the reference' string's length, then the string's length
     * will be increased to include that byte position, and the rest of the
     * string's bytes filled with spaces.
     * 
     * If the value isn't a string, false is returned.
     * If startIndex is negative, an error is raised and false
     * returned.
     * 
     * @param value - the reference whose string value should have a byte
     *            replaced within.
     * @param startIndexLong - the index from which the byte should be replaced.
     * @param replacementByte - the byte with which to replace the passed byte
     *            at the startIndex byte pos in the ref' string value.
     * @return true if the replacement was successful, else false.
     */
    public static boolean replaceByte(PHPReference value, long startIndexLong, byte replacementByte) {
        // Must be dealing with a string for this method to be correct.
        if (value.getType() != PHPValue.Types.PHPTYPE_STRING) {
            return false;
        }

        // use int for array accesses
        int startIndex = (int) startIndexLong;

        if (startIndex < 0) {
            RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
            if (runtime.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
                Object[] inserts = {startIndex };
                runtime.raiseExecError(
                        ErrorType.E_WARNING,
                        null,
                        "Variables.IllegalStringOffset",
                        inserts);
            }
            return false;
        }

        byte[] oldBytes = value.getPHPString().getByteArray();

        // The new length covers the old bytes and the byte at startIndex
        int newLength;
        // Example: old "ab" with startIndex 4 gives length 5: "ab", two spaces, then the new byte.
        if (startIndex >= oldBytes.length) {
            newLength = startIndex + 1;
        }
        else {
            newLength = oldBytes.length;
        }

        // check that the integer is not > largest array size (i.e. the extra size required to
        // fill in space gaps caused setting the byte at startIndex would be too large.)
        // Note that newLength may be < 0 if startIndex is the largest int value.
        if (newLength < 0) {
            RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
            if (runtime.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
                Object[] inserts = {startIndex };
                runtime.raiseExecError(
                        ErrorType.E_WARNING,
                        null,
                        "Variables.IllegalStringOffset",
                        inserts);
            }
            return false;
        }

        byte[] newBytes = new byte[newLength];

        // Fill any gap between the new and old bytes with spaces
        if (newLength > oldBytes.length) {
            for (int i = oldBytes.length; i < newLength; i++) {
                newBytes[i] = spaceByte;
            }
        }
        // We can simply copy across all the old bytes
        System.arraycopy(oldBytes, 0, newBytes, 0, oldBytes.length);

        // Written after the copy, so it replaces the old byte when startIndex falls inside the
        // string.
        newBytes[startIndex] = replacementByte;

        value.set(PHPString.create(newBytes));

        return true;
    }

    /**
     * Concatenates two strings as bytes and returns the result as a new PHP
     * string.
     * 
     * @param string1 - the first String.
     * @param string2 - the second String.
     * @return a String whose bytes have been constructed from the concatenation of both byte
     *         arrays in the order specified from string1 to string2.
     */
    public static PHPValue concatenate(PHPValue string1, PHPValue string2) {
        // No type check is made: both values are read as PHP strings, and neither input array is
        // modified.
        byte[] bytes1 = string1.getPHPString().getByteArray();
        byte[] bytes2 = string2.getPHPString().getByteArray();
        byte[] newBytes = new byte[bytes1.length + bytes2.length];

        System.arraycopy(bytes1, 0, newBytes, 0, bytes1.length);
        System.arraycopy(bytes2, 0, newBytes, bytes1.length, bytes2.length);

        return PHPString.create(newBytes);
    }

    /**
     * Returns the byte length of a PHPValue holding a String.
     * 
     * @param stringValue - the PHPValue of type String.
     * @return the number of bytes that a given String holds.
     */
    public static int strlen(PHPValue stringValue) {
        // Counts bytes, not characters: a character encoded as several bytes counts several times.
        return stringValue.getByteArray().length;
    }

}
