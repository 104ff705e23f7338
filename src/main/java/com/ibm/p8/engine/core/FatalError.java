package com.ibm.p8.engine.core;

/**
 * Ends the script because the engine reached a state it cannot go on from. It is unchecked and,
 * like TerminateScript, extends Error, so catch (Exception) blocks on the way out do not stop it.
 * A FatalError without a cause has already been logged where it was thrown.
 */
public class FatalError extends Error {

	private static final long serialVersionUID = 3712483712090431882L;

	public FatalError(String message) {
		super(message);
	}

	public FatalError(String message, Throwable cause) {
		super(message, cause);
	}

	public FatalError(Throwable cause) {
		super(cause);
	}
}
