/*
 * Supplies zlib.deflate filters; the inherited create gets one from createFilter, returns null if
 * onCreate refuses, and otherwise attaches it.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The zlib.deflate filter type.
 */
public class ZlibDeflateFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	private static final String FILTER_TYPE_NAME = "zlib.deflate";

	public ZlibDeflateFilterTypeImpl(RuntimeServices runtimeServices)
	{
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		// Hands the factory the name the constructor set.
		return StreamFilterFactory.createZlibDefalteFilter(runtimeServices, getFilterName());
	}
}
