package com.ibm.p8.engine.xapi.output.impl;

import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.OutputBufferInformation;

/**
 * A view of one user output buffer for the output control functions. It reads the buffer's
 * current values on each call.
 */
public final class OutputBufferInformationImpl implements OutputBufferInformation {

	/**
	 * The name PHP reports for a buffer started without a callback.
	 */
	private static final String DEFAULT_HANDLER_NAME = "default output handler";

	private final UserOutputBuffer buffer;

	public OutputBufferInformationImpl(UserOutputBuffer buffer) {
		this.buffer = buffer;
	}

	public String getCallbackName() {
		InvocableResults callback = buffer.getFlushCallback();
		return (callback == null) ? DEFAULT_HANDLER_NAME : callback.getCallableName();
	}

	public long getChunkSize() {
		return buffer.getChunkSize();
	}

	public int getStatus() {
		return buffer.getStatus();
	}

	public boolean isPermanent() {
		return buffer.isPermanent();
	}

	public int getUnflushedBytes() {
		return buffer.getUnflushedBytes();
	}
}
