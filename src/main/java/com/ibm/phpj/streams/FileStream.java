package com.ibm.phpj.streams;

/**
 * A stream over a file, or over anything addressed like one.
 */
public interface FileStream extends Stream {

	/**
	 * The resolved name of the file the stream was opened on.
	 */
	public String getActualFileName();

	public void setActualFileName(String actualFileName);
}
