/*
 * Supplies string.tolower filters; the inherited create appends or prepends each one and returns
 * it as a stream filter resource.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The string.tolower filter type.
 */
public class StringToLowerFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	/**
	 * Same name that StringToLowerFilterImpl passes to its superclass.
	 */
	private static final String FILTER_TYPE_NAME = "string.tolower";

	public StringToLowerFilterTypeImpl(RuntimeServices runtimeServices)
	{
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		return StreamFilterFactory.createStringToLowerFilter(runtimeServices, getFilterName());
	}
}
