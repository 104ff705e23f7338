package com.ibm.p8.library.standard.streams.filters.types;

import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterFactory;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The convert.iconv.* filter type. One type serves every "convert.iconv.FROM/TO" name: the name
 * asked for is set on the type just before create, and the filter takes its encodings from it.
 */
public class ConvertIconvFilterTypeImpl extends StandardFilterTypeBaseImpl
{
	private static final String FILTER_TYPE_NAME = "convert.iconv.*";

	public ConvertIconvFilterTypeImpl(RuntimeServices runtimeServices)
	{
		super(runtimeServices, FILTER_TYPE_NAME);
	}

	@Override
	protected StreamFilter createFilter()
	{
		return StreamFilterFactory.createConvertIconvStreamFilter(runtimeServices, getFilterName());
	}
}
