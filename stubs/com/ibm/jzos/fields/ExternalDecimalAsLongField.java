/*
 * Stand-in for com.ibm.jzos.fields.ExternalDecimalAsLongField of the JZOS host library, written
 * for this project:
 * an external (zoned) decimal number, read and written as a long (see NumericField).
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

public class ExternalDecimalAsLongField extends NumericField implements LongAccessor {

    /**
     * This constructor is package-private and takes the byte length from its caller, so only the
     * factory in this package makes these fields in this stub, unlike JZOS, whose field classes
     * have public constructors.
     */
    ExternalDecimalAsLongField(int offset, int length, int precision, int scale, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        super(NumericField.EXTERNAL, offset, length, precision, scale, signed, signTrailing, signExternal, blankWhenZero);
    }

    public long getLong(byte[] buffer) {
        return getLong(buffer, 0);
    }

    public long getLong(byte[] buffer, int bufOffset) {
        return get(buffer, bufOffset).longValueExact();
    }

    public void putLong(long value, byte[] buffer) {
        putLong(value, buffer, 0);
    }

    public void putLong(long value, byte[] buffer, int bufOffset) {
        put(BigInteger.valueOf(value), buffer, bufOffset);
    }

    public boolean equals(Long cached, long value) {
        return cached != null && cached.longValue() == value;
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
