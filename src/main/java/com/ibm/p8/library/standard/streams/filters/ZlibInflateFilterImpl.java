package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates raw deflate data (RFC 1951), the form zlib.deflate writes. The inflater lives across
 * chunks, so compressed data may be split anywhere; after the end of one deflate stream the next
 * bytes start a new one.
 */
public class ZlibInflateFilterImpl extends StreamFilterBaseImpl {

	private static final String FILTER_TYPE_NAME = "zlib.inflate";

	private final Inflater decompressor = new Inflater(true); //Use RFC 1951 compression

	public ZlibInflateFilterImpl(RuntimeServices inRuntimeServices) {
	}

	@Override
	public String getFilterName() {
		return FILTER_TYPE_NAME;
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {
		byte[] outByte = inflate(in, length);

		System.arraycopy(outByte, 0, in , 0, Math.min(outByte.length, in.length));
		this.out = outByte;

		return outByte.length;
	}

	private byte[] out;
	@Override
	public byte[] getOut() {
		return this.out;
	}

	private byte[] inflate(byte[] in, int len) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] temp = new byte[4096];
		byte[] input = new byte[len];
		System.arraycopy(in, 0, input, 0, len);
		decompressor.setInput(input);
		try {
			while (true) {
				int inflated = decompressor.inflate(temp);
				result.write(temp, 0, inflated);
				if (decompressor.finished()) {
					int remaining = decompressor.getRemaining();
					decompressor.reset();
					if (remaining == 0)
						break;
					// Bytes after the end of a deflate stream begin another one.
					byte[] rest = new byte[remaining];
					System.arraycopy(input, input.length - remaining, rest, 0, remaining);
					input = rest;
					decompressor.setInput(input);
				} else if (inflated == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
					break;
				}
			}
		} catch (DataFormatException exception) {
			throw new XAPIException(exception, FILTER_TYPE_NAME);
		}
		return result.toByteArray();
	}
}
