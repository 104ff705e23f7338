package com.ibm.phpj.streams;

/**
 * A kind of stream, registered under the scheme name of the URLs it serves.
 */
public interface StreamType {

	/**
	 * The wrapper name reported for streams of this type.
	 */
	public String getLabel();

	public String getSchemeName();

	/**
	 * The features of the streams this type opens.
	 */
	public StreamFeatures getStreamFeatures();
}
