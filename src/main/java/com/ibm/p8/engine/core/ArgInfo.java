/*
 * Immutable holder of a minimum, maximum and post-varargs argument count.
 */
package com.ibm.p8.engine.core;

public final class ArgInfo {
	private final int min;
	private final Integer max;
	private final Integer postVarargs;
	
	public ArgInfo(Integer min, Integer max, Integer postVarArgs) {
		// A null min throws NullPointerException on unboxing; max and postVarargs can stay null.
		this.min = min;
		this.max = max;
		this.postVarargs = postVarArgs;
	}

	public Integer getMin() {
		return min;
	}

	public Integer getMax() {
		return max;
	}
	
	public Integer getPostVarargs() {
		return postVarargs;
	}

}
