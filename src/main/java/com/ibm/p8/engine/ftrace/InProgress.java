package com.ibm.p8.engine.ftrace;

/**
 * The class records processing that is in progress on the trace stack
 *
 */

final class InProgress {
	
	/**
	 * start holds the System.nanoTime() value taken when the call began.
	 */
	long start;
	String what;
	
	public InProgress(long in, String name) {
		start = in;
		what = name;
	}
	
	public long getStart() {
		return start;
	}
	
	public String getName() {
		return what;
	}
}
