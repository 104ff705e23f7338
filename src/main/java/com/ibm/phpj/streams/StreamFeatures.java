package com.ibm.phpj.streams;

/**
 * What a stream, or the streams of a stream type, can do. Every feature starts off. Setters
 * return this, so calls can be chained.
 */
public class StreamFeatures {

	private boolean read;
	private boolean write;
	private boolean seek;
	private boolean peek;
	private boolean lock;
	private boolean truncate;
	private boolean translate;

	public boolean getRead() {
		return this.read;
	}

	public StreamFeatures setRead(boolean read) {
		this.read = read;
		return this;
	}

	public boolean getWrite() {
		return this.write;
	}

	public StreamFeatures setWrite(boolean write) {
		this.write = write;
		return this;
	}

	public boolean getSeek() {
		return this.seek;
	}

	public StreamFeatures setSeek(boolean seek) {
		this.seek = seek;
		return this;
	}

	/**
	 * Whether data can be read ahead without moving the position.
	 */
	public boolean getPeek() {
		return this.peek;
	}

	public StreamFeatures setPeek(boolean peek) {
		this.peek = peek;
		return this;
	}

	public boolean getLock() {
		return this.lock;
	}

	public StreamFeatures setLock(boolean lock) {
		this.lock = lock;
		return this;
	}

	public boolean getTruncate() {
		return this.truncate;
	}

	public StreamFeatures setTruncate(boolean truncate) {
		this.truncate = truncate;
		return this;
	}

	/**
	 * Whether line ends are translated (text mode).
	 */
	public boolean getTranslate() {
		return this.translate;
	}

	public StreamFeatures setTranslate(boolean translate) {
		this.translate = translate;
		return this;
	}
}
