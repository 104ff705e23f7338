package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Rotates each letter 13 places in the alphabet, as str_rot13 does; other bytes pass unchanged.
 */
public class StringRot13FilterImpl extends StreamFilterBaseImpl {

	private static final String FILTER_TYPE_NAME = "string.rot13";

	private static final String FROM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String TO = "nopqrstuvwxyzabcdefghijklmNOPQRSTUVWXYZABCDEFGHIJKLM";

	/**
	 * The byte tables in the runtime encoding, so the letters are found whatever that encoding is.
	 */
	private final byte[] from;
	private final byte[] to;

	public StringRot13FilterImpl(RuntimeServices inRuntimeServices) {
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
