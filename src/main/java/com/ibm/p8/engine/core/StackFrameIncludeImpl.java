package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

import java.io.File;

/**
 * Implementation class for the various stack frame types.
 * Pseudo stack frames to represent calls to include, include_once, require, require_once, eval.
 *
 */
public final class StackFrameIncludeImpl extends StackFrameBase implements StackFrame {

    private PHPClass activeClass;

    /**
     * The type is whatever the constructor was given and is not checked. getStackFrameType returns
     * it unchanged.
     */
    private final StackFrameType stackFrameType;

    private ExecutableCode activeCode;

    private final StackFrame callingStackFrame;



    /**
     * The caller must still be the runtime's current frame, so this must be built before this
     * frame is made current.
     */
    public StackFrameIncludeImpl(RuntimeInterpreter runtime, StackFrameType includeOrEval) {
        this.stackFrameType = includeOrEval;
        this.callingStackFrame = runtime.getStackFrame();
        assert(this.callingStackFrame != null);

        // The active class is copied once here. Later changes on the caller are not seen.
        this.activeClass = callingStackFrame.getActiveClass();
        activeCode = null;
    }

    /* Documented in interface. */
    @Override
    public LineNumberReference getLineNumberReference(int depth) {
        // If we have specific code involved, we should get the LineNumberReference from that
        if (activeCode != null) {
            return activeCode.getLineNumberReference(depth);
        }

        // Otherwise we ask the caller for the line number
        assert(depth == 0);
        // With no code yet, the caller's own line at the same depth is reported, and only for
        // depth 0.
        return getCallingStackFrame().getLineNumberReference(depth);
    }

    @Override
    public String getFileName(int depth) {
        // If we have specific code then we should use the file name from the active code. Otherwise we defer to the caller.
        if (activeCode != null) {
            final String fileName = activeCode.getFileName();
            if (fileName != null) {
                return fileName;
            }

            // Otherwise we ask the caller for the file name.
            return this.getCallingFileName(depth);
        }
        assert(depth == 0);
        return callingStackFrame.getFileName(depth);
    }

    @Override
    public String getCallingFileName(int depth) {
        // We ask the caller for the file name.
        return callingStackFrame.getFileName(depth + 1);
    }

    @Override
    public String getCurrentScriptDirectory() {
        if (activeCode != null) {
            final String fileName = activeCode.getFileName();
            if (fileName != null) {
                final String scriptDir = new File(fileName).getParent();
                if (scriptDir != null) {
                    return scriptDir;
                }
            }
        }
        return getCallingScriptDirectory();
    }

    @Override
    public String getCallingScriptDirectory() {
        return callingStackFrame.getCurrentScriptDirectory();
    }

    /* Documented in interface. */
    @Override
    public StackFrame getCallingStackFrame() {
        return callingStackFrame;
    }

    /* Documented in interface. */
    @Override
    public boolean isFirstFrame() {
        return false;
    }

    /* Documented in interface. */
    @Override
    public String getFunctionName() {
        // Name, static scope, arguments, variables and active object all come from the caller, so
        // included code runs in the caller's scope.
        return this.callingStackFrame.getFunctionName();
    }

    /* Documented in interface. */
    @Override
    public StaticVariableScope getStaticVariableScope() {
        return callingStackFrame.getStaticVariableScope();
    }

    /* Documented in interface. */
    @Override
    public int countArguments() {
        return callingStackFrame.countArguments();
    }

    /* Documented in interface. */
    @Override
    public VarMap getVariables() {
        return callingStackFrame.getVariables();
    }

    /* Documented in interface. */
    @Override
    public StackFrameType getStackFrameType() {
        return this.stackFrameType;
    }

    /* Documented in interface. */
    @Override
    public PHPClass getReceivingClass() {
        // A receiving class is not expected for include frames. When assertions are off it returns
        // null.
        assert (false);
        return null;
    }

    /* Documented in interface. */
    @Override
    public PHPClass getActiveClass() {
        return activeClass;
    }

    /* Documented in interface. */
    @Override
    public void setActiveClass(PHPClass newActiveClass) {
        this.activeClass = newActiveClass;
    }

    /* Documented in interface. */
    @Override
    public NameString getActiveClassName() {
        PHPClass activeClass = getActiveClass();
        if (activeClass != null) {
            return activeClass.getName();
        }
        else {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.core.StackFrame#getActiveObject()
     */
    @Override
    public PHPValue getActiveObject() {
        return callingStackFrame.getActiveObject();
    }

    /* Documented in interface. */
    @Override
    public void setActiveCode(ExecutableCode code) {
        activeCode = code;
    }

    /* Documented in interface. */
    @Override
    public ExecutableCode getActiveCode() {
        return activeCode;
    }

    /* Documented in interface. */
    @Override
    public String getCustomErrorMsg() {
        return null;
    }

    /* Documented in interface. */
    @Override
    public boolean isInternalFunction() {
        return callingStackFrame.isInternalFunction();
    }

    /* Documented in interface. */
    @Override
    public boolean scopeBelongsToActiveClass() {
        // This is always false, even though the active class is copied from the caller.
        return false;
    }

    @Override
    public PHPValue getStackArgument(int argNo) {
        return callingStackFrame.getStackArgument(argNo);
    }

}
