package com.ibm.phpj.xapi;

import java.util.List;

/**
 * 
 * Interface for autoload services exposed in XAPI. API for ext/standard/basic_functions.c
 * spl_autoload_call, spl_autoload_unregister, spl_autoload_register, spl_autoload_functions.
 */
public interface AutoloadService
{
	/**
	 * Pushes the supplied InvocableResults on to the autoload stack
	 * @param autoloadFunc
	 * @return whether the autoload function was enabled and success of the push operation
	 */
	public boolean setAutoloadFunc(InvocableResults autoloadFunc);
	
	/**
	 * Returns the autoload method call stack
	 * @return list of InvocableResults
	 */
	public List<InvocableResults> getAutoloadFunc();
	
	/**
	 * Returns if the PHP autoload functions are enabled
	 */
	public boolean isAutoloadSet();
	
	/**
	 * Enables or disables the PHP autoload functions
	 * @param set
	 */
	public void setAutoloadStack(boolean set);
	
	/**
	 * Removes the supplied autoload method from the stack
	 * @param at InvocableResults with stored results of callback checking to determine how lookup will be performed
 	 * @return success of the remove operation
	 */
    public boolean removeAutoloadFunc(InvocableResults at);
    
    /**
     * Indicate if autoload is happening via spl_autoload_call or the engine
     * @return true if via the engine, false if spl_autoload_call
     */
    public boolean autoloadCalledByEngine();

}
