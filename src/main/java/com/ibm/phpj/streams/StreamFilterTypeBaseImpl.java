/*
 * Holds a filter type's name and reports it as the label too, leaves create throwing
 * NotImplemented, and adds getStream to pull the Stream out of a Resource.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

public class StreamFilterTypeBaseImpl implements StreamFilterType {

	private String filterName;

	public String getLabel() {
		return this.getFilterName();
	}

	public String getFilterName() {
		return this.filterName;
	}

	public void setFilterName(String name) {
		this.filterName = name;
	}

	public Resource create(boolean persistent, Resource filterParams,
			StreamFilterMode filterMode, boolean rsrc_dtor) {
		throw new XAPIException(XAPIExceptionCode.NotImplemented);
	}

	/**
	 * Fails with StreamNotFoundInResource whenever the resource's implementation is not a Stream,
	 * null included, and names the resource in the message.
	 */
	public Stream getStream(Resource stream) {
		if (stream.getImplementation() instanceof Stream) {
			return (Stream) stream.getImplementation();
		} else {
			throw new XAPIException(XAPIExceptionCode.StreamNotFoundInResource,
					"Stream missing in resource [" + stream.getName() + "]");
		}
	}

}
