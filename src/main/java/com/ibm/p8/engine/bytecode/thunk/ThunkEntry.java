package com.ibm.p8.engine.bytecode.thunk;

import com.ibm.p8.engine.core.ExecutableCode;

/**
 * Holds metadata for a method stored in a managed class.
 * ThunkEntry caches the cloned class instance.
 */
final class ThunkEntry {
	private ExecutableCode thunkInstance;
	/**
	 * Only the flag is volatile: call setThunkInstance before setInitialised(true), so that a
	 * thread seeing the flag set also sees the instance.
	 */
	private volatile boolean initialised;
	
	public ThunkEntry() {
		this.initialised = false;
		this.thunkInstance = null;
	}
	
	public ExecutableCode getThunkInstance() {
		return thunkInstance;
	}

	public void setThunkInstance(ExecutableCode thunkInstance) {
		this.thunkInstance = thunkInstance;
	}

	public boolean isInitialised() {
		return initialised;
	}

	public void setInitialised(boolean initialised) {
		this.initialised = initialised;
	}
}
