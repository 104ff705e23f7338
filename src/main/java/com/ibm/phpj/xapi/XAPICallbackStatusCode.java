/*
 * Lists the status values that InvocableResults.isInvocableStatusCode returns: CallbackValid plus
 * six other outcomes.
 */
package com.ibm.phpj.xapi;

public enum XAPICallbackStatusCode {

	CallbackValid, InvalidFunction, InvalidClass, InvalidMethod, PrivateMethodNotAccessible, ProtectedMethodNotAccessible, CallbackMethodDoesNotExist,

}
