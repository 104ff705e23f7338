package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.annotations.XAPICool;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;

import java.util.logging.Level;

/**
 * This is the implementation of the implementation-specific routines for debugging.
 *
 * This contains functions for turning tracing on and off, setting trace levels
 * and inspecting references.
 *
 * @see BaseInternalLibrary
 */
@XAPIExtension("debug")
public class DebugLibrary extends BaseInternalLibrary  {

    /**
     * Reports that an invalid tracing level was passed to a debug function.
     * @param runtime
     */
    private static void invalidTrace(RuntimeContextStack runtime) {
        // Nothing is reported unless E_WARNING is active.
        RuntimeInterpreter interpreter = runtime.getInterpreter();
        if (interpreter.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
            String activeFunction = runtime.getInterpreter().getActiveFunction();
            runtime.getInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Debug.invalidTraceLevel", new Object[] {activeFunction});
        }
    }

    /**
     * Start trace func
     * @param runtime interpreter
     */
    @XAPICool
    @XAPIFunction("p8_start_trace")
    public static void p8_start_trace(RuntimeContextStack runtime) {
        // A wrong argument count returns NULL rather than false, and tracing is left unchanged.
        int argsPassed = runtime.countStackArguments();
        if (argsPassed != 0) {
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPNull.NULL);
            return;
        }
        // This acts on the shared P8LogManager instance, not on this runtime alone.
        P8LogManager._instance.setTraceToFile(true);
        runtime.setStackReturnValue(PHPBoolean.createBool(true));
    }

    /**
     * Stop trace func
     * @param runtime interpreter
     */
    @XAPICool
    @XAPIFunction("p8_stop_trace")
    public static void p8_stop_trace(RuntimeContextStack runtime) {
        int argsPassed = runtime.countStackArguments();
        if (argsPassed != 0) {
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPNull.NULL);
            return;
        }
        P8LogManager._instance.setTraceToFile(false);
        runtime.setStackReturnValue(PHPBoolean.createBool(true));
    }

    /**
     * Set default trace level
     * @param runtime interpreter
     */
    @XAPICool
    @XAPIFunction("p8_set_trace_level")
    public static void p8_set_trace_level(RuntimeContextStack runtime) {
        int argsPassed = runtime.countStackArguments();
        if (argsPassed != 1) {
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPNull.NULL);
            return;
        }

        // A null result is treated as an unrecognised level. It raises the invalid-trace warning
        // and returns NULL.
        Level traceLevel = SAPILevel.parse(runtime.getStackArgument(0).getJavaString());
        if (traceLevel != null) {
        P8LogManager._instance.setTraceLevel(traceLevel);
            runtime.setStackReturnValue(PHPBoolean.createBool(true));
        } else {
            invalidTrace(runtime);
            runtime.setStackReturnValue(PHPNull.NULL);
        }
    }

    /**
     * Set tracing level for a particular component
     * @param runtime interpreter
     */
    @XAPICool
    @XAPIFunction("p8_set_component_trace_level")
    public static void p8_set_component_trace_level(RuntimeContextStack runtime) {
        int argsPassed = runtime.countStackArguments();
        // fn is the insert for the invalid-component message. invalidTrace uses the active
        // function name instead.
        String fn = "p8_set_component_trace_level";
        if (argsPassed != 2) {
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPNull.NULL);
            return;
        }

        // The component is looked up first. The level string is only parsed when the component is
        // known.
        SAPIComponent comp = P8LogManager._instance.getComponentFromString(runtime.getStackArgument(0).getJavaString());
        if (comp != null) {
            Level traceLevel = SAPILevel.parse(runtime.getStackArgument(1).getJavaString());
            if (traceLevel != null) {
                P8LogManager._instance.setComponentTraceLevel(comp, traceLevel);
                runtime.setStackReturnValue(PHPBoolean.createBool(true));
            } else {
                invalidTrace(runtime);
                runtime.setStackReturnValue(PHPNull.NULL);
            }
        } else {
            RuntimeInterpreter interpreter = runtime.getInterpreter();
            if (interpreter.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
                interpreter.raiseExecError(ErrorType.E_WARNING, null, "Debug.invalidComponent", new Object[] {fn});
            }
            runtime.setStackReturnValue(PHPNull.NULL);
        }
    }

    /**
     * Start script level tracing
     * @param runtime Interpreter
     */
    @XAPICool
    @XAPIFunction("start_script_trace")
    public static void start_script_trace(RuntimeContextStack runtime) {
        Object[] inserts = {"start_script_trace"};
        // This always raises an E_ERROR undefined-function error and sets no return value.
        runtime.getInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Function.UndefinedFunction", inserts);
    }

    /**
     * Stop script level tracing
     * @param runtime Interpreter
     */
    @XAPICool
    @XAPIFunction("stop_script_trace")
    public static void stop_script_trace(RuntimeContextStack runtime) {
        Object[] inserts = {"stop_script_trace"};
        runtime.getInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Function.UndefinedFunction", inserts);
    }

    /**
     * Determine how many references a variable has
     * This will cause a pass by value copy of the variable to be made as a function call
     * @param runtime Interpreter
     */
    @XAPICool
    @XAPIFunction("debug_references")
    public static void debug_references(RuntimeContextStack runtime) {

        int argsPassed = runtime.countStackArguments();

        if (argsPassed != 1) {
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPNull.NULL);
            return;
        }

        PHPValue arg = runtime.getStackArgument(0);

        // The count is taken from the argument as received by this call.
        runtime.setStackReturnValue(PHPInteger.createInt(arg.getReferences()));
    }

    /**
     * Determine if a variable is referenced or not
     * @param runtime Interpreter
     */
    @XAPICool
    @XAPIFunction("debug_is_ref")
    public static void debug_is_ref(RuntimeContextStack runtime) {

        int argsPassed = runtime.countStackArguments();

        if (argsPassed != 1) {
            wrongParameterCount(runtime);
            runtime.setStackReturnValue(PHPNull.NULL);
            return;
        }

        PHPValue arg = runtime.getStackArgument(0);

        runtime.setStackReturnValue(PHPBoolean.createBool(arg.isRef()));
    }

    /**
     * system_dump
     * @param runtime The request
     */
    @XAPICool
    @XAPIFunction("system_dump")
    public static void system_dump(RuntimeContextStack runtime) {
        // There is no argument check and no return value is set. The dump is requested at
        // Level.OFF.
        P8LogManager._instance.systemDump(Level.OFF);
    }
}
