package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BackTraceFrame;

/**
 * Interface for functions dealing only with the stack frame.
 *
 *
 */
public interface StackFrameInt extends BackTraceFrame {
    /**
     * Each frame class reports one of these values. Eval frames return EVAL, and include frames
     * return the value given to their constructor.
     */
    public enum StackFrameType {
        EVAL,
        /**
         * The four include and require values differ only in the value an include frame was built
         * with. That frame's behaviour does not depend on which one it holds.
         */
        INCLUDE,
        INCLUDE_ONCE,
        REQUIRE,
        REQUIRE_ONCE,
        CALL_DUMMY,
        /**
         * Both function frames and the implicit first frame return INVOCATION, so this value alone
         * does not identify the first frame. Use isFirstFrame for that.
         */
        INVOCATION
    }


    /**
     * Returns line number of current stack element.
     *
     * @return line number of current stack element
     */
    public int getCurrentLineNumber();

    /**
     * Returns line number of stack element above current containing
     * the call to current element.
     *
     * @return line number of stack element above current containing the call
     *         to current element 
     */
    public int getCallingLineNumber();

    /**
     * Gets file of current file.
     *
     * @return the currently executed file name
     */
    public String getCurrentFileName();

    /**
     * Returns file of stack element above current.
     *
     * @return calling stack element file
     */
    public String getCallingFileName();

    /**
     * Directory of the currently executed file.
     *
     * @return file directory
     *
     */
    public String getCurrentScriptDirectory();

    /**
     * Returns directory of file used to include calling stack.
     *
     * @return directory of calling stack
     */
    public String getCallingScriptDirectory();

    /**
     * Returns stack element above current.
     *
     * @return parent stack element or null if top most
     */
    public StackFrameInt getCallingStackFrame();

    /**
     * Tells whether this is the implicit first frame, which has no caller.
     *
     * @return true for the first frame
     */
    public boolean isFirstFrame();

    /**
     * Returns name of function/method representing the actually executed stack frame.
     *
     *
     * @return name of function for function scope or "" for toplevel scope
     */
    public String getFunctionName();

    /**
     * Returns scope for static variables
     *
     * @return static variable scope
     */
    public StaticVariableScope getStaticVariableScope();

    /**
     * Analyzes stack element for function/method frame and
     * evaluates to correct amount of arguments passed into this call.
     * This magic for resolution of func_get_args() function and alike.
     *
     * @return number of function arguments at this stack element
     */
    public int countArguments();

    /**
     * Returns hashmap of all variables defined in this execution stack.
     *
     * @return variables map as implementation of VarMap.
     */
    public VarMap getVariables();

    /**
     * Sets hashmap of all variables defined in this execution stack.
     *
     * @param variables set variables from VarMap
     */
    public void setVariables(VarMap variables);

    /**
     * Gets the proper Enum type of stackframe of later elements to evaluate
     *  - behaviour
     *  - substitution during AST traversal
     *  - debugging and diagnostics etc.
     * 
     * @return enum describing type of stackframe
     */
    public StackFrameType getStackFrameType();

    /**
     * Returns class context that is currently active in execution.
     *
     * @return active class context, or null
     */
    public PHPClass getActiveClass();

    /**
     * Sets class context that is currently shall be the active class context
     *
     * @param newActiveClass sets active class context
     */
    public void setActiveClass(PHPClass newActiveClass);

    /**
     * @return handle to NameString class name of currently active class
     *         context in this frame
     */
    public NameString getActiveClassName();

    /**
     * return active reference to object instance
     *
     * @return $this object reference
     */
    public PHPValue getActiveObject();

    /**
     * @param code set AST node we are evaluating
     */
    public void setActiveCode(ExecutableCode code);

    /**
     * @return current AST node set
     */
    public ExecutableCode getActiveCode();

    /**
     * Return custom provided error diag message
     *
     * @return custom provided error diag message
     */
    public String getCustomErrorMsg();

    /**
     * Internal function
     *
     * @return true when caller is internal
     */
    public boolean isInternalFunction();

    /**
     * Analyze whether current scope should be resolve class specific self references
     *
     * @return true when instance and class context shall be associated
     */
    public boolean scopeBelongsToActiveClass();

    /**
     * @param argNo argument index to return contextual value of
     * @return the specified argument
     */
    public PHPValue getStackArgument(int argNo);
}
