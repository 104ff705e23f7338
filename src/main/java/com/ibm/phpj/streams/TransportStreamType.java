package com.ibm.phpj.streams;

import com.ibm.phpj.resources.Resource;

/**
 * A stream type that opens transport (socket) streams.
 */
public interface TransportStreamType extends StreamType {

	/**
	 * Opens a transport stream to or at the URL. A failure text is left in streamError.
	 */
	public Resource open(ConfigurationOptions configurationOptions, String url, TransportOptions transportOptions,
			int timeout, StreamContext context, StreamError streamError);
}
