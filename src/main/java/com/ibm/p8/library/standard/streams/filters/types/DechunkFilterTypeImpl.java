/*
 * Supplies dechunk filters; the shared create in StandardFilterTypeBaseImpl calls createFilter
 * below and does the attaching.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The dechunk filter type.
 */
public class DechunkFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	private static final String FILTER_TYPE_NAME = "dechunk";

	public DechunkFilterTypeImpl(RuntimeServices runtimeServices)
	{
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		// Passes the factory the type's name, "dechunk", set by the constructor.
		return StreamFilterFactory.createDechunkFilter(runtimeServices, getFilterName());
	}
}
