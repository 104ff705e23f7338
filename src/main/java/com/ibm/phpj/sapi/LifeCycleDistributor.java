package com.ibm.phpj.sapi;

import com.ibm.phpj.xapi.Disposable;

/**
 * Passes the life cycle events on to the runtime's listeners: a request starts, a request ends,
 * and the whole runtime is disposed.
 */
public interface LifeCycleDistributor extends Disposable {

	void startRequest() throws SAPIException;

	void endRequest() throws SAPIException;
}
