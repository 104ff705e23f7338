package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

import java.io.File;
import java.text.MessageFormat;

/**
 * Implementation class for the various stack frame types.
 * Pseudo stack frame to represent calls to eval.
 *
 */
public final class StackFrameEvalImpl extends StackFrameBase implements StackFrame {

    private PHPClass activeClass;

    private ExecutableCode activeCode;

    private final StackFrame callingStackFrame;

    private String customErrorMessage = null;



    /**
     * The caller must still be the runtime's current frame, so this must be built before the eval
     * frame is made current.
     */
    public StackFrameEvalImpl(RuntimeInterpreter runtime, String evalCustomError) {

        this.callingStackFrame = runtime.getStackFrame();
        assert(this.callingStackFrame != null);

        // The active class is copied once here. Later setActiveClass calls on the caller are not
        // seen.
        this.activeClass = callingStackFrame.getActiveClass();
        activeCode = null;
        customErrorMessage = evalCustomError;
    }

    /* Documented in interface. */
    @Override
    public LineNumberReference getLineNumberReference(int depth) {
        // If we have specific code involved, we should get the LineNumberReference from that
        if (activeCode != null) {
            return activeCode.getLineNumberReference(depth);
        }

        // Otherwise we ask the caller for the line number
        assert (depth == 0);
        // With no code yet, the caller's own line (same depth, not depth + 1) is reported, and
        // only for depth 0.
        return getCallingStackFrame().getLineNumberReference(depth);
    }

    @Override
    public String getFileName(int depth) {
        // A custom error message, if given, stands in for the file name.
        if (customErrorMessage != null) {
            return customErrorMessage;
        }

        // Otherwise describe the eval'd code by the caller's file name and line number
        final String EVAL_OUTPUT = "{0}({1}) : eval()''d code";
        Object[] inserts = new Object[] {getCallingFileName(depth), getCallingLineNumber(depth)};
        return MessageFormat.format(EVAL_OUTPUT, inserts);
    }

    @Override
    public String getCallingFileName(int depth) {
        // We ask the caller for the file name.
        return callingStackFrame.getFileName(depth + 1);
    }

    @Override
    public String getCurrentScriptDirectory() {
        // Uses the directory of the eval'd code's file when there is one and it has a parent.
        // Otherwise it uses the caller's directory.
        if (activeCode != null) {
            String fileName = activeCode.getFileName();
            if (fileName != null) {
                String scriptDir = new File(fileName).getParent();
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
        // eval'd code runs in the caller's scope.
        return callingStackFrame.getFunctionName();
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
        return StackFrameType.EVAL;
    }

    /* Documented in interface. */
    @Override
    public PHPClass getReceivingClass() {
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
        return customErrorMessage;
    }

    /* Documented in interface. */
    @Override
    public boolean isInternalFunction() {
        return callingStackFrame.isInternalFunction();
    }

    /* Documented in interface. */
    @Override
    public boolean scopeBelongsToActiveClass() {
        // This is always false for eval, even though the active class is copied from the caller.
        return false;
    }

    @Override
    public PHPValue getStackArgument(int argNo) {
        return callingStackFrame.getStackArgument(argNo);
    }

}
