/*
 * Quoted-printable encodes each chunk independently: filter encodes the first length bytes, copies
 * as much as fits back over in and keeps the full result for getOut. No soft line breaks are
 * inserted.
 */
package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

public class ConvertQuotedPrintableEncodeFilterImpl extends StreamFilterBaseImpl{

	private static final String FILTER_TYPE_NAME = "convert.quoted-printable-encode";

	public ConvertQuotedPrintableEncodeFilterImpl(RuntimeServices inRuntimeServices) {
	}

	@Override
	public String getFilterName() {
		return FILTER_TYPE_NAME;
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {
		byte[] outByte = quotedPrintableEncode(in, length);

		System.arraycopy(outByte, 0, in , 0, Math.min(outByte.length, in.length));
		out = outByte;
		
		return outByte.length;
	}

	private byte[] out;
	@Override
	public byte[] getOut() {
		return this.out;
	}

	private byte[] quotedPrintableEncode(byte[] in, int len){
		final byte EQUALS = 0x3d; // '=' == 0x3d in ASCII
		final byte CR = 0x0d; // '\r' == 0x0d in ASCII
		final byte LF = 0x0a; // '\n' == 0x0a in ASCII
		final byte SPACE = 0x20; //' ' == 0x20 in ASCII
		final byte TAB = 0x09; // '\t' == 0x09 in ASCII

		int length = len * 3;
		// Each byte expands to at most three, so len*3 suffices; the extra length/76 + 1 adds
		// room, e.g. 100 bytes give 300 + 3 + 1 = 304.
		length += (length/76) + 1;

		byte[] temp = new byte[length];

		int index = 0;

		for(int i = 0; i < len;i++) {
			// Bytes 34..126 except '=' stay literal, so '!' (33) is escaped; space and tab stay
			// literal except as the chunk's last byte.
			if((in[i] > 33 && in[i] <= 126  && in[i] != EQUALS) || (i < len - 1 && in[i] == SPACE) || (i < len - 1 && in[i] == TAB) ){
				temp[index++] = in[i];
			}else if ((in[i] == CR || in[i] == LF) && i == len -1){
				//Add the value
				temp[index++] = EQUALS;
				temp[index++] = MAP[in[i] >> 4 & 0x0f];
				temp[index++] = MAP[in[i] & 0x0f];

			}else{
				//Add the value
				temp[index++] = EQUALS;
				// The mask handles negative bytes: 0xE9 is -23, -23 >> 4 is -2, masked to 14 gives
				// 'E', and -23 & 0x0f gives 9, so "=E9".
				temp[index++] = MAP[in[i] >> 4 & 0x0f];
				temp[index++] = MAP[in[i] & 0x0f];
			}
		}

		byte[] result = new byte[index];
		System.arraycopy(temp,0,result,0,index);
		return result;
	}

	/* Hex digits for encoding a nibble */
	private static final byte[] MAP = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
}
