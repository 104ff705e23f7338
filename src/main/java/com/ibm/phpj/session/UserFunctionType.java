package com.ibm.phpj.session;

/**
 * The callbacks of session_set_save_handler. The order is the order of its arguments, and is the
 * index into UserFunctions.
 */
public enum UserFunctionType {
	Open, Close, Read, Write, Destroy, Collect
}
