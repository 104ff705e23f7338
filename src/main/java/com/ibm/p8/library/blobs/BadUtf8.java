/*
 * Records where a quoted literal holding invalid UTF-8 begins (its opening quote) and where it
 * ends (its closing quote).
 */
package com.ibm.p8.library.blobs;

class BadUtf8 {
	private int start;
	private int stop;
	
	public BadUtf8(int startpoint){
		this.start = startpoint;
	}

	public void setStop(int stoppoint) {
		this.stop = stoppoint;
	}

	public int getStop() {
		return this.stop;
	}

	public int getStart() {
		return this.start;
	}

}
