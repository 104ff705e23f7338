package com.ibm.phpj.streams;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.StreamService;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Java OutputStream that writes a PHP stream resource through the stream service.
 */
public class XAPIStreamOutputStream extends OutputStream {

	private final StreamService streamService;
	private final Resource resource;

	public XAPIStreamOutputStream(StreamService streamService, Resource resource) {
		this.streamService = streamService;
		this.resource = resource;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	/**
	 * Hands the bytes to the stream service in one call. Filters on the stream may take them
	 * without passing any on yet, so only a negative count is a failure.
	 */
	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (length > 0 && this.streamService.write(this.resource, buffer, offset, length) < 0) {
			throw new IOException("Write failed on stream [" + this.resource.getName() + "]");
		}
	}

	@Override
	public void flush() throws IOException {
		this.streamService.flush(this.resource);
	}

	/**
	 * Flushes, then closes the PHP stream resource.
	 */
	@Override
	public void close() throws IOException {
		flush();
		this.streamService.close(this.resource);
	}
}
