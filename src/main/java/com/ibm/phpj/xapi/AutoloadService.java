package com.ibm.phpj.xapi;

import java.util.List;

/**
 * Service handling support for autoloading of classes
 */
public interface AutoloadService 
{
	boolean addAutoloadFunction(InvocableResults function);
	/**
	 * Returns a new list of the autoload functions, in the order they are called.
	 */
	List<InvocableResults> getAutoloadFunc();
	boolean removeAutoloadFunc(InvocableResults function);
	boolean isAutoloadSet();

	/**
	 * Turn the autoload stack on or off
	 * @param state
	 */
	void setAutoloadStack(boolean state);

	/**
	 * Checks to see if the engine was called inside the
	 * autoload execution.
	 * @return Boolean
	 */
	boolean autoloadCalledByEngine();
}
