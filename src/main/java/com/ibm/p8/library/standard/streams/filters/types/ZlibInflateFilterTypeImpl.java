/*
 * Supplies zlib.inflate filters through the inherited create, which attaches each one to the
 * stream and wraps it as a stream filter resource.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The zlib.inflate filter type.
 */
public class ZlibInflateFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	/**
	 * Same name ZlibInflateFilterImpl reports from getFilterName.
	 */
	private static final String FILTER_TYPE_NAME = "zlib.inflate";

	public ZlibInflateFilterTypeImpl(RuntimeServices runtimeServices)
	{
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		return StreamFilterFactory.createZlibInfalteFilter(runtimeServices, getFilterName());
	}
}
