/*
 * Exposes PHP's ReflectionMethod class to scripts, backed by static Java methods that the XAPI
 * annotations bind to PHP members, constants and properties. The PHP constructor resolves a class
 * and method name, then stores a ReflectionData on the PHP object as custom data. Every instance
 * method reads that data back through getReflectedMethod and getReflectedClass, so the constructor
 * must have succeeded on the object before any of them runs. The query methods return booleans or
 * integers. invoke and invokeArgs check visibility, abstractness and the target instance before
 * calling the method. getMethodAsString builds the text that both __toString and the static export
 * return or print.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Parameter;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIClassConstant;
import com.ibm.phpj.xapi.annotations.XAPIForbidStaticCalls;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.io.PrintStream;

@XAPIClass(name = "ReflectionMethod", extendsClass = "ReflectionFunctionAbstract")
@XAPIImplements("Reflector")
public class ReflectionMethod extends InternalPHPClassDescriptor {

	/**
	 * The name of the PHP class in PHP user space
	 */
	public static final String PHP_CLASS_NAME = "ReflectionMethod";

	/**
	 * Used to look up the registered PHP class when a ReflectionMethod object is created from Java
	 * in createReflectionMethodInstance.
	 */
	static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

	/**
	 * The constructor writes the resolved method name under this property name, which is also the
	 * name given to nameProperty.
	 */
	private static final String METHOD_PROPERTY_NAME = "name";

	private static final String CLASS_PROPERTY_NAME = "class";

	/*
	 * Static constant repository
	 */

	@XAPIClassConstant
	public static PHPPropertyDescriptor is_StaticConstant = new PHPPropertyDescriptor(Visibility.PUBLIC, true,
			"IS_STATIC", PHPInteger.createInt(1));

	/**
	 * The constant values in this group (1, 2, 4, 256, 512, 1024) are distinct single bits, so a
	 * combined modifier integer can be tested against each one with a bitwise AND.
	 */
	@XAPIClassConstant
	public static PHPPropertyDescriptor is_PublicConstant = new PHPPropertyDescriptor(Visibility.PUBLIC, true,
			"IS_PUBLIC", PHPInteger.createInt(256));

	@XAPIClassConstant
	public static PHPPropertyDescriptor is_ProtectdeConstant = new PHPPropertyDescriptor(Visibility.PUBLIC, true,
			"IS_PROTECTED", PHPInteger.createInt(512));

	@XAPIClassConstant
	public static PHPPropertyDescriptor is_PrivateConstant = new PHPPropertyDescriptor(Visibility.PUBLIC, true,
			"IS_PRIVATE", PHPInteger.createInt(1024));

	@XAPIClassConstant
	public static PHPPropertyDescriptor is_AbstractConstant = new PHPPropertyDescriptor(Visibility.PUBLIC, true,
			"IS_ABSTRACT", PHPInteger.createInt(2));

	@XAPIClassConstant
	public static PHPPropertyDescriptor is_finalConstant = new PHPPropertyDescriptor(Visibility.PUBLIC, true, "IS_FINAL",
			PHPInteger.createInt(4));

	/**
	 * The name of the reflected method
	 */
	@XAPIProperty
	public static PHPPropertyDescriptor nameProperty = new PHPPropertyDescriptor(Visibility.PUBLIC, false, METHOD_PROPERTY_NAME,
			PHPString.create(""));

	/**
	 * The name of the PHP class on which the reflected method was defined
	 */
	@XAPIProperty
	public static PHPPropertyDescriptor classProperty = new PHPPropertyDescriptor(Visibility.PUBLIC, false, CLASS_PROPERTY_NAME,
			PHPString.create(""));


	/**
	 * The singleton instance of ReflectionMethod
	 */
	private static InternalPHPClassDescriptor instance = new ReflectionMethod();

	/**
	 * Hidden constructor
	 */
	private ReflectionMethod() {
	}

	/**
	 * Gets the single instance of this internal PHP class descriptor.
	 * 
	 * @return The single instance of this internal PHP class descriptor
	 */
	public static InternalPHPClassDescriptor getInstance() {
		// The descriptor is created once, when the class is loaded; the private constructor means
		// no other instance exists.
		return instance;
	}

	/*
	 * Helper method to create a reflectionMethod instance
	 */
	static PHPValue createReflectionMethodInstance(RuntimeContextStack runtime, NameString className, NameString methodName) {
		// Builds a PHP ReflectionMethod object from Java and runs its PHP-level constructor with
		// two string arguments, so the two-argument branch of constructor resolves the names and
		// attaches the ReflectionData.
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Classes classes = interpreter.getClasses();
		PHPClass reflectionMethodClass = classes.getPHPClass(PHP_CLASS_NAMESTRING);
		PHPValue reflectionMethod = PHPObject.createObject(reflectionMethodClass);
		// The constructor takes PHP strings, so the NameStrings are turned back into their
		// mixed-case text. If resolution fails, the constructor throws a ReflectionException and
		// the returned object carries no reflection data.
		reflectionMethodClass.invokeConstructor(interpreter, reflectionMethod, new PHPValue[]{
				PHPString.create(className.mixedCase()),
				PHPString.create(methodName.mixedCase()),
		});
		return reflectionMethod;
	}
	
	/**
	 * Accepts either one "Class::method" string, or a class (string or object) plus a method name.
	 * On success it records the class, method and method body, and sets the public name and class
	 * properties. Each failure throws a ReflectionException and returns before any data is
	 * attached.
	 */
	@XAPIMethod(name = "__construct", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = {"class_or_method", "name"},
	MandatoryArguments = 1, MaximumArguments = 2,
	StrictChecking = XAPIStrictChecking.NONE)
	public static void constructor(RuntimeContextStack runtime, int argsPassed) {
		final int MINIMUM_NUM_ARGS = 1;
		final int MAXIMUM_NUM_ARGS = 2;

		RuntimeInterpreter interpreter = runtime.getInterpreter();

		// A count of 1 or 2 skips the check; any other count is passed to checkParameterCount, and
		// the method returns when that reports failure.
		if (!((argsPassed>=1 && argsPassed<=2) || BaseInternalLibrary.checkParameterCount(runtime, argsPassed, MINIMUM_NUM_ARGS, MINIMUM_NUM_ARGS))) {
			return;
		}

		NameString className;
		NameString methodName;
		PHPClass phpClass = null;
		if(argsPassed == 1) {
			final int METHOD_ARGUMENT = 0;
			// The "z" specifier accepts one argument of any type. A null result means parsing
			// failed and the problem has already been reported, so the method just returns.
			PHPValue[] onlyArgument = runtime.parseStackArguments(runtime.countStackArguments(), "z", false);
			if (onlyArgument == null) {
				return;
			}
			PHPValue methodValue = onlyArgument[METHOD_ARGUMENT];
			// Converting to a PHP string first lets non-string arguments be split by their string
			// form.
			methodValue = methodValue.toPHPString();
			String qualifiedMethodName = methodValue.getJavaString();

			// Splits at the first "::". For "Foo::bar" the index is 3, giving class "Foo" and
			// method "bar" (taken from index 5 on). For "A::b::c" the class is "A" and the method
			// "b::c". A name with no "::" is rejected.
			int doubleColonIndex = qualifiedMethodName.indexOf("::");
			if(doubleColonIndex == -1) {
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Invalid method name "+qualifiedMethodName, 0);
				return;
			}
			className = new NameString(qualifiedMethodName.substring(0, doubleColonIndex));
			methodName = new NameString(qualifiedMethodName.substring(doubleColonIndex + 2));
		} else {
			// Parse the arguments
			final int CLASS_ARGUMENT = 0;
			final int METHOD_ARGUMENT = 1;
			PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), "zz", false);
			if (arguments == null) {
				return;
			}

			// Read the class name
			switch (arguments[CLASS_ARGUMENT].getType()) {
			// A string argument is only a name, looked up below. An object supplies its class
			// directly, so phpClass is already set and the later lookup is skipped. Any other type
			// throws.
			case PHPTYPE_STRING:
				className = new NameString(arguments[CLASS_ARGUMENT].getJavaString());
				break;
			case PHPTYPE_OBJECT:
				phpClass = ObjectFacade.getPHPClass(arguments[CLASS_ARGUMENT]);
				className = phpClass.getName();
				break;
			default:
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "The parameter class is expected to be either a string or an object", 0);
				return;
			}

			// Read the method name
			PHPValue methodValue = arguments[METHOD_ARGUMENT];
			// The method name is converted to a string whatever type was passed, so this branch
			// rejects no type for it.
			methodValue = methodValue.toPHPString();
			methodName = new NameString(methodValue.getJavaString());
		}

		// Ensure the class is available
		Classes classes = interpreter.getClasses();
		// All branches meet here. The class name is checked even when an object supplied the
		// class.
		if (!classes.isClassDefined(className, true)) {
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Class "+className+" does not exist", 0);
			return;
		}
		// Only the string-named paths still need the PHPClass.
		if(phpClass == null) {
			phpClass = classes.getPHPClass(className);
		}

		// Check whether the method exists
		if (!phpClass.hasMethod(methodName)) {
			// The message uses the class's own name from getName, but the method name exactly as
			// the caller typed it.
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Method "+phpClass.getName()+"::"+methodName+"() does not exist", 0);
			return;
		}

		// Keep track of the reflected class and method
		PHPMethod reflectedMethod = phpClass.getMethodWithoutChecks(methodName);
		// This ReflectionData is the only state the other instance methods use. reflectedClass is
		// the class the caller named, which may be a subclass of the class that declares the
		// method; the class property below uses the declaring class instead.
		ReflectionData reflectionData = new ReflectionData();
		reflectionData.setReflectedClass(phpClass);
		reflectionData.setReflectedMethod(reflectedMethod);
		Invocable reflectedFunction = reflectedMethod.getMethodBody();
		reflectionData.setReflectedFunction(reflectedFunction);
		// thisObject is the ReflectionMethod object under construction, which is why the data and
		// properties are attached to it.
		PHPValue thisObject = runtime.getThisObject();
		ObjectFacade.setCustomData(thisObject, reflectionData);

		// Set the name property
		ObjectFacade.assignPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(METHOD_PROPERTY_NAME),
				PHPString.create(reflectedMethod.getName().mixedCase()));

		// Set the class property
		ObjectFacade.assignPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(CLASS_PROPERTY_NAME),
				PHPString.create(reflectedMethod.getDeclaringPHPClass().getName().mixedCase()));
	}
	
	/**
	 * The no-argument queries from here down share one pattern: any argument is reported as a
	 * wrong parameter count and nothing is returned. Otherwise the value is read from the
	 * ReflectionData the constructor stored.
	 */
	@XAPIMethod(name = "isFinal", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isFinal(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		
		PHPMethod reflectedMethod = getReflectedMethod(runtime);
		boolean isFinal = reflectedMethod.isFinal();
		runtime.setStackReturnValue(PHPBoolean.createBool(isFinal));
	}

	
	/**
	 * Returns the abstract flag of the stored PHPMethod as a PHP boolean.
	 */
	@XAPIMethod(name = "isAbstract", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isAbstract(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPMethod method = getReflectedMethod(runtime);

		PHPValue isAbstract = PHPBoolean.createBool(method.isAbstract());

		runtime.setStackReturnValue(isAbstract);
	}

	/**
	 * True only when the stored method's visibility is exactly PUBLIC; isPrivate and isProtected
	 * below compare against their own level in the same way.
	 */
	@XAPIMethod(name = "isPublic", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isPublic(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPMethod method = getReflectedMethod(runtime);

		PHPValue isPublic = PHPBoolean.createBool(method.getVisibility() == Visibility.PUBLIC);

		runtime.setStackReturnValue(isPublic);
	}

	@XAPIMethod(name = "isPrivate", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isPrivate(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPMethod method = getReflectedMethod(runtime);

		PHPValue isPrivate = PHPBoolean.createBool(method.getVisibility() == Visibility.PRIVATE);

		runtime.setStackReturnValue(isPrivate);
	}

	@XAPIMethod(name = "isProtected", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isProtected(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPMethod method = getReflectedMethod(runtime);

		PHPValue isProtected = PHPBoolean.createBool(method.getVisibility() == Visibility.PROTECTED);

		runtime.setStackReturnValue(isProtected);
	}

	/**
	 * Reports the static flag of the stored method; this is independent of how the
	 * ReflectionMethod object itself was called.
	 */
	@XAPIMethod(name = "isStatic", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isStatic(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPMethod method = getReflectedMethod(runtime);

		PHPValue isStatic = PHPBoolean.createBool(method.isStatic());

		runtime.setStackReturnValue(isStatic);
	}
	
	/**
	 * An identity comparison: true only when the stored method is the very PHPMethod object that
	 * getConstructorWithoutChecks returns for the reflected class. That is the class named at
	 * construction, despite the local variable's name.
	 */
	@XAPIMethod(name = "isConstructor", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isConstructor(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPMethod reflectedMethod = getReflectedMethod(runtime);
		PHPClass declaringClass = getReflectedClass(runtime);
		PHPMethod declaringClassConstructor = declaringClass.getConstructorWithoutChecks();

		PHPValue isConstructor = PHPBoolean.createBool(reflectedMethod == declaringClassConstructor);

		runtime.setStackReturnValue(isConstructor);
	}

	@XAPIMethod(name = "isDestructor", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isDestructor(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPMethod reflectedMethod = getReflectedMethod(runtime);
		PHPClass declaringClass = getReflectedClass(runtime);
		// Same identity test as isConstructor, against the DESTRUCT magic method of the reflected
		// class.
		PHPMethod declaringClassDestructor = declaringClass.getMagicMethod(MagicMethodInfo.DESTRUCT);

		PHPValue isDestructor = PHPBoolean.createBool(reflectedMethod == declaringClassDestructor);

		runtime.setStackReturnValue(isDestructor);
	}

	/**
	 * The first argument is the target object and any further stack arguments are passed on to the
	 * method. Visibility and abstractness are checked before the instance is examined.
	 */
	@XAPIMethod(name = "invoke", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = {"object", "args"}, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	public static void invoke(RuntimeContextStack runtime, int argsPassed) {

		final int INSTANCE_ARGUMENT = 0;
		final int MINIMUM_NUM_ARGS = 1;
		RuntimeInterpreter interpreter = runtime.getInterpreter();

		// With no arguments at all, a warning is raised and false is returned instead of throwing.
		if (argsPassed < MINIMUM_NUM_ARGS) {
			interpreter.raiseExecError(ErrorType.E_WARNING, null, "ReflectionMethod.Invoke.NotEnoughParams", null);
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
			return;
		}

		PHPMethod reflectedMethod = getReflectedMethod(runtime);
		PHPClass declaringClass = getReflectedClass(runtime);

		PHPValue instance = null;

		// Check we can call it (acceptable modifiers)
		if (reflectedMethod.getVisibility() != Visibility.PUBLIC) {
			// The message inserts, in order: the method's visibility, its declaring class, the
			// method name, and the class of the ReflectionMethod object itself.
			Object[] inserts = {
					reflectedMethod.getVisibility().toString(),
					reflectedMethod.getDeclaringPHPClass().getName(),
					reflectedMethod.getName(),
					ObjectFacade.getPHPClass(runtime.getThisObject()).getName()
			};
			String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionMethod.Invoke.NonPublic", inserts);
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
			return;
		}
		// Abstract methods cannot be run, so they are rejected with a ReflectionException.
		if (reflectedMethod.isAbstract()) {
			Object[] inserts = {
					reflectedMethod.getDeclaringPHPClass().getName(),
					reflectedMethod.getName()
			};
			String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionMethod.Invoke.Abstract", inserts);
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
			return;
		}

		// For static methods, argument 0 is never read and may be of any type.
		if (!reflectedMethod.isStatic()) {

			// If instance support is needed, the first argument should be the instance to invoke on
			// Check that the first argument is actually an instance of the PHPClass on which
			// the method is declared (or a subclass).

			instance = runtime.getStackArgument(INSTANCE_ARGUMENT);
			// Anything other than an object, including NULL, is rejected for an instance method.
			if (instance.getType() != PHPValue.Types.PHPTYPE_OBJECT) {
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionMethod.Invoke.NonObject", null);
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}

			PHPClass classOfInstance = ObjectFacade.getPHPClass(instance);
			// The test is against the reflected class, which may be a subclass of the class that
			// declares the method.
			if (!classOfInstance.isDerivedFrom(declaringClass)) {
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionMethod.Invoke.NotInstance", null);
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}
		}

		// Grab all of the stack arguments from the second onwards
		PHPValue[] args = new PHPValue[argsPassed-1];
		// Stack position argPos maps to args[argPos - 1]. For example, invoke($obj, 'a', 'b') has
		// argsPassed 3 and gives args ['a', 'b']. Each value is adapted with passSemanticsWarn to
		// the pass semantics reported by the method body.
		for (int argPos=1; argPos<argsPassed; argPos++)
		{
			XAPIPassSemantics passType = reflectedMethod.getMethodBody().getParameterPassSemantics(argPos);
			args[argPos - 1] = ArgumentSemantics.passSemanticsWarn(runtime.getStackArgument(argPos), passType);
		}

		PHPValue returnVal;
		// Static methods are invoked with a null instance; instance methods run on the object
		// checked above.
		if (reflectedMethod.isStatic())
		{
			returnVal = reflectedMethod.invokeStatic(interpreter, null, args);
		}
		else
		{
			returnVal = reflectedMethod.invoke(interpreter, instance, args);
		}

		runtime.setStackReturnValue(returnVal);
	}

	
	/**
	 * Takes exactly two arguments: an object or NULL, and an array whose element values become the
	 * call arguments.
	 */
	@XAPIMethod(name = "invokeArgs", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = {"object", "args"}, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	public static void invokeArgs(RuntimeContextStack runtime, int argsPassed) {

		final int OBJECT_ARGUMENT = 0;
		final int ARGS_ARRAY_ARGUMENT = 1;
		final int EXPECTED_NUM_ARGS = 2;
		RuntimeInterpreter interpreter = runtime.getInterpreter();

		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, EXPECTED_NUM_ARGS, EXPECTED_NUM_ARGS)) {
			return;
		}

		// We expect an object or NULL as the first argument
		final int instanceParamNum = 1;
		// NULL is accepted here because static methods need no instance; instanceParamNum is the
		// 1-based position reported in the wrong-type warning.
		PHPValue instance = runtime.getStackArgument(OBJECT_ARGUMENT);
		if (instance.getType() != PHPValue.Types.PHPTYPE_OBJECT && instance.getType() != PHPValue.Types.PHPTYPE_NULL) {
			BaseInternalLibrary.wrongParameterType(runtime, instance, PHPValue.Types.PHPTYPE_OBJECT, instanceParamNum);
			return;
		}

		// The 2nd argument should be an array
		PHPValue argsArrayArg = runtime.getStackArgument(ARGS_ARRAY_ARGUMENT);
		// The inserts are the active class pair joined together, the active function, and the type
		// name of the offending argument; the error is raised as E_RECOVERABLE_ERROR.
		if (argsArrayArg.getType() != PHPValue.Types.PHPTYPE_ARRAY) {
			Object[] inserts = {
					interpreter.getActiveClass()[0] + interpreter.getActiveClass()[1],  // method name
					interpreter.getActiveFunction(),
					BaseInternalLibrary.getTypeName(argsArrayArg.getType())  // the incorrect type of the parameter
			};
			interpreter.raiseExecError(ErrorType.E_RECOVERABLE_ERROR, null, "ReflectionMethod.InvokeArgs.NotAnArray", inserts);
		}

		PHPMethod reflectedMethod = getReflectedMethod(runtime);
		PHPClass declaringClass = getReflectedClass(runtime);

		// Check we can call it (acceptable modifiers)
		if (reflectedMethod.getVisibility() != Visibility.PUBLIC) {
				// Same inserts as in invoke: visibility, declaring class, method name, and the
				// class of the ReflectionMethod object.
				Object[] inserts = {
						reflectedMethod.getVisibility().toString(),
						reflectedMethod.getDeclaringPHPClass().getName(),
						reflectedMethod.getName(),
						ObjectFacade.getPHPClass(runtime.getThisObject()).getName()
				};
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionMethod.InvokeArgs.NonPublic", inserts);
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
		}
		if (reflectedMethod.isAbstract()) {
				Object[] inserts = {
						reflectedMethod.getDeclaringPHPClass().getName(),
						reflectedMethod.getName()
				};
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionMethod.InvokeArgs.Abstract", inserts);
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
		}

		// Any object passed for a static method is discarded.
		if (reflectedMethod.isStatic()) {
			// Static methods are invoked without an instance
			instance = null;
		} else {

			// If instance support is needed, the first argument should be the instance to invoke on
			// Check that the first argument is actually an instance of the PHPClass on which
			// the method is declared (or a subclass).
			if (instance.getType() != PHPValue.Types.PHPTYPE_OBJECT) {
				// A NULL first argument reaches this point only for instance methods; the message
				// names the method through getNameWithClass.
				Object[] inserts = {
						reflectedMethod.getNameWithClass()
				};
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionMethod.InvokeArgs.NonObject", inserts);
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}

			PHPClass classOfInstance = ObjectFacade.getPHPClass(instance);
			if (!classOfInstance.isDerivedFrom(declaringClass)) {
				// Reuses the message key from invoke, so both methods report a wrong instance
				// class the same way.
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionMethod.Invoke.NotInstance", null);
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}
		}

		// Construct the arguments array for invocation
		ArrayIterator iterator = ArrayFacade.iterator(interpreter, argsArrayArg);
		// Sized from the iterator's count. Values are taken in iteration order and keys are
		// ignored, so array('x' => 1, 5 => 2) becomes the arguments (1, 2).
		PHPValue[] args = new PHPValue[iterator.count()];

		// Grab each value
		int i = 0;
		while (iterator.hasCurrent()) {
			PHPValue value = iterator.getValue();

			// Pass-by-reference?
			if (value.isRef()) {
				// Elements held as references in the array are wrapped with passByReference; all
				// other elements go through passByValue.
				args[i] = ArgumentSemantics.passByReference(value);
			}
			else {
				// By value
				args[i] = ArgumentSemantics.passByValue(value);
			}

			iterator.next();
			i++;
		}

		PHPValue returnVal;
		if (reflectedMethod.isStatic()) {
			returnVal = reflectedMethod.invokeStatic(interpreter, null, args);
		}
		else {
			returnVal = reflectedMethod.invoke(interpreter, instance, args);
		}

		runtime.setStackReturnValue(returnVal);
	}
	/**
	 * Returns the integer from getModifiersForReflection; the IS_* constants above name bit values
	 * that can be tested against it.
	 */
	@XAPIMethod(name = "getModifiers", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getModifiers(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPMethod reflectedMethod = getReflectedMethod(runtime);
		int modifiers = reflectedMethod.getModifiersForReflection();

		runtime.setStackReturnValue(PHPInteger.createInt(modifiers));
	}

	/**
	 * Throws when the method has no prototype. Otherwise it returns a new ReflectionMethod built
	 * by name from the prototype's declaring class, so the new object goes through the full PHP
	 * constructor.
	 */
	@XAPIMethod(name = "getPrototype", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getPrototype(RuntimeContextStack runtime, int argsPassed) {
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PHPMethod reflectedMethod = getReflectedMethod(runtime);
		PHPClass reflectedClass = getReflectedClass(runtime);
		PHPMethod prototype = reflectedMethod.getPrototype();

		if(prototype == null) {
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Method "+reflectedClass.getName()+"::"+reflectedMethod.getName()+" does not have a prototype", 0);
			return;
		}

		PHPValue returnval = ReflectionMethod.createReflectionMethodInstance(runtime, prototype.getDeclaringPHPClass().getName(), prototype.getName());

		runtime.setStackReturnValue(returnval);
	}

	/**
	 * Builds an array keyed 0 to n-1, with one ReflectionParameter per entry of the body's
	 * reflection parameter info, in declaration order.
	 */
	@XAPIMethod(name = "getParameters", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getParameters(RuntimeContextStack runtime, int argsPassed) {
		PHPMethod reflectedMethod = getReflectedMethod(runtime);
		Invocable methodBody = reflectedMethod.getMethodBody();
		Parameter[] argInfo = methodBody.getReflectionParameterInfo();

		PHPValue parameterArray = PHPArray.createArray();
		for (int paramIndex = 0; paramIndex < argInfo.length; paramIndex++)
		{
			PHPValue reflectionParameter = ReflectionParameter.createReflectionParameterInstance(runtime, argInfo[paramIndex], methodBody, paramIndex);

			PHPValue key = PHPInteger.createInt(paramIndex);
			ArrayFacade.assignValue(parameterArray, key, reflectionParameter);
		}

		runtime.setStackReturnValue(parameterArray);
	}

	/**
	 * Passes the reflected class as the containing class, so the inherits and overwrites notes are
	 * relative to the class named at construction; the indent is empty.
	 */
	@XAPIMethod(name = "__toString", visibility = XAPIVisibility.Public)
	public static void toString(RuntimeContextStack runtime, int argsPassed) {
		PHPMethod method = getReflectedMethod(runtime);
		String propertyAsString = getMethodAsString(runtime.getInterpreter(), method, getReflectedClass(runtime), "");
		runtime.setStackReturnValue(PHPString.create(propertyAsString));
	}

	/**
	 * Uses the class that declares the method, not the class named at construction, and passes its
	 * lowercase name to createReflectionClassInstance.
	 */
	@XAPIMethod(name = "getDeclaringClass", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getDeclaringClass(RuntimeContextStack runtime, int argsPassed) {
		PHPMethod reflectedMethod = getReflectedMethod(runtime);
		PHPClass declaringClass = reflectedMethod.getDeclaringPHPClass();

		PHPValue reflectionClassInstance = ReflectionClass.createReflectionClassInstance(runtime, declaringClass.getName().lowerCase());
		runtime.setStackReturnValue(reflectionClassInstance);
	}

	/*
	 * Method to output the most important details regarding this method similar to what the PHP
	 * function ReflectionMethod->export() produces.
	 */
	static String getMethodAsString(RuntimeInterpreter runtime, PHPMethod method, PHPClass containingClass, String indent) {
		// Produces a header line such as "Method [ <user, inherits A, ctor> static <visibility>
		// method &foo ] {", then an optional file line, an optional parameter block and a closing
		// brace, each line prefixed by indent.
		StringBuilder sb = new StringBuilder();
		boolean isInternal = method.getMethodBody().isInternalFunction();

		/*
		 * DocComment
		 */
		PHPValue docComment = method.getMethodBody().getDocComment();
		// The doc comment is added only when it is a PHP string, and without a newline after it;
		// any other type adds nothing.
		if (docComment.getType() ==  PHPValue.Types.PHPTYPE_STRING) {
			sb.append(indent);
			sb.append(docComment.getJavaString());
		}

		/*
		 * Method description
		 */
		sb.append(indent);
		sb.append("Method [ <");

		// Internal or user?
		if (isInternal) {
			sb.append("internal");
		} else {
			sb.append("user");
		}
		
		// Extension method declared in
		ExtensionInformation declaringExtension = method.getExtension(runtime);
		// An extension name, when there is one, follows a colon inside the angle brackets, as in
		// "<internal:name".
		if (declaringExtension != null) {
			sb.append(":" + declaringExtension.getExtensionName());
		}

		// "inherits" or "overwrites" Class
		if (containingClass != method.getDeclaringPHPClass()) {
			// A containing class other than the declaring class means the method is inherited.
			// Otherwise the "overwrites" note names the class that declares the superclass's
			// version of the same-named method.
			sb.append(", inherits " + method.getDeclaringPHPClass().getName());
		} else {
			if (method.overridesMethodFrom(containingClass.getSuperClass())) {
				PHPMethod overridden = containingClass.getSuperClass().getMethodWithoutChecks(method.getName());
				sb.append(", overwrites " + overridden.getDeclaringPHPClass().getName());
			}
		}

		// "prototype" - has a prototype been defined?  Is the prototype in
		// the root class?  i.e. the root and the declaredin class aren't
		// the actual class we're looking at AND the most senior parent
		// isn't abstract
		PHPClass rootDeclaringClass = method.getRootDeclaringPHPClass();
		// The prototype note appears only when the root declaring class differs from both the
		// containing and the declaring class, and the root's method is not abstract.
		if (rootDeclaringClass != containingClass && rootDeclaringClass != method.getDeclaringPHPClass()) {
			PHPMethod proto = rootDeclaringClass.getMethodWithoutChecks(method.getName());
			if (!proto.isAbstract()) {
				sb.append(", prototype " + method.getRootDeclaringPHPClass().getName());
			}
		}

		// ctor or dtor notes
		if (method.isConstructor()) {
			sb.append(", ctor");
		}
		if (method.isDestructor()) {
			sb.append(", dtor");
		}

		// Closes the angle-bracket note list; the modifiers follow, each with a trailing space,
		// then the visibility text.
		sb.append("> ");


		// Modifiers/visibility etc.
		if (method.isAbstract()) {
			sb.append("abstract ");
		}
		if (method.isFinal()) {
			sb.append("final ");
		}
		if (method.isStatic()) {
			sb.append("static ");
		}
		sb.append(method.getVisibility().toString());

		// Display the method name
		sb.append(String.format(" method %s%s ] {", method.getMethodBody().isReturnByReference() ? "&" : "", method.getName()));

		// File info
		if (!isInternal) {
			// The cast relies on every non-internal body being a UserSpaceInvocable. It supplies
			// the "@@ file start - end" line on its own line, indented two spaces past indent.
			UserSpaceInvocable userMethodBody = (UserSpaceInvocable) method.getMethodBody();
			sb.append(String.format("\n%s  @@ %s %d - %d", indent, userMethodBody.getFileName(), userMethodBody.getStartLineNumber(), userMethodBody.getEndLineNumber()));
		}

		// Show the parameters
		Parameter[] params = method.getMethodBody().getReflectionParameterInfo();
		if (params.length > 0) {
			// The parameter block sits two spaces past indent and each parameter two more. With an
			// empty indent and two parameters, the header is "  - Parameters [2] {" and parameters
			// are rendered at "    ".
			String subIndent = indent + "  ";
			sb.append(String.format("\n\n%s- Parameters [%s] {", subIndent, params.length));
			for (int i = 0; i < params.length; i++) {
				String paramString = ReflectionParameter.getParameterAsString(runtime, new ReflectionParameterData(params[i], method.getMethodBody(), i), subIndent+"  ");
				sb.append("\n"+paramString);
			}
			sb.append(String.format("\n%s}", subIndent));
		}

		// The closing brace aligns with indent and ends with a newline, so nested callers can
		// append the next entry directly.
		sb.append(String.format("\n%s}\n", indent));
		return sb.toString();
	}

	/*
	 * Helper functions to get data out of custom object
	 */
	private static PHPMethod getReflectedMethod(RuntimeContextStack runtime) {
		// The cast assumes the custom data is the ReflectionData that the constructor attached to
		// this object.
		PHPValue thisObject = runtime.getThisObject();
		ReflectionData reflectionData = (ReflectionData) ObjectFacade.getCustomData(thisObject);
		return reflectionData.getReflectedMethod();
	}

	private static PHPClass getReflectedClass(RuntimeContextStack runtime) {
		PHPValue thisObject = runtime.getThisObject();
		ReflectionData reflectionData = (ReflectionData) ObjectFacade.getCustomData(thisObject);
		return reflectionData.getReflectedClass();
	}

	/**
	 * A static entry point taking a class name, a method name and an optional return flag. It
	 * resolves them like the constructor's string path, but creates no ReflectionMethod object.
	 */
	@XAPIMethod(name = "export", visibility = XAPIVisibility.Public)
    @XAPIArguments(ArgumentNames = {"class", "name", "return"},
				   MandatoryArguments = 2, MaximumArguments = 3,
				   StrictChecking = XAPIStrictChecking.NONE)
    @XAPIStatic
    public static void export(RuntimeContextStack runtime, int argsPassed) {
		final int MINIMUM_NUM_ARGS = 2;
		final int MAXIMUM_NUM_ARGS = 3;

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PrintStream printStream = interpreter.getPrintStream();

		// Parameter checking
		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, MINIMUM_NUM_ARGS, MAXIMUM_NUM_ARGS)) {
			return;
		}

		PHPClass phpClass = null;

		// Map the arguments on to the expected types taking into account what was actually passed
		final int CLASS_ARGUMENT = 0;
		final int METHOD_ARGUMENT = 1;
		String specifier = "ss";
		// The third argument is parsed as a boolean only when it was passed, so arguments[2]
		// exists only when argsPassed is 3.
		if (argsPassed==3) specifier = "ssb";
		PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), specifier, false);
		if (arguments == null) {
			return;
		}

		// Read the class and method names
		NameString className = new NameString(arguments[CLASS_ARGUMENT].getJavaString());
		NameString methodName = new NameString(arguments[METHOD_ARGUMENT].getJavaString());

		// Ensure the class is available
		Classes classes = interpreter.getClasses();
		if (!classes.isClassDefined(className, true)) {
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Class "+className+" does not exist", 0);
			return;
		}
		if(phpClass == null) {
			phpClass = classes.getPHPClass(className);
		}

		// Check whether the method exists
		if (!phpClass.hasMethod(methodName)) {
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Method "+phpClass.getName()+"::"+methodName+"() does not exist", 0);
			return;
		}

		// Get the PHPMethod to pretty-print
		PHPMethod reflectedMethod = phpClass.getMethodWithoutChecks(methodName);
		// The class the caller named serves as the containing class, which shapes the inherits and
		// overwrites notes.
		String output = getMethodAsString(interpreter, reflectedMethod, phpClass, "");

		// With two arguments the text is printed and NULL returned; a true third argument returns
		// the string instead; a false one prints and returns NULL.
		if (argsPassed == 2) {
			// No return argument - always echo
			printStream.println(output);
			runtime.setStackReturnValue(PHPNull.NULL);
		} else if (arguments[2].getBoolean()) {
			// Return argument set true: provide a string return value
			runtime.setStackReturnValue(PHPString.create(output));
		} else {
			// Return argument set false: print the value and return NULL
			printStream.println(output);
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}
    }

}
