/*
 * Names the "consumed" filter type; StandardFilterTypeBaseImpl.create calls createFilter, attaches
 * the filter to the stream and wraps it as a resource.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The consumed filter type.
 */
public class ConsumedFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	private static final String FILTER_TYPE_NAME = "consumed";

	public ConsumedFilterTypeImpl(RuntimeServices runtimeServices)
	{
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		// If the factory returns null, create returns null and nothing is attached.
		return StreamFilterFactory.createConsumedFilter(runtimeServices, getFilterName());
	}
}
