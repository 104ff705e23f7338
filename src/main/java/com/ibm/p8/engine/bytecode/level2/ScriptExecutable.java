package com.ibm.p8.engine.bytecode.level2;

import com.ibm.p8.engine.bytecode.thunk.ThunkHelpers;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.LineNumberReference;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.UserSpaceInvocable;

/**
 * Internal representation of {@link ExecutableCode} for user-space methods and functions.
 */
public abstract class ScriptExecutable extends ExecutableCode implements Cloneable {

    public final UserSpaceInvocable invocable;

    public ScriptExecutable(UserSpaceInvocable invocable) {
        this.invocable = invocable;
    }

    @Override
    public LineNumberReference getLineNumberReference(final int depth) {
        try {
            // Throwing captures the caller's stack at this moment; the line number is worked out
            // from it only when first asked for.
            throw new Exception();
        } catch (final Exception ex) {
            return new LineNumberReference(-1) {
                /* Read once from the runtime options when this reference is created */
                private final boolean outsource = ThreadLocalRuntime.getRuntimeInterpreter().getOptions().isOutsourceEnabled();

                @Override
                public int toInt() {
                    // -1 marks "not yet computed"; if a frame itself reports -1, the walk is
                    // repeated on every call.
                    if (getLineNumber() == -1)
                        setLineNumber(toInt0());
                    return getLineNumber();
                }

                private int toInt0() {
                    int skippedFrames = 0;

                    StackTraceElement[] ste = ex.getStackTrace();
                    // Starts at 1 because each frame is judged together with the frame it called,
                    // ste[i-1].
                    for (int i = 1; i < ste.length; i++) {
                        if (isBytecode(ste[i], ste[i-1])) {
                            if (!isPrologueError(ste[i - 1])) {
                                //normal bytecode stack frame
                                if (skippedFrames >= depth) {
                                    // With depth 0 the first counted bytecode frame supplies the
                                    // line; with depth 2, two are skipped first.
                                    return ste[i].getLineNumber();
                                } else {
                                    skippedFrames++;
                                }
                            } else {
                                //the error occurs in the prologue of the current frame (argument coersion), so we want a
                                //line number for the next frame up
                                if (skippedFrames > 0) //but only if we have actually skipped our thisfunction frame...
                                    skippedFrames++;
                            }
                        } else if (isPHPCallback(ste[i])) {
                            //Move up the stack past the callback frames - we never want these to count towards our quota of
                            //frames to skip!  This only properly counts the stack frames if we *know* that the next frame up
                            //after a subroutine call is going to be a Bytecode frame
                            while (isPHPCallback(ste[i])) i++;
                            assert skippedFrames <= depth : "skipped " + skippedFrames + " depth " + depth + " frame "
                                            + ste[i];
                            // A run of callback frames counts as at most one skipped frame, and
                            // never pushes the count past depth.
                            if (skippedFrames < depth)
                                skippedFrames++;
                        }
                    }

                    // 0 when the stack holds no bytecode frame at the required depth.
                    return 0;
                }

                // Matches the exact class name, so a subclass of PHPCallback is not treated as a
                // callback frame.
                private boolean isPHPCallback(StackTraceElement ste) {
                    return ste.getClassName().equals(PHPCallback.class.getName());
                }

                private boolean isBytecode(StackTraceElement testSte, StackTraceElement calledSte) {
                    // Generated script classes are recognised only by the "Bytecode" or "Static_"
                    // name prefix.
                    if (!testSte.getClassName().startsWith("Bytecode")
                            && !testSte.getClassName().startsWith("Static_")) {
                        return false;
                    } else if (outsource && calledSte.getMethodName().equals(testSte.getMethodName() + "Body")) {
                        //outsourcing is active, and we are in an "Xxxxxxx" method that called its "XxxxxxxBody" method,
                        //so we want to ignore this frame because with outsourcing every
                        //method gets invoked "twice" (and this is actually the frame we want not to count)
                        return false;
                    } else {
                        return true;
                    }
                }

                /** In some scenarios the prologue of a method may cause an error such as an argument conversion notice, and if
                 * the prologue (stereotypical, automated code) for the method invocation is not ignored, then the line reported
                 * is the line of the method definition, not the invocation.
                 * <p>
                 * There can be more than one prologue frame (e.g. multiple argument conversion warnings resulting from a
                 * single method invocation), but it is simpler to treat them as a single skip indicator.
                 */
                private boolean isPrologueError(StackTraceElement ste) {
                    String className = ste.getClassName();
                    String methodName = ste.getMethodName();

                    // Missing-parameter warnings, type-hint checks and inheritThisWithErrors are
                    // the prologue calls whose frames move the reported line to the caller.
                    if (className.equals(ScriptHelpers.class.getName())
                            && methodName.equals("raiseMissingParamWarning"))
                        return true;
                    if (className.equals(Invocable.class.getName())
                            && methodName.equals("checkHint"))
                        return true;
                    if (className.equals(ThunkHelpers.class.getName())
                            && methodName.equals("inheritThisWithErrors"))
                        return true;

                    return false;
                }
            };
        }
    }

    @Override
    public UserSpaceInvocable getInvocable() {
        return invocable;
    }

    @Override
    public String getFileName() {
        return invocable.getFileName();
    }
}
