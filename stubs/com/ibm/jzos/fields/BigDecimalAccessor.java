/*
 * Stand-in for com.ibm.jzos.fields.BigDecimalAccessor of the JZOS host library, written for this project:
 * a field read and written as a BigDecimal.
 */
package com.ibm.jzos.fields;

import java.math.BigDecimal;

public interface BigDecimalAccessor extends Field {

    BigDecimal getBigDecimal(byte[] buffer);

    BigDecimal getBigDecimal(byte[] buffer, int bufOffset);

    void putBigDecimal(BigDecimal value, byte[] buffer);

    void putBigDecimal(BigDecimal value, byte[] buffer, int bufOffset);

    /** True when both are null or numerically equal. */
    boolean equals(BigDecimal cached, BigDecimal value);
}
