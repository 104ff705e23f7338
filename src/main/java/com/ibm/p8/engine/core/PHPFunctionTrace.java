package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.types.PHPValue;

/**
 * PHP function trace callback interface
 */
public interface PHPFunctionTrace
{    	
	/**
	 *  Reports to the trace when a function call is made
	 *  
	 *  @param called function or method that is to be called
	 *  @param rti The currently executing runtime interpreter
	 *  @param object The object on which this function is called (if any)
	 *  @param classInstance The current class instance (if any)
	 *  @param calledClass The class on which this function is called
	 *  @param args All the arguments which are passed to this function
	 */
    void traceCall(Invocable called, RuntimeInterpreter rti, PHPValue object, 
    		PHPValue classInstance, PHPValue calledClass, PHPValue[] args);
	
    /**
     * Called when the traced function is exited
     * 
     * @param rti the current RuntimeInterpreter
     * @param rv The return value from this function
     */
	void traceReturn(RuntimeInterpreter rti, PHPValue rv);
	
    /**
     * This method traces code inclusion
     * 
     * @param rti the current RuntimeInterpreter
     * @param name The file to include
     * @param isOnce whether the code should only be included once
     * @param isRequired whether the included file must exist
     */
	void traceInclude(RuntimeInterpreter rti, String name, boolean isOnce, 
			boolean isRequired);

    /**
     * This method traces code inclusion return
     * 
     * @param rti the current RuntimeInterpreter
     * @param name The file to include
     * @param isOnce whether the code should only be included once
     * @param isRequired whether the included file must exist
     */
	void traceIncludeReturn(RuntimeInterpreter rti, String name, boolean isOnce,
			boolean isRequired);

	/**
	 * This is called at the beginning of the request.
	 * @param rti The executing runtime interpreter
	 */
	void traceStartRequest(RuntimeInterpreter rti);
	
	/**
	 * This is called at the end of the request.  This is paired with the previous traceStartRequest.
	 * @param rti The executing runtime interpreter.
	 */
    void traceEndRequest(RuntimeInterpreter rti);

}
