/*
 * Stand-in for com.ibm.jzos.fields.BinaryAsIntField of the JZOS host library, written
 * for this project:
 * a big-endian binary integer, read and written as an int (see NumericField).
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

public class BinaryAsIntField extends NumericField implements IntAccessor {

    BinaryAsIntField(int offset, int length, int precision, int scale, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        super(NumericField.BINARY, offset, length, precision, scale, signed, signTrailing, signExternal, blankWhenZero);
    }

    /**
     * A binary field of length bytes at offset.
     */
    public BinaryAsIntField(int offset, int length, boolean signed) {
        this(offset, length, 0, 0, signed, false, false, false);
    }

    public int getInt(byte[] buffer) {
        return getInt(buffer, 0);
    }

    public int getInt(byte[] buffer, int bufOffset) {
        return get(buffer, bufOffset).intValueExact();
    }

    public void putInt(int value, byte[] buffer) {
        putInt(value, buffer, 0);
    }

    public void putInt(int value, byte[] buffer, int bufOffset) {
        put(BigInteger.valueOf(value), buffer, bufOffset);
    }

    public boolean equals(Integer cached, int value) {
        return cached != null && cached.intValue() == value;
    }
}
