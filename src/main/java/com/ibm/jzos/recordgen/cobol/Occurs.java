package com.ibm.jzos.recordgen.cobol;

/**
 * OCCURS clause: the number of times an item repeats.
 */
public class Occurs {

	private int min;
	private int max;

	public Occurs(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public String toString() {
		return new StringBuffer("Occurs ").append(min).append(" to ").append(max).toString();
	}
}
