/*
 * Strips markup from each chunk: the bytes become a PHP string, every shortest span from '<' to
 * the next '>' is removed, and the result is written back over in and kept for getOut.
 */
package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;

public class StringStripTagsFilterImpl extends StreamFilterBaseImpl{

	private static final String FILTER_TYPE_NAME = "string.strip_tags";
	private RuntimeServices inRuntimeService;
	
	public StringStripTagsFilterImpl(RuntimeServices inRuntimeServices) {
        this.inRuntimeService = inRuntimeServices;
	}

	@Override
	public String getFilterName() {
		return FILTER_TYPE_NAME;
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {
		byte[] outByte = new byte[length];
		System.arraycopy(in, 0, outByte, 0, length);
		VariableService variableService = inRuntimeService.getVariableService();

		String inputString = variableService.createString(outByte).getString();
		// (?s) lets a tag span line breaks, so "a<b\n>c" gives "ac"; a '<' with no '>' later in
		// the same chunk is left as is.
		outByte = variableService.createString(inputString.replaceAll("(?s)\\<.*?>","")).getBinaryString();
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
