package org.jikes.lpg.runtime;

/**
 * Stand-in written for this project for the LPG parser runtime's exception that a parser cannot
 * be built over the given token source and parse table.
 */
public class BadParseSymFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadParseSymFileException(String message) {
		super(message);
	}
}
