/*
 * Stand-in for com.ibm.jzos.fields.DoubleAccessor of the JZOS host library, written for this project:
 * a field read and written as a double.
 */
package com.ibm.jzos.fields;

public interface DoubleAccessor extends Field {

    double getDouble(byte[] buffer);

    double getDouble(byte[] buffer, int bufOffset);

    void putDouble(double value, byte[] buffer);

    void putDouble(double value, byte[] buffer, int bufOffset);

    /** True when the cached value is set and equals value. */
    boolean equals(Double cached, double value);
}
