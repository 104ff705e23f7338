/*
 * Supplies string.toupper filters; createFilter is called from the inherited create, which then
 * attaches the filter to the stream.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The string.toupper filter type.
 */
public class StringToUpperFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	/**
	 * Same name the one-argument StringToUpperFilterImpl constructor uses.
	 */
	private static final String FILTER_TYPE_NAME = "string.toupper";

	public StringToUpperFilterTypeImpl(RuntimeServices runtimeServices)
	{
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		return StreamFilterFactory.createStringToUpperFilter(runtimeServices, getFilterName());
	}
}
