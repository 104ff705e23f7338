/*
 * Holds the four-character abend codes that the CICS handler's failure paths pass to cicsAbend, so
 * the step that failed can be told from the code the task ends with.
 */
package com.ibm.p8.sapi.cics;

public class CicsHandlerAbendCodes {
	
	// Transaction Abend Outcodes
	public static final String GET_CONFIG_ABEND = "P8HA";
	public static final String HTTP_SET_COOKIE_ENCODE_ABEND = "P8HB";
	public static final String NO_CHANNEL_ABEND = "P8HC";
	public static final String HTTP_REQUEST_METHOD_RETRIEVAL_ABEND = "P8HD";
	public static final String NOTIFY_SCRIPT_NOT_FOUND_ABEND = "P8HE";
	public static final String EXECUTE_ABEND = "P8HF";
	public static final String SEND_RESPONSE_ABEND = "P8HG";
	public static final String HTTP_REQUEST_ABEND = "P8HH";
	public static final String REQUEST_INPUT_ABEND = "P8HI";
	public static final String HTTP_REQUEST_PATH_RETRIEVAL_ABEND = "P8HJ";
	public static final String XML_PARSER_SETUP_ABEND = "P8HK";
	public static final String XML_PARSER_READ_ABEND = "P8HL";
	/**
	 * Used both when PhpRequest.configure fails with anything but a BadPrefixException and when
	 * writing the bad-prefix error page to the channel fails.
	 */
	public static final String PHP_REQUEST_CONFIGURATION_ABEND = "P8HM";
	public static final String HTTP_REQUEST_BODY_ABEND = "P8HO";
	public static final String HTTP_REQUEST_BODY_NOT_FOUND_ABEND = "P8HP";
	public static final String HTTP_REQUEST_BODY_NON_HTTP_ABEND = "P8HQ";
	public static final String HTTP_REQUEST_BODY_CHARSET_ABEND = "P8HR";
	public static final String HTTP_REQUEST_BODY_BAD_ENCODING_ABEND = "P8HS";
	public static final String HTTP_REQUEST_BAD_CONTENT_TYPE_ABEND = "P8HT";
	public static final String INVALID_REQUEST_ON_ROLLBACK = "P8HU";
	public static final String INVALID_REQUEST_ON_COMMIT = "P8HV";
	/**
	 * main uses this for any Throwable from processRequest except an AbendException, which it
	 * rethrows unchanged.
	 */
	public static final String UNCAUGHT_ABEND = "P8HZ";
	
	/**
	 * Private so the class is never instantiated; it only carries constants.
	 */
	private CicsHandlerAbendCodes() {
		
	}

}
