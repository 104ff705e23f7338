/*
 * Stand-in for com.ibm.jzos.fields.LongAccessor of the JZOS host library, written for this project:
 * a field read and written as a long.
 */
package com.ibm.jzos.fields;

public interface LongAccessor extends Field {

    long getLong(byte[] buffer);

    long getLong(byte[] buffer, int bufOffset);

    void putLong(long value, byte[] buffer);

    void putLong(long value, byte[] buffer, int bufOffset);

    boolean isSigned();

    /** True when the cached value is set and equals value. */
    boolean equals(Long cached, long value);
}
