/*
 * Stand-in for com.ibm.jzos.fields.PackedDecimalAsIntField of the JZOS host library, written
 * for this project:
 * a packed decimal number, read and written as an int (see NumericField).
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

public class PackedDecimalAsIntField extends NumericField implements IntAccessor {

    PackedDecimalAsIntField(int offset, int length, int precision, int scale, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        super(NumericField.PACKED, offset, length, precision, scale, signed, signTrailing, signExternal, blankWhenZero);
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
