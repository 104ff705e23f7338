package com.ibm.p8.engine.debug;

/**
 * The new value cannot be given to the property.
 */
public class InvalidNewValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidNewValueException() {
		super();
	}
}
