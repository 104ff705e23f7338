package com.ibm.phpj.streams;

/**
 * An open directory listing, read one entry at a time.
 */
public interface DirectoryWrapper {

	/**
	 * The next entry name, or null when the listing is finished.
	 */
	public String next();

	/**
	 * Starts the listing again from its first entry.
	 */
	public void reset();
}
