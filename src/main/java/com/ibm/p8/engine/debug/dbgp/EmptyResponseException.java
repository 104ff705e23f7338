package com.ibm.p8.engine.debug.dbgp;

/**
 * A response had no document to send.
 */
public class EmptyResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmptyResponseException(String message) {
		super(message);
	}
}
