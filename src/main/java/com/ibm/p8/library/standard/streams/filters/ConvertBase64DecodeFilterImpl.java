/*
 * Decodes base64 text chunk by chunk: filter decodes the first length bytes, copies the shorter
 * result back over the start of in and keeps it for getOut. No state is carried between calls, so
 * each chunk is decoded on its own.
 */
package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

public class ConvertBase64DecodeFilterImpl extends StreamFilterBaseImpl {

	private static final String FILTER_TYPE_NAME = "convert.base64-decode";


	public ConvertBase64DecodeFilterImpl(RuntimeServices inRuntimeServices) {
	}
	
	@Override
	public String getFilterName() {
		return FILTER_TYPE_NAME;
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {
		byte[] outByte = base64Decode(in, length);
		
		System.arraycopy(outByte, 0, in , 0, outByte.length);
		this.out = outByte;
		
		return outByte.length;
	}
	
	private byte[] out;
	@Override
	public byte[] getOut() {
		return this.out;
	}
	
	private byte[] base64Decode(byte[] in, int len){
		// Capacity comes from the raw length before whitespace and padding are trimmed; input
		// shorter than four bytes yields an empty result.
		int length = (len/4) * 3;
		if(length == 0){
			return new byte[0];
		}
		
		byte[] out = new byte[length];

		int pad = 0;
		// Walks back from the end over whitespace, counting '=' signs, so len ends just before the
		// padding.
		while (len > 0) {
			byte character = in[len - 1];
			if (character == '\r' || character == '\n'
					|| character == ' '  || character == '\t') {
				len--;
				continue;
			}
			if (character != '=')
				break;
			pad++;
			len--;
		}

		int outIndex = 0;

		int inIndex = 0;

		int bits = 0;
		int input = 0;

		for (int i = 0; i < len; i++) {
			byte character = in[i];

			// whitespace between encoded characters is skipped
			if (character == '\r' || character == '\n'
					|| character == ' '  || character == '\t')
				continue;

			// Maps each base64 character to its 6-bit value: 'A'..'Z' give 0..25, 'a' (97) minus
			// 'G' (71) gives 26, and '0' (48) plus 4 gives 52.
			if (character >= 'A' && character <= 'Z') {
				bits = character - 'A';
			}
			else if (character >= 'a' && character <= 'z') {
				bits = character - 'G';
			}
			else if (character >= '0' && character <= '9') {
				bits = character +4;

			}
			else if (character == '+') {
				bits = 62;
			}
			else if (character == '/') {
				bits = 63;
			} 
			else {
				continue;
			}

			input = (input << 6) | (byte)bits;

			// Every fourth accepted character completes 24 bits, emitted as three bytes; older
			// bits left in input are masked off.
			if (inIndex % 4 == 3) {

				out[outIndex++] = (byte) ((input & 0x00ff0000) >> 16);
				out[outIndex++] = (byte) ((input & 0x0000ff00) >> 8);
				out[outIndex++] = (byte) (input & 0x000000ff);
			}
			inIndex++;
			
		}
		if (pad > 0) {
			// Shifts the leftover characters up as if padding were zero bits: for "QQ==" two
			// values of 16 become byte 65 ('A'); one pad sign yields two bytes.
			input = input << (6 * pad);
			out[outIndex++] = (byte) ((input & 0x00ff0000) >> 16);
			
			if (pad == 1)out[outIndex++] = (byte) ((input & 0x0000ff00) >> 8);

		}
		byte[] result = new byte[outIndex];
		System.arraycopy(out, 0, result , 0, outIndex);
		return result;
	}
}
