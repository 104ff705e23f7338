package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;

import java.io.File;

/**
 * Implementation class for the various stack frame types.
 *
 */
public final class StackFrameImpl extends StackFrameBase implements StackFrame {

    /**
     * The current ExecutableCode requiring execution
     */
    private ExecutableCode activeCode;

    /** The variables for this stack frame */
    private final VarMap variables;

    private final PHPValue arg1;
    private final PHPValue arg2;
    private final PHPValue arg3;
    private final PHPValue[] args;

    /** The rich object representation for the function executed by this frame */
    private final Invocable function;

    /** The PHPObject activated for this frame */
    private final PHPValue activeObject;

    /** The class used when the function was invoked */
    private final PHPClass receivingClass;


    /** The stack frame under this one. */
    private final StackFrame callingStackFrame;

    /** The class providing the current definition of the function in this stack frame */
    private PHPClass activeClass;




    /**
     * Construct a new StackFrame for an invocation of the callee, on top of the runtime's current stack frame
     */
    public StackFrameImpl(RuntimeInterpreter runtime, Invocable callee, PHPValue baseObject, PHPClass receivingClass, PHPValue[] args, VarMap varMap, ExecutableCode activeCode) {
        // Only user-space callees are accepted. getStaticVariableScope casts the function to
        // StaticVariableScope.
        assert(callee != null && callee instanceof UserSpaceInvocable);
        this.variables = varMap;

        this.arg1 = null;
        this.arg2 = null;
        this.arg3 = null;
        this.args = args;

        // The caller is the runtime's current frame, so this must be built before the new frame is
        // made current.
        this.callingStackFrame = runtime.getStackFrame();
        assert(this.callingStackFrame != null);
        this.function = callee;
        this.activeObject = baseObject;
        this.receivingClass = receivingClass;

        this.activeCode = activeCode;

        if (callee.getDeclaringClassName() != null) {
            Classes classes = runtime.getClasses();
            // The active class is resolved from the declaring class name. Plain functions have
            // none and leave it null.
            this.activeClass = classes.getPHPClassNoDefaults(callee.getDeclaringClassName());
        }
        else {
            this.activeClass = null;
        }
    }

    /**
     * Construct a new StackFrame for an invocation of the callee, on top of the runtime's current stack frame
     *
     * Arguments are supplied as single arguments rather than packed into an array.
     */
    public StackFrameImpl(RuntimeInterpreter runtime, Invocable callee, PHPValue baseObject, PHPClass receivingClass, PHPValue arg1, PHPValue arg2, PHPValue arg3, VarMap varMap, ExecutableCode activeCode) {
        assert(callee != null && callee instanceof UserSpaceInvocable);
        this.variables = varMap;

        this.args = null;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;

        this.callingStackFrame = runtime.getStackFrame();
        assert(this.callingStackFrame != null);
        this.function = callee;
        this.activeObject = baseObject;
        this.receivingClass = receivingClass;

        this.activeCode = activeCode;

        if (callee.getDeclaringClassName() != null) {
            Classes classes = runtime.getClasses();
            this.activeClass = classes.getPHPClassNoDefaults(callee.getDeclaringClassName());
        }
        else {
            this.activeClass = null;
        }
    }


    /* Documented in interface. */
    @Override
    public LineNumberReference getLineNumberReference(int depth) {
        // If we have specific code then we should get the LineNumberReference
        // from that. Otherwise, the caller should be accessed.
        //
        if (activeCode != null) {
            return activeCode.getLineNumberReference(depth);
        }

        // Otherwise we ask the caller for the line number
        return getCallingStackFrame().getLineNumberReference(depth);
    }

    /* Documented in interface. */
    @Override
    public String getFileName(int depth) {
        // If we have specific code then we should use the file name from the
        // active code. Otherwise we defer to the caller.
        //
        if (activeCode != null) {
            final String fileName = activeCode.getFileName();
            if (fileName != null) {
                return fileName;
            }

            // The active code has no file name, so we ask the caller for it
            return getCallingFileName(depth);
        }

        return callingStackFrame.getFileName(depth);
    }

    /* Documented in interface. */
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
        // Reports the name in its mixed-case form.
        return function.getFunctionName().mixedCase();
    }

    /* Documented in interface. */
    @Override
    public StaticVariableScope getStaticVariableScope() {
        // This depends on the check in the constructor. A callee that is not a StaticVariableScope
        // would throw ClassCastException here.
        return (StaticVariableScope) function;
    }

    /* Documented in interface. */
    @Override
    public int countArguments() {
        // Checked from the highest slot down, so only trailing nulls go uncounted. For example,
        // arg1=a, arg2=null, arg3=c gives 3.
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
        return StackFrameType.INVOCATION;
    }

    /* Documented in interface. */
    @Override
    public PHPClass getReceivingClass() {
        return receivingClass;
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
        return activeObject;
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
        return false;
    }

    /* Documented in interface. */
    @Override
    public boolean scopeBelongsToActiveClass() {
        // This is true exactly when an active class is set: from the declaring class at
        // construction, or later by setActiveClass.
        if (activeClass == null) {
            return false;
        }

        return true;
    }

    /**
     * In array form an out-of-range argNo throws ArrayIndexOutOfBoundsException. In
     * single-argument form it returns null.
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
