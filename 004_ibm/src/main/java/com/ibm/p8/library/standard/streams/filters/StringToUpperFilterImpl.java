package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Turns the letters a to z into upper case, as strtoupper does; other bytes pass unchanged.
 */
public class StringToUpperFilterImpl extends StreamFilterBaseImpl {

	private static final String FILTER_TYPE_NAME = "string.toupper";

	private static final String FROM = "abcdefghijklmnopqrstuvwxyz";
	private static final String TO = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * The byte tables in the runtime encoding, so the letters are found whatever that encoding is.
	 */
	private final byte[] from;
	private final byte[] to;

	public StringToUpperFilterImpl(RuntimeServices inRuntimeServices) {
		from = inRuntimeServices.getEnvironmentService().encodeString(FROM);
		to = inRuntimeServices.getEnvironmentService().encodeString(TO);
	}

	@Override
	public String getFilterName() {
		return FILTER_TYPE_NAME;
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
