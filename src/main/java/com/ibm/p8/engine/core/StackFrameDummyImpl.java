package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

/**
 * Implementation class for the various stack frame types.
 * A dummy stack frame which borrows most of its data from the calling stack frame.
 *
 */
public final class StackFrameDummyImpl extends StackFrameBase implements StackFrame {

    /**
     * Either the args array or arg1..arg3 is set; the other is null. countArguments and
     * getStackArgument check the single arguments first and fall back to args.
     */
    private final PHPValue arg1;
    private final PHPValue arg2;
    private final PHPValue arg3;
    private final PHPValue[] args;

    private final VarMap variables;


    private PHPValue activeObject;

    private PHPClass activeClass;

    private final StackFrame callingStackFrame;

    private final RuntimeInterpreter runtime;

    private String functionName;

    /**
     * This frame has no code, variables or file of its own; it takes them from the frame that was
     * current when it was built. The active class is taken from baseObject, or is null when there
     * is no object.
     */
    public StackFrameDummyImpl(RuntimeInterpreter runtime, String functionName, PHPValue baseObject, PHPValue... args) {
        this.runtime = runtime;
        // The caller is whatever frame the runtime reports now, so this frame must be constructed
        // before it is made current.
        this.callingStackFrame = runtime.getStackFrame();

        this.args = args;
        this.arg1 = null;
        this.arg2 = null;
        this.arg3 = null;

        this.functionName = functionName;

        this.activeObject = baseObject;
        this.activeClass = (baseObject == null) ? null : ObjectFacade.getPHPClass(baseObject);

        // The stack frame is at the same level as the calling stack frame, so the caller's variables ought to be good enough for
        // any execution here.
        this.variables = callingStackFrame.getVariables();
    }

    public StackFrameDummyImpl(RuntimeInterpreter runtime, String functionName, PHPValue baseObject, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
        this.runtime = runtime;
        this.callingStackFrame = runtime.getStackFrame();

        this.args = null;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;

        this.functionName = functionName;

        this.activeObject = baseObject;
        this.activeClass = (baseObject == null) ? null : ObjectFacade.getPHPClass(baseObject);

        // The stack frame is at the same level as the calling stack frame, so the caller's variables ought to be good enough for
        // any execution here.
        this.variables = callingStackFrame.getVariables();
    }

    /**
     * Static form: there is no active object, and the active class is given directly rather than
     * taken from an object.
     */
    public StackFrameDummyImpl(RuntimeInterpreter runtime, String functionName, PHPClass activeClass, PHPValue[] args) {
        this.runtime = runtime;
        this.callingStackFrame = runtime.getStackFrame();

        this.args = args;
        this.arg1 = null;
        this.arg2 = null;
        this.arg3 = null;

        this.functionName = functionName;

        this.activeObject = null;
        this.activeClass = activeClass;

        // The stack frame is at the same level as the calling stack frame, so the caller's variables ought to be good enough for
        // any execution here.
        this.variables = callingStackFrame.getVariables();
    }

    public StackFrameDummyImpl(RuntimeInterpreter runtime, String functionName, PHPClass activeClass, PHPValue arg1, PHPValue arg2, PHPValue arg3) {
        this.runtime = runtime;
        this.callingStackFrame = runtime.getStackFrame();

        this.args = null;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;

        this.functionName = functionName;

        this.activeObject = null;
        this.activeClass = activeClass;

        // The stack frame is at the same level as the calling stack frame, so the caller's variables ought to be good enough for
        // any execution here.
        this.variables = callingStackFrame.getVariables();
    }

    /* Documented in interface. */
    @Override
    public LineNumberReference getLineNumberReference(int depth) {
        // There is no own line, so depth n here is answered as depth n + 1 of the caller.
        return getCallingLineNumberReference(depth);
    }

    /* Documented in interface. */
    @Override
    public LineNumberReference getCallingLineNumberReference(int depth) {
        return getCallingStackFrame().getLineNumberReference(depth + 1);
    }

    /* Documented in interface. */
    @Override
    public String getFileName(int depth) {
        return getCallingFileName(depth);
    }

    /* Documented in interface. */
    @Override
    public String getCallingFileName(int depth) {
        // One level is added for this frame, the same as for line numbers.
        return getCallingStackFrame().getFileName(depth + 1);
    }

    @Override
    public String getCurrentScriptDirectory() {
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
        return functionName;
    }

    /* Documented in interface. */
    @Override
    public StaticVariableScope getStaticVariableScope() {
        // Static variables are kept on the runtime rather than on a function, because this frame
        // has no Invocable.
        return runtime;
    }

    /* Documented in interface. */
    @Override
    public int countArguments() {
        // Checked from the highest slot down, so only trailing nulls go uncounted. For example,
        // arg1=a, arg2=null, arg3=c gives 3, and arg1=a with both others null gives 1.
        if (arg3 != null) {
            return 3;
        }
        else if (arg2 != null) {
            return 2;
        }
        else if (arg1 != null) {
            return 1;
        }
        else if (args != null) {
            return args.length;
        }
        return 0;
    }

    /* Documented in interface. */
    @Override
    public VarMap getVariables() {
        return variables;
    }

    /* Documented in interface. */
    @Override
    public StackFrameType getStackFrameType() {
        return StackFrameType.CALL_DUMMY;
    }

    /* Documented in interface. */
    @Override
    public PHPClass getReceivingClass() {
        // This is not expected to be asked of a dummy frame. When assertions are off it returns
        // null.
        assert false;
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

    @Override
    public PHPValue getActiveObject() {
        return activeObject;
    }

    /* Documented in interface. */
    @Override
    public void setActiveCode(ExecutableCode code) {
        // Code is never stored, so getActiveCode always returns null.
        assert false : "this never happens";
    }

    /* Documented in interface. */
    @Override
    public ExecutableCode getActiveCode() {
        return null;
    }

    /* Documented in interface. */
    @Override
    public String getCustomErrorMsg() {
        return null;
    }

    /* Documented in interface. */
    @Override
    public boolean isInternalFunction() {
        return false;
    }

    /* Documented in interface. */
    @Override
    public boolean scopeBelongsToActiveClass() {
        return true;
    }

    /**
     * In array form an out-of-range argNo throws ArrayIndexOutOfBoundsException. In
     * single-argument form it returns null instead.
     */
    public PHPValue getStackArgument(int argNo) {
        if (args != null) {
            return args[argNo];
        }
        else {
            switch (argNo) {
                case 0: return arg1;
                case 1: return arg2;
                case 2: return arg3;
                default: return null;
            }
        }
    }

}
