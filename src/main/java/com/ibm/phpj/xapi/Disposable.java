package com.ibm.phpj.xapi;

/**
 * An object that holds resources until it is disposed. After dispose, isDisposed returns true.
 */
public interface Disposable {

	/**
	 * Releases what this object holds.
	 */
	void dispose();

	boolean isDisposed();
}
