package com.ibm.p8.engine.debug;

/**
 * The context id asked for is not one the debug provider has.
 */
public class InvalidContextException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidContextException() {
		super();
	}
}
