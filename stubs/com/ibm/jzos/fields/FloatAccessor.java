/*
 * Stand-in for com.ibm.jzos.fields.FloatAccessor of the JZOS host library, written for this project:
 * the kind of a field read as a float (the generators test for it; no field of this stand-in is one).
 */
package com.ibm.jzos.fields;

public interface FloatAccessor extends Field {
}
