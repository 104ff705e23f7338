/*
 * Catalogues the twelve call shapes under which an executable can be invoked. Each shape combines
 * function, static or object-method, returning or void, and arguments packed in an array or passed
 * as three separate values. Each constant returns one overload of ExecutableCode's execute
 * methods, looked up by reflection through AsmMethodWriter.reflectMethod. It also answers four
 * flags that describe that overload's parameter list and result. getName, isStatic,
 * getParameterTypes and toString all read the reflected Method, so the constant and its Method
 * stay consistent.
 */
package com.ibm.p8.engine.bytecode;

import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPValue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Signature of an executable (function/method).
 */
public enum ExecutableSignature {
    /**
     * Function executable.
     */
    FUNCTION {
        // Returns the executeFunction overload that takes the interpreter and a PHPValue[]; the
        // flags below say this is a plain function call that yields a value, with arguments packed
        // in an array.
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_FUNCTION;
        }

        @Override
        public boolean isStaticCall() {
            return false;
        }

        @Override
        public boolean isMethod() {
            return false;
        }

        @Override
        public boolean isValue() {
            return true;
        }

        // Kept in step with the reflected overload, whose last parameter is PHPValue[]; a caller
        // that builds the invocation from these flags would otherwise push the wrong argument
        // shape.
        @Override
        public boolean isArgsArray() {
            return true;
        }
    },

    /**
     * Function, with passed arguments.
     */
    FUNCTION_INDIVIDUAL_ARGS {
        // Same name as FUNCTION's method but the overload with three separate PHPValue parameters
        // after the interpreter, which is why isArgsArray below answers false.
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_FUNCTION_3_ARGS;
        }

        @Override
        public boolean isStaticCall() {
            return false;
        }

        @Override
        public boolean isMethod() {
            return false;
        }

        @Override
        public boolean isValue() {
            return true;
        }

        @Override
        public boolean isArgsArray() {
            return false;
        }
    },

    /**
     * Void function executable.
     */
    VOID_FUNCTION {
        // Resolves to executeVoidFunction, so isValue is false and a caller should expect no
        // result to use.
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_VOID_FUNCTION;
        }

        @Override
        public boolean isStaticCall() {
            return false;
        }

        @Override
        public boolean isMethod() {
            return false;
        }

        @Override
        public boolean isValue() {
            return false;
        }

        @Override
        public boolean isArgsArray() {
            return true;
        }
    },
    /**
     * Void function, with passed arguments.
     */
    VOID_FUNCTION_INDIVIDUAL_ARGS {
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_VOID_FUNCTION_3_ARGS;
        }

        @Override
        public boolean isStaticCall() {
            return false;
        }

        @Override
        public boolean isMethod() {
            return false;
        }

        @Override
        public boolean isValue() {
            return false;
        }

        @Override
        public boolean isArgsArray() {
            return false;
        }
    },
    /**
     * Static executable.
     */
    STATIC {
        // The static overloads take a PHPClass right after the interpreter; isStaticCall answering
        // true is what signals that extra parameter.
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_STATIC;
        }

        @Override
        public boolean isStaticCall() {
            return true;
        }

        @Override
        public boolean isMethod() {
            return false;
        }

        @Override
        public boolean isValue() {
            return true;
        }

        @Override
        public boolean isArgsArray() {
            return true;
        }
    },
    /**
     * Static executable, with passed arguments.
     */
    STATIC_INDIVIDUAL_ARGS {
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_STATIC_3_ARGS;
        }

        @Override
        public boolean isStaticCall() {
            return true;
        }

        @Override
        public boolean isMethod() {
            return false;
        }

        @Override
        public boolean isValue() {
            return true;
        }

        @Override
        public boolean isArgsArray() {
            return false;
        }
    },
    /**
     * Static void executable.
     */
    VOID_STATIC {
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_VOID_STATIC;
        }

        @Override
        public boolean isStaticCall() {
            return true;
        }

        @Override
        public boolean isMethod() {
            return false;
        }

        @Override
        public boolean isValue() {
            return false;
        }

        @Override
        public boolean isArgsArray() {
            return true;
        }
    },

    /**
     * Static void executable, with passed arguments.
     */
    VOID_STATIC_INDIVIDUAL_ARGS {
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_VOID_STATIC_3_ARGS;
        }

        @Override
        public boolean isStaticCall() {
            return true;
        }

        @Override
        public boolean isMethod() {
            return false;
        }

        @Override
        public boolean isValue() {
            return false;
        }

        @Override
        public boolean isArgsArray() {
            return false;
        }
    },

    /**
     * Non-static executable.
     */
    METHOD {
        // The object-method overloads take an extra PHPValue right after the interpreter and ahead
        // of the arguments; isMethod answering true marks that parameter.
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_METHOD;
        }

        @Override
        public boolean isStaticCall() {
            return false;
        }

        @Override
        public boolean isMethod() {
            return true;
        }

        @Override
        public boolean isValue() {
            return true;
        }

        @Override
        public boolean isArgsArray() {
            return true;
        }
    },

    /**
     * Non-static executable, with passed arguments.
     */
    METHOD_INDIVIDUAL_ARGS {
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_METHOD_3_ARGS;
        }

        @Override
        public boolean isStaticCall() {
            return false;
        }

        @Override
        public boolean isMethod() {
            return true;
        }

        @Override
        public boolean isValue() {
            return true;
        }

        @Override
        public boolean isArgsArray() {
            return false;
        }
    },

    /**
     * Void non-static executable.
     */
    VOID_METHOD {
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_VOID_METHOD;
        }

        @Override
        public boolean isStaticCall() {
            return false;
        }

        @Override
        public boolean isMethod() {
            return true;
        }

        @Override
        public boolean isValue() {
            return false;
        }

        @Override
        public boolean isArgsArray() {
            return true;
        }
    },

    /**
     * Void non-static executable, with passed arguments.
     */
    VOID_METHOD_INDIVIDUAL_ARGS {
        // Last of the twelve: object method, void, three separate arguments, so only isMethod is
        // true among the four flags.
        @Override
        public Method getMethod() {
            return ExecutableSignature.METHOD_EXECUTE_VOID_METHOD_3_ARGS;
        }

        @Override
        public boolean isStaticCall() {
            return false;
        }

        @Override
        public boolean isMethod() {
            return true;
        }

        @Override
        public boolean isValue() {
            return false;
        }

        @Override
        public boolean isArgsArray() {
            return false;
        }
    };

    /**
     * Assigned in the static block below, which runs only after every enum constant has been
     * built, so getMethod must not be called during constant construction or it would see null;
     * afterwards each field holds whatever reflectMethod returned.
     */
    private static final Method METHOD_EXECUTE_FUNCTION;

    private static final Method METHOD_EXECUTE_FUNCTION_3_ARGS;

    private static final Method METHOD_EXECUTE_VOID_FUNCTION;

    private static final Method METHOD_EXECUTE_VOID_FUNCTION_3_ARGS;

    private static final Method METHOD_EXECUTE_STATIC;

    private static final Method METHOD_EXECUTE_STATIC_3_ARGS;

    private static final Method METHOD_EXECUTE_VOID_STATIC;

    private static final Method METHOD_EXECUTE_VOID_STATIC_3_ARGS;

    private static final Method METHOD_EXECUTE_METHOD;

    private static final Method METHOD_EXECUTE_METHOD_3_ARGS;

    private static final Method METHOD_EXECUTE_VOID_METHOD;

    private static final Method METHOD_EXECUTE_VOID_METHOD_3_ARGS;

    static {
        // Each pair shares a method name and differs only in the trailing parameters, a PHPValue[]
        // versus three PHPValue, which is how the array and individual-argument overloads are told
        // apart.
        METHOD_EXECUTE_FUNCTION = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeFunction",
                RuntimeInterpreter.class, PHPValue[].class);
        METHOD_EXECUTE_FUNCTION_3_ARGS = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeFunction",
                RuntimeInterpreter.class, PHPValue.class, PHPValue.class, PHPValue.class);

        METHOD_EXECUTE_VOID_FUNCTION = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeVoidFunction",
                RuntimeInterpreter.class, PHPValue[].class);

        METHOD_EXECUTE_VOID_FUNCTION_3_ARGS = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeVoidFunction",
                RuntimeInterpreter.class, PHPValue.class, PHPValue.class, PHPValue.class);

        // Static lookups place PHPClass.class between the interpreter and the arguments; any
        // change to the corresponding ExecutableCode signatures must be mirrored here or the
        // lookup will not match.
        METHOD_EXECUTE_STATIC = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeStatic",
                RuntimeInterpreter.class, PHPClass.class, PHPValue[].class);

        METHOD_EXECUTE_STATIC_3_ARGS = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeStatic",
                RuntimeInterpreter.class, PHPClass.class, PHPValue.class, PHPValue.class, PHPValue.class);

        METHOD_EXECUTE_VOID_STATIC = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeVoidStatic",
                RuntimeInterpreter.class, PHPClass.class, PHPValue[].class);

        METHOD_EXECUTE_VOID_STATIC_3_ARGS = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeVoidStatic",
                RuntimeInterpreter.class, PHPClass.class, PHPValue.class, PHPValue.class, PHPValue.class);

        // Object-method lookups insert PHPValue.class before the arguments, so the three-argument
        // form lists four PHPValue parameters and the first is distinguished from the arguments
        // only by position.
        METHOD_EXECUTE_METHOD = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeMethod",
                RuntimeInterpreter.class, PHPValue.class, PHPValue[].class);

        METHOD_EXECUTE_METHOD_3_ARGS = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeMethod",
                RuntimeInterpreter.class, PHPValue.class, PHPValue.class, PHPValue.class, PHPValue.class);

        METHOD_EXECUTE_VOID_METHOD = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeVoidMethod",
                RuntimeInterpreter.class, PHPValue.class, PHPValue[].class);

        METHOD_EXECUTE_VOID_METHOD_3_ARGS = AsmMethodWriter.reflectMethod(ExecutableCode.class, "executeVoidMethod",
                RuntimeInterpreter.class, PHPValue.class, PHPValue.class, PHPValue.class, PHPValue.class);
    }

    /**
     * Overridden by every constant to return its matching static field; the derived helpers below
     * all depend on it, so it is the single point that ties a constant to its Java overload.
     */
    public abstract Method getMethod();

    /**
     * @return true if this executable signature invoke a {@link PHPClass} method
     */
    public abstract boolean isStaticCall();

    /**
     * @return true if this executable signature invoke an object method
     */
    public abstract boolean isMethod();

    /**
     * @return true if the signature represents an executable that could return a value
     */
    public abstract boolean isValue();

    /**
     * @return true if the signature represents an executable with an array as an argument
     */
    public abstract boolean isArgsArray();

    /**
     * Not unique per constant: for example FUNCTION and FUNCTION_INDIVIDUAL_ARGS both yield
     * executeFunction, so the name alone cannot identify the constant or the overload.
     */
    public String getName() {
        return getMethod().getName();
    }

    /**
     * Reads the Java modifiers of the reflected method and is independent of isStaticCall, which
     * reports whether a PHPClass parameter is present, not whether the Java method is static.
     */
    public boolean isStatic() {
        return Modifier.isStatic(getMethod().getModifiers());
    }

    /**
     * Traced for STATIC_INDIVIDUAL_ARGS this gives five types: RuntimeInterpreter, PHPClass, then
     * three PHPValue; for STATIC it gives RuntimeInterpreter, PHPClass, PHPValue[]. Reflection
     * hands back a new array on each call.
     */
    public Class<?>[] getParameterTypes() {
        return getMethod().getParameterTypes();
    }

    @Override
    public String toString() {
        // Enum's own toString yields the constant name, so FUNCTION prints as its name, then the
        // method name executeFunction in parentheses, then the full text of the reflected Method
        // including its parameter types.
        return super.toString() + " (" + getName() + "): " + getMethod();
    }
}
