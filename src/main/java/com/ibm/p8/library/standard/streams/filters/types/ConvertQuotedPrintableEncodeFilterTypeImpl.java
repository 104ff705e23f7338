/*
 * Supplies convert.quoted-printable-encode filters to the inherited create, which sets this type,
 * the name and the stream on each filter before attaching it.
 */
package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The convert.quoted-printable-encode filter type.
 */
public class ConvertQuotedPrintableEncodeFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	private static final String FILTER_TYPE_NAME = "convert.quoted-printable-encode";

	public ConvertQuotedPrintableEncodeFilterTypeImpl(RuntimeServices runtimeServices)
	{
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		// A null result or a false onCreate makes create return null.
		return StreamFilterFactory.createConvertQuotedPrintableEncodeFilter(runtimeServices, getFilterName());
	}
}
