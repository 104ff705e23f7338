/*
 * Stand-in for com.ibm.jzos.fields.BigIntegerAccessor of the JZOS host library, written for this project:
 * a field read and written as a BigInteger.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

public interface BigIntegerAccessor extends Field {

    BigInteger getBigInteger(byte[] buffer);

    BigInteger getBigInteger(byte[] buffer, int bufOffset);

    void putBigInteger(BigInteger value, byte[] buffer);

    void putBigInteger(BigInteger value, byte[] buffer, int bufOffset);

    /** True when both are null or equal. */
    boolean equals(BigInteger cached, BigInteger value);
}
