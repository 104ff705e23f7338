package com.ibm.p8.engine.core;

/**
 * Checks that a runtime is called on the Java thread attached to it, and that it is the runtime
 * the thread has switched to. The thread that builds the runtime is attached to it first.
 */
public final class ThreadCheck {

	private final RuntimeInterpreter runtime;

	private Thread thread;

	public ThreadCheck(RuntimeInterpreter runtime) {
		this.runtime = runtime;
		this.thread = Thread.currentThread();
	}

	/**
	 * Attaches the calling thread; calling it twice on the same thread changes nothing.
	 */
	public synchronized void attachThread() {
		thread = Thread.currentThread();
	}

	public synchronized void detachThread() {
		thread = null;
	}

	/**
	 * @throws FatalError if the calling thread is not the one attached
	 */
	public synchronized void checkCallingThreadOnly() {
		if (thread != Thread.currentThread()) {
			throw new FatalError("Runtime called on thread " + Thread.currentThread().getName()
					+ " but attached to " + (thread == null ? "no thread" : "thread " + thread.getName()));
		}
	}

	/**
	 * @throws FatalError if the calling thread is not the one attached, or has switched to
	 *             another runtime
	 */
	public void checkCallingThreadAndRuntime() {
		checkCallingThreadOnly();
		if (ThreadLocalRuntime.getRuntimeInterpreter() != runtime) {
			throw new FatalError("Runtime called on thread " + Thread.currentThread().getName()
					+ " which is switched to another runtime");
		}
	}

	/**
	 * The check for an assert statement: throws as checkCallingThreadAndRuntime does, else true.
	 */
	public boolean assertableCheckCallingThreadAndRuntime() {
		checkCallingThreadAndRuntime();
		return true;
	}
}
