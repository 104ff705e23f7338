/*
 * Holds a start index, fixed at construction, and a settable stop index into a byte array.
 */
package com.ibm.p8.library.db;

class BadUtf8 {
	private int start;
	private int stop;
	
	public BadUtf8(int startpoint) {
		start = startpoint;
	}
	
	public void setStop(int stoppoint) {
		stop = stoppoint;
	}
	
	public int getStop() {
		return stop;
	}
	
	public int getStart() {
		return start;
	}

}
