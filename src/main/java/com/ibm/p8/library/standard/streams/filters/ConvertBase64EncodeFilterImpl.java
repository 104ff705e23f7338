package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Encodes the data in base64, as base64_encode does. Encoding goes in groups of 3 bytes: up to 2
 * bytes left over from one chunk wait for the next, and the last ones are padded with '=' when the
 * stream closes.
 */
public class ConvertBase64EncodeFilterImpl extends StreamFilterBaseImpl {

	private static final String FILTER_TYPE_NAME = "convert.base64-encode";

	private static final byte[] ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	private static final byte PAD = '=';

	/**
	 * Bytes of an unfinished group, carried to the next chunk.
	 */
	private byte[] pending = new byte[0];

	public ConvertBase64EncodeFilterImpl(RuntimeServices inRuntimeServices) {
	}

	@Override
	public String getFilterName() {
		return FILTER_TYPE_NAME;
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {
		byte[] data = new byte[pending.length + length];
		System.arraycopy(pending, 0, data, 0, pending.length);
		System.arraycopy(in, 0, data, pending.length, length);

		int whole = closing ? data.length : data.length - data.length % 3;
		pending = new byte[data.length - whole];
		System.arraycopy(data, whole, pending, 0, pending.length);

		byte[] outByte = base64Encode(data, whole);
		System.arraycopy(outByte, 0, in , 0, Math.min(outByte.length, in.length));
		this.out = outByte;

		return outByte.length;
	}

	private byte[] out;
	@Override
	public byte[] getOut() {
		return this.out;
	}

	private byte[] base64Encode(byte[] data, int len) {
		byte[] result = new byte[(len + 2) / 3 * 4];
		int outIndex = 0;
		for (int i = 0; i < len; i += 3) {
			int remaining = len - i;
			int group = (data[i] & 0xff) << 16;
			if (remaining > 1)
				group |= (data[i + 1] & 0xff) << 8;
			if (remaining > 2)
				group |= data[i + 2] & 0xff;
			result[outIndex++] = ALPHABET[(group >> 18) & 0x3f];
			result[outIndex++] = ALPHABET[(group >> 12) & 0x3f];
			result[outIndex++] = remaining > 1 ? ALPHABET[(group >> 6) & 0x3f] : PAD;
			result[outIndex++] = remaining > 2 ? ALPHABET[group & 0x3f] : PAD;
		}
		return result;
	}
}
