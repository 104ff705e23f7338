package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Turns the letters A to Z into lower case, as strtolower does; other bytes pass unchanged.
 */
public class StringToLowerFilterImpl extends StringToUpperFilterImpl {

	public StringToLowerFilterImpl(RuntimeServices inRuntimeServices) {
		super(inRuntimeServices, "string.tolower", "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "abcdefghijklmnopqrstuvwxyz");
	}
}
