package com.ibm.p8.engine.debug;

/**
 * No property of the given name can be found.
 */
public class UnknownPropertyException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownPropertyException() {
		super();
	}

	/**
	 * @param propertyName the name that was looked for
	 */
	public UnknownPropertyException(String propertyName) {
		super(propertyName);
	}
}
