/*
 * Compresses the stream as raw deflate data across calls, keeping one Deflater in compressor from
 * the first chunk until the closing call. filter records closing, deflates the chunk and writes as
 * much as fits back over in, with the full output kept for getOut.
 */
package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class ZlibDeflateFilterImpl extends StreamFilterBaseImpl {

	private static final String FILTER_TYPE_NAME = "zlib.deflate";


	public ZlibDeflateFilterImpl(RuntimeServices inRuntimeServices) {
	}
	
	@Override
	public String getFilterName() {
		return FILTER_TYPE_NAME;
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {
		this.closingStream = closing;
		byte[] outByte = deflate(in, length);
		
		System.arraycopy(outByte, 0, in , 0, Math.min(outByte.length, in.length));
		this.out = outByte;
		
		return outByte.length;
	}
	
	private byte[] out;
	private Deflater compressor;
	private boolean closingStream;
	@Override
	public byte[] getOut() {
		return this.out;
	}
	
	
	private byte[] deflate(byte[] in, int len) {
		byte[] temp = new byte[Math.max(len, 512)];
		
		if (compressor == null) {
			compressor = new Deflater(Deflater.DEFAULT_COMPRESSION, true); //Use RFC 1951 compression
		}
		compressor.setInput(in, 0, len);
		if (closingStream) {
			compressor.finish();
		}
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		int resultLength;
		do {
			// Non-closing calls sync-flush and loop until a pass leaves the buffer part full, so
			// all input so far is emitted; the closing call finishes and loops until the stream
			// ends.
			resultLength = compressor.deflate(temp, 0, temp.length, closingStream ? Deflater.NO_FLUSH : Deflater.SYNC_FLUSH);
			result.write(temp, 0, resultLength);
		} while (closingStream ? !compressor.finished() : resultLength == temp.length);
		if (closingStream) {
			// Released and cleared so a later call starts a new stream.
			compressor.end();
			compressor = null;
		}
		
		return result.toByteArray();
	}

}
