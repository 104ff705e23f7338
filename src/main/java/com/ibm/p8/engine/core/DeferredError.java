package com.ibm.p8.engine.core;

/**
 * An error raised while the runtime is still being built, before it has an error handler. It is
 * kept on the runtime's error queue and raised by flushErrorQueue.
 */
public final class DeferredError {

	private final int type;
	private final String messageKey;
	private final Object[] inserts;
	private final String fileName;
	private final int lineNumber;

	private DeferredError(int type, String messageKey, Object[] inserts, String fileName, int lineNumber) {
		this.type = type;
		this.messageKey = messageKey;
		this.inserts = inserts;
		this.fileName = fileName;
		this.lineNumber = lineNumber;
	}

	public static DeferredError createDeferredPreExecError(int type, String messageKey, Object[] inserts,
			String fileName, int lineNumber) {
		return new DeferredError(type, messageKey, inserts, fileName, lineNumber);
	}

	/**
	 * Raises the error on the given runtime, as raisePreExecError would have done.
	 */
	public void raise(RuntimeInterpreter runtime) {
		runtime.raisePreExecError(type, messageKey, inserts, fileName, lineNumber);
	}
}
