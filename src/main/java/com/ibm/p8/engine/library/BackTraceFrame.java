package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

/**
 * This interface models a subset of the functionality provided for stack
 * frames in the runtime engine.
 */
public interface BackTraceFrame {
    /**
     * Accessor for the saved calling stack frame from when this stack frame was being executed.
     *
     * @return Saved calling stack frame, or null if this is the top level frame
     */
    BackTraceFrame getCallingStackFrame();

    /**
     * Returns the type of entity this stack frame represents
     *
     * @return stack frame type
     */
    StackFrame.StackFrameType getStackFrameType();

    /**
     * Stack frame function name accessor
     *
     * @return function name
     */
    String getFunctionName();

    /**
     * Stack frame class name accessor
     *
     * @return class name, or null if this is not in method
     */
    NameString getActiveClassName();

    /**
     * Predicate to test whether execution was in the middle of an internal function
     *
     * @return whether frame represents an internal function
     */
    boolean isInternalFunction();

    /**
     * Stack frame line number retriever
     *
     * @param skipTo - depth to skip to
     *
     * @return Line number
     */
    int getLineNumber(int skipTo);

    /**
     * Stack frame file name retriever
     *
     * @param skipTo - depth to skip to
     *
     * @return File name
     */
    String getFileName(int skipTo);

    /**
     * Active Object accessor
     *
     * @return PHPObject if this frame was in method scope, or PHPNull
     */
    PHPValue getActiveObject();

    /**
     * Stack frame argument accessor
     *
     * @param idx - argument slot
     *
     * @return Argument in the specified stack slot
     */
    PHPValue getStackArgument(int idx);

    /**
     * Stack frame argument count accessor
     *
     * @return argument count
     */
    int countArguments();

    /**
     * Pass-through method to delegate to {@link StackFrame#scopeBelongsToActiveClass()}
     *
     * @return true if the stack frame's current scope belongs to the class active at
     *         the frame's point in execution, otherwise false
     */
    boolean scopeBelongsToActiveClass();

    /**
     * Read-only accessor for the active class in this frame
     *
     * @return class which owns the currently executing scope,
     *         or null if we are in global scope
     */
    PHPClass getActiveClass();
}
