package com.ibm.p8.utilities;

/**
 * Holder for an int that a callee can update, e.g. a running total or a
 * recursion depth shared across calls.
 */
public final class MutableInteger {

	private int value;

	public MutableInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int get() {
		return value;
	}

	public void set(int value) {
		this.value = value;
	}

	public void add(int addVal) {
		value += addVal;
	}

	/**
	 * @return the value after the increment
	 */
	public int inc() {
		return ++value;
	}

	/**
	 * @return the value after the decrement
	 */
	public int dec() {
		return --value;
	}
}
