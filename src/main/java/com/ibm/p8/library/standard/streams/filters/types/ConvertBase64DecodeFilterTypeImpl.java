/*
 * Supplies convert.base64-decode filters: the inherited create builds one through createFilter,
 * then puts it on the stream's read, write or both chains.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The convert.base64-decode filter type.
 */
public class ConvertBase64DecodeFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	private static final String FILTER_TYPE_NAME = "convert.base64-decode";

	public ConvertBase64DecodeFilterTypeImpl(RuntimeServices runtimeServices)
	{
		// This name is what getFilterName hands to the factory below.
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		return StreamFilterFactory.createConvertBase64DecodeFilter(runtimeServices, getFilterName());
	}
}
