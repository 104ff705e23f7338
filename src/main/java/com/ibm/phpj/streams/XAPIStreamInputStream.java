package com.ibm.phpj.streams;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.StreamService;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Java InputStream that reads a PHP stream resource through the stream service.
 */
public class XAPIStreamInputStream extends InputStream {

	private final StreamService streamService;
	private final Resource resource;

	public XAPIStreamInputStream(StreamService streamService, Resource resource) {
		this.streamService = streamService;
		this.resource = resource;
	}

	@Override
	public int read() throws IOException {
		byte[] single = new byte[1];
		int count = read(single, 0, 1);
		if (count < 1) {
			return -1;
		}
		return single[0] & 0xFF;
	}

	/**
	 * A stream read that gives no bytes is the end of the data, so -1 is returned for it.
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (length == 0) {
			return 0;
		}
		byte[] data = buffer;
		if (offset != 0) {
			data = new byte[length];
		}
		int count = this.streamService.read(this.resource, data, 0, length);
		if (count < 1) {
			return -1;
		}
		if (data != buffer) {
			System.arraycopy(data, 0, buffer, offset, count);
		}
		return count;
	}

	/**
	 * Moves the position of the PHP stream under this InputStream.
	 */
	public void seek(long offset, SeekPosition position) {
		this.streamService.seek(this.resource, offset, position);
	}

	/**
	 * Closes the PHP stream resource.
	 */
	@Override
	public void close() throws IOException {
		this.streamService.close(this.resource);
	}
}
