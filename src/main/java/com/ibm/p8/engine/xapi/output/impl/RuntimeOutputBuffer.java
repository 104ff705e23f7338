package com.ibm.p8.engine.xapi.output.impl;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * This is the root buffer used for per runtime buffering. It writes through
 * to the SAPI output stream when flushed.
 * 
 */
public final class RuntimeOutputBuffer extends StackableOutputBuffer
{

	private ThreadCheck threadCheck;
	private boolean doImplicitFlush = false;

	protected static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	RuntimeOutputBuffer(ThreadCheck threadCheck)
	{
		super(threadCheck);
		this.threadCheck = threadCheck;
	}

	/**
	 * Resets / clears the contents of this buffer.
	 */
	@Override
	public void reset()
	{
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		super.reset(); // Resets the underlying ByteArrayOutputStream
		// The position must go back to 0 with the size. A stale position past the new size would
		// give flush a negative length.
		this.setCurrentPosition(0);
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			LOGGER.log(SAPILevel.DEBUG, "4000");
		}
	}

	public void setImplicitFlush(boolean on)
	{
		doImplicitFlush = on;
	}
	

	/**
	 * With implicit flushing on, every write is sent at once to the output stream and that stream
	 * is flushed.
	 */
	public synchronized void write(byte[] buffer, int offset, int len)
	{
		super.write(buffer, offset, len);
		if (doImplicitFlush)
			flushToClient();
	}
	
	public synchronized void write(int i)
	{
		super.write(i);
		if (doImplicitFlush)
			flushToClient();
	}
	

	/**
	 * Flush any data that is waiting to be written to the output stream of this
	 * buffer.
	 */
	public void flush() throws IOException
	{
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());

		// Access is okay - we just don't have one to write to yet.
		if (this.getOutputStream() == null)
			return;

		// Only bytes after the current position are sent. For example, size 10 and position 4
		// writes 6 bytes from offset 4, then the position becomes 10. The buffer keeps all bytes,
		// so toByteArray still returns everything since the last reset.
		int offset = this.getCurrentPosition();
		int len = this.size() - offset;
		this.getOutputStream().write(buf, offset, len);
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] args = { offset, len, this.getOutputStream().getClass() };
			LOGGER.log(SAPILevel.DEBUG, "5539", args);

		}
		this.setCurrentPosition(size());
	}

	private void flushToClient()
	{
		try
		{
			flush();
			OutputStream os = this.getOutputStream();
			if (os != null)
				this.getOutputStream().flush();
		}
		catch (IOException e)
		{
			if (LOGGER.isLoggable(SAPILevel.SEVERE))
			{
				Object[] args =
				{ e };
				LOGGER.log(SAPILevel.SEVERE, "3106", args);
			}//CHECKSTYLE:OFF
			// A failing output stream ends the script with a FatalError instead of throwing an
			// IOException from write.
			throw new FatalError("IOException while flushing SAPI output stream", e);
		}//CHECKSTYLE:ON
	}
}
