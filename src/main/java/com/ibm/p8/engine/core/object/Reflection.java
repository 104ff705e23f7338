/*
 * Defines the internal PHP class "Reflection" with a public "name" property, which defaults to an
 * empty string, and two static methods callable from PHP scripts. getModifierNames turns an
 * integer bit mask of modifiers into an array of keyword strings. export calls __toString on a
 * reflector object through a PHP callback, then either prints the text or returns it, depending on
 * the optional second argument. The class descriptor is a singleton built eagerly in a static
 * field and reached through getInstance.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.io.PrintStream;

@XAPIClass(name = "Reflection")
public class Reflection extends InternalPHPClassDescriptor {

    static final String PHP_CLASS_NAME = "Reflection";
    static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);
    static final String NAME_PROPERTY = "name";
    static final String DOUBLE_COLON = "::";

    /**
     * Reflection templates property
     */
    @XAPIProperty
    public static PHPPropertyDescriptor nameProperty = new PHPPropertyDescriptor(Visibility.PUBLIC, false, NAME_PROPERTY,
            PHPString.create(""));

    /**
     * The singleton instance of this class descriptor 
     */
    private static InternalPHPClassDescriptor instance = new Reflection();
    
    /**
     * The constructor is private, so the static instance field holds the only descriptor.
     */
    private Reflection() {
    }

    /**
     * @return the initialized singleton instance
     */
    public static InternalPHPClassDescriptor getInstance() {
        return instance;
    }

    @XAPIMethod(name = "getModifierNames", visibility = XAPIVisibility.Public)
    @XAPIArguments(ArgumentNames = { "modifiers" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
    @XAPIStatic
    public static void getModifierNames(RuntimeContextStack runtime, int argsPassed) {
        // A null result means the arguments could not be parsed, so the method returns without
        // setting a return value.
        PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), "s", false);
        if (arguments == null) {
            return;
        }

        PHPValue modNamesArray = PHPArray.createArray();

        PHPValue modifiers = arguments[0];
        // Each named constant is a single bit, and each modifier flag below is tested on its own,
        // so any combination of bits can be set at once.
        long STATIC = 1;
        long ABSTRACT = 2;
        long FINAL = 4;
        long EXPLICIT_ABSTRACT = 32;
        long FINAL_CLASS = 64;
        long PUBLIC = 256;
        long PROTECTED = 512;
        long PRIVATE = 1024;
        long IMPLICIT_PUBLIC = 4096;

        // The argument is read with getInt; for example, 1025 is 1024 + 1, which sets isPrivate
        // and isStatic and gives ["private", "static"].
        long modValue = modifiers.getInt();
        boolean isAbstract;
        boolean isFinal;
        boolean isPublic;
        boolean isProtected;
        boolean isPrivate;
        boolean isStatic;

        // Two different bits map to "abstract", and the same holds for "final" and "public", so
        // each keyword is added at most once even when both of its bits are set.
        isAbstract = ((modValue & ABSTRACT) == ABSTRACT);
        isAbstract |= ((modValue & EXPLICIT_ABSTRACT) == EXPLICIT_ABSTRACT);

        isFinal = ((modValue & FINAL) == FINAL);
        isFinal |= ((modValue & FINAL_CLASS) == FINAL_CLASS);

        isPublic = ((modValue & PUBLIC) == PUBLIC);
        isPublic |= ((modValue & IMPLICIT_PUBLIC) == IMPLICIT_PUBLIC);

        isProtected = ((modValue & PROTECTED) == PROTECTED);

        isPrivate = ((modValue & PRIVATE) == PRIVATE);

        isStatic = ((modValue & STATIC) == STATIC);

        // Keywords are always appended in this fixed order, whatever the bit order: 260 (4 + 256)
        // gives ["final", "public"].
        if (isAbstract) {
            ArrayFacade.putAtTail(modNamesArray, PHPString.create("abstract"), false);
        }

        if (isFinal) {
            ArrayFacade.putAtTail(modNamesArray, PHPString.create("final"), false);
        }

        if (isPublic) {
            ArrayFacade.putAtTail(modNamesArray, PHPString.create("public"), false);
        }

        if (isProtected) {
            ArrayFacade.putAtTail(modNamesArray, PHPString.create("protected"), false);
        }

        if (isPrivate) {
            ArrayFacade.putAtTail(modNamesArray, PHPString.create("private"), false);
        }

        if (isStatic) {
            ArrayFacade.putAtTail(modNamesArray, PHPString.create("static"), false);
        }

        // The array is empty when no recognised bit is set, for example for 0 or 8.
        runtime.setStackReturnValue(modNamesArray);
    }

    @XAPIMethod(name = "export", visibility = XAPIVisibility.Public)
    @XAPIArguments(ArgumentNames = {
        "reflector", "return" }, HintClassNames = { "Reflector", "" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE)
    @XAPIStatic
    public static void export(RuntimeContextStack runtime, int argsPassed) {
        RuntimeInterpreter interpreter = runtime.getInterpreter();
        PrintStream printStream = interpreter.getPrintStream();
        final int MIN_NUM_ARGS = 1;
        final int MAX_NUM_ARGS = 2;

        // If the argument count is outside 1..2, the method stops here without parsing anything.
        if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, MIN_NUM_ARGS, MAX_NUM_ARGS)) {
            return;
        }

        // "z" accepts any value as the reflector; the boolean "return" flag is parsed only when a
        // second argument was actually passed.
        String specifier = "z";
        if (argsPassed > 1) {
            specifier = "zb";
        };

        PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), specifier, false);
        if (args == null) {
            return;
        }
        PHPValue argument = args[0];

        // Only objects produce output; any other type falls through to default and no return value
        // is set.
        switch (argument.getType()) {
            case PHPTYPE_OBJECT: {
                String reflectorClass = ObjectFacade.getPHPClass(argument).getName().toString();

                // The class name must exactly equal one of these eight names, so an object of any
                // other class, including a subclass of these, makes the method return silently.
                if (!(reflectorClass.equals("ReflectionClass") ||
                        reflectorClass.equals("ReflectionExtension") ||
                        reflectorClass.equals("ReflectionFunction") ||
                        reflectorClass.equals("ReflectionFunctionAbstract") ||
                        reflectorClass.equals("ReflectionMethod") ||
                        reflectorClass.equals("ReflectionObject") ||
                        reflectorClass.equals("ReflectionParameter") ||
                        reflectorClass.equals("ReflectionProperty"))) {
                    return;
                }

                PHPValue objArg = argument;
                PHPValue methodArg = PHPString.create("__toString");
                PHPArray callbackArray = PHPArray.createArray();
                callbackArray.putAtTail(objArg, false);
                callbackArray.putAtTail(methodArg, false);
                // The two-element array [object, "__toString"] is the method-callback form that
                // PHPCallback resolves.
                PHPCallback callback = new PHPCallback(callbackArray, runtime.getInterpreter());

                //if the callback is not invocable raise a warning
                if (!callback.isInvocable(false, true, true)) {
                    // The warning names the method as "__toString()", and null is returned instead
                    // of any output.
                    Object[] inserts = { methodArg.getJavaString() + "()" };
                    runtime.getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null,
                            "Standard.UnableToCall", inserts);
                    runtime.setStackReturnValue(PHPNull.NULL);
                    return;
                }

                PHPValue[] argArray = null;
                XAPIPassSemantics[] passSemantics = null;

                // __toString is invoked with an empty argument array and empty pass semantics.
                if (argArray == null)
                    argArray = new PHPValue[0];
                if (passSemantics == null)
                    passSemantics = new XAPIPassSemantics[0];

                PHPValue result = callback.invoke(argArray, passSemantics);

                // With one argument, or a falsy second argument, the text is printed with a
                // trailing newline and null is returned; a truthy second argument returns the text
                // as a string instead.
                if (argsPassed == 1) {
                    printStream.println(result.getJavaString());
                    runtime.setStackReturnValue(PHPNull.NULL);
                } else {
                    if (!args[1].getBoolean()) {
                        printStream.println(result.getJavaString());
                        runtime.setStackReturnValue(PHPNull.NULL);
                    } else {
                        runtime.setStackReturnValue(result.castToString());
                    }
                }
                break;
            }
            default:
                // no value will be returned
                break;
        }

    }  
    
}
