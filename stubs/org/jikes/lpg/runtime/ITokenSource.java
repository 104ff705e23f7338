package org.jikes.lpg.runtime;

/**
 * Stand-in written for this project for the token stream interface of the LPG parser runtime
 * (org.jikes.lpg.runtime), which cannot be had. It holds only what DeterministicParser reads.
 * Token indexes are positions in the stream, counted from 0; the last token of the stream is
 * the end-of-file token, whose kind is the parse table's getEoftSymbol().
 */
public interface ITokenSource {

	/**
	 * Moves to the next token and returns its index. The first call after the stream is built
	 * returns 0; once the end-of-file token is reached, every further call returns its index again.
	 */
	int getNextToken();

	/**
	 * Returns the terminal kind of the token at index i.
	 */
	int getKind(int i);
}
