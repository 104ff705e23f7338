package com.ibm.phpj.xapi;

import java.util.List;

/**
 * The AutoloadService is used to manage functions that trigger dynamic loading.
 * Autoload functions are triggered by the runtime environment when a symbol(e.g. class)
 * is requested by the runtime environment and cannot be located.
 *
 */
public interface AutoloadService {
	
	/**
	 * Adds the specified autoload function to to chain of autoload functions.
	 * If invocables is null the default autoload function is added.
	 * 
	 * @param invocables The autoload function(s).
	 * @return Boolean The function
	 */
	public boolean addAutoloadFunction(InvocableResults invocables);
	
	/**
	 * Returns a list of autoload functions in the chain.
	 * @return Array<InvocableResults> The list of autoload functions.
	 */
	public List<InvocableResults> getAutoloadFunc();
	
	/**
	 * Inidicates whether an autoload function are present.
	 * @return
	 */
	public boolean isAutoloadSet();
	
	/**
	 * Turn the autoload stack on or off
	 * @param state
	 */
	public void setAutoloadStack(boolean state);
	
	/**
	 * Removes the autoload function from the list.
	 * If invocables is null the default autload function is removed.
	 * @param invocables
	 * @return Boolean
	 */
	public boolean removeAutoloadFunc(InvocableResults invocables);
	
	/**
	 * Checks to see if the engine was called inside the
	 * autoload execution.
	 * @return Boolean
	 */
	public boolean autoloadCalledByEngine();

}
