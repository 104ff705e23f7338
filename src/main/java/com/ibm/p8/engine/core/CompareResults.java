package com.ibm.p8.engine.core;

/**
 * Result of comparing two digit runs in a natural string comparison: the order (negative, zero,
 * positive) and, for a result of 0, how many characters both runs took.
 */
public class CompareResults {

	private final int result;
	private final int consumed;

	public CompareResults(int result) {
		this(result, 0);
	}

	public CompareResults(int result, int consumed) {
		this.result = result;
		this.consumed = consumed;
	}

	public int getResult() {
		return result;
	}

	public int getConsumed() {
		return consumed;
	}
}
