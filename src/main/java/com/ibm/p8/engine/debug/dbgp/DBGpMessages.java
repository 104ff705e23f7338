package com.ibm.p8.engine.debug.dbgp;

import java.util.HashMap;
import java.util.Map;

/**
 * The message texts of the DBGp error codes.
 */
public class DBGpMessages implements DBGpMessageCodes {

	private static final Map<String, String> messages = new HashMap<String, String>();
	static {
		messages.put(PARSE_ERROR, "parse error in command");
		messages.put(DUPLICATE_ARGUMENTS, "duplicate arguments in command");
		messages.put(INVALID_OPTIONS, "invalid or missing options");
		messages.put(UNIMPLEMENTED_COMMAND, "unimplemented command");
		messages.put(BREAKPOINT_TYPE_NOT_SUPPORTED, "breakpoint type not supported");
		messages.put(EVALUATION_ERROR, "error evaluating code");
		messages.put(INVALID_EXPRESSION, "invalid expression");
		messages.put(CANNOT_GET_PROPERTY, "can not get property");
		messages.put(INVALID_STACK_DEPTH, "stack depth invalid");
		messages.put(INVALID_CONTEXT, "context invalid");
		messages.put(ENCODING_NOT_SUPPORTED, "encoding not supported");
		messages.put(INTERNAL_EXCEPTION, "an internal exception in the debugger occurred");
		messages.put(UNKNOWN_ERROR, "unknown error");
	}

	private DBGpMessages() {
	}

	/**
	 * @param code a DBGp error code, such as "4"
	 * @return its text; a code with no text of its own gets the text of unknown error
	 */
	public static String getMessage(String code) {
		String msg = messages.get(code);
		if (msg == null) {
			msg = messages.get(UNKNOWN_ERROR);
		}
		return msg;
	}
}
