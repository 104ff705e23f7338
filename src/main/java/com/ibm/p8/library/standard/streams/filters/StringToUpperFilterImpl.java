package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Turns the letters a to z into upper case, as strtoupper does; other bytes pass unchanged.
 */
public class StringToUpperFilterImpl extends StreamFilterBaseImpl {

	private final String filterName;

	/**
	 * The byte tables in the runtime encoding, so the letters are found whatever that encoding is.
	 */
	private final byte[] from;
	private final byte[] to;

	public StringToUpperFilterImpl(RuntimeServices inRuntimeServices) {
		this(inRuntimeServices, "string.toupper", "abcdefghijklmnopqrstuvwxyz", "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	/**
	 * A filter that replaces each byte of fromChars by the byte at the same place in toChars (the string.* filters).
	 */
	protected StringToUpperFilterImpl(RuntimeServices inRuntimeServices, String name, String fromChars, String toChars) {
		filterName = name;
		from = inRuntimeServices.getEnvironmentService().encodeString(fromChars);
		to = inRuntimeServices.getEnvironmentService().encodeString(toChars);
	}

	@Override
	public String getFilterName() {
		return filterName;
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {
		byte[] outByte = new byte[length];
		System.arraycopy(in, 0, outByte, 0, length);
		strReplace(outByte, length, from, to, from.length);

		System.arraycopy(outByte, 0, in , 0, outByte.length);
		this.out = outByte;

		return outByte.length;
	}

	private byte[] out;
	@Override
	public byte[] getOut() {
		return this.out;
	}
}
