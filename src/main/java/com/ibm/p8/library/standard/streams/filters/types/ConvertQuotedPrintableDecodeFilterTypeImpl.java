/*
 * Supplies convert.quoted-printable-decode filters; the inherited create rejects a filter whose
 * onCreate returns false, and otherwise attaches it and returns a stream filter resource.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The convert.quoted-printable-decode filter type.
 */
public class ConvertQuotedPrintableDecodeFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	private static final String FILTER_TYPE_NAME = "convert.quoted-printable-decode";

	public ConvertQuotedPrintableDecodeFilterTypeImpl(RuntimeServices runtimeServices)
	{
		// Sets the name once; createFilter and create both read it back through getFilterName.
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		return StreamFilterFactory.createConvertQuotedPrintableDecodeFilter(runtimeServices, getFilterName());
	}
}
