package com.ibm.p8.engine.library;

import com.ibm.p8.engine.bytecode.level2.ScriptExecutable;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

/**
 * A class which wraps a backtrace request allowing the conversion from the Java
 * stack to line numbers to be resolved lazily.
 */
public class BackTraceLazyResolver {

    /** Custom {@link XAPIValueCallback} implementation to access wrapper */
    private static class TraceAdapter implements XAPIValueCallback {
        /** resolver we're adapting */
        private BackTraceLazyResolver resolver;
        /** @param resolver BackTrace resolver */
        TraceAdapter(BackTraceLazyResolver resolver) {
            this.resolver = resolver;
        }
        @Override
        public Object resolveValue(String variableName) {
            // The variable name is ignored. Reading the value resolves line numbers on first use
            // and then builds the backtrace array.
            return resolver.getBackTrace();
        }
    }

    /** @return Lazy trace adapter object */
    public XAPIValueCallback getTraceAdapter() {
        // Each call returns a new adapter, but all adapters share this resolver, so line
        // resolution still happens at most once.
        return new TraceAdapter(this);
    }

    /** Custom {@link XAPIValueCallback} implementation to access wrapper */
    private static class LineAdapter implements XAPIValueCallback {
        /** resolver we're adapting */
        private BackTraceLazyResolver resolver;
        /** @param resolver BackTrace resolver */
        LineAdapter(BackTraceLazyResolver resolver) {
            this.resolver = resolver;
        }
        @Override
        public Object resolveValue(String variableName) {
            return resolver.getLineNumber();
        }
    }

    /** @return Lazy line adapter object */
    public XAPIValueCallback getLineAdapter() {
        return new LineAdapter(this);
    }

    /**
     * A wrapper for a StackFrame which is used to capture the interesting values
     * for backtrace, and allow line numbers to be resolved lazily.
     */
    private static class SaveFrame implements BackTraceFrame {
        /** The stack frame being wrapped */
        private StackFrame frame;
        /** The saved arguments from this stack frame */
        private PHPValue[] args;
        /** The stored calling stack frame */
        private SaveFrame callingStackFrame;
        /** An initially null field which contains the line number for this frame if set */
        private Integer lineNumber = null;

        /**
         * Constructor
         *
         * @param frame The stack frame being wrapped
         * @param skipTo - depth 
         */
        public SaveFrame(StackFrame frame, int skipTo) {
            this.frame = frame;
            if (frame.countArguments() > 0) {
                // With no arguments, args stays null. getStackArgument must only be called with an
                // index below countArguments().
                args = new PHPValue[frame.countArguments()];
            }
            for (int i = 0 ; i < frame.countArguments() ; i++) {
                args[i] = frame.getStackArgument(i);
                // The saved argument is counted as one more reference while this snapshot holds
                // it.
                args[i].incReferences();
                assert(args[i] != null);
            }
            // Line numbers for non-bytecode frames are read now at the given depth. Bytecode
            // frames stay null until resolveBackTrace fills them from the captured Java stack.
            if (!isBytecode(frame)) {
                lineNumber = frame.getLineNumber(skipTo);
            }
        }

        /**
         * Pass through method to @{link StackFrame#getStackFrameType()}.
         * {@inheritDoc}
         */
        public StackFrame.StackFrameType getStackFrameType() {
            return frame.getStackFrameType();
        }

        /**
         * Returns the argument saved from the stack frame.
         * {@inheritDoc}
         */
        public PHPValue getStackArgument(int index) {
            return args[index];
        }

        /**
         * This will return the line number saved at construction or resolved
         * from a previous call to {@link SaveFrame#resolveBackTrace(Exception, SaveFrame)},
         * otherwise 0.
         * {@inheritDoc}
         */
        public int getLineNumber(int skipTo) {
        	// A bytecode frame that was never matched reports 0. skipTo is ignored here because
        	// the depth was already applied when this frame was built.
        	if (lineNumber == null) {
        		return 0;
        	}
            return lineNumber;
        }

        /**
         * Pass through method to @{link StackFrame#getFileName(int)}.
         * {@inheritDoc}
         */
        public String getFileName(int skipTo) {
            // The file name is not snapshotted and is read from the wrapped live frame on each
            // call.
            return frame.getFileName(skipTo);
        }

        /**
         * Pass through method to @{link StackFrame#getFunctionName()}.
         * {@inheritDoc}
         */
        public String getFunctionName() {
            return frame.getFunctionName();
        }

        /**
         * Pass through method to @{link StackFrame#getActiveClassName()}.
         * {@inheritDoc}
         */
        public NameString getActiveClassName() {
            return frame.getActiveClassName();
        }

        /**
         * Pass through method to @{link StackFrame#isInternalFunction()}.
         * {@inheritDoc}
         */
        public boolean isInternalFunction() {
            return frame.isInternalFunction();
        }

        /**
         * Pass through method to @{link StackFrame#getActiveObject()}.
         * {@inheritDoc}
         */
        public PHPValue getActiveObject() {
            return frame.getActiveObject();
        }

        /**
         * Pass through method to @{link StackFrame#countArguments()}.
         * {@inheritDoc}
         */
        public int countArguments() {
            return frame.countArguments();
        }

        /**
         * Accessor for the callingStackFrame field.
         *
         * @return the saved calling stack frame
         */
        public SaveFrame getCallingStackFrame() {
            return callingStackFrame;
        }

        /**
         * Pass through method to @{link StackFrame#getActiveClass()}.
         * {@inheritDoc}
         */
        public PHPClass getActiveClass() {
            return frame.getActiveClass();
        }

        /**
         * Pass through method to @{link StackFrame#scopeBelongsToActiveClass()}.
         * {@inheritDoc}
         */
        public boolean scopeBelongsToActiveClass() {
            return frame.scopeBelongsToActiveClass();
        }

        /**
         * Mutator for setting the calling stack frame in the class.
         *
         * @param currentSaveFrame the newly created SaveFrame
         */
        public void setCallingStackFrame(SaveFrame currentSaveFrame) {
            this.callingStackFrame = currentSaveFrame;
        }

        /**
         * Helper method which advances along the stack frame chain to the
         * nearest frame associated with bytecode.
         *
         * @param saveFrame starting point
         *
         * @return the first bytecode frame from the starting point on, or
         *          null if the bottom of the chain is reached.
         */
        private SaveFrame getByteCodeFrame(SaveFrame saveFrame) {
            // Frames whose active code is not a ScriptExecutable cannot be matched against Java
            // stack elements, so they are skipped.
            while (saveFrame != null && !isBytecode(saveFrame.frame)) {
                saveFrame = saveFrame.callingStackFrame;
            }
            return saveFrame;
        }

        /**
         * Resolve the line numbers for each of the bytecode frames from the starting frame on
         *
         * @param ex the exception which captured the backtrace
         * @param startFrame the frame to start resolving from
         */
        @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "false positive for null pointer warning")
        public void resolveBackTrace(Exception ex, SaveFrame startFrame) {
            // elementIndex is shared across all frames. Each Java stack element is consumed at
            // most once, and matching moves outward in the same innermost-first order as the
            // SaveFrame chain.
            StackTraceElement[] elements = ex.getStackTrace();
            int elementIndex = 0;

            SaveFrame codeFrame = getByteCodeFrame(startFrame);
            while (codeFrame != null) {
                while (elementIndex < elements.length) {
                    StackTraceElement elem = elements[elementIndex++];
                    ExecutableCode activeCode = codeFrame.frame.getActiveCode();
                    // A frame matches the first remaining Java stack element whose class name is
                    // the class of the frame's active code.
                    if (elem.getClassName().equals(activeCode.getClass().getName())) {
                        // Each bytecode frame is resolved at most once.
                        assert(codeFrame.lineNumber == null);
                        codeFrame.lineNumber = elem.getLineNumber();

                        // The lines for dummy frames can be resolved at the same time
                        while ((codeFrame.frame.getStackFrameType() == StackFrame.StackFrameType.CALL_DUMMY ||
                                codeFrame.frame.getStackFrameType() == StackFrame.StackFrameType.XAPI) &&
                                (codeFrame = getByteCodeFrame(codeFrame.getCallingStackFrame())) != null) {
                            // A bytecode frame below a CALL_DUMMY or XAPI frame gets that frame's
                            // line without consuming a further Java stack element.
                            codeFrame.lineNumber = elem.getLineNumber();
                        }
                        // If the elements run out before a match, this frame keeps a null line and
                        // reports 0.
                        break;
                    }
                }
                // Step to next frame
                codeFrame = getByteCodeFrame(codeFrame.callingStackFrame);
            }
        }
    }

    /** The runtime which created this wrapper */
    private RuntimeInterpreter runtime;
    /** The Exception thrown in the constructor to capture the backtrace */
    private Exception exception;
    /** The save frame representing one level from the top */
    private SaveFrame backTraceSave;

    /**
     * Constructor, which creates an exception to hold a snapshot of the
     * JRE stack, and then creates a SaveFrame for each stack frame
     *
     * @param runtime The runtime which is requesting this backtrace
     */
    public BackTraceLazyResolver(RuntimeInterpreter runtime) {
        this.runtime = runtime;

        // Capture the current stack frames, and the exception to get the JRE stack
        StackFrame currentFrame = runtime.getStackFrame();
        // The frame running this constructor is left out of the trace; the walk starts at its
        // caller.
        assert(currentFrame.getCallingStackFrame() != null);
        SaveFrame previousSaveFrame = null;
        int depth = 0;
        for (currentFrame = currentFrame.getCallingStackFrame() ;
                currentFrame != null ;
                currentFrame = currentFrame.getCallingStackFrame()) {

            // The Java stack is captured only once, at the first bytecode frame found. If there is
            // none, exception stays null and resolve() does nothing.
            if (isBytecode(currentFrame) && exception == null) {
                try {
                    // The exception's stack trace reflects the Java stack at this point. It is
                    // what later maps bytecode frames to line numbers.
                    throw new Exception();
                } catch (Exception ex) {
                    this.exception = ex;
                }
            }

            // depth is 0 for the caller of the current frame, 1 for its caller, and so on. It is
            // used as skipTo for the non-bytecode line lookup.
            SaveFrame currentSaveFrame = new SaveFrame(currentFrame, depth);

            if (previousSaveFrame != null) {
                // The chain is linked innermost-first. backTraceSave is always the first frame
                // created.
                previousSaveFrame.setCallingStackFrame(currentSaveFrame);
            } else {
                backTraceSave = currentSaveFrame;
            }
            previousSaveFrame = currentSaveFrame;
            depth++;
        }
    }

    /**
     * Predicate to check whether a stack frame represents Java or bytecode.
     *
     * @param sf - stack frame
     *
     * @return true if this is a bytecode frame
     */
    private static boolean isBytecode(StackFrame sf) {
        return ScriptExecutable.class.isInstance(sf.getActiveCode());
    }

    /**
     * Resolves line numbers for the backtrace
     */
    private void resolve() {
        // If exception is set, backTraceSave is also set, because the exception is captured inside
        // the same loop iteration that creates a SaveFrame.
        if (exception != null) {
            backTraceSave.resolveBackTrace(exception, backTraceSave);
        }
        // Clearing the exception makes later calls reuse the resolved numbers instead of matching
        // again.
        exception = null;
    }

    /**
     * Returns the backtrace currently held by this object. If the
     * line numbers have not yet been resolved, this will trigger
     * that resolution.
     *
     * @return A PHP Array representing the backtrace
     */
    public PHPValue getBackTrace() {
        resolve();
        return StandardInternalLibrary.getBackTrace(runtime, backTraceSave, false, 0);
    }

    /**
     * Returns the line number of the first frame
     *
     * @return integer
     */
    public PHPValue getLineNumber() {
        resolve();
        // This is the line of the innermost saved frame, or 0 if it could not be resolved.
        return PHPInteger.createInt(backTraceSave.getLineNumber(0));
    }
}
