/*
 * Stand-in for com.ibm.jzos.fields.Field of the JZOS host library, written for this project:
 * a field at a fixed offset of a record buffer, of a fixed byte length.
 */
package com.ibm.jzos.fields;

public interface Field {

    int getOffset();

    int getByteLength();
}
