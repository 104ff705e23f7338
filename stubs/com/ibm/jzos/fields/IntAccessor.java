/*
 * Stand-in for com.ibm.jzos.fields.IntAccessor of the JZOS host library, written for this project:
 * a field read and written as an int.
 */
package com.ibm.jzos.fields;

public interface IntAccessor extends Field {

    int getInt(byte[] buffer);

    int getInt(byte[] buffer, int bufOffset);

    void putInt(int value, byte[] buffer);

    void putInt(int value, byte[] buffer, int bufOffset);

    boolean isSigned();

    /** True when the cached value is set and equals value. */
    boolean equals(Integer cached, int value);
}
