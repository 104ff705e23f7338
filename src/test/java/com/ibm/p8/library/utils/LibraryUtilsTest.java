/*
 * Checks `LibraryUtils.isEBCDICBytes` on the same ini text encoded in the EBCDIC code page IBM1047
 * and in US-ASCII, and checks that only the first `length` bytes are weighed.
 */
package com.ibm.p8.library.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The EBCDIC check parse_ini_file makes on z/OS before it decodes a file.
 */
public class LibraryUtilsTest
{
    /**
     * A small ini file with a section line, a key, a value with upper-case letters, digits, spaces
     * and line ends.
     */
    private static final String TEXT = "[section]\nname = Value 42\n";

    @Test
    public void ebcdicTextIsToldFromAsciiText()
    {
        byte[] ebcdic = TEXT.getBytes(Charset.forName("IBM1047"));
        byte[] ascii = TEXT.getBytes(StandardCharsets.US_ASCII);
        assertTrue(LibraryUtils.isEBCDICBytes(ebcdic, ebcdic.length));
        assertFalse(LibraryUtils.isEBCDICBytes(ascii, ascii.length));
        // With a length of 0 no bytes are looked at, and the answer is `false`.
        assertFalse(LibraryUtils.isEBCDICBytes(ascii, 0));
    }

    @Test
    public void onlyTheGivenLengthIsLookedAt()
    {
        byte[] ascii = "ab".getBytes(StandardCharsets.US_ASCII);
        byte[] ebcdic = "abcdef".getBytes(Charset.forName("IBM1047"));
        byte[] mixed = new byte[ascii.length + ebcdic.length];
        System.arraycopy(ascii, 0, mixed, 0, ascii.length);
        System.arraycopy(ebcdic, 0, mixed, ascii.length, ebcdic.length);
        // Six of the eight bytes are EBCDIC, and the whole array counts as EBCDIC even though it
        // starts with two ASCII bytes.
        assertTrue(LibraryUtils.isEBCDICBytes(mixed, mixed.length));
        // Only three bytes are weighed: the two ASCII bytes and one EBCDIC byte. That is not
        // enough for EBCDIC, which shows the bytes past the length are ignored.
        assertFalse(LibraryUtils.isEBCDICBytes(mixed, ascii.length + 1));
    }
}
