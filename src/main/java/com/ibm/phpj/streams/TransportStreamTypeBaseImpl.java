package com.ibm.phpj.streams;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

/**
 * Base transport stream type holding the scheme name and stream features. open throws
 * NotImplemented here, so a subclass must override it.
 */
public class TransportStreamTypeBaseImpl implements TransportStreamType {

	private String schemeName;
	/**
	 * Starts with no feature on, so a transport that sets none cannot be asked to seek.
	 */
	private StreamFeatures streamFeatures = new StreamFeatures();

	/**
	 * The label is the scheme name unless a subclass names itself otherwise.
	 */
	public String getLabel() {
		return this.getSchemeName();
	}

	public String getSchemeName() {
		return this.schemeName;
	}

	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	public StreamFeatures getStreamFeatures() {
		return this.streamFeatures;
	}

	public void setStreamFeatures(StreamFeatures streamFeatures) {
		this.streamFeatures = streamFeatures;
	}

	public Resource open(ConfigurationOptions configurationOptions, String url, TransportOptions transportOptions,
			int timeout, StreamContext context, StreamError streamError) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}
}
