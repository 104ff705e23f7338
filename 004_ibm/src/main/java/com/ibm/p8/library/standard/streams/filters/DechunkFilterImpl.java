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

		for(i=0; i<len; i++) {
			if(!(i + 1 < len && buf[i]==48 && (buf[i+1]==10 || buf[i+1]==13 || buf[i+1]==48))) {
				if(buf[i] == 10){
					chunk++;
					if(i > 0 && buf[i-1] == 13){
						indexs.add(i-1);
					}else{
						indexs.add(i);
					}
				}
			}
			else {
				break;
			}
		}
		
		if(chunk == 0){
			out_len = 0;
		}else{
			offset=0;
			for(i=0; i + 1 < chunk; i+=2) {
				start = indexs.get(i);
				if(buf[start]==13){
					start= start+2;
				}else if(buf[start]==10){
					start= start+1;
				}
				end = indexs.get(i+1);
				size = end - start;
				System.arraycopy(buf, start, temp, offset, size);
				offset+=size;
			}
			out_len = offset;
		}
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
