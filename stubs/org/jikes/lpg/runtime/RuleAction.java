package org.jikes.lpg.runtime;

/**
 * Stand-in written for this project for the LPG parser runtime's rule action callback, which
 * cannot be had. DeterministicParser calls ruleAction once for every reduction, with the number of
 * the rule reduced, before the rule's symbols are popped.
 */
public interface RuleAction {

	void ruleAction(int ruleNumber);
}
