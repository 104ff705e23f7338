package com.ibm.p8.engine.core;

/**
 * What PHPCallback.isInvocableStatusCode found out about a callback.
 */
public enum PHPCallbackStatusCode {
	CallbackValid,
	InvalidFunction,
	InvalidClass,
	InvalidMethod,
	CallbackMethodDoesNotExist,
	PrivateMethodNotAccessible,
	ProtectedMethodNotAccessible
}
