/*
 * Removes HTTP chunked transfer framing from each chunk passed to filter, keeping no state between
 * calls; the payload is written back over the start of in and kept for getOut.
 */
package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

import java.util.ArrayList;
import java.util.List;

public class DechunkFilterImpl extends StreamFilterBaseImpl {

	private static final String FILTER_TYPE_NAME = "dechunk";

	public DechunkFilterImpl(RuntimeServices inRuntimeServices) {		
	}

	@Override
	public String getFilterName() {
		return FILTER_TYPE_NAME;
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {
		
		byte[] outByte = dechunk(in, length);
		System.arraycopy(outByte, 0, in, 0, outByte.length);
		this.out = outByte;
		return this.out.length;
	}

	/*
	 * this method receives the byte[] as input and returns a converted (de-chunked, de-framed) byte[]
	 */
	private byte[] dechunk (byte[] buf, int len){
		byte[] temp = new byte[len];
		int chunk = 0;
		int i;
		int start;
		int end;
		int size;
		int offset ;
		int out_len = 0;
		List<Integer>indexs = new ArrayList<Integer>();

		offset = 0;
		i = 0;
		while (i < len) {
			start = i;
			size = 0;
			// Reads the hex size; a line without hex digits or a size of 0 stops parsing, which is
			// how the terminating chunk ends the loop.
			while (i < len && Character.digit(buf[i], 16) >= 0) {
				size = size * 16 + Character.digit(buf[i], 16);
				i++;
			}
			if (i == start || size == 0) {
				break;
			}
			// Skips any extension text up to LF. For "5\r\nhello\r\n0\r\n\r\n" data starts at
			// index 3, "hello" is copied, the trailing CRLF is skipped and the 0 line ends the
			// loop.
			while (i < len && buf[i] != 10) {
				i++;
			}
			i++;
			end = (int) Math.min((long) i + size, len);
			if (end > i) {
				System.arraycopy(buf, i, temp, offset, end - i);
				offset += end - i;
				i = end;
			}
			while (i < len && buf[i] != 10) {
				i++;
			}
			i++;
		}
		out_len = offset;
		byte[] result = new byte[out_len];
		System.arraycopy(temp,0,result,0,out_len);
		return result;
	}
	
	private byte[] out;
	@Override
	public byte[] getOut() {
		return this.out;
	}
}
