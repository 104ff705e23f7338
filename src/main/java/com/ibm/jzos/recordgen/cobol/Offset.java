/*
 * Holds an element's byte offset as a plain int; clone copies just that number into a new Offset.
 */
package com.ibm.jzos.recordgen.cobol;

/**
 * Byte offset of an element.
 */
public class Offset implements Cloneable {

	protected int offset;

	public Offset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public String toString() {
		return Integer.toString(offset);
	}

	public Object clone() {
		return new Offset(offset);
	}
}
