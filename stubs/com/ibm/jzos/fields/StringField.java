/*
 * Stand-in for com.ibm.jzos.fields.StringField of the JZOS host library, written for this project:
 * characters in the EBCDIC charset, padded with blanks; with trim, trailing
 * blanks, nulls and high-values are dropped on reading.
 */
package com.ibm.jzos.fields;

public class StringField extends AbstractField {

    private final boolean trim;

    public StringField(int offset, int length) {
        this(offset, length, false);
    }

    public StringField(int offset, int length, boolean trim) {
        super(offset, length);
        this.trim = trim;
    }

    public String getString(byte[] buffer) {
        return getString(buffer, 0);
    }

    public String getString(byte[] buffer, int bufOffset) {
        int start = offset + bufOffset;
        int len = length;
        if (trim) {
            while (len > 0) {
                byte b = buffer[start + len - 1];
                if (b != BLANK && b != 0 && b != (byte) 0xFF) {
                    break;
                }
                len--;
            }
        }
        return new String(buffer, start, len, ENCODING);
    }

    public void putString(String value, byte[] buffer) {
        putString(value, buffer, 0);
    }

    /**
     * Writes value padded with blanks; a value longer than the field is refused.
     */
    public void putString(String value, byte[] buffer, int bufOffset) {
        byte[] bytes = value.getBytes(ENCODING);
        if (bytes.length > length) {
            throw new IllegalArgumentException("String of " + bytes.length + " bytes too long for field of " + length);
        }
        int start = offset + bufOffset;
        System.arraycopy(bytes, 0, buffer, start, bytes.length);
        java.util.Arrays.fill(buffer, start + bytes.length, start + length, BLANK);
    }

    public boolean equals(String cached, String value) {
        return cached == null ? value == null : cached.equals(value);
    }
}
