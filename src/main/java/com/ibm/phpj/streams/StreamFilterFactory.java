/*
 * Creates StreamFilter instances by loading implementation classes by name and calling their
 * public constructors through reflection. The twelve named create methods delegate to
 * createStreamFilter with a fixed class name and a constructor taking only RuntimeServices, while
 * createConvertIconvStreamFilter uses a constructor that also receives a string. Any failure in
 * loading, constructor lookup, construction or the cast to StreamFilter surfaces as an
 * XAPIException.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;

import java.lang.reflect.Constructor;

public final class StreamFilterFactory {
	
	/**
	 * Class names resolved with Class.forName only when a filter is requested, so a wrong or
	 * missing name fails at that call rather than at compile time.
	 */
	private static final String STRINGROT13_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.StringRot13FilterImpl";
	private static final String STRINGTOLOWER_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.StringToLowerFilterImpl";
	private static final String STRINGTOUPPER_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.StringToUpperFilterImpl";
	private static final String STRINGSTRIPTAGS_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.StringStripTagsFilterImpl";
	private static final String CONVERT_BASE64DECODE_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.ConvertBase64DecodeFilterImpl";
	private static final String CONVERT_BASE64ENCODE_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.ConvertBase64EncodeFilterImpl";
	private static final String ZLIBDEFALTE_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.ZlibDeflateFilterImpl";
	private static final String ZLIBINFALTE_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.ZlibInflateFilterImpl";
	private static final String CONVERT_QUOTED_PRINTABLE_ENCODE_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.ConvertQuotedPrintableEncodeFilterImpl";
	private static final String CONVERT_QUOTED_PRINTABLE_DECODE_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.ConvertQuotedPrintableDecodeFilterImpl";
	private static final String DECHUNK_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.DechunkFilterImpl";
	private static final String CONSUMED_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.ConsumedFilterImpl";
	private static final String CONVERT_ICONV_FILTER_CLASS = "com.ibm.p8.library.standard.streams.filters.ConvertIconvFilterImpl";

	private StreamFilterFactory(){};

	/**
	 * fileStreamName is accepted but not passed on; here and in the other fixed-class methods only
	 * r reaches the filter's constructor.
	 */
	public static StreamFilter createStringRot13Filter(RuntimeServices r, String fileStreamName){
		return createStreamFilter(r, STRINGROT13_FILTER_CLASS);
	}
	
	public static StreamFilter createStringToLowerFilter(RuntimeServices r,	String fileStreamName) {
		return createStreamFilter(r, STRINGTOLOWER_FILTER_CLASS);
	}

	public static StreamFilter createStringToUpperFilter(RuntimeServices r,	String fileStreamName) {
		return createStreamFilter(r, STRINGTOUPPER_FILTER_CLASS);
	}

	public static StreamFilter createStringStripTagsFilter(RuntimeServices r, String fileStreamName) {
		return createStreamFilter(r, STRINGSTRIPTAGS_FILTER_CLASS);
	}
	
	public static StreamFilter createConvertBase64DecodeFilter(RuntimeServices r, String fileStreamName) {
		return createStreamFilter(r, CONVERT_BASE64DECODE_FILTER_CLASS);
	}
	
	public static StreamFilter createConvertBase64EncodeFilter(RuntimeServices r, String fileStreamName) {
		return createStreamFilter(r, CONVERT_BASE64ENCODE_FILTER_CLASS);
	}
	
	public static StreamFilter createZlibDefalteFilter(RuntimeServices r, String fileStreamName) {
		return createStreamFilter(r, ZLIBDEFALTE_FILTER_CLASS);
	}

	public static StreamFilter createZlibInfalteFilter(RuntimeServices r, String fileStreamName) {
		return createStreamFilter(r, ZLIBINFALTE_FILTER_CLASS);
	}
	
	public static StreamFilter createConvertQuotedPrintableEncodeFilter(RuntimeServices r, String fileStreamName){
		return createStreamFilter(r, CONVERT_QUOTED_PRINTABLE_ENCODE_FILTER_CLASS);
	}
	
	public static StreamFilter createConvertQuotedPrintableDecodeFilter(RuntimeServices r, String fileStreamName){
		return createStreamFilter(r, CONVERT_QUOTED_PRINTABLE_DECODE_FILTER_CLASS);
	}

	public static StreamFilter createDechunkFilter(RuntimeServices r, String fileStreamName) {
		return createStreamFilter(r, DECHUNK_FILTER_CLASS);
	}

	public static StreamFilter createConsumedFilter(RuntimeServices r, String fileStreamName) {
		return createStreamFilter(r, CONSUMED_FILTER_CLASS);
	}

	/**
	 * Takes any class name; the class needs a public constructor whose only parameter is
	 * RuntimeServices, and the new object must implement StreamFilter or the cast fails and is
	 * reported like any other failure.
	 */
	public static StreamFilter createStreamFilter(RuntimeServices r, String filterClassName){
		
		try {
			Class<?> cls = java.lang.Class.forName(filterClassName);
			Class<?>[] consructorArgsTypes = null; 
			consructorArgsTypes = new Class[] 
			                                { RuntimeServices.class };
			Constructor cons = cls.getConstructor(consructorArgsTypes);
			// newInstance wraps an exception thrown by the constructor in
			// InvocationTargetException, which the catch below passes to XAPIException along with
			// the class name.
			return (StreamFilter)cons.newInstance(r);
		}catch(Exception ex){
			throw new XAPIException(ex, "Exception creating stream filter [" + filterClassName + "]");
		}	
	}
	
	/**
	 * Unlike createStreamFilter, this forwards fileStreamName as the second constructor argument,
	 * so the iconv filter class needs a public constructor taking RuntimeServices and String.
	 */
	public static StreamFilter createConvertIconvStreamFilter(RuntimeServices r, String fileStreamName){
		
		try {
			Class<?> cls = java.lang.Class.forName(CONVERT_ICONV_FILTER_CLASS);
			Class<?>[] consructorArgsTypes = null; 
			consructorArgsTypes = new Class[] 
			                                { RuntimeServices.class, String.class };
			Constructor cons = cls.getConstructor(consructorArgsTypes);
			return (StreamFilter)cons.newInstance(r, fileStreamName);
		}catch(Exception ex){
			// This message names fileStreamName, whereas createStreamFilter's message names the
			// class.
			throw new XAPIException(ex, "Exception creating stream filter [" + fileStreamName + "]");
		}
	}	

}
