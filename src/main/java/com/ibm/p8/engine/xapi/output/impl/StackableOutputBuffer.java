/*
 * Buffers bytes in memory and tracks how many have already been passed on. Bytes from
 * currentPosition up to size() are unflushed. Subclasses write them to outputStream and then
 * advance the mark.
 */
package com.ibm.p8.engine.xapi.output.impl;

import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

public abstract class StackableOutputBuffer extends ByteArrayOutputStream
{


	final protected static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	private ThreadCheck threadCheck;
	private OutputStream outputStream = null;


	/**
	 * Expected to stay within 0..size(). For example, size 10 and position 4 give 6 unflushed
	 * bytes, and getUnflushedContent copies buf[4..9].
	 */
	private int currentPosition = 0;

	public StackableOutputBuffer(ThreadCheck threadCheck)
	{
		this.threadCheck = threadCheck;
		assert threadCheck != null;
	}

	byte[] getUnflushedContent()
	{
		int len = getUnflushedBytes();
		byte[] content = new byte[len];
		System.arraycopy(buf, currentPosition, content, 0, len);
		return content;
	}

	protected void setOutputStream( OutputStream outputStream )
	{
		this.outputStream = outputStream;
	}
	
	protected OutputStream getOutputStream()
	{
		return this.outputStream;
	}
	
	protected int getCurrentPosition() {
		return currentPosition;
	}

	protected void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getUnflushedBytes()
	{
		return size() - currentPosition;
	}
}
