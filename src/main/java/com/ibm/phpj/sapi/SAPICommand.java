package com.ibm.phpj.sapi;

/**
 * Work a SAPI runs on a runtime through RuntimeManager.executeCommand. Anything it throws is
 * passed to the runtime's processThrowable.
 */
public interface SAPICommand {

	void doExecuteCommand(RuntimeManager runtimeManager, Object userData) throws SAPIException;
}
