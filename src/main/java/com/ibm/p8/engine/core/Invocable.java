package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.phpj.reflection.XAPIPassSemantics;

/**
 * A callable function or method, with its parameter information and type hint checking.
 */
public abstract class Invocable {
    // error types for throwHint method
    protected static final int ARRAY_MESSAGE = 1;
    /**
     * OBJECT_MESSAGE1 is raised when the argument is not an object at all. OBJECT_MESSAGE2 is
     * raised when it is an object of a class that does not satisfy the hint.
     */
    protected static final int OBJECT_MESSAGE1 = 2;
    protected static final int OBJECT_MESSAGE2 = 3;

    /** Indicates if the method is static */
    private boolean isStatic;
    /**
     * Indicates if static calls to this method are forbidden. Default value is false
     */
    private boolean forbidStaticCalls = false;

    public abstract NameString getFunctionName();

    /**
     * checkHint calls this with a 0-based position, to test whether a null argument matches a null
     * default.
     */
    public abstract PHPValue createDefaultValue(RuntimeInterpreter runtime, int argPosition);

    /**
     * Returns the name of the declaring class, or null if there is none.
     */
    public abstract NameString getDeclaringClassName();

    public abstract void setDeclaringClassName(NameString className);

    public abstract int getExpectedNumberOfParams();

    public abstract XAPIPassSemantics getParameterPassSemantics(int argPosition);

    /**
     * Positions here are 0-based. A hinted parameter whose hint class name is null is checked as
     * an array hint.
     */
    public abstract boolean isHinted(int argNum);

    public abstract String getHintClassName(int argNum);

    public abstract boolean isInternalFunction();

    public abstract Parameter[] getReflectionParameterInfo();

    public abstract int getRequiredNumberOfParams();

    // this method returns whatever was in the Doc comment
    public abstract PHPValue getDocComment();

    public abstract boolean isReturnByReference();

    // returns true if the function has type hints, false otherwise
    public abstract boolean hasHints();

    // returns true if we should check hints, false otherwise
    public abstract boolean shouldCheckHints(PHPValue firstArg, PHPValue[] argsArray);

    // getExecutable gets the code that eventually has to execute!
    public abstract ExecutableCode getExecutable(RuntimeInterpreter runtime);

    public abstract ProgramCacheEntry getProgramCacheEntry();

    public abstract void setProgramCacheEntry(ProgramCacheEntry programCacheEntry);

    public boolean forbidStaticCalls() {
        return forbidStaticCalls;
    }

    public abstract boolean isAbstract();

    public boolean isStatic() {
        return isStatic;
    }

    public abstract void setAbstract(PHPMethod m);

    /**
     * Sets whether this method must not be called statically. A static method may not forbid
     * static calls.
     *
     * @param inForbidStaticCalls whether static calls should be forbidden for this method
     */
    public void setForbidStaticCalls(boolean inForbidStaticCalls) {
        // The check runs only with assertions enabled, and it reads the current static flag. It is
        // only meaningful if setStatic is called before this setter.
        assert (!inForbidStaticCalls || !isStatic()) : "Method " + getFunctionName() + " is static but can't be called statically";
        forbidStaticCalls = inForbidStaticCalls;
    }

    public void setStatic(boolean inIsStatic) {
        isStatic = inIsStatic;
    }

    /**
     * Checks for hints
     *
     * @param runtime
     * @param firstArg first argument (or null)
     * @param secondArg second argument (or null)
     * @param thirdArg third argument (or null)
     * @param argsArray all arguments (also the first, second and third argument are included)
     */
    public final void checkHints(RuntimeInterpreter runtime, PHPValue firstArg, PHPValue secondArg, PHPValue thirdArg,
            PHPValue[] argsArray) {
        if (hasHints() && shouldCheckHints(firstArg, argsArray)) {
            // A null first argument means the caller passed everything in argsArray. Otherwise
            // only the three separate arguments are looked at, and a hinted parameter past
            // position 2 is checked as if absent.
            boolean useArrayArgs = (firstArg == null);

            // The loop runs over the declared parameters, not the supplied ones. An argument that
            // was not passed reaches the check as null.
            for (int argPos = 0; argPos < getExpectedNumberOfParams(); argPos++) {
                if (isHinted(argPos)) {
                    PHPValue argValue = null;
                    if (useArrayArgs) {
                        if ((argsArray != null) && (argPos < argsArray.length)) {
                            argValue = argsArray[argPos];
                        }
                    }
                    else {
                        switch (argPos) {
                            case 0:
                                argValue = firstArg;
                                break;
                            case 1:
                                argValue = secondArg;
                                break;
                            case 2:
                                argValue = thirdArg;
                                break;
                        }
                    }
                    // A missing argument is still checked unless its parameter has a default. With
                    // the base argHasDefaultValue, every missing hinted argument is reported.
                    if ((argValue != null) || !argHasDefaultValue(argPos)) {
                        checkHint(argValue, argPos, runtime);
                    }
                }
            }
        }
    }

    /**
     * The base class never reports a default, so subclasses decide which parameters may be
     * omitted.
     */
    protected boolean argHasDefaultValue(int argNum) {
        return false;
    }

    /**
     * Raises a recoverable error regarding a hint
     *
     * @param runtime
     * @param message the kind of message (ARRAY_MESSAGE, OBJECT_MESSAGE1 or OBJECT_MESSAGE2)
     * @param param the 1-based position of the argument
     * @param className the class where the method is located
     * @param function function/method name to mention in the error message
     * @param expectedType the expected type for the argument in its position
     * @param got the type actually passed
     */
    protected final void throwHint(RuntimeInterpreter runtime, final int message, final int param,
            String className, String function, final String expectedType, String got) {
        // For example, "Foo::bar" for a method, or just "bar" when there is no class.
        String site = (className != null) ? className + "::" + function : function;

        // Frame 0 supplies the file and line shown in the message.
        String calledFromFile = runtime.getStackFrame().getFileName(0);
        int calledOnLine = runtime.getStackFrame().getLineNumber(0);

        // Every message key receives the inserts in this order.
        Object[] inserts = { param, site, expectedType, got, calledFromFile, calledOnLine };

        // check whether our expectedType refers to an interface, so we can choose a message
        Classes classes = runtime.getClasses();
        NameString expectedTypeNameString = new NameString(expectedType);
        boolean isClassDefined = classes.isClassDefined(expectedTypeNameString, false);
        // An expected type that is not a defined class is reported with the class wording, not the
        // interface wording.
        boolean expectedTypeIsInterface = (isClassDefined)
                && (classes.getPHPClass(expectedTypeNameString).getType() == PHPClass.PHPClassType.INTERFACE);

        // Set the key used to look up message within, and raise error
        String errorMessageId;
        switch (message) {
            case ARRAY_MESSAGE:
                errorMessageId = "Hints.ArrayMessage";
                break;
            case OBJECT_MESSAGE1:
                errorMessageId = (expectedTypeIsInterface) ? "Hints.InterfaceMessage1" : "Hints.ClassMessage1";
                break;
            case OBJECT_MESSAGE2:
                errorMessageId = (expectedTypeIsInterface) ? "Hints.InterfaceMessage2" : "Hints.ClassMessage2";
                break;
            default:
                // With assertions disabled, an unknown message kind raises nothing.
                assert (false);
                return;
        }

        // raise the error
        raiseError(runtime, ErrorType.E_RECOVERABLE_ERROR, errorMessageId, inserts);
    }

    /**
     * Raises an execution error with the given type, message key and inserts.
     *
     * @param type the error type
     */
    protected void raiseError(RuntimeInterpreter runtime, int type, String msgKey, Object[] inserts) {
        runtime.raiseExecError(type, null, msgKey, inserts);
    }

    /**
     * Checks a single argument against the type hint of its parameter and raises an error if it
     * does not match.
     *
     * @param argValue the argument value to be checked (or null)
     * @param argPos the 0-based position of the argument
     */
	public void checkHint(PHPValue argValue, int argPos, RuntimeInterpreter runtime) {
		// A null type means the argument was absent, and the messages then report "none".
		PHPValue.Types argType = (argValue == null) ? null : argValue.getType();
		// A PHP null passes only when the parameter's default value is itself null. Otherwise it
		// falls through and is reported like any other type.
		if (argType == PHPValue.Types.PHPTYPE_NULL) {
			// A null argument is accepted if the parameter's default value is null.
			PHPValue val = createDefaultValue(runtime, argPos);
			if ((val != null) && (val.getType() == PHPValue.Types.PHPTYPE_NULL)) {
				return;
			}
		}

		// for composing the error message
        String hintName = getHintClassName(argPos);
        NameString declClassName = getDeclaringClassName();
        String declClass = null;
        if(declClassName!=null)
        	declClass = declClassName.mixedCase();
        String function = (getFunctionName() == null) ? null : getFunctionName().mixedCase();

        // a null hint name means we need to check if the argument value is an array
        if (hintName == null) {
            if (argType != PHPValue.Types.PHPTYPE_ARRAY) {
                throwHint(runtime, ARRAY_MESSAGE, argPos + 1, declClass, function, "array", (argType == null) ? "none"
                        : argValue.getTypeName());
            }
        }
        // otherwise we have a String, which might denote 'self', 'parent', or a class/interface
        else {
            // if we have to check for parent/self then we have to set the hintName by hand
            if (hintName.equalsIgnoreCase("self")) {
                // here we can check for 'self fatals' and throw them
                if (declClass != null) {
                    // "self" is matched against the declaring class, using its mixed-case name.
                    hintName = declClass;
                }
                else {
                    raiseError(runtime, ErrorType.E_ERROR, "Class.SelfWithoutClassScope", null);
                }
            }
            else if (hintName.equalsIgnoreCase("parent")) {
                // here we can check for 'parent fatals' and throw them
                if (declClass == null) {
                    raiseError(runtime, ErrorType.E_ERROR, "Class.ParentWithoutClassScope", null);
                }
                Classes classes = runtime.getClasses();
                // "parent" resolves to the declaring class's superclass name.
                String superClass = classes.getPHPClass(declClassName).getSuperClassName();
                if (superClass != null) {
                    hintName = superClass;
                }
                else {
                    raiseError(runtime, ErrorType.E_ERROR, "Class.ParentWithoutParent", null);
                }
            }

            // now we can perform the check against whatever we find in 'hintname'
            if (argType != PHPValue.Types.PHPTYPE_OBJECT) {
                // Positions in the message are 1-based, so argPos 0 is reported as parameter 1.
                throwHint(runtime, OBJECT_MESSAGE1, argPos + 1, declClass, function, hintName,
                        (argType == null) ? "none" : argValue.getTypeName());
            }
            else {
                // For an object of the wrong class, the message names its actual class instead of
                // its type name.
                if (!ObjectFacade.instanceOf(runtime, argValue, new NameString(hintName))) {
                    throwHint(runtime, OBJECT_MESSAGE2, argPos + 1, declClass, function, hintName,
                            ObjectFacade.getPHPClass(argValue).getName().mixedCase());
                }
            }
        }
	}
}
