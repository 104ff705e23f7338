/*
 * Wraps a StackedOutputStream, a stack of byte buffers with the runtime buffer at the bottom, and
 * exposes it through OutputService. Text written through the PrintStream goes to whichever buffer
 * is on top of the stack. Queries such as toString, size and toByteArray read only the runtime
 * buffer. Those queries first flush the PrintStream, which also pushes the runtime buffer's
 * unflushed bytes to the output stream once one is set. onStartRequest and onEndRequest reset the
 * stack and drain it around each request.
 */
package com.ibm.p8.engine.xapi.output.impl;

import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.TerminateScript;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.LifeCycleListenerBaseImpl;
import com.ibm.phpj.xapi.OutputBufferInformation;
import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeServices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public final class OutputServiceImpl extends LifeCycleListenerBaseImpl implements OutputService {

	private ThreadCheck threadCheck;
	private PrintStream printStream;
	private StackedOutputStream stackedOutputStream;
	private RuntimeInterpreter runtimeInterpreter;
	/**
	 * Starts false; onStartRequest applies it to the runtime buffer at every request start.
	 */
	private boolean defaultImplicitFlushingBehaviour;
	
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

	public OutputServiceImpl(RuntimeServices runtimeServices, RuntimeInterpreter runtimeInterpreter) {
		this.threadCheck = runtimeInterpreter.getThreadCheck();
		this.stackedOutputStream = new StackedOutputStream(this.threadCheck);
		try {
			// Not auto-flushing. If the runtime encoding is unsupported, the catch logs it, trips
			// the assertion when assertions are enabled, and falls back to the platform default
			// encoding.
			this.printStream = new PrintStream(this.stackedOutputStream, false, runtimeServices
					.getEnvironmentService().getRuntimeEncoding());
		} catch (UnsupportedEncodingException e) // Using default encoding
		{
			if (LOGGER.isLoggable(SAPILevel.INFO))
			{
				Object[] logInserts =
				{ runtimeServices.getEnvironmentService().getRuntimeEncoding() };
				LOGGER.log(SAPILevel.INFO, "5600", logInserts);
			}
			assert false;
			this.printStream = new PrintStream(this.stackedOutputStream);
		}
		this.runtimeInterpreter = runtimeInterpreter;
	}

	public void setPrintStream(boolean autoFlush, String encoding) throws UnsupportedEncodingException
	{
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());

		// Flush the existing print stream if it exists
		this.flushPrintStream();
		// The old stream is flushed first, so bytes it still holds reach the buffers before it is
		// abandoned.
		this.printStream = new PrintStream(this.stackedOutputStream, autoFlush, encoding);
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			Object[] logInserts = { autoFlush, encoding };
			LOGGER.log(SAPILevel.DEBUG, "4015", logInserts);
		}
	}

	public ByteArrayOutputStream getByteArrayOutputStream() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// Returns the bottom runtime buffer itself, so writing to it bypasses any user buffers.
		return stackedOutputStream.getRuntimeBuffer();
	}

	public void setOutputStream(OutputStream outputStream) {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());

		// Flush the existing print stream if it exists
		this.flushPrintStream();
		// The preceding flush sends pending runtime bytes to the old output stream before it is
		// replaced.
		this.stackedOutputStream.setOutputStream(outputStream);
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			LOGGER.log(SAPILevel.DEBUG, "4016");
		}
	}

	public OutputStream getOutputStream() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		return this.stackedOutputStream.getOutputStream();
	}

	public PrintStream getPrintStream() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		return this.printStream;
	}

	public void flush() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		this.flushPrintStream();
	}

	/**
	 * Flushes only the top buffer. An IOException is logged and turned into a FatalError.
	 */
	public void flushCurrentBuffer() {
		try {
			this.stackedOutputStream.flushCurrent();
		} catch (IOException e) {
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				Object[] args = { e };
				LOGGER.log(SAPILevel.SEVERE, "3087", args);
			}
			// CHECKSTYLE:OFF
			throw new FatalError("IO Exception occurred when flushing an output buffer {0}", e);
		// CHECKSTYLE:ON
		}
	}

	/**
	 * Affects only the runtime buffer. With makeDefault false, the setting lasts until the next
	 * onStartRequest reapplies the stored default.
	 */
	public void setImplicitFlushing(boolean on, boolean makeDefault) {
		stackedOutputStream.setImplicitFlushing(on);
		if (makeDefault) {
			defaultImplicitFlushingBehaviour = on;
		}
	}

	private void flushPrintStream() {
		this.printStream.flush();
	}

	public byte[] toByteArray() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		this.flushPrintStream();
		// Bytes still held in user buffers are not included.
		return this.stackedOutputStream.toByteArray();
	}

	public void reset() {
		// Pops every user buffer and empties the runtime buffer, resetting its flushed position to
		// 0.
		this.stackedOutputStream.reset();
	}

	public void resetCurrentBuffer() {
		// Clears only the top buffer, which is the runtime buffer when no user buffer exists.
		this.stackedOutputStream.resetCurrent();
	}

	public String toString() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());

		// This is required so any bytes pending in the print stream get flushed
		// to
		// the byte array streams so toString will work
		this.flushPrintStream();

		// This encoding comes from the interpreter options and can differ from the one given to
		// setPrintStream.
		String encoding = this.runtimeInterpreter.getOptions().getRuntimeEncoding();
		try {
			return this.stackedOutputStream.toString(encoding);
		} catch (UnsupportedEncodingException e) {
			// Bad encoding - revert to the default
			assert false;
			return this.stackedOutputStream.toString();
		}
	}

	public int size() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		this.flushPrintStream();
		return this.stackedOutputStream.size();
	}

	public String toString(String charsetName) throws UnsupportedEncodingException {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		this.flushPrintStream();
		return this.stackedOutputStream.toString(charsetName);
	}

	public void writeTo(OutputStream writeOutput) throws IOException {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		this.flushPrintStream();
		this.stackedOutputStream.writeTo(writeOutput);
	}

	public boolean removeUserBuffer() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		return this.stackedOutputStream.removeUserBuffer();
	}

	public boolean addUserBuffer() {
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// Adds a buffer with no callback, chunk size 0 and not permanent. Returns false if the
		// stack is locked; in that case all user buffers are removed and an E_ERROR is raised.
		return stackedOutputStream.addUserBuffer(null, 0, false);
	}

	
	public boolean addUserBuffer(InvocableResults flushCallback, long chunkSize, boolean permanent)
	{
		assert (threadCheck.assertableCheckCallingThreadAndRuntime());
		// Also returns false when the callback is not invocable.
		return this.stackedOutputStream.addUserBuffer(flushCallback, chunkSize, permanent);
	}
	
	public byte[] getCurrentBufferUnflushedContent()
	{
		assert( threadCheck.assertableCheckCallingThreadAndRuntime() );
		return this.stackedOutputStream.getCurrentBufferUnflushedContent();
	}
	
	public int getCurrentBufferUnflushedLength()
	{
		assert( threadCheck.assertableCheckCallingThreadAndRuntime() );
		return this.stackedOutputStream.getCurrentBufferUnflushedLength();
	}
	
	public int getUserBufferCount()
	{
		assert( threadCheck.assertableCheckCallingThreadAndRuntime() );
		// Excludes the runtime buffer, so 0 means only the runtime buffer remains.
		return this.stackedOutputStream.getUserBufferCount();
	}
	

	@Override
	public void onEndRequest() {
		// CHECKSTYLE:OFF
		super.onEndRequest();
		// CHECKSTYLE:ON
		while (this.getUserBufferCount() > 0) {
			// Drains top-down. Each user buffer's output stream is the buffer beneath it, so with
			// two user buffers the upper is flushed and popped first, then the lower.
			this.markCurrentBufferForRemoval();
			try {
				this.flushCurrentBuffer();
			} catch (ExceptionWrapper e) {
				// do nothing. The flush callback implementation
				// should have caught and handled any exception
			} catch (TerminateScript e) {
				// The user buffer was flushed sucessfully, but a call back used
				// exit to end the script.
			} finally {
				// Popping in finally guarantees the loop makes progress even when the flush
				// throws. Exceptions other than the two caught ones still propagate after the pop.
				this.removeUserBuffer();
			}
		}
		// Sends the runtime buffer's remaining unflushed bytes to the output stream.
		this.flush();
	}

	public void onStartRequest() {
		// CHECKSTYLE:OFF
		super.onStartRequest();
		// CHECKSTYLE:ON
		this.reset();
		// Unlocks the stack so the new request can add user buffers.
		stackedOutputStream.setBufferLock(false);
		// Restores the stored default without changing it.
		setImplicitFlushing(defaultImplicitFlushingBehaviour, false);
	}

	public OutputBufferInformation[] getUserBufferInformation() {
		int size = this.getUserBufferCount();
		OutputBufferInformation[] info = new OutputBufferInformation[size];
		for (int i = 0; i < size; i++) {
			// Index 0 is the lowest user buffer, just above the runtime buffer; the last index is
			// the top.
			info[i] = this.stackedOutputStream.getUserBufferInformation(i);
		}
		return info;
	}

	
	public void markCurrentBufferForRemoval()
	{
		// Does nothing when only the runtime buffer remains.
		this.stackedOutputStream.markCurrentBufferForRemoval();
	}

}
