package com.ibm.phpj.xapi;

/**
 * Base implementation of {@link Disposable}: records that dispose has been called. Subclasses that
 * override dispose call super.dispose().
 */
public class DisposableBaseImpl implements Disposable {

	private volatile boolean disposed = false;

	public void dispose() {
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}
}
