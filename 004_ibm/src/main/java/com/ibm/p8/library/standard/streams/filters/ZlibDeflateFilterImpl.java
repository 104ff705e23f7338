package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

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
		byte[] outByte = deflate(in, length);
		
		System.arraycopy(outByte, 0, in , 0, Math.min(outByte.length, in.length));
		this.out = outByte;
		
		return outByte.length;
	}
	
	private byte[] out;
	@Override
	public byte[] getOut() {
		return this.out;
	}
	
	
	private byte[] deflate(byte[] in, int len) {
		byte[] temp = new byte[len];
		
		Deflater compressor = new Deflater(Deflater.DEFAULT_COMPRESSION, true); //Use RFC 1951 compression
		compressor.setInput(in, 0, len);
		compressor.finish();
		int resultLength = compressor.deflate(temp);

		byte[] result = new byte[resultLength];
		System.arraycopy(temp,0,result,0,resultLength);
		
		return result;
	}

}
