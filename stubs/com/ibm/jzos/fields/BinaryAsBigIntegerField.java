/*
 * Stand-in for com.ibm.jzos.fields.BinaryAsBigIntegerField of the JZOS host library, written
 * for this project:
 * a big-endian binary integer, read and written as a BigInteger (see NumericField).
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

public class BinaryAsBigIntegerField extends NumericField implements BigIntegerAccessor {

    BinaryAsBigIntegerField(int offset, int length, int precision, int scale, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        super(NumericField.BINARY, offset, length, precision, scale, signed, signTrailing, signExternal, blankWhenZero);
    }

    public BigInteger getBigInteger(byte[] buffer) {
        return getBigInteger(buffer, 0);
    }

    public BigInteger getBigInteger(byte[] buffer, int bufOffset) {
        return get(buffer, bufOffset);
    }

    public void putBigInteger(BigInteger value, byte[] buffer) {
        putBigInteger(value, buffer, 0);
    }

    public void putBigInteger(BigInteger value, byte[] buffer, int bufOffset) {
        put(value, buffer, bufOffset);
    }

    public boolean equals(BigInteger cached, BigInteger value) {
        return cached == null ? value == null : cached.equals(value);
    }
}
