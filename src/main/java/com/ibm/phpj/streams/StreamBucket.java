package com.ibm.phpj.streams;

import java.util.List;

/**
 * A piece of data passed through a stream filter, and the brigade (list of buckets) it is in,
 * if any.
 */
public class StreamBucket {

	private byte[] buffer = new byte[0];
	private List<StreamBucket> brigade;
	private boolean persistent;

	public byte[] getBuffer() {
		return this.buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	/**
	 * Null while the bucket is in no brigade.
	 */
	public List<StreamBucket> getBrigade() {
		return this.brigade;
	}

	public void setBrigade(List<StreamBucket> brigade) {
		this.brigade = brigade;
	}

	public boolean isPersistent() {
		return this.persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
}
