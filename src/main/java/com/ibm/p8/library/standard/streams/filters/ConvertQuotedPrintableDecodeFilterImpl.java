/*
 * Decodes quoted-printable data one chunk at a time with no state between calls: filter decodes
 * the first length bytes, writes the result over the start of in and keeps it for getOut.
 */
package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

public class ConvertQuotedPrintableDecodeFilterImpl extends StreamFilterBaseImpl{

	private static final String FILTER_TYPE_NAME = "convert.quoted-printable-decode";
	
	public ConvertQuotedPrintableDecodeFilterImpl(RuntimeServices inRuntimeServices) {
	}
	
	@Override
	public String getFilterName() {
		return FILTER_TYPE_NAME;
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {
		byte[] outByte = quotedPrintableDecode(in, length);
		
		System.arraycopy(outByte, 0, in , 0, outByte.length);
		this.out = outByte;
		
		return outByte.length;
	}
	
	private byte[] out;
	@Override
	public byte[] getOut() {
		return this.out;
	}

	private byte[] quotedPrintableDecode(byte[] in, int len){
		final byte EQUALS = 0x3d; //'=' == 0x3d and ' ' == 0x20 in ASCII
		final byte SPACE = 0x20;
		final byte TAB = 0x09;
		final byte CR = 0x0d;
		final byte LF = 0x0a;
		
		int length = len;
		if(length == 0){
			return new byte[0];
		}
		
		byte[] temp = new byte[length];
		byte character;
		int index = 0;
		int first;
		int second;
		for(int i = 0; i < len;i++) {
			// Printable ASCII other than '=', plus CR and LF, pass through; a space or tab is kept
			// only when it is not the chunk's last byte, and every other byte, including values
			// above 127, is dropped.
			if((in[i] >= 33 && in[i] <= 126 && in[i] != EQUALS) || (i < len - 1 && in[i] == SPACE) || (i < len - 1 && in[i] == TAB) || in[i] == CR || in[i] == LF){
				temp[index++] = in[i];
			}else if(in[i] == EQUALS){
				//Soft line break
				if(i + 1 < len && in[i + 1] == LF){
					i++;
					continue;
				}
				if(i + 2 < len && in[i + 1] == CR && in[i + 2] == LF){
					i += 2;
					continue;
				}
				// An '=' with fewer than two bytes after it ends decoding, dropping the rest of
				// the chunk.
				if(i + 2 >= len){
					break;
				}
				//Add the value
				i++;
				first = in[i];
				// Only 'A'..'F' map to 10..15; any other byte is taken as its value minus '0', so
				// "=3D" gives 3*16+13 = 61, the '=' sign.
				if(first >= 65 && first <= 70){
					first = first - 55;
				}else{
					first = first - 48;
				}
				
				i++;
				second = in[i];
				if(second >= 65 && second <= 70){
					second = second - 55;
				}else{
					second = second - 48;
				}
				
				character = (byte) ((first << 4) + second);
				temp[index++] = character;
			}
		}
		
		byte[] result = new byte[index];
		System.arraycopy(temp,0,result,0,index);
		return result;
	}
}
