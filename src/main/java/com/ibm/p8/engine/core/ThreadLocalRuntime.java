package com.ibm.p8.engine.core;

import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * Holds the runtime interpreter that the current Java thread is running, so that code without
 * an interpreter at hand (names, array keys, string conversions) can reach it.
 */
public final class ThreadLocalRuntime {

	private static final ThreadLocal<RuntimeInterpreter> runtimeInterpreter = new ThreadLocal<RuntimeInterpreter>();

	private ThreadLocalRuntime() {
	}

	/**
	 * @return the interpreter of this thread, or null if none is set
	 */
	public static RuntimeInterpreter getRuntimeInterpreter() {
		return runtimeInterpreter.get();
	}

	public static void setRuntimeInterpreter(RuntimeInterpreter runtime) {
		runtimeInterpreter.set(runtime);
	}

	/**
	 * Clears the interpreter of this thread.
	 */
	public static void resetRuntimeInterpreter() {
		runtimeInterpreter.remove();
	}

	public static RuntimeManager getRuntimeManager() {
		return runtimeInterpreter.get().getRuntimeManager();
	}

	public static RuntimeServices getRuntimeServices() {
		return runtimeInterpreter.get().getRuntimeServices();
	}

	/**
	 * The encoder of the runtime encoding of this thread's interpreter. A thread without an
	 * interpreter gets an encoder of the default runtime encoding.
	 */
	public static StringEncoder getActiveEncoder() {
		RuntimeInterpreter runtime = runtimeInterpreter.get();
		if (runtime != null && runtime.getRuntimeEncoder() != null) {
			return runtime.getRuntimeEncoder();
		}
		return new StringEncoder(Options.DEFAULT_RUNTIME_ENCODING);
	}
}
