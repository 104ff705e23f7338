package com.ibm.phpj.session;

import com.ibm.phpj.xapi.InvocableResults;

/**
 * The script callbacks that the user save handler calls, held in the order of UserFunctionType.
 */
public class UserFunctions {

	private InvocableResults[] userFunctions;

	/**
	 * The array is kept as given: one callback per UserFunctionType, in argument order
	 * (open, close, read, write, destroy, gc).
	 */
	public void setUserFunctions(InvocableResults[] userFunctions) {
		this.userFunctions = userFunctions;
	}

	/**
	 * Null when no callbacks have been set.
	 */
	public InvocableResults getUserFunction(UserFunctionType type) {
		if (this.userFunctions == null) {
			return null;
		}
		return this.userFunctions[type.ordinal()];
	}
}
