/*
 * Accumulates a running time total and a count for one traced item, tagged with a type string and
 * an internal flag.
 */
package com.ibm.p8.engine.ftrace;

/**
 * A buffer for trace data
 *
 */
final class DataBuffer  {
	long time;
	long count;
	boolean internal;
	String type;
	
	public DataBuffer(long t, long c, boolean b, String ty) {
		time = t;
		count = c;
		type = ty;
		internal = b;
	}
	
	/**
	 * Only time changes here, so a caller recording one more call also needs incCount.
	 */
	public void incTime(long amount) {
		time += amount;
	}
	
	public void incCount() {
		count++;
	}
	
	public long getCount() {
		return count;
	}
	
	public long getTime() {
		return time;
	}
	
	public String getType() {
		return type;
	}
	
	public boolean isInternal() {
		return internal;
	}
}
