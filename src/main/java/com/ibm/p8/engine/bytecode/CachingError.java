/*
 * An unchecked Error subclass whose four constructors pass any message and cause straight to
 * Error's matching constructors.
 */
package com.ibm.p8.engine.bytecode;

public class CachingError extends Error{

	private static final long serialVersionUID = 1L;
	
	public CachingError() {
		super();
	}

	public CachingError(String message, Throwable cause) {
		super(message, cause);
	}

	public CachingError(String message) {
		super(message);
	}
	
	public CachingError(Throwable cause) {
		super(cause);
	}

}
