package com.ibm.p8.engine.debug.dbgp;

/**
 * The DBGp error codes this debugger sends in an error element.
 */
public interface DBGpMessageCodes {
	String PARSE_ERROR = "1";
	String DUPLICATE_ARGUMENTS = "2";
	String INVALID_OPTIONS = "3";
	String UNIMPLEMENTED_COMMAND = "4";
	String BREAKPOINT_TYPE_NOT_SUPPORTED = "201";
	String EVALUATION_ERROR = "206";
	String INVALID_EXPRESSION = "207";
	String CANNOT_GET_PROPERTY = "300";
	String INVALID_STACK_DEPTH = "301";
	String INVALID_CONTEXT = "302";
	String ENCODING_NOT_SUPPORTED = "900";
	String INTERNAL_EXCEPTION = "998";
	String UNKNOWN_ERROR = "999";
}
