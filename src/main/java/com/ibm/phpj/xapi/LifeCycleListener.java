package com.ibm.phpj.xapi;

/**
 * Receives the runtime's life cycle events: the start and end of each request, and dispose when
 * the runtime goes away.
 */
public interface LifeCycleListener extends Disposable {

	void onStartRequest();

	void onEndRequest();
}
