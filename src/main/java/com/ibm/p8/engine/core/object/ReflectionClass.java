/*
 * Implements the PHP ReflectionClass built-in as a singleton class descriptor whose static,
 * annotated methods the runtime calls with a RuntimeContextStack holding $this and the call's
 * arguments. __construct resolves a class name or object to a PHPClass. It stores that class in a
 * ReflectionData attached to the PHP object as custom data and writes the public name property.
 * Nearly every other method reads that class back through getReflectedClass, and some also read an
 * instance through getReflectedObject, so __construct must have succeeded first. Results go back
 * through setStackReturnValue, and bad input becomes a ReflectionException or a runtime error.
 * Nested results are new ReflectionClass, ReflectionMethod, ReflectionProperty or
 * ReflectionExtension objects, and getClassAsString builds the text that export and __toString
 * return.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.IterableIdentityHashMap;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.p8.utilities.ByteArrayUtils;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIClassConstant;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIForbidStaticCalls;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

@XAPIClass(name = "ReflectionClass")
@XAPIImplements("Reflector")
public class ReflectionClass extends InternalPHPClassDescriptor {
	/**
	 * Name under which this class is registered; the NameString form is used for lookups in
	 * Classes, both to create new instances and to test whether an argument is a ReflectionClass.
	 */
	static final String PHP_CLASS_NAME = "ReflectionClass"; //$NON-NLS-1$
	static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);
	/**
	 * Key of the public property that __construct writes and getName reads back.
	 */
	final static String NAME_PROPERTY = "name"; //$NON-NLS-1$
	/**
	 * Separator for class-qualified property names in getProperty; its Java length of two is used
	 * to skip past it in the byte string.
	 */
	final static String DOUBLE_COLON = "::"; //$NON-NLS-1$

	/**
	 * IS_IMPLICIT_ABSTRACT, IS_EXPLICIT_ABSTRACT and IS_FINAL are exposed as PHP class constants
	 * holding the single-bit values 0x10, 0x20 and 0x40, so a script can test them against a mask
	 * with bitwise and.
	 */
	@XAPIClassConstant
	public static PHPPropertyDescriptor is_ImplicitAbstractConstant = new PHPPropertyDescriptor(Visibility.PUBLIC, true, "IS_IMPLICIT_ABSTRACT", PHPInteger.createInt(0x10L)); //$NON-NLS-1$

	@XAPIClassConstant
	public static PHPPropertyDescriptor is_ExplicitAbstractConstant = new PHPPropertyDescriptor(Visibility.PUBLIC, true, "IS_EXPLICIT_ABSTRACT", PHPInteger.createInt(0x20L)); //$NON-NLS-1$

	@XAPIClassConstant
	public static PHPPropertyDescriptor is_FinalConstant = new PHPPropertyDescriptor(Visibility.PUBLIC, true, "IS_FINAL", PHPInteger.createInt(0x40L)); //$NON-NLS-1$

	/**
	 * Declared public and non-static with an empty default; __construct overwrites it with the
	 * reflected class's declared name.
	 */
	@XAPIProperty
	public static PHPPropertyDescriptor nameProperty = new PHPPropertyDescriptor(Visibility.PUBLIC, false, NAME_PROPERTY, PHPString.create("")); //$NON-NLS-1$

	/**
	 * Built once when the class loads; the private constructor keeps this the only descriptor
	 * instance, handed out by getInstance.
	 */
	private static InternalPHPClassDescriptor instance = new ReflectionClass();

	private ReflectionClass() {
	}

	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}

	/**
	 * Called when an instance of ReflectionClass is created; installs the reflection object handlers on it.
	 * 
	 * @param runtime
	 *            - the current runtime.
	 * @param instantiatedObject
	 *            - the instantiated PHPObject.
	 * @param userData
	 *            - data supplied by the user when registering this PHPClassDescriptor.
	 */
	@Override
	public void onInstantiation(RuntimeInterpreter runtime, PHPValue instantiatedObject, Object userData) {
		// Handlers are installed at instantiation, before __construct runs, so every
		// ReflectionClass object carries them whether or not construction later succeeds.
		PHPObject runtimeObject = instantiatedObject.castToObject();

		runtimeObject.setObjectHandlers(ReflectionObjectHandlers.getHandlers());
	}

	/**
	 * Allocates a ReflectionClass object and runs its PHP constructor with the name as a string,
	 * so the result goes through the same lookup and error path as new ReflectionClass($name). If
	 * the name is undefined the constructor throws and the returned object has no ReflectionData
	 * attached.
	 */
	public static PHPValue createReflectionClassInstance(RuntimeContextStack runtime, String className) {
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Classes classes = interpreter.getClasses();

		PHPClass reflectionClassClass = classes.getPHPClass(PHP_CLASS_NAMESTRING);

		PHPValue reflectionClass = PHPObject.createObject(reflectionClassClass);

		reflectionClassClass.invokeConstructor(interpreter, reflectionClass, new PHPValue[] { PHPString.create(className) });

		return reflectionClass;
	}

	/**
	 * Get the PHPClass associated with the ReflectionClass instance currently on the top of the stack.
	 */
	private static PHPClass getReflectedClass(RuntimeContextStack runtime) {
		PHPValue thisObject = runtime.getThisObject();

		// The cast relies on __construct having attached a ReflectionData; it is the only place in
		// this class that sets custom data, so calling instance methods on an unconstructed object
		// has nothing valid to read.
		ReflectionData reflectionData = (ReflectionData) ObjectFacade.getCustomData(thisObject);

		return reflectionData.getReflectedClass();
	}

	/**
	 * __construct here stores only the class, never an object, so callers treat a null result as
	 * reflecting a class without an instance and skip their instance-specific branches.
	 */
	private static PHPValue getReflectedObject(RuntimeContextStack runtime) {
		PHPValue thisObject = runtime.getThisObject();

		ReflectionData reflectionData = (ReflectionData) ObjectFacade.getCustomData(thisObject);

		return reflectionData.getReflectedObject();
	}

	/**
	 * Reflection objects cannot be cloned. __clone is private and final and always raises an
	 * E_ERROR naming the class.
	 */
	@XAPIMethod(name = "__clone", visibility = XAPIVisibility.Private)
	@XAPIFinal
	public static void clone(RuntimeContextStack runtime, int argsPassed) {
		// Uses the class of $this rather than a fixed name, so a subclass of ReflectionClass is
		// the one named in the error.
		PHPClass phpClass = ObjectFacade.getPHPClass(runtime.getThisObject());
		Object[] inserts = { phpClass.getName() };
		runtime.getInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Object.Uncloneable", inserts); //$NON-NLS-1$
	}

	@XAPIMethod(name = "__construct", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "argument" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	public static void constructor(RuntimeContextStack runtime, int argsPassed) {
		PHPValue argument;
		NameString reflectedClassName;

		// The "z" format accepts any type; a null result means argument parsing already failed,
		// and NULL is returned without attaching any ReflectionData.
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "z", false); //$NON-NLS-1$

		if (args == null) {
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}

		assert args.length == 1;
		argument = args[0];

		// An object argument reflects the object's own class; any other value is turned into its
		// string form and treated as a class name to look up.
		switch (argument.getType()) {
			case PHPTYPE_OBJECT:
				reflectedClassName = ObjectFacade.getPHPClass(argument).getName();
				break;
			default:
				reflectedClassName = new NameString(argument.getJavaString());
		}

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Classes classes = interpreter.getClasses();

		// A failed lookup throws ReflectionException and returns before any ReflectionData is
		// attached, leaving the object unusable for the other methods.
		if (!classes.isClassDefined(reflectedClassName, true))
		{
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Class " + reflectedClassName + " does not exist", 0); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		PHPClass reflectedClass = classes.getPHPClass(reflectedClassName);

		// Set the reflection data
		ReflectionData reflectionData = new ReflectionData();
		reflectionData.setReflectedClass(reflectedClass);

		PHPValue thisObject = runtime.getThisObject();

		// This custom data is what getReflectedClass and getReflectedObject read on every later
		// call.
		ObjectFacade.setCustomData(thisObject, reflectionData);

		// Set the instance properties
		ObjectFacade.assignPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(NAME_PROPERTY), PHPString.create(reflectedClass.getName().mixedCase()));
	}

	@XAPIMethod(name = "export", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "argument", "return" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIStatic
	public static void export(RuntimeContextStack runtime, int argsPassed) {
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PrintStream printStream = interpreter.getPrintStream();

		// Static entry point: the first argument must convert to a string, and a parse failure
		// returns silently with nothing printed.
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "s", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}
		
		NameString reflectedClassName = new NameString(runtime.getStackArgument(0).getJavaString());
		
		Classes classes = interpreter.getClasses();

		// Same existence check and ReflectionException as __construct, but no ReflectionClass
		// object is created.
		if (!classes.isClassDefined(reflectedClassName, true))
		{
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Class " + reflectedClassName + " does not exist", 0); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		PHPClass reflectedClass = classes.getPHPClass(reflectedClassName);

		// Passes no instance and an empty indent, so the printed text has no dynamic-properties
		// section and starts at column zero.
		printStream.println(getClassAsString(interpreter, reflectedClass, null, "")); //$NON-NLS-1$
	}

	@XAPIMethod(name = "getName", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getName(RuntimeContextStack runtime, int argsPassed) {
		// Any argument is rejected with the standard wrong-parameter-count handling before
		// anything is read.
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPValue thisObject = runtime.getThisObject();
		RuntimeInterpreter interpreter = runtime.getInterpreter();

		// The assertion holds only after __construct has assigned the property.
		assert ObjectFacade.isPropertySet(interpreter, thisObject, interpreter.getCommonEncode(NAME_PROPERTY), ObjectHandlers.CheckType.Exists);

		// Reads the property rather than the ReflectionData, so if a script reassigns $obj->name,
		// getName returns the new value even though the reflected class is unchanged.
		PHPValue propertyName = ObjectFacade.getPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(NAME_PROPERTY));
		runtime.setStackReturnValue(propertyName);
	}

	@XAPIMethod(name = "isInternal", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void isInternal(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);
		boolean isInternal = false;

		// The class's definition space decides the answer: only INTERNAL gives true here, while
		// isUserDefined tests for USER.
		PHPClass.PHPClassDefinitionSpace space = reflectedClass.getDefinitionSpace();
		isInternal = (space == PHPClass.PHPClassDefinitionSpace.INTERNAL);
		runtime.setStackReturnValue(PHPBoolean.createBool(isInternal));
	}

	@XAPIMethod(name = "isUserDefined", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void isUserDefined(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		boolean isUserDefined = false;

		PHPClass.PHPClassDefinitionSpace space = reflectedClass.getDefinitionSpace();
		isUserDefined = (space == PHPClass.PHPClassDefinitionSpace.USER);

		runtime.setStackReturnValue(PHPBoolean.createBool(isUserDefined));
	}

	@XAPIMethod(name = "isInstantiable", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void isInstantiable(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		boolean isInstantiatable = false;

		PHPClass.PHPClassType classType = reflectedClass.getType();
		// Abstract classes and interfaces are never instantiable. Any other class is instantiable
		// unless it has a constructor whose visibility is not public, so a class with no
		// constructor at all counts as instantiable.
		if ((classType != PHPClass.PHPClassType.ABSTRACT) && (classType != PHPClass.PHPClassType.INTERFACE)) {
			// A class with a non-public ctor is not instantiable
			PHPMethod ctor = reflectedClass.getConstructorWithoutChecks();
			if ((ctor != null) && (ctor.getVisibility() != Visibility.PUBLIC))
				isInstantiatable = false;
			else
				isInstantiatable = true;
		}
		else {
			isInstantiatable = false;
		}

		runtime.setStackReturnValue(PHPBoolean.createBool(isInstantiatable));
	}

	@XAPIMethod(name = "hasConstant", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void hasConstant(RuntimeContextStack runtime, int argsPassed) {
		// Exactly one argument is enforced before parsing, and the name is then compared as raw
		// bytes against the class's constants.
		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, 1, 1)) {
			return;
		}

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "s", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}

		ByteString constantName = runtime.getStackArgument(0).getByteString();

		PHPClass reflectedClass = getReflectedClass(runtime);

		boolean hasConstant = reflectedClass.hasConstant(constantName);
		runtime.setStackReturnValue(PHPBoolean.createBool(hasConstant));
	}

	@XAPIMethod(name = "hasMethod", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void hasMethod(RuntimeContextStack runtime, int argsPassed) {
		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, 1, 1)) {
			return;
		}

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "s", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}

		// Method names are wrapped in a NameString, while constant and property lookups in this
		// class use the ByteString directly.
		NameString methodName = new NameString(runtime.getStackArgument(0).getJavaString());

		PHPClass reflectedClass = getReflectedClass(runtime);

		boolean hasMethod = reflectedClass.hasMethod(methodName);
		runtime.setStackReturnValue(PHPBoolean.createBool(hasMethod));
	}

	@XAPIMethod(name = "hasProperty", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void hasProperty(RuntimeContextStack runtime, int argsPassed) {
		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, 1, 1)) {
			return;
		}

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "s", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}

		RuntimeInterpreter interpreter = runtime.getInterpreter();

		ByteString propertyName = runtime.getStackArgument(0).getByteString();

		PHPClass reflectedClass = getReflectedClass(runtime);

		// The reflected instance is checked first, so a property set only on that object counts as
		// present. Without an instance, or if the object lacks the property, the answer comes from
		// the class's declared properties.
		PHPValue reflectedInstance = getReflectedObject(runtime);

		if (reflectedInstance != null) {
			ArrayNode property = reflectedInstance.castToObject().getProperty(interpreter, propertyName);
			if (property != null) {
				runtime.setStackReturnValue(PHPBoolean.createBool(true));
				return;
			}
		}
		boolean hasProperty = reflectedClass.hasProperty(propertyName);
		runtime.setStackReturnValue(PHPBoolean.createBool(hasProperty));
	}

	@XAPIMethod(name = "getFileName", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getFileName(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		// A null file name from PHPClass is reported to PHP as boolean false rather than as an
		// empty string.
		String fileName = reflectedClass.getFileName();
		if (fileName == null) {
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
		}
		else {
			runtime.setStackReturnValue(PHPString.create(fileName));
		}
	}

	@XAPIMethod(name = "getStartLine", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getStartLine(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		// Zero is treated as "no line recorded" and reported as false, so a real line number is
		// always positive when returned.
		int line = reflectedClass.getStartLineNumber();
		if (line == 0) {
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
		}
		else {
			runtime.setStackReturnValue(PHPInteger.createInt(line));
		}
	}

	@XAPIMethod(name = "getEndLine", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getEndLine(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		// Same zero-means-false rule as getStartLine, applied to the end line.
		int line = reflectedClass.getEndLineNumber();
		if (line == 0) {
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
		}
		else {
			runtime.setStackReturnValue(PHPInteger.createInt(line));
		}
	}

	@XAPIMethod(name = "getDocComment", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getDocComment(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		// Returned unchanged from PHPClass; getClassAsString prints it only when it is a string,
		// so callers must expect a non-string value such as false.
		runtime.setStackReturnValue(reflectedClass.getDocComment());
	}

	@XAPIMethod(name = "getConstructor", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getConstructor(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		// Only a class that reports a constructor yields a ReflectionMethod, built from the class
		// name and the constructor's own method name, so the method is reflected under whatever
		// name it was declared with.
		if (reflectedClass.hasConstructor()) {
			PHPMethod constructor = reflectedClass.getConstructorWithoutChecks();

			PHPValue reflectedConstructor = ReflectionMethod.createReflectionMethodInstance(runtime, reflectedClass.getName(), constructor.getName());

			runtime.setStackReturnValue(reflectedConstructor);
		}
		else {
			runtime.setStackReturnValue(null);
		}
	}

	@XAPIMethod(name = "getMethod", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getMethod(RuntimeContextStack runtime, int argsPassed) {
		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, 1, 1)) {
			return;
		}

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "s", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}

		NameString methodName = new NameString(runtime.getStackArgument(0).getJavaString());

		PHPClass reflectedClass = getReflectedClass(runtime);

		// Existence is checked first, so ReflectionMethod is only asked to reflect a name the
		// class is known to have; an unknown name becomes a ReflectionException with the formatted
		// message.
		if (reflectedClass.hasMethod(methodName)) {
			PHPValue reflectedMethod = ReflectionMethod.createReflectionMethodInstance(runtime, reflectedClass.getName(), methodName);
			runtime.setStackReturnValue(reflectedMethod);
		}
		else {
			RuntimeInterpreter interpreter = runtime.getInterpreter();
			Object[] inserts = { methodName };
			String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.MethodDoesNotExist", inserts); //$NON-NLS-1$
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
		}
	}

	@XAPIMethod(name = "getMethods", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "filter" }, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getMethods(RuntimeContextStack runtime, int argsPassed) {
		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, 0, 1)) {
			return;
		}

		boolean filtering = false;
		long filter = 0;

		// The filter is parsed only when exactly one argument was passed; with none, every method
		// is returned.
		switch (argsPassed) {
			case 1:
				PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "l", false); //$NON-NLS-1$
				if (args == null) {
					return;
				}

				filtering = true;
				filter = runtime.getStackArgument(0).getInt();
				break;

			default:
				break;
		}

		PHPValue methodArray = PHPArray.createArray();
		PHPClass reflectedClass = getReflectedClass(runtime);

		PHPMethodMap methods = reflectedClass.getMethods();

		for (PHPMethod method : methods) {
			// A method is kept when its reflection modifiers share at least one bit with the
			// filter. A filter with two bits set keeps methods having either bit, and an explicit
			// filter of 0 drops every method because the AND is always 0.
			if (filtering && ((method.getModifiersForReflection() & filter) == 0))
				continue;

			// Each entry is created from the class and method names, so ReflectionMethod resolves
			// the method again on the reflected class.
			PHPValue reflectedMethod = ReflectionMethod.createReflectionMethodInstance(runtime, reflectedClass.getName(), method.getName());

			// Entries are appended with consecutive integer keys in the order the method map
			// iterates.
			ArrayFacade.putAtTail(methodArray, reflectedMethod, true);
		}
		runtime.setStackReturnValue(methodArray);
	}

	@XAPIMethod(name = "getProperty", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getProperty(RuntimeContextStack runtime, int argsPassed) {
		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, 1, 1)) {
			return;
		}

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "s", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}

		RuntimeInterpreter interpreter = runtime.getInterpreter();
		// Lookup order: the reflected instance's own properties first, then a "Class::prop"
		// qualified name, and finally the properties declared on the reflected class itself.
		PHPValue reflectedInstance = getReflectedObject(runtime);
		PHPClass reflectedClass = getReflectedClass(runtime);

		ByteString propertyName = runtime.getStackArgument(0).getByteString();

		// check the instance's properties first
		if (reflectedInstance != null) {
			ArrayNode property = reflectedInstance.castToObject().getProperty(interpreter, propertyName);
			PHPValue reflectedProperty;

			if (property != null) {
				PHPPropertyDescriptor propDescriptor = property.getPropertyDescriptor();
				// For an instance property, the ReflectionProperty is tied to the class that
				// declared it, taken from the node's descriptor.
				reflectedProperty = ReflectionProperty.createReflectionPropertyInstance(runtime, propDescriptor.getDeclaringPHPClass(), propDescriptor);
				runtime.setStackReturnValue(reflectedProperty);
				return;
			}
		}

		PHPClass declaringClass;
		// Position of the first "::" in the encoded name, or negative when absent; for "Base::x"
		// the index is 4.
		int doubleColonIndex = ByteArrayUtils.findBytes(propertyName.getBytes(), interpreter.getCommonEncode(DOUBLE_COLON).getBytes(), 0);
		if (doubleColonIndex >= 0) {
			// this is a class-qualified property name
			NameString declaringClassName = new NameString(interpreter.getRuntimeEncoder().decode(propertyName.getBytes(0, doubleColonIndex)));
			// Continues after the two separator bytes: for "Base::x", offset 4 + 2 = 6 leaves the
			// name "x".
			propertyName = new ByteString(propertyName.getBytes(), doubleColonIndex + DOUBLE_COLON.length());

			Classes classes = interpreter.getClasses();
			if (!classes.isClassDefined(declaringClassName, true)) {
				Object[] inserts = { declaringClassName };
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.ClassDoesNotExist", inserts); //$NON-NLS-1$
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}
			declaringClass = classes.getPHPClass(declaringClassName);
			// The qualifying class must be one the reflected class derives from; otherwise the
			// message names the qualifier, the bare property and the reflected class.
			if (!reflectedClass.isDerivedFrom(declaringClass)) {
				Object[] inserts = { declaringClassName, propertyName.getJavaString(interpreter), reflectedClass.getName() };
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.InvalidClassInFullyQualifiedName", inserts); //$NON-NLS-1$
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}
		}
		else
			declaringClass = reflectedClass;

		// The descriptor is looked up on the declaring class, so a qualified name finds properties
		// declared there rather than on the reflected class.
		PHPPropertyDescriptor propDescriptor = declaringClass.getPropertyDescriptor(propertyName);

		if (propDescriptor == null) {
			Object[] inserts = { propertyName.getJavaString(interpreter) };
			String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.PropertyDoesNotExist", inserts); //$NON-NLS-1$
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
			return;
		}
		PHPValue reflectedProperty = ReflectionProperty.createReflectionPropertyInstance(runtime, declaringClass, propDescriptor);
		runtime.setStackReturnValue(reflectedProperty);
	}

	@XAPIMethod(name = "getProperties", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "filter" }, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getProperties(RuntimeContextStack runtime, int argsPassed) {
		PHPValue[] args;
		boolean filtering = false;
		long filter = 0;
		// The "|l" format makes the filter optional. With no arguments a null result is tolerated
		// and the method carries on unfiltered, while a passed argument that fails to parse ends
		// the call.
		args = runtime.parseStackArguments(runtime.countStackArguments(), "|l", false); //$NON-NLS-1$
		if (argsPassed != 0 && args == null) {
			return;
		}
		if (args != null && args.length > 0) {
			assert args[0].getType() == PHPValue.Types.PHPTYPE_INT;
			filtering = true;
			filter = args[0].getInt();
		}

		PHPValue propertyArray = PHPArray.createArray();
		PHPClass reflectedClass = getReflectedClass(runtime);

		PHPValue instance = getReflectedObject(runtime);

		ArrayList<PHPPropertyDescriptor> properties = reflectedClass.getAllPropertyDescriptors();

		// Output the properties
		for (PHPPropertyDescriptor descriptor : properties) {
			// Private properties declared by another class in the hierarchy are hidden, and the
			// optional filter uses the same any-shared-bit test as getMethods.
			if (((descriptor.getVisibility() == Visibility.PRIVATE) && (descriptor.getDeclaringPHPClass() != reflectedClass)) || (filtering && ((descriptor.getModifiersForReflection() & filter) == 0))) {
				continue;
			}
			// Entries here are created against the reflected class rather than the descriptor's
			// declaring class, unlike the instance path in getProperty.
			PHPValue reflectedProperty = ReflectionProperty.createReflectionPropertyInstance(runtime, reflectedClass, descriptor);

			ArrayFacade.putAtTail(propertyArray, reflectedProperty, true);
		}

		// Dynamic properties of a reflected instance are appended after the declared ones; nodes
		// without a descriptor or not flagged dynamic are skipped.
		if (instance != null) {
			// check dynamic properties
			ArrayIterator propertyValueIterator = ObjectFacade.getProperties(instance).iterator();
			while (propertyValueIterator.hasCurrent()) {
				PHPPropertyDescriptor prop = propertyValueIterator.getCurrentNode().getPropertyDescriptor();
				if ((prop != null) && prop.isDynamic()) {
					PHPValue reflectedProperty = ReflectionProperty.createReflectionPropertyInstance(runtime, reflectedClass, prop);
					ArrayFacade.putAtTail(propertyArray, reflectedProperty, true);
				}
				propertyValueIterator.next();
			}
		}

		runtime.setStackReturnValue(propertyArray);
	}

	@XAPIMethod(name = "getConstants", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getConstants(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPValue constArray = PHPArray.createArray();
		PHPClass reflectedClass = getReflectedClass(runtime);

		PHPPropertyDescriptorMap constants = reflectedClass.getConstantDescriptors();
		for (PHPPropertyDescriptor constant : constants) {
			// Keyed by constant name with its stored default value; assigning by key means a
			// repeated name keeps only the last value.
			ArrayFacade.assignValue(constArray, PHPString.create(constant.getName()), constant.getDefaultValue());
		}
		runtime.setStackReturnValue(constArray);
	}

	/**
	 * implements ReflectionClass:getConstant(). If the constant does not exist, return boolean false.
	 */
	@XAPIMethod(name = "getConstant", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "name" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	public static void getConstant(RuntimeContextStack runtime, int argsPassed) {
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "s", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}

		ByteString constantName = runtime.getStackArgument(0).getByteString();

		PHPClass reflectedClass = getReflectedClass(runtime);
		RuntimeInterpreter interpreter = runtime.getInterpreter();

		// A missing constant yields boolean false, so a constant whose value is false looks the
		// same to the caller as one that does not exist.
		if (reflectedClass.hasConstant(constantName)) {
			PHPValue constant = reflectedClass.getConstantValue(interpreter, constantName);
			runtime.setStackReturnValue(constant);
		}
		else {
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
		}
	}

	@XAPIMethod(name = "isInterface", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void isInterface(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		// Only the INTERFACE type gives true; isAbstract likewise tests only ABSTRACT, so an
		// interface reports false there.
		boolean isInterface = reflectedClass.getType() == PHPClass.PHPClassType.INTERFACE;
		runtime.setStackReturnValue(PHPBoolean.createBool(isInterface));
	}

	@XAPIMethod(name = "isAbstract", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void isAbstract(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		boolean isAbstract = reflectedClass.getType() == PHPClass.PHPClassType.ABSTRACT;
		runtime.setStackReturnValue(PHPBoolean.createBool(isAbstract));
	}

	@XAPIMethod(name = "isFinal", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void isFinal(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		boolean isFinal = reflectedClass.isFinal();
		runtime.setStackReturnValue(PHPBoolean.createBool(isFinal));
	}

	@XAPIMethod(name = "getModifiers", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getModifiers(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPClass reflectedClass = getReflectedClass(runtime);

		// The class's modifier bitmap is returned unchanged as a PHP integer.
		int modifiers = reflectedClass.getModifierBitMap();
		runtime.setStackReturnValue(PHPInteger.createInt(modifiers));
	}

	/**
	 * implements ReflectionClass:isInstance(), determines whether this class is the same class as the argument passed
	 */
	@XAPIMethod(name = "isInstance", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "object" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void isInstance(RuntimeContextStack runtime, int argsPassed) {
		// The "o" format requires an object; a parse failure returns NULL.
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "o", false); //$NON-NLS-1$
		if (args == null) {
			runtime.setStackReturnValue(PHPNull.NULL);
			return;
		}
		assert args.length == 1;

		PHPValue instance = args[0];
		PHPClass instanceClass = ObjectFacade.getPHPClass(instance);
		PHPClass reflectedClass = getReflectedClass(runtime);

		// Classes are compared by identity, so an object of a subclass of the reflected class
		// gives false here.
		boolean isInstance = reflectedClass == instanceClass;

		runtime.setStackReturnValue(PHPBoolean.createBool(isInstance));
	}

	/**
	 * implements ReflectionClass:isIterateable(), returns whether the reflected class is iterable.
	 */
	@XAPIMethod(name = "isIterateable", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void isIterateable(RuntimeContextStack runtime, int argsPassed) {
		PHPClass reflectedClass = getReflectedClass(runtime);

		// The interpreter is passed because iterability is decided by PHPClass at call time.
		boolean isIterateable = reflectedClass.isIterable(runtime.getInterpreter());
		runtime.setStackReturnValue(PHPBoolean.createBool(isIterateable));
	}

	/**
	 * implements ReflectionClass:getInterfaces(). Returns an array of reflection objects for each declared interface.
	 */
	@XAPIMethod(name = "getInterfaces", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getInterfaces(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPValue interfaces = PHPArray.createArray();
		PHPClass reflectedClass = getReflectedClass(runtime);
		RuntimeInterpreter interpreter = runtime.getInterpreter();

		Classes classes = interpreter.getClasses();

		// Iterates the names of all implemented interfaces and builds a fresh ReflectionClass for
		// each through the normal constructor path.
		for (String interfaceName : reflectedClass.getImplementedInterfaces()) {

			PHPValue reflectedInterface = createReflectionClassInstance(runtime, interfaceName);

			// Key the entry by the interface name as declared
			String caseSensitiveInterfaceName = classes.getPHPClass(new NameString(interfaceName)).getName().mixedCase();
			PHPValue key = PHPString.create(caseSensitiveInterfaceName);

			// put this object reference in the return array.
			assert reflectedInterface.isRef() == false;
			PHPReference ref = reflectedInterface.newReference();
			ref.incReferences();
			ArrayFacade.assignReference(interfaces, key, ref);
		}

		runtime.setStackReturnValue(interfaces);
	}

	/**
	 * implements ReflectionClass:newInstance, passing the arguments given on to the constructor
	 */
	@XAPIMethod(name = "newInstance", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "args" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void newInstance(RuntimeContextStack runtime, int argsPassed) {
		PHPClass reflectedClass = getReflectedClass(runtime);
		PHPValue newInstance;
		// Visibility is checked before the object is allocated, so a non-public constructor throws
		// without creating anything.
		if (reflectedClass.hasConstructor()) {
			PHPMethod ctor = reflectedClass.getConstructorWithoutChecks();

			RuntimeInterpreter interpreter = runtime.getInterpreter();
			if (ctor.getVisibility() != Visibility.PUBLIC) {
				Object[] inserts = { reflectedClass.getName() };
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.NonPublicConstructor", inserts); //$NON-NLS-1$
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}

			newInstance = PHPObject.createObject(reflectedClass);
			// Stack arguments 0 to argsPassed - 1 are copied in order and handed on unchanged as
			// the constructor's arguments.
			PHPValue[] argsToPass = new PHPValue[argsPassed];
			for (int argPos = 0; argPos < argsPassed; argPos++) {
				argsToPass[argPos] = runtime.getStackArgument(argPos);
			}
			// If the constructor check fails, an E_CORE_WARNING is raised against the reflected
			// class's file and start line. Nothing is returned, although the object has already
			// been allocated.
			if (!reflectedClass.invokeConstructorCheck(interpreter, newInstance, argsToPass)) {
				Object[] inserts = { reflectedClass.getName() };
				ThreadLocalRuntime.getRuntimeInterpreter().raisePreExecError(ErrorType.E_CORE_WARNING, "ReflectionClass.InvocationFailed", inserts, reflectedClass.getFileName(), reflectedClass.getStartLineNumber()); //$NON-NLS-1$
				return;
			}
		}
		else {
			// Without a constructor, any argument is an error; with none, a plain object is
			// allocated and returned.
			if (argsPassed != 0) {
				RuntimeInterpreter interpreter = runtime.getInterpreter();
				Object[] inserts = { reflectedClass.getName() };
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.NoConstructor", inserts); //$NON-NLS-1$
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}
			newInstance = PHPObject.createObject(reflectedClass);
		}
		runtime.setStackReturnValue(newInstance);
	}

	/**
	 * implements ReflectionClass:newInstanceArgs
	 */
	@XAPIMethod(name = "newInstanceArgs", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "args" }, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void newInstanceArgs(RuntimeContextStack runtime, int argsPassed) {
		PHPClass reflectedClass = getReflectedClass(runtime);
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PHPValue[] args;
		PHPValue newInstance;

		// The single argument is optional and must be an array. A non-array is reported as an
		// E_RECOVERABLE_ERROR naming its type, and no object is created.
		args = runtime.parseStackArguments(runtime.countStackArguments(), "|h", true); //$NON-NLS-1$
		if (args == null) {
			PHPValue badArg = runtime.getStackArgument(0);
			interpreter.raiseExecError(ErrorType.E_RECOVERABLE_ERROR, null, "ReflectionClass.NewInstanceArgsNotArray", new Object[] { badArg.getTypeName() }); //$NON-NLS-1$
			return;
		}

		if (reflectedClass.hasConstructor()) {
			PHPMethod ctor = reflectedClass.getConstructorWithoutChecks();

			if (ctor.getVisibility() != Visibility.PUBLIC) {
				Object[] inserts = { reflectedClass.getName() };
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.NonPublicConstructor", inserts); //$NON-NLS-1$
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}

			newInstance = PHPObject.createObject(reflectedClass);

			// With no array argument, argsToPass stays null and null is what
			// invokeConstructorCheck receives.
			PHPValue[] argsToPass = null;

			// Array values are taken in iteration order as positional arguments and their keys are
			// ignored, so ['b' => 2, 'a' => 1] passes 2 and then 1.
			if (args.length > 0) {
				ArrayIterator iterator = ArrayFacade.iterator(interpreter, args[0]);
				argsToPass = new PHPValue[iterator.count()];

				int argPos = 0;
				while (iterator.hasCurrent()) {
					argsToPass[argPos] = iterator.getValue();
					argPos++;
					iterator.next();
				}
			}
			if (!reflectedClass.invokeConstructorCheck(interpreter, newInstance, argsToPass)) {
				Object[] inserts = { reflectedClass.getName() };
				ThreadLocalRuntime.getRuntimeInterpreter().raisePreExecError(ErrorType.E_CORE_WARNING, "ReflectionClass.InvocationFailed", inserts, reflectedClass.getFileName(), reflectedClass.getStartLineNumber()); //$NON-NLS-1$
				return;
			}
		}
		else {
			// argsPassed counts the array argument itself, so passing even an empty array to a
			// class without a constructor throws.
			if (argsPassed != 0) {
				Object[] inserts = { reflectedClass.getName() };
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.NoConstructor", inserts); //$NON-NLS-1$
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}
			newInstance = PHPObject.createObject(reflectedClass);
		}
		runtime.setStackReturnValue(newInstance);
	}

	/**
	 * implements ReflectionClass::getParentClass(), creates ReflectionClass for the parent class if one exists
	 */
	@XAPIMethod(name = "getParentClass", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getParentClass(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPClass reflectedClass = getReflectedClass(runtime);

		PHPClass superClass = reflectedClass.getSuperClass();

		if (superClass != null) {
			// The lower-case name is enough because __construct resolves it and restores the
			// declared case in the name property. A class without a parent yields false.
			PHPValue reflectedSuperClass = createReflectionClassInstance(runtime, superClass.getName().lowerCase());

			runtime.setStackReturnValue(reflectedSuperClass);
		}
		else {
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
		}
	}

	/**
	 * implements ReflectionClass:isSubclassOf(), checks whether this class is derived from the class or interface supplied. Returns false when the argument is the reflected class itself. This method accepts
	 * a class or interface name (as a string), or a ReflectionClass instance.
	 */
	@XAPIMethod(name = "isSubclassOf", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "class" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void isSubclassOf(RuntimeContextStack runtime, int argsPassed) {

		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "z", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}

		assert args.length == 1;

		PHPValue argument = args[0];
		PHPClass potentialSuperClass = null;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Classes classes = interpreter.getClasses();

		switch (argument.getType()) {
			case PHPTYPE_OBJECT:
				// Only a ReflectionClass object is accepted as an object argument; any other
				// object breaks out of the switch to the wrong-parameter-type exception.
				if (ObjectFacade.instanceOf(interpreter, argument, classes.getPHPClass(PHP_CLASS_NAMESTRING))) {
					ReflectionData reflectionData = (ReflectionData) ObjectFacade.getCustomData(argument);

					potentialSuperClass = reflectionData.getReflectedClass();

					PHPClass reflectedClass = getReflectedClass(runtime);

					// Strict subclass test: the reflected class compared with itself gives false,
					// even though it would pass isDerivedFrom.
					boolean isSubClass = ((reflectedClass != potentialSuperClass) && (reflectedClass.isDerivedFrom(potentialSuperClass)));
					runtime.setStackReturnValue(PHPBoolean.createBool(isSubClass));
					return;
				}
				break;

			case PHPTYPE_STRING:
				NameString potentialSuperClassName = new NameString(argument.getJavaString());
				// A string must name a defined class or interface; an unknown name throws
				// ClassDoesNotExist rather than returning false.
				if (classes.isClassDefined(potentialSuperClassName, true)) {
					potentialSuperClass = classes.getPHPClass(potentialSuperClassName);
					PHPClass reflectedClass = getReflectedClass(runtime);

					boolean isSubClass = ((reflectedClass != potentialSuperClass) && (reflectedClass.isDerivedFrom(potentialSuperClass)));
					runtime.setStackReturnValue(PHPBoolean.createBool(isSubClass));
					return;
				}
				else
				{
					Object[] inserts = { potentialSuperClassName };
					String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.ClassDoesNotExist", inserts); //$NON-NLS-1$
					ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
					return;
				}
		}

		// Reached for argument types other than object and string, and for objects that are not
		// ReflectionClass instances.
		String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.isSubclassOf.WrongParamType", null); //$NON-NLS-1$
		ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
		return;
	}

	/**
	 * implements ReflectionClass:implementsInterface, accepts either a string naming the interface, or a ReflectionClass instance for an interface.
	 */
	@XAPIMethod(name = "implementsInterface", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "interface" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void implementsInterface(RuntimeContextStack runtime, int argsPassed) {
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "z", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}

		assert args.length == 1;

		PHPValue argument = args[0];
		PHPClass potentialInterface = null;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Classes classes = interpreter.getClasses();
		switch (argument.getType()) {
			case PHPTYPE_OBJECT:
				// As in isSubclassOf, only a ReflectionClass object is accepted and its reflected
				// class is used; any other object throws WrongParamType.
				if (ObjectFacade.instanceOf(interpreter, argument, classes.getPHPClass(PHP_CLASS_NAMESTRING))) {
					ReflectionData reflectionData = (ReflectionData) ObjectFacade.getCustomData(argument);

					potentialInterface = reflectionData.getReflectedClass();
				}
				else {
					String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.implementsInterface.WrongParamType", null); //$NON-NLS-1$
					ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
					return;
				}
				break;

			case PHPTYPE_STRING:
				NameString potentialInterfaceName = new NameString(argument.getJavaString());
				if (classes.isClassDefined(potentialInterfaceName, true)) {
					potentialInterface = classes.getPHPClass(potentialInterfaceName);
				}
				else {
					Object[] inserts = { potentialInterfaceName };
					String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.InterfaceDoesNotExist", inserts); //$NON-NLS-1$
					ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
					return;
				}
				break;
			default:
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.implementsInterface.WrongParamType", null); //$NON-NLS-1$
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
		}

		// Whichever way it was resolved, the target must be an interface; a class or abstract
		// class throws InterfaceIsClass before the reflected class is consulted.
		if (potentialInterface.getType() != PHPClass.PHPClassType.INTERFACE) {
			Object[] inserts = { potentialInterface.getName() };
			String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.InterfaceIsClass", inserts); //$NON-NLS-1$
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
			return;
		}

		PHPClass reflectedClass = getReflectedClass(runtime);

		// An interface passes when the reflected class derives from it.
		boolean implementsInterface = reflectedClass.isDerivedFrom(potentialInterface);
		runtime.setStackReturnValue(PHPBoolean.createBool(implementsInterface));
	}

	/**
	 * implements ReflectionClass::getStaticProperties(), returns an array of all the static properties and their values
	 */
	@XAPIMethod(name = "getStaticProperties", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getStaticProperties(RuntimeContextStack runtime, int argsPassed) {

		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPClass reflectedClass = getReflectedClass(runtime);

		PHPValue propertyArray = PHPArray.createArray();

		// Walks the live static property array, so the values reported are current rather than
		// defaults.
		ArrayIterator iterator = reflectedClass.getStaticProperties().iterator();
		while (iterator.hasCurrent()) {
			ArrayNode prop = iterator.getCurrentNode();
			PHPPropertyDescriptor descriptor = prop.getPropertyDescriptor();
			// Private statics from another class are skipped. next() must be called on this path
			// too, or the loop would stay on the same node. Nodes without a descriptor are kept.
			if ((descriptor != null) && (descriptor.getVisibility() == Visibility.PRIVATE) && (descriptor.getDeclaringPHPClass() != reflectedClass)) {
				iterator.next();
				continue;
			}
			// Keyed by the node's plain name, which is what a script sees as the property name.
			ArrayFacade.assignValue(propertyArray, prop.getPlainName(), prop.getValue());
			iterator.next();
		}

		runtime.setStackReturnValue(propertyArray);
	}

	/**
	 * implements ReflectionClass::getDefaultProperties()
	 */
	@XAPIMethod(name = "getDefaultProperties", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getDefaultProperties(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		PHPValue propertyArray = PHPArray.createArray();
		PHPClass reflectedClass = getReflectedClass(runtime);
		// Static defaults are written first and instance defaults second, so when both share a
		// name the instance property's default overwrites the static one under that key.
		PHPPropertyDescriptorMap properties = reflectedClass.getStaticPropertyDescriptors();

		for (PHPPropertyDescriptor property : properties) {
			if ((property.getVisibility() == Visibility.PRIVATE) && (property.getDeclaringPHPClass() != reflectedClass))
				continue;
			PHPValue key = PHPString.create(property.getName());
			ArrayFacade.assignValue(propertyArray, key, property.getDefaultValue());
		}

		properties = reflectedClass.getPropertyDescriptors();

		for (PHPPropertyDescriptor property : properties) {
			if ((property.getVisibility() == Visibility.PRIVATE) && (property.getDeclaringPHPClass() != reflectedClass))
				continue;
			PHPValue key = PHPString.create(property.getName());
			ArrayFacade.assignValue(propertyArray, key, property.getDefaultValue());
		}
		runtime.setStackReturnValue(propertyArray);
	}

	/**
	 * implements ReflectionClass::getStaticPropertyValue, arguments are the property name and an optional default (which if set, will be returned if the property does not exist).
	 */
	@XAPIMethod(name = "getStaticPropertyValue", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "name", "default" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	public static void getStaticPropertyValue(RuntimeContextStack runtime, int argsPassed) {
		// The "s|z" format takes a name plus an optional default of any type; args has one element
		// without the default and two with it.
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "s|z", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}

		assert args.length > 0;

		PHPClass reflectedClass = getReflectedClass(runtime);

		PHPArray properties = reflectedClass.getStaticProperties();
		ByteString propertyName = args[0].getByteString();
		PHPValue property = properties.get(propertyName, false, false);

		// A missing property with no default throws NoSuchProperty; when a default was given it is
		// returned instead of the property value.
		if (property == null) {
			if (args.length <= 1) {
				RuntimeInterpreter interpreter = runtime.getInterpreter();
				Object[] inserts = { reflectedClass.getName(), propertyName.getJavaString(interpreter) };
				String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.NoSuchProperty", inserts); //$NON-NLS-1$
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}
			runtime.setStackReturnValue(args[1]);
		}
		else {
			runtime.setStackReturnValue(property);
		}
	}

	/**
	 * implements ReflectionClass::setStaticPropertyValue(), it is an error to attempt to set a non-existent property. The return value is always null.
	 */
	@XAPIMethod(name = "setStaticPropertyValue", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = { "name", "value" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIForbidStaticCalls
	public static void setStaticPropertyValue(RuntimeContextStack runtime, int argsPassed) {
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), "sz", false); //$NON-NLS-1$
		if (args == null) {
			return;
		}

		assert args.length >= 2;

		PHPClass reflectedClass = getReflectedClass(runtime);

		ByteString propertyName = args[0].getByteString();

		// Looked up by mangled name, and an unknown property throws NoSuchProperty instead of
		// creating one.
		ArrayNode property = reflectedClass.getStaticPropertyUsingMangledName(propertyName);
		if (property == null) {
			RuntimeInterpreter interpreter = runtime.getInterpreter();
			Object[] inserts = { reflectedClass.getName(), propertyName.getJavaString(interpreter) };
			String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionClass.NoSuchProperty", inserts); //$NON-NLS-1$
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
			return;
		}

		// Writes into the existing property node in place; no return value is set.
		property.putValue(args[1]);
	}

	@XAPIMethod(name = "__toString", visibility = XAPIVisibility.Public)
	public static void toString(RuntimeContextStack runtime, int argsPassed) {
		PHPClass phpClass = getReflectedClass(runtime);
		// Unlike export, the reflected object is passed, so a dynamic-properties section appears
		// when an instance is held.
		PHPValue phpObject = getReflectedObject(runtime);

		String classAsString = getClassAsString(runtime.getInterpreter(), phpClass, phpObject, ""); //$NON-NLS-1$
		runtime.setStackReturnValue(PHPString.create(classAsString));
	}

	/**
	 * This method returns a string describing the class/instance passed in. It formats the output as per the description in the ReflectionClass.export() APIDoc. This method is also used when the PHP runtime
	 * writes an instance or class using the __toString() method.
	 * 
	 * @param runtime
	 *            The current runtime environment.
	 * @param phpClass
	 *            The class to be described. A null value is allowed if only a description of the instance is required.
	 * @param instance
	 *            The object to be described. A null value is allowed if only a description of the class is required.
	 * @param indent
	 *            The indentation prefix for the output string.
	 * @return the description of the class or instance.
	 */
	static String getClassAsString(RuntimeInterpreter runtime, PHPClass phpClass, PHPValue instance, String indent) {
		assert (phpClass != null) || (instance != null);

		// When only an instance is given, its runtime class is described.
		if (phpClass == null) {
			phpClass = ObjectFacade.getPHPClass(instance);
		}

		StringBuilder sb = new StringBuilder();

		// Nested property and method entries are indented four spaces deeper than this block's own
		// lines.
		String subIndent = indent + "    "; //$NON-NLS-1$
		sb.append(indent);

		// output the doc comment
		PHPValue docComment = phpClass.getDocComment();
		if (docComment.getType() == PHPValue.Types.PHPTYPE_STRING) {
			sb.append(indent);
			sb.append(docComment.getJavaString());
		}

		// The heading depends on what is described: an instance gives "Object of class [ ", an
		// interface gives "Interface [ ", and anything else gives "Class [ ".
		if (instance != null) {
			assert phpClass.getType() == PHPClass.PHPClassType.CONCRETE;
			sb.append("Object of class [ "); //$NON-NLS-1$
		}
		else if (phpClass.getType() == PHPClass.PHPClassType.INTERFACE) {
			sb.append("Interface [ "); //$NON-NLS-1$
		}
		else {
			sb.append("Class [ "); //$NON-NLS-1$
		}
		// Internal classes show "<internal" plus ":" and the extension name when one is known, so
		// a class from extension foo shows "<internal:foo> ". User classes show "<user> ".
		switch (phpClass.getDefinitionSpace()) {
			case INTERNAL:
				sb.append("<internal"); //$NON-NLS-1$
				ExtensionInformation declaringExtension = phpClass.getExtension(runtime);

				if (null != declaringExtension) {
					sb.append(":" + declaringExtension.getExtensionName()); //$NON-NLS-1$
				}
				sb.append("> "); //$NON-NLS-1$
				break;
			case USER:
				sb.append("<user> "); //$NON-NLS-1$
				break;
			default:
				assert false;
				break;
		}
		sb.append("");
		if (phpClass.isIterable(runtime)) {
			sb.append("<iterateable> "); //$NON-NLS-1$
		}
		if (phpClass.getType() == PHPClass.PHPClassType.INTERFACE) {
			sb.append("interface "); //$NON-NLS-1$
		}
		else {
			if (phpClass.getType() == PHPClass.PHPClassType.ABSTRACT) {
				sb.append("abstract "); //$NON-NLS-1$
			}
			if (phpClass.isFinal()) {
				sb.append("final "); //$NON-NLS-1$
			}
			sb.append("class "); //$NON-NLS-1$
		}
		sb.append(phpClass.getName());
		if (phpClass.getSuperClass() != null) {
			sb.append(" extends " + phpClass.getSuperClass().getName()); //$NON-NLS-1$
		}
		// Interface names are joined with ", ", and a separator is emitted only when another name
		// follows.
		IterableIdentityHashMap<String, PHPClass> interfaces = phpClass.getImplementedInterfaces();
		if (interfaces.size() > 0) {
			sb.append(" implements "); //$NON-NLS-1$
			Iterator<String> iFaceIterator = interfaces.iterator();
			while (iFaceIterator.hasNext()) {
				sb.append(interfaces.get(iFaceIterator.next()).getName());

				if (iFaceIterator.hasNext()) {
					sb.append(", "); //$NON-NLS-1$
				}
			}
		}
		sb.append(" ] {\n"); //$NON-NLS-1$

		// Only user classes get the "@@ file start-end" location line, taken from PHPClass's file
		// name and line numbers.
		if (phpClass.getDefinitionSpace() == PHPClass.PHPClassDefinitionSpace.USER) {
			sb.append(String.format("%s  @@ %s %d-%d\n", indent, phpClass.getFileName(), phpClass.getStartLineNumber(), phpClass.getEndLineNumber())); //$NON-NLS-1$
		}

		PHPPropertyDescriptorMap constants = phpClass.getConstantDescriptors();
		sb.append(String.format("\n%s  - Constants [%d] {\n", indent, constants.count())); //$NON-NLS-1$

		for (PHPPropertyDescriptor prop : constants) {
			PHPValue value = prop.getDefaultValue();
			sb.append(String.format("%s    Constant [ %s %s ] { %s }\n", indent, value.getTypeName(), prop.getName().getJavaString(), value.getJavaString())); //$NON-NLS-1$
		}

		sb.append(String.format("%s  }\n", indent)); //$NON-NLS-1$

		// static properties

		int staticPropertyCount = 0;
		// Entries go to a separate builder so that the count, which excludes private statics
		// declared by other classes, can be printed in the heading before them.
		StringBuilder staticPropertySb = new StringBuilder();
		PHPPropertyDescriptorMap staticProperties = phpClass.getStaticPropertyDescriptors();
		for (PHPPropertyDescriptor prop : staticProperties) {
			if ((prop.getVisibility() == Visibility.PRIVATE) && (prop.getDeclaringPHPClass() != phpClass))
				continue;
			staticPropertyCount++;
			staticPropertySb.append(ReflectionProperty.getPropertyAsString(runtime, prop, subIndent));
		}

		sb.append(String.format("\n%s  - Static properties [%d] {\n", indent, staticPropertyCount)); //$NON-NLS-1$
		sb.append(staticPropertySb);
		sb.append(String.format("%s  }\n", indent)); //$NON-NLS-1$

		// static methods

		PHPMethodMap allMethods = phpClass.getMethods();

		int staticMethodCount = 0;
		StringBuilder staticMethodSb = new StringBuilder();
		// Each static method is preceded by a newline. An empty section gets a single newline
		// instead, so the closing brace still lands on its own line.
		for (PHPMethod method : allMethods) {
			if (method.isStatic() == false) {
				continue;
			}
			staticMethodSb.append("\n");
			staticMethodCount++;
			staticMethodSb.append(ReflectionMethod.getMethodAsString(runtime, method, phpClass, subIndent));
		}

		sb.append(String.format("\n%s  - Static methods [%d] {", indent, staticMethodCount)); //$NON-NLS-1$

		if (staticMethodCount > 0) {
			sb.append(staticMethodSb);
		}
		else {
			sb.append("\n");
		}

		sb.append(String.format("%s  }\n", indent)); //$NON-NLS-1$

		// properties

		int propertyCount = 0;
		StringBuilder propertySb = new StringBuilder();
		PHPPropertyDescriptorMap props = phpClass.getPropertyDescriptors();
		for (PHPPropertyDescriptor prop : props) {
			if ((prop.getVisibility() == Visibility.PRIVATE) && (prop.getDeclaringPHPClass() != phpClass))
				continue;
			propertyCount++;
			propertySb.append(ReflectionProperty.getPropertyAsString(runtime, prop, subIndent));
		}

		sb.append(String.format("\n%s  - Properties [%d] {\n", indent, propertyCount)); //$NON-NLS-1$
		sb.append(propertySb);
		sb.append(String.format("%s  }\n", indent)); //$NON-NLS-1$

		// dynamic properties

		if (instance != null) {
			int dynPropertyCount = 0;
			StringBuilder dynPropertySb = new StringBuilder();
			ArrayIterator propertyValueIterator = ObjectFacade.getProperties(instance).iterator();
			while (propertyValueIterator.hasCurrent()) {
				PHPPropertyDescriptor prop = propertyValueIterator.getCurrentNode().getPropertyDescriptor();
				PHPClass classWalk, tempSuper;
				classWalk = prop.getDeclaringPHPClass();
				while (classWalk.getSuperClass() != null) {
					tempSuper = classWalk.getSuperClass();
					PHPPropertyDescriptor propSuper = tempSuper.getPropertyDescriptor(prop.getName());
					if ((propSuper != null) && (propSuper.getVisibility() == Visibility.PRIVATE)) {
						prop = null;
						break;
					}
					classWalk = tempSuper;
				}
				if ((prop != null) && prop.isDynamic()) {
					dynPropertyCount++;
					dynPropertySb.append(ReflectionProperty.getPropertyAsString(runtime, prop, subIndent));
				}
				propertyValueIterator.next();
			}
			sb.append(String.format("\n%s  - Dynamic properties [%d] {\n", indent, dynPropertyCount)); //$NON-NLS-1$
			sb.append(dynPropertySb);
			sb.append(String.format("%s  }\n", indent)); //$NON-NLS-1$
		}

		// Methods

		ArrayList<String> uniqueMethods = new ArrayList<String>();
		int nonStaticMethodCount = 0;
		StringBuilder nonStaticMethodSb = new StringBuilder();
		for (PHPMethod method : allMethods) {
			if (method.isStatic()) {
				continue;
			}
			// Names are compared as strings, and the first method with a given name in map
			// iteration order is the one printed; later ones with the same name are skipped.
			if (uniqueMethods.contains(method.getName().toString())) { // don't show inherited methods with the same name
				continue;
			}
			uniqueMethods.add(method.getName().toString());
			nonStaticMethodSb.append("\n");
			nonStaticMethodCount++;
			nonStaticMethodSb.append(ReflectionMethod.getMethodAsString(runtime, method, phpClass, subIndent));
		}

		sb.append(String.format("\n%s  - Methods [%d] {", indent, nonStaticMethodCount)); //$NON-NLS-1$

		if (nonStaticMethodCount > 0) {
			sb.append(nonStaticMethodSb);

		}
		else {
			sb.append("\n");
		}

		sb.append(String.format("%s  }\n", indent)); //$NON-NLS-1$

		// The closing brace uses the caller's indent, so a nested description lines up with its
		// own opening line.
		sb.append(String.format("%s}\n", indent)); //$NON-NLS-1$
		return sb.toString();
	}

	@XAPIMethod(name = "getExtension", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getExtension(RuntimeContextStack runtime, int argsPassed) {
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PHPClass reflectedClass = getReflectedClass(runtime);
		// A class with no extension information returns a Java null; otherwise a
		// ReflectionExtension is built from the extension name.
		ExtensionInformation extensionInformation = reflectedClass.getExtension(interpreter);

		if (null == extensionInformation) {
			runtime.setStackReturnValue(null);
		}
		else {
			String extensionName = extensionInformation.getExtensionName();
			PHPValue reflectionExtension = ReflectionExtension.createReflectionExtensionInstance(runtime, extensionName);
			runtime.setStackReturnValue(reflectionExtension);
		}
	}

	@XAPIMethod(name = "getExtensionName", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getExtensionName(RuntimeContextStack runtime, int argsPassed) {
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PHPClass reflectedClass = getReflectedClass(runtime);
		// Same extension lookup as getExtension, but a missing extension is reported as false and
		// a present one as its name string.
		ExtensionInformation extensionInformation = reflectedClass.getExtension(interpreter);

		if (null == extensionInformation) {
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
		}
		else {
			String extensionName = extensionInformation.getExtensionName();
			runtime.setStackReturnValue(PHPString.create(extensionName));
		}
	}

	@XAPIMethod(name = "getInterfaceNames", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	@SuppressWarnings("boxing")
	public static void getInterfaceNames(RuntimeContextStack runtime, int argsPassed) {
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}

		PHPClass reflectedClass = getReflectedClass(runtime);

		PHPValue interfaceArray = PHPArray.createArray();
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Classes classes = interpreter.getClasses();

		// Names are appended in the order the interface map iterates, each resolved through
		// Classes so the declared mixed-case spelling is returned.
		for (String interfaceName : reflectedClass.getImplementedInterfaces()) {
			// Use the interface name as declared
			String caseSensitiveInterfaceName = classes.getPHPClass(new NameString(interfaceName)).getName().mixedCase();
			ArrayFacade.putAtTail(interfaceArray, PHPString.create(caseSensitiveInterfaceName), false);
		}

		runtime.setStackReturnValue(interfaceArray);
	}

}
