package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Rotates each letter 13 places in the alphabet, as str_rot13 does; other bytes pass unchanged.
 */
public class StringRot13FilterImpl extends StringToUpperFilterImpl {

	public StringRot13FilterImpl(RuntimeServices inRuntimeServices) {
		super(inRuntimeServices, "string.rot13", "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", "nopqrstuvwxyzabcdefghijklmNOPQRSTUVWXYZABCDEFGHIJKLM");
	}
}
