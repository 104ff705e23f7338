package com.ibm.phpj.xapi;

/**
 * Base implementation of {@link LifeCycleListener}. The request events do nothing here; subclasses
 * that override them call the super method.
 */
public class LifeCycleListenerBaseImpl extends DisposableBaseImpl implements LifeCycleListener {

	public void onStartRequest() {
	}

	public void onEndRequest() {
	}
}
