package com.ibm.p8.engine.bytecode.thunk;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.TerminateScript;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStackArrayArgs;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStackImpl;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStackSingleArgs;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.xapi.DocRefException;
import com.ibm.phpj.xapi.Extension;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;

import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Helper methods for creating Java thunks.
 */
public final class ThunkHelpers {

    /**
     * Shared by the tracing helpers and handleThrowable; every call logs through this XAPI
     * component logger.
     */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

    /**
     * Holds only static helpers; never instantiated.
     */
    private ThunkHelpers() {
        // NOP
    }

    /**
     * Set the new call frame on the interpreter, and return the new frame. This
     * version is called for functions / methods / etc that have more than three
     * arguments. See {@link #setNewRuntimeContextSingleArgs(PHPValue, Invocable, FunctionInformation, boolean, PHPValue, PHPValue, PHPValue, RuntimeInterpreter)}.
     * 
     * @param activeObject The active object, if known.
     * @param invocable The invocable for this call
     * @param functionInformation Information about the called function
     * @param redundantReturn A flag indicating redundant return
     * @param args Array of all arguments
     * @param runtimeInterpreter The interpreter for the current thread
     * @return A RuntimeContext that the thunk can use.
     */
    public static RuntimeContextStackImpl setNewRuntimeContextArrayArgs(PHPValue activeObject, Invocable invocable, FunctionInformation functionInformation,
            boolean redundantReturn, PHPValue[] args,
            RuntimeInterpreter runtimeInterpreter) {
        // Create a concrete RuntimeContextStackArrayArgs
        // This version is used when there are more than three arguments
        RuntimeContextStackImpl runtimeContext = new RuntimeContextStackArrayArgs(runtimeInterpreter,
                activeObject,
                invocable,
                functionInformation,
                redundantReturn,
                args);

        // Create a new call frame on the stack and return it
        runtimeInterpreter.setNewStackFrame(runtimeContext);
        // The context pushed as the new stack frame is the same object returned, so the thunk and
        // the interpreter's current frame share one context.
        return runtimeContext;
    }

    /**
     * Set the new call frame on the interpreter, and return the new frame. This
     * version is called for functions / methods / etc that have up to three
     * arguments. See {@link #setNewRuntimeContextArrayArgs(PHPValue, Invocable, FunctionInformation, boolean, PHPValue[], RuntimeInterpreter)}.
     * 
     * @param activeObject The active object, if known.
     * @param invocable The invocable for this call
     * @param functionInformation Information about the called function
     * @param redundantReturn A flag indicating redundant return
     * @param arg1 The first argument
     * @param arg2 The second argument
     * @param arg3 The third argument
     * @param runtimeInterpreter The interpreter for the current thread
     * @return A RuntimeContext that the thunk can use.
     */
    public static RuntimeContextStackImpl setNewRuntimeContextSingleArgs(PHPValue activeObject, Invocable invocable,
            FunctionInformation functionInformation, boolean redundantReturn, PHPValue arg1, PHPValue arg2,
            PHPValue arg3, RuntimeInterpreter runtimeInterpreter) {
        // Create a concrete RuntimeContextStackSingleArgs
        // This version is used when there are up to three arguments
        RuntimeContextStackImpl runtimeContext = new RuntimeContextStackSingleArgs(runtimeInterpreter,
                activeObject,
                invocable,
                functionInformation,
                redundantReturn,
                arg1,
                arg2,
                arg3);

        // Create a new call frame on the stack and return it
        runtimeInterpreter.setNewStackFrame(runtimeContext);
        // Same as the array form: the returned context is the frame just pushed.
        return runtimeContext;
    }

    /**
     * Raises the deprecation error for a function at level E_STRICT. The isErrorActive check skips
     * building the inserts when that level is off. For example, "foo" gives the insert "foo()".
     */
    public static void raiseDeprecated(String functionName, RuntimeInterpreter runtimeInterpreter) {
        if (!runtimeInterpreter.getErrorHandler().isErrorActive(ErrorType.E_STRICT)) {
            return;
        }
        Object[] arguments = new Object[1];
        arguments[0] = functionName + "()";
        runtimeInterpreter.raiseExecError(ErrorType.E_STRICT, null,
                "Function.isDeprecated", arguments); //$NON-NLS-1$
    }

    /**
     * Returns the object the current frame's method should run on. For an allowed static call this
     * is null. An object that is not an instance of the declaring class is still returned when the
     * method allows it, after an optional E_STRICT error. Null is also returned after an E_ERROR
     * error when the method forbids static calls.
     */
    public static PHPValue inheritThisWithErrors(ExecutableCode code, RuntimeInterpreter interpreter) {
        PHPValue object = interpreter.getStackFrame().getActiveObject();
        Invocable invocable = code.getInvocable();

        if (object == null) {
            // No object, which should only happen for static (class method) calls
            if (invocable.forbidStaticCalls()) {
                // Yes, still expected to be called with an instance, but we have no instance
                Object[ ] inserts = {invocable.getDeclaringClassName().mixedCase(),
                        invocable.getFunctionName() };

                // Fatal
                interpreter.raiseExecError(ErrorType.E_ERROR, null,
                        "Class.FatalStaticCallOnNonStatic", inserts); //$NON-NLS-1$
                // Reached only if raising the error returns; the caller then sees null, the same
                // as an allowed static call.
                return null;
            }
            // Static calls are allowed, emit a strict warning
            if (interpreter.getErrorHandler().isErrorActive(ErrorType.E_STRICT)) {
                // Inserts are built only when E_STRICT is active, so the common case does no
                // formatting work.
                Object[ ] inserts = {invocable.getDeclaringClassName().mixedCase(),
                        invocable.getFunctionName() };

                interpreter.raiseExecError(ErrorType.E_STRICT, null,
                        "Class.StaticCallOnNonStatic", inserts); //$NON-NLS-1$
            }
        } else {
            // There is an instance, make sure it inherits from the method's class
            PHPClass phpClass = interpreter.getClasses().getPHPClassWithoutChecks(invocable.getDeclaringClassName());
            // An object outside the declaring class's hierarchy is either an E_ERROR error or an
            // E_STRICT warning, depending on forbidStaticCalls, as in the null case.
            if (!ObjectFacade.instanceOf(interpreter, object, phpClass)) {
                // Not in the same line of succession
                if (invocable.forbidStaticCalls()) {
                    Object[ ] inserts = {invocable.getDeclaringClassName().mixedCase(),
                            invocable.getFunctionName() };

                    // Fatal
                    interpreter.raiseExecError(ErrorType.E_ERROR, null,
                            "Class.FatalIncompatibleContext", inserts); //$NON-NLS-1$
                    // As above, null is returned only if raising the error returns.
                    return null;
                }
                // Calls from an incompatible context are allowed, emit a strict warning
                if (interpreter.getErrorHandler().isErrorActive(ErrorType.E_STRICT)) {
                    Object[ ] inserts = {invocable.getDeclaringClassName().mixedCase(),
                            invocable.getFunctionName() };

                    interpreter.raiseExecError(ErrorType.E_STRICT, null,
                            "Class.IncompatibleContext", inserts); //$NON-NLS-1$
                }
            }
        }
        // Null for an allowed static call, otherwise the active object whether or not it is
        // compatible.
        return object;
    }

    /**
     * Callers pass either arg1..arg3 for up to three arguments or args for more. A null arg1 with
     * a non-null args selects the array form, and null single arguments are skipped. The function
     * name is always logged first.
     */
    public static void traceInvoke(FunctionInformation functionInformation, PHPValue arg1, PHPValue arg2, PHPValue arg3, PHPValue[] args) {
        LOGGER.log(SAPILevel.DEBUG, "5012", functionInformation.getFunctionName()); //$NON-NLS-1$

        // In the array form every element must be non-null, since each one is dereferenced for its
        // reference count.
        if (arg1 == null && args != null) {
            for (PHPValue argument : args) {
                Object[ ] inserts = {argument, argument.getReferences(), argument.toString() };
                LOGGER.log(SAPILevel.DEBUG, "2580.2", inserts); //$NON-NLS-1$
            }
        } else {
            if (arg1 != null) {
                LOGGER.log(SAPILevel.DEBUG, "2580.3", new Object[ ] {arg1, Integer.valueOf(arg1.getReferences()), arg1.toString() });
            }
            if (arg2 != null) {
                LOGGER.log(SAPILevel.DEBUG, "2580.4", new Object[ ] {arg2, Integer.valueOf(arg2.getReferences()), arg2.toString() });
            }
            if (arg3 != null) {
                LOGGER.log(SAPILevel.DEBUG, "2580.5", new Object[ ] {arg3, Integer.valueOf(arg3.getReferences()), arg3.toString() });
            }
        }
    }

    /**
     * Logs each argument's reference count and string value with a zero-based index: 0, 1 and 2
     * for arg1..arg3, and a running index for the array form. It uses the same argument convention
     * as traceInvoke.
     */
    public static void traceExit(PHPValue arg1, PHPValue arg2, PHPValue arg3, PHPValue[] args) {
        if (arg1 == null && args != null) {
            int index = 0;
            for (PHPValue argument : args) {
                LOGGER.log(SAPILevel.DEBUG,
                        "2581", new Object[ ] {Integer.valueOf(index++), Integer.valueOf(argument.getReferences()), argument.toString() }); //$NON-NLS-1$
            }
        } else {
            if (arg1 != null) {
                LOGGER.log(SAPILevel.DEBUG,
                        "2581.2", new Object[ ] {Integer.valueOf(0), Integer.valueOf(arg1.getReferences()), arg1.toString() }); //$NON-NLS-1$
            }
            if (arg2 != null) {
                LOGGER.log(SAPILevel.DEBUG,
                        "2581.3", new Object[ ] {Integer.valueOf(1), Integer.valueOf(arg2.getReferences()), arg2.toString() }); //$NON-NLS-1$
            }
            if (arg3 != null) {
                LOGGER.log(SAPILevel.DEBUG,
                        "2581.4", new Object[ ] {Integer.valueOf(2), Integer.valueOf(arg3.getReferences()), arg3.toString() }); //$NON-NLS-1$
            }
        }
    }

    /**
     * A value placed on the stack wins. Otherwise the invocable's Java return object is converted
     * to an engine value.
     */
    public static PHPValue getReturnValue(RuntimeContextStackImpl runtimeContext) {
        // Get the return value if one was placed on the stack
        PHPValue value = runtimeContext.getStackReturnValue();
        if (value == null) {
            // If not, get what the invocable returned
            Object returnValue = runtimeContext.getReturnValue();
            // And convert to something the Engine can deal with
            value = TypeConvertor.convertToRuntimeType(returnValue);
        }

        return value;
    }

    /**
     * Unlike getReturnValue, the invocable's Java return object is never consulted. With nothing
     * on the stack the result is PHP null, never a Java null.
     */
    public static PHPValue getMethodReturnValue(RuntimeContextStackImpl runtimeContext) {
        // Get the return value if one was placed on the stack
        PHPValue value = runtimeContext.getStackReturnValue();
        if (value == null) {
            // If not, return null
            value = PHPNull.NULL;
        }

        return value;
    }

    /**
     * TerminateScript, FatalError and ExceptionWrapper are returned unchanged. A DocRefException
     * raises its own error and returns null. Anything else is wrapped into an XAPIException unless
     * it already is one, logged, reported as a generic error, and the XAPIException is returned.
     */
    public static Throwable handleThrowable(Throwable throwable, RuntimeContext runtimeContext) {
        // By default, don't do anything (this accounts for the three special throwables
        // TerminateScript, FatalError and ExceptionWrapper)
        if (!(throwable instanceof TerminateScript ||
                throwable instanceof FatalError ||
                throwable instanceof ExceptionWrapper)) {
            // The exception carries its own message key, bundle, error type and arguments, so the
            // error is raised with them instead of the generic unhandled-exception message.
            if (throwable instanceof DocRefException) {
                DocRefException ex = (DocRefException)throwable;
                String key = ex.getMessageKey();
                ResourceBundle bundle = ex.getMessageBundle();
                XAPIErrorType errorType = ex.getErrorType();
                RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
                runtimeServices.raiseDocRefError(ex.getDocRef(), ex.getParam1(), ex.getParam2(), errorType, bundle, key, ex.getArguments());
                return null;
            } else {
                if (!(throwable instanceof XAPIException)) {
                    // Wrapping guarantees that the value returned from this branch is always an
                    // XAPIException.
                    throwable = new XAPIException(throwable);
                }

                // The guard avoids the log call when INFO is off.
                if (LOGGER.isLoggable(SAPILevel.INFO)) {
                    LOGGER.log(SAPILevel.INFO, "5013", throwable); //$NON-NLS-1$
                }

                RuntimeServices runtimeServices = runtimeContext.getRuntimeServices();
                // Raising an Error-type error may throw TerminateScript. Catching it lets this
                // method still return the wrapped throwable to its caller.
                try {
                    runtimeServices.raiseError(XAPIErrorType.Error, null, "XAPI.UnhandledException", new Object[0]); //$NON-NLS-1$
                } catch (TerminateScript e) {
                    // Expected
                }
            }
        }
        return throwable;
    }

    /**
     * Uses the same arg1..arg3 / args convention as traceInvoke.
     */
    public static void functionTraceCall(Invocable invocable, PHPValue arg1, PHPValue arg2, PHPValue arg3, PHPValue[] args,
            RuntimeInterpreter interpreter) {
        interpreter.getFunctionTrace().traceCall(invocable, interpreter, arg1, arg2, arg3, args);
    }

    /**
     * Overload for calls that produce no value; the trace records null.
     */
    public static void functionTraceReturn(RuntimeInterpreter interpreter) {
        interpreter.getFunctionTrace().traceReturn(interpreter, null);
    }

    /**
     * Returns its argument unchanged so a return expression can be wrapped in place.
     */
    public static PHPValue functionTraceReturn(PHPValue returnValue, RuntimeInterpreter interpreter) {
        interpreter.getFunctionTrace().traceReturn(interpreter, returnValue);
        return returnValue;
    }

    public static Extension getExtension(int key, RuntimeInterpreter interpreter) {
        return interpreter.getRuntimeServices().getExtensionManager().getExtensionInstance(key);
    }

    /**
     * Decrement the references to arguments which were passed to a compiled
     * function.
     * 
     * @param arg1 The first argument
     * @param arg2 The second argument
     * @param arg3 The third argument
     * @param args Array of all arguments
     */
    public static void decrementArgumentReferences(PHPValue arg1, PHPValue arg2,
            PHPValue arg3, PHPValue[] args) {
        // Takes the same arg1..arg3 / args convention as the trace helpers.
        ExecutableCode.decrementArgumentReferences(arg1, arg2, arg3, args);
    }
}
