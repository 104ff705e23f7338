package com.ibm.phpj.xapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * The runtime's output: the stream the SAPI receives, the runtime buffer in front of it and the
 * stack of user output buffers (ob_start and friends).
 */
public interface OutputService extends LifeCycleListener {

	void setPrintStream(boolean autoFlush, String encoding) throws UnsupportedEncodingException;

	ByteArrayOutputStream getByteArrayOutputStream();

	void setOutputStream(OutputStream outputStream);

	OutputStream getOutputStream();

	PrintStream getPrintStream();

	void flush();

	void flushCurrentBuffer();

	void setImplicitFlushing(boolean on, boolean makeDefault);

	byte[] toByteArray();

	void reset();

	void resetCurrentBuffer();

	int size();

	String toString(String charsetName) throws UnsupportedEncodingException;

	void writeTo(OutputStream writeOutput) throws IOException;

	boolean removeUserBuffer();

	boolean addUserBuffer();

	boolean addUserBuffer(InvocableResults flushCallback, long chunkSize, boolean permanent);

	byte[] getCurrentBufferUnflushedContent();

	int getCurrentBufferUnflushedLength();

	int getUserBufferCount();

	OutputBufferInformation[] getUserBufferInformation();

	void markCurrentBufferForRemoval();

}
