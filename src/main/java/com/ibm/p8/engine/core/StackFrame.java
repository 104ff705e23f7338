package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BackTraceFrame;

public interface StackFrame extends BackTraceFrame
{
	/**
	 * FIRST marks the request's first frame, which holds the global variables.
	 */
	public static enum StackFrameType
	{
		FIRST, 
		XAPI, 
		EVAL, 
		INCLUDE, 
		INCLUDE_ONCE, 
		REQUIRE, 
		REQUIRE_ONCE, 
		CALL_DUMMY, 
		INVOCATION 
	}

    public int getLineNumber(int level);  //level is zero-based
    public LineNumberReference getLineNumberReference(int level);  //level is zero-based
	/**
	 * Like getLineNumber but reports the caller's line, for the same zero-based level.
	 */
	public int getCallingLineNumber(int level); 
	public LineNumberReference getCallingLineNumberReference(int level); 
	public String getFileName(int level);  
	public String getCallingFileName(int level); 
	public String getCurrentScriptDirectory();  
	public String getCallingScriptDirectory();  
    /**
     * Used by RuntimeInterpreter.collapseStackFrame to return to the caller; not valid on the
     * first frame.
     */
    public StackFrame getCallingStackFrame();
	/**
	 * True only for the request's first frame. RuntimeInterpreter reports it as "main" and never
	 * collapses it.
	 */
	public boolean isFirstFrame();
	public String getFunctionName();

	/** Return the enclosing static variable scope for this stack frame.
	 * @return  the static variable environment for this frame.
	 */
	public StaticVariableScope getStaticVariableScope();

	/** Return the number of arguments on the function's stack frame.
	 * @return the number of arguments for this environment frame.
	 */
	public int countArguments();

	/** Return the variables of this environment frame.
	 * @return the map of variables for this env frame.
	 */
    public VarMap getVariables();
    
    /**
     * Get stack frame type
     * @return
     */
	public StackFrameType getStackFrameType();
	
	/**
	 * Get active class
	 * @return
	 */
	public PHPClass getActiveClass();
	
	/**
	 * Set active class
	 * @param activeClass
	 */
	public void setActiveClass(PHPClass activeClass);
	
	/**
	 * get active class name
	 * @return
	 */
	public NameString getActiveClassName();
	
	/**
	 * get activeObject
	 * @return
	 */
	public PHPValue getActiveObject();
	
    /**
     * set specific ExecutableCode that can be cached on
     * activated stack frame
     * @param ec
     */
    public void setActiveCode(ExecutableCode ec);

    /**
     * return cached ExecutableCode, if current activation
     * holds such code/scope object, null otherwise
     * @return
     */
    public ExecutableCode getActiveCode();

    /**
     * Return customized error msg.
     * @return
     */
    public String getCustomErrorMsg();

    /** 
     * Check if current frame is in internal function invocation
     * @return
     */
    public boolean isInternalFunction();
    
    
    /**
     * Check if current stackframe belongs to the current active
     * class
     * @return
     */
    public boolean scopeBelongsToActiveClass();

    /**
     * Get stack variable at specified index
     * @param varNo number of variable to return
     * @return value
     */
    public PHPValue getStackArgument(int varNo);
    
    /**
     * Return the class associated with the current environment frame.
     * @return the class associated with the current environment frame.
     */
    public PHPClass getReceivingClass();
    
    
}
