/*
 * Stand-in for com.ibm.jzos.fields.BinaryAsBigDecimalField of the JZOS host library, written
 * for this project:
 * a big-endian binary number with an implied decimal point, read and written as a BigDecimal (see NumericField).
 */
package com.ibm.jzos.fields;

import java.math.BigDecimal;

public class BinaryAsBigDecimalField extends NumericField implements BigDecimalAccessor {

    BinaryAsBigDecimalField(int offset, int length, int precision, int scale, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        super(NumericField.BINARY, offset, length, precision, scale, signed, signTrailing, signExternal, blankWhenZero);
    }

    public BigDecimal getBigDecimal(byte[] buffer) {
        return getBigDecimal(buffer, 0);
    }

    public BigDecimal getBigDecimal(byte[] buffer, int bufOffset) {
        return getDecimal(buffer, bufOffset);
    }

    public void putBigDecimal(BigDecimal value, byte[] buffer) {
        putBigDecimal(value, buffer, 0);
    }

    public void putBigDecimal(BigDecimal value, byte[] buffer, int bufOffset) {
        putDecimal(value, buffer, bufOffset);
    }

    public boolean equals(BigDecimal cached, BigDecimal value) {
        return cached == null ? value == null : value != null && cached.compareTo(value) == 0;
    }
}
