package org.jikes.lpg.runtime;

/**
 * Stand-in written for this project for the LPG parser runtime's syntax error exception, which
 * cannot be had. error_token is the index of the token no action was found for, last_state the
 * state the parser was in.
 */
public class BadParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public int error_token;

	public int last_state;

	public BadParseException(int error_token, int last_state) {
		this.error_token = error_token;
		this.last_state = last_state;
	}
}
