/*
 * Stand-in for com.ibm.jzos.ByteUtil of the JZOS host library, written for this project:
 * hexadecimal forms of numbers and byte ranges, and a hex dump.
 */
package com.ibm.jzos;

import java.io.IOException;
import java.io.Writer;

public class ByteUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The value in hex, zero-padded to digits (at least), e.g. (10, 2) gives "0A".
     */
    public static String toHexString(int value, int digits) {
        StringBuilder sb = new StringBuilder(Integer.toHexString(value).toUpperCase());
        while (sb.length() < digits) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * The bytes from offset for len bytes in hex, two digits each.
     */
    public static String toHexString(byte[] bytes, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            sb.append(HEX[(bytes[i] >> 4) & 0xF]).append(HEX[bytes[i] & 0xF]);
        }
        return sb.toString();
    }

    /**
     * Write the label line, then width bytes a line: the offset in hex and the bytes in hex.
     */
    public static void dumpHex(String label, byte[] bytes, int offset, int len, int width, Writer wtr)
            throws IOException {
        wtr.write(label);
        wtr.write("\n");
        for (int i = 0; i < len; i += width) {
            wtr.write("  +");
            wtr.write(toHexString(i, 4));
            wtr.write(" ");
            wtr.write(toHexString(bytes, offset + i, Math.min(width, len - i)));
            wtr.write("\n");
        }
    }
}
