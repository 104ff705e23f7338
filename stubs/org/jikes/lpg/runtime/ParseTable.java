package org.jikes.lpg.runtime;

/**
 * Stand-in written for this project for the LPG parser runtime's parse table interface, which
 * cannot be had. It carries the members that DeterministicParser and the error reporting of the
 * parser use. Terminal actions are encoded as: 0 error, n &gt; 0 shift to state n, -r reduce by
 * rule r, and getAcceptAction() to accept.
 */
public interface ParseTable {

	/** Name of the grammar symbol at index i (see terminalIndex). */
	String name(int i);

	/** Index into the name table of the terminal of kind i. */
	int terminalIndex(int i);

	/** The terminals with an action in a state, from asi(state) on, ending at a 0. */
	int asr(int i);

	/** Start index in asr of the terminals with an action in the given state. */
	int asi(int state);

	int getEoftSymbol();

	int getErrorSymbol();

	/** State the parse starts in. */
	int getStartState();

	/** Action of the given state on the given terminal kind. */
	int tAction(int state, int terminal);

	/** State entered from the given state after a reduction to the left-hand side of the rule. */
	int ntAction(int state, int rule);

	/** Number of right-hand symbols of the rule. */
	int rhs(int rule);

	/** The tAction value that means accept. */
	int getAcceptAction();
}
