package com.ibm.phpj.streams;

/**
 * Carries the error text of a failed transport operation back to the caller.
 */
public class StreamError {

	private String errorString = "";
	/**
	 * The system error number of the failure, 0 when there is none.
	 */
	private final int errorNumber = 0;

	public String getErrorString() {
		return this.errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public int getErrorNumber() {
		return this.errorNumber;
	}
}
