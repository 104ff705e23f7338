package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.resources.ResourceTypeNames;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterMode;
import com.ibm.phpj.streams.StreamFilterTypeBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The shared part of the filter types: create builds the type's filter, attaches it to the stream
 * and returns it as a "stream filter" resource.
 */
public abstract class StandardFilterTypeBaseImpl extends StreamFilterTypeBaseImpl
{
	protected final RuntimeServices runtimeServices;

	protected StandardFilterTypeBaseImpl(RuntimeServices runtimeServices, String filterName)
	{
		this.runtimeServices = runtimeServices;
		setFilterName(filterName);
	}

	/**
	 * Builds a new filter of this type.
	 *
	 * @return the filter, or null when it cannot be made
	 */
	protected abstract StreamFilter createFilter();

	/**
	 * @param append true to add the filter after those already on the stream, false to put it
	 *            before them
	 * @param streamResource the stream to filter
	 * @param filterMode the chains (read, write or both) the filter goes on
	 * @param rsrc_dtor not used
	 * @return the filter resource, or null when the filter could not be made
	 */
	@Override
	public Resource create(boolean append, Resource streamResource, StreamFilterMode filterMode, boolean rsrc_dtor)
	{
		Stream stream = getStream(streamResource);
		StreamFilter filter = createFilter();
		if (filter == null || !filter.onCreate()) {
			return null;
		}
		filter.setStreamFilterType(this);
		filter.setFilterName(getFilterName());
		filter.setStream(stream);
		if (append) {
			stream.appendFilter(filter, filterMode);
		} else {
			stream.prependFilter(filter, filterMode);
		}

		ResourceType resourceType = runtimeServices.getResourceService().getResourceType(ResourceTypeNames.STREAM_FILTER);
		return resourceType.createResource(null, false, filter, null);
	}
}
