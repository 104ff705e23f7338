/*
 * Stand-in for com.ibm.jzos.fields.ExternalDecimalAsBigIntegerField of the JZOS host library, written
 * for this project:
 * an external (zoned) decimal number, read and written as a BigInteger (see NumericField).
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

public class ExternalDecimalAsBigIntegerField extends NumericField implements BigIntegerAccessor {

    /**
     * This constructor is package-private and takes the byte length from its caller, so only the
     * factory in this package makes these fields in this stub, unlike JZOS, whose field classes
     * have public constructors.
     */
    ExternalDecimalAsBigIntegerField(int offset, int length, int precision, int scale, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        super(NumericField.EXTERNAL, offset, length, precision, scale, signed, signTrailing, signExternal, blankWhenZero);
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

    public boolean isSignTrailing() {
        return signTrailing;
    }

    public boolean isSignExternal() {
        return signExternal;
    }

    public boolean isBlankWhenZero() {
        return blankWhenZero;
    }
}
