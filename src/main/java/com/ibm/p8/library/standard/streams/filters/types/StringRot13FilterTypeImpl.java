/*
 * Supplies string.rot13 filters through the inherited create, which returns null when createFilter
 * gives null or the filter's onCreate fails.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The string.rot13 filter type.
 */
public class StringRot13FilterTypeImpl extends StandardFilterTypeBaseImpl
{
	/**
	 * Same name that StringRot13FilterImpl passes to its superclass.
	 */
	private static final String FILTER_TYPE_NAME = "string.rot13";

	public StringRot13FilterTypeImpl(RuntimeServices runtimeServices)
	{
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		return StreamFilterFactory.createStringRot13Filter(runtimeServices, getFilterName());
	}
}
