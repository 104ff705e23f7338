/*
 * Passes each chunk through unchanged, keeping a running byte total; on the closing call it seeks
 * the newest attached stream to its current position plus that total.
 */
package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.streams.SeekPosition;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.xapi.RuntimeServices;

public class ConsumedFilterImpl extends StreamFilterBaseImpl {

	private static final String FILTER_TYPE_NAME = "consumed";

	/**
	 * Total of all earlier chunk lengths; the filter parameter of the same name shadows it, so the
	 * field is reached through this.
	 */
	private int consumed = 0;
	private int offset = 0;

	public ConsumedFilterImpl(RuntimeServices inRuntimeServices) {
	}

	@Override
	public String getFilterName() {
		return FILTER_TYPE_NAME;
	}
	
	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {

		byte[] outByte = new byte[length];
		System.arraycopy(in, 0, outByte, 0, length);
		int consumedsize = length;

		if (this.getStreams() != null && this.getStreams().size() > 0) {
			Stream stream = this.getStreams().get(this.getStreams().size() - 1);

			offset = (int) stream.tell();
			if (closing) {
				// Uses the total from earlier calls only, because the current chunk is added after
				// this.
				stream.seek(offset + this.consumed, SeekPosition.Set);
			}
		}
		this.consumed += consumedsize;
		out = outByte;

		return outByte.length;
	}

	private byte[] out;

	@Override
	public byte[] getOut() {
		return this.out;
	}
}
