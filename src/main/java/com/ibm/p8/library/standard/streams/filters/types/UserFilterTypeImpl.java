package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.p8.library.standard.streams.filters.UserFilterImpl;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterMode;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;

/**
 * A filter type that stream_filter_register made: each filter is an instance of the script's
 * class, whose filter, onCreate and onClose methods do the work.
 */
public class UserFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	private final XAPIClass filterClass;

	/**
	 * The stream the next filter is made for; set by create for the instance to see.
	 */
	private Resource streamResource;

	public UserFilterTypeImpl(String filterName, XAPIClass filterClass, RuntimeServices runtimeServices)
	{
		super(runtimeServices, filterName);
		this.filterClass = filterClass;
	}

	@Override
	public Resource create(boolean append, Resource streamResource, StreamFilterMode filterMode, boolean rsrc_dtor)
	{
		this.streamResource = streamResource;
		Resource filter = super.create(append, streamResource, filterMode, rsrc_dtor);
		if (filter == null) {
			// onCreate returned false or the class has no filter method
			runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
					"Stream.FilterFailCreate", new Object[] { getFilterName() });
		}
		return filter;
	}

	@Override
	protected StreamFilter createFilter()
	{
		return UserFilterImpl.create(filterClass, runtimeServices, streamResource);
	}
}
