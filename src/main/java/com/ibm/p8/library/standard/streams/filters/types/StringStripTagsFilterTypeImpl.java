/*
 * Supplies string.strip_tags filters; the inherited create attaches each one to the read, write or
 * both chains that the caller's mode names.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The string.strip_tags filter type.
 */
public class StringStripTagsFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	private static final String FILTER_TYPE_NAME = "string.strip_tags";

	public StringStripTagsFilterTypeImpl(RuntimeServices runtimeServices)
	{
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		// getFilterName returns the constructor's name, "string.strip_tags".
		return StreamFilterFactory.createStringStripTagsFilter(runtimeServices, getFilterName());
	}
}
