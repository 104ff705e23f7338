package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.PHPErrorHandler;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.xapi.ExtensionBaseImpl;

/**
 * Base class for PHP internal functions, which provides parameter checking and error reporting helpers
 */
public class BaseInternalLibrary extends ExtensionBaseImpl {

    /**
     * Can be used to report that the wrong number of parameters has been passed.
     */
    public static void wrongParameterCount(RuntimeInterpreter runtime) {
        // The message is only built when E_WARNING is active. Otherwise the call has no
        // effect.
        if (runtime.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
            String[] classInfo = runtime.getActiveClass();
            String activeFunction = runtime.getActiveFunction();
            Object[] inserts = new Object[] { classInfo[0], classInfo[1], activeFunction };
            runtime.raiseExecError(ErrorType.E_WARNING, null, "Standard.WrongParamCount", inserts);
        }
    }

    /**
     * Can be used to report that insufficient parameters have been passed.
     * Assumes an E_WARNING will be raised, use the int variant for other warnings.
     *
     * @param runtime The runtime
     * @param argCount The number of arguments supplied
     * @param minArgs The minimum number of arguments expected
     * @param maxArgs The maximum number of arguments expected
     * @return boolean true if the number of args were OK
     */
    public static boolean checkParameterCount(RuntimeInterpreter runtime, int argCount, int minArgs, int maxArgs) {
        return checkParameterCount(runtime, argCount, minArgs, maxArgs, ErrorType.E_WARNING );
    }

    /**
     * Can be used to report that insufficient parameters have been passed.
     *
     * @param runtime The runtime
     * @param argCount The number of arguments supplied
     * @param minArgs The minimum number of arguments expected
     * @param maxArgs The maximum number of arguments expected
     * @param errLevel level of error to raise if necessary
     * @return boolean true if the number of args were OK
     */
    public static boolean checkParameterCount(RuntimeInterpreter runtime, int argCount, int minArgs, int maxArgs, int errLevel) {

        // Both bounds are inclusive. For example, with min 1 and max 3, counts 1 to 3 pass and 0
        // or 4 fail. False is returned even when the error level is inactive and nothing is
        // reported.
        if (argCount < minArgs || argCount > maxArgs) {
            PHPErrorHandler errhndlr = runtime.getErrorHandler();
            if (errhndlr.isErrorActive(errLevel)) {
                String[] classInfo = runtime.getActiveClass();
                String activeFunction = runtime.getActiveFunction();
                // Work out how the complaint should appear
                StringBuilder description = new StringBuilder((minArgs == maxArgs) ? errhndlr.getUnformattedMsg(null, "Argument.Exactly")
                        : (argCount < minArgs) ? errhndlr.getUnformattedMsg(null, "Argument.AtLeast") : errhndlr.getUnformattedMsg(null, "Argument.AtMost"));
                description.append(' ');
                // The bound that was broken is reported. For example, 0 arguments with min 1 and
                // max 3 gives "at least 1", with the singular parameter word because the bound is
                // 1.
                description.append(((argCount < minArgs) ? minArgs : maxArgs));
                // The order of these inserts must match the placeholders of
                // "Argument.IncorrectArguments".
                Object[] inserts = new Object[] { classInfo[0], classInfo[1], activeFunction, description.toString(),
                        (((argCount < minArgs) ? minArgs : maxArgs) == 1) ? errhndlr.getUnformattedMsg(null, "Argument.SingleParameter")
                                : errhndlr.getUnformattedMsg(null, "Argument.PluralParameters"), argCount };
                runtime.raiseExecError(errLevel, null, "Argument.IncorrectArguments", inserts);
            }
            return false;
        }
        return true;
    }

    /**
     * Can be used to report that the wrong number of parameters has been passed.
     */
    public static void wrongParameterCount(RuntimeContextStack runtime) {
        wrongParameterCount(runtime.getInterpreter());
    }

    /**
     * Can be used to report that insufficient parameters have been passed.
     *
     * @param runtime The runtime
     * @param argCount The number of arguments supplied
     * @param minArgs The minimum number of arguments expected
     * @param maxArgs The maximum number of arguments expected
     * @return boolean true if the number of args was OK
     */
    public static boolean checkParameterCount(RuntimeContextStack runtime, int argCount, int minArgs, int maxArgs) {
        return checkParameterCount(runtime.getInterpreter(), argCount, minArgs, maxArgs);
    }

    /**
     * Can be used to report that the type of a flags parameter is invalid.
     */
    public static void wrongFlagsType(RuntimeContextStack runtime) {
        RuntimeInterpreter interpreter = runtime.getInterpreter();
        if (interpreter.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
            String activeFunction = interpreter.getActiveFunction();
            // Only the function name is inserted here, with no class information.
            runtime.getInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Standard.WrongFlagsType", new Object[] { activeFunction });
        }
    }

    /**
     * Can be used to report that the type of a parameter is invalid.
     *
     * @param runtime The runtime
     * @param badArg The truly atrocious parameter that was passed to the function
     * @param goodType The expected type of the parameter
     * @param argNum The position of the parameter in the stack
     */
    public static void wrongParameterType(RuntimeContextStack runtime, PHPValue badArg, PHPValue.Types goodType, int argNum) {
        RuntimeInterpreter interpreter = runtime.getInterpreter();
        if (interpreter.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
            String[] classInfo = interpreter.getActiveClass();
            String activeFunction = interpreter.getActiveFunction();
            // Both type names come from getTypeName, so unlisted types appear as "unknown".
            String actualType = getTypeName(badArg.getType());
            String expectedType = getTypeName(goodType);
            Object[] inserts = new Object[] { classInfo[0], classInfo[1], activeFunction, argNum, expectedType, actualType };
            runtime.getInterpreter().raiseExecError(ErrorType.E_WARNING, null, "ArgumentType.Incorrect", inserts);
        }
    }

    /**
     * Return the name of a given PHP type
     * @param type The type
     * @return The name of the type
     */
    public static String getTypeName(PHPValue.Types type) {
        switch(type) {
            case PHPTYPE_ARRAY:
                return "array";
            case PHPTYPE_BOOLEAN:
                return "boolean";
            case PHPTYPE_DOUBLE:
                return "double";
            case PHPTYPE_INT:
                // PHP integers are reported as "long".
                return "long";
            case PHPTYPE_OBJECT:
                return "object";
            case PHPTYPE_STRING:
                return "string";
            default:
        }
        return "unknown";
    }
}
