package org.jikes.lpg.runtime;

/**
 * Stand-in written for this project for the LPG parser runtime's parser interface, which cannot
 * be had. getToken, getSym and setSym1 address the reduction in progress and count the right-hand
 * symbols from 1.
 */
public interface IParser {

	/**
	 * Parses the whole token stream and returns the value left by the last reduction.
	 */
	Object parse() throws BadParseException;

	/**
	 * Index of the first token of the i-th right-hand symbol of the rule being reduced.
	 */
	int getToken(int i);

	/**
	 * Value of the i-th right-hand symbol of the rule being reduced (null for a terminal).
	 */
	Object getSym(int i);

	/**
	 * Stores the result of the rule being reduced.
	 */
	void setSym1(Object ast);
}
