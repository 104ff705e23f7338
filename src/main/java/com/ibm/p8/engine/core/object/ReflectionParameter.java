/*
 * Implements the engine's PHP ReflectionParameter class. The constructor and the static export
 * take a function name or an array(class, method) pair, resolve it to an Invocable, and pick one
 * parameter by exact name or by zero-based position. That parameter is wrapped in a
 * ReflectionParameterData inside a ReflectionData. The constructor stores this as custom data on
 * $this and copies the parameter name into the public "name" property;
 * createReflectionParameterInstance builds the same state for objects created from Java. Every
 * getter except getName reads that stored data through getReflectedParameter, and
 * getParameterAsString renders it as the text used by __toString and export.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Parameter;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIForbidStaticCalls;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIProperty;
import com.ibm.phpj.xapi.annotations.XAPIStatic;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.io.PrintStream;

/**
 * Singleton class descriptor: the private constructor and the static instance field mean only the
 * object returned by getInstance describes this PHP class.
 */
@XAPIClass(name=ReflectionParameter.PHP_CLASS_NAME)
@XAPIImplements("Reflector")
public class ReflectionParameter extends InternalPHPClassDescriptor {
	public final static String PHP_CLASS_NAME = "ReflectionParameter";
	/**
	 * createReflectionParameterInstance uses this to look up the runtime PHPClass.
	 */
	public final static NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);

	/**
	 * Key of the public property that holds the parameter name; each read and write encodes it
	 * through interpreter.getCommonEncode.
	 */
	private final static String PARAMETER_NAME = "name";

	/**
	 * Declares the public "name" property with an empty-string default, which the constructor or
	 * createReflectionParameterInstance overwrites once a parameter is found.
	 */
	@XAPIProperty
	public static PHPPropertyDescriptor nameProperty = new PHPPropertyDescriptor(
		Visibility.PUBLIC, false, PARAMETER_NAME, PHPString.create("") );
	
	private static InternalPHPClassDescriptor instance = new ReflectionParameter();

	private ReflectionParameter(){
	}
	
	public static InternalPHPClassDescriptor getInstance() {
		return instance;
	}
	
	/**
	 * Every new object gets the shared ReflectionObjectHandlers; the value is cast first because
	 * the hook receives a generic PHPValue.
	 */
	@Override
	public void onInstantiation(RuntimeInterpreter runtime,
			PHPValue instantiatedObject, Object userData) {
		
		PHPObject runtimeObject = instantiatedObject.castToObject(); 
	
		runtimeObject.setObjectHandlers(ReflectionObjectHandlers.getHandlers());
	}	
	
	@XAPIMethod(name = "__construct", visibility = XAPIVisibility.Public)
	@XAPIArguments(
			ArgumentNames={"function", "parameter"},
			MandatoryArguments=2,
			MaximumArguments=2,
			StrictChecking=XAPIStrictChecking.NONE
	)
	public static void constructor(RuntimeContextStack runtime, int argsPassed) {
		// A call with no arguments returns at once and leaves $this without reflection data;
		// createReflectionParameterInstance invokes the constructor with null arguments and sets
		// the data itself afterwards.
		if (argsPassed == 0) {
			return;
		}
		
		RuntimeInterpreter interpreter = runtime.getInterpreter();

		NameString className = null;
		NameString methodName = null;
		NameString functionName = null;
		PHPClass phpClass = null;
		final int MIN_NUM_ARGS = 2;
		final int MAX_NUM_ARGS = 3;

		// Accepts two or three arguments; checkParameterCount returns false for any other count,
		// and the constructor then stops.
		if(!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, MIN_NUM_ARGS, MAX_NUM_ARGS)) {
			return;
		}

		// Both leading arguments are parsed as values of any type; a third argument is read as a
		// boolean.
		String specifier = "zz";
		if (argsPassed == 3) {
			specifier = "zzb";
		}
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), specifier, false);
		if(args == null){
			return;
		}

		Classes classes = interpreter.getClasses();

		// The branch is chosen on the raw stack argument's type, while the name is read from the
		// parsed copy in args.
		switch(runtime.getStackArgument(0).getType()){

		case PHPTYPE_STRING:

			functionName = args[0].getPHPString().toNameString();
			
			// This lookup only checks that the function exists; the Invocable is fetched again
			// after the switch.
			Invocable reflectedFunction = interpreter.getFunctions().lookupFunctionNoError(functionName);
			if(reflectedFunction == null){
				Object[] inserts = new Object[]{functionName};
				String message = interpreter.getErrorHandler().getFormattedMsg( null, "ReflectionFunction.Construct.FunctionDoesNotExist", inserts);
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}
			break;
			

		case PHPTYPE_ARRAY:

			ArrayIterator classArray = runtime.getStackArgument(0).castToArray().iterator();

			// The array form reads the first element as the class and the second as the method,
			// whatever their keys, through an iterator that leaves the array's pointer alone.
			switch(classArray.getValue().getType()){

			case PHPTYPE_OBJECT:
				// An object element supplies its own class, so the existence check in the default
				// branch is skipped.
				className = classArray.getValue().castToObject().getPHPClass().getName();
				break;

			default:
				// Any other first element is converted to a string and must name a defined class.
				className = classArray.getValue().getPHPString().toNameString();

				if (!classes.isClassDefined(className, true)) {
					ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Class " + className + " does not exist", 0);
					return;
				}
				break;

			}

			phpClass = classes.getPHPClass(className);
			// Moves to the second element, which is read as the method name.
			classArray.next();

			methodName = classArray.getValue().getPHPString().toNameString();

			// This check is what makes the later getMethodWithoutChecks call return a real method.
			if (!phpClass.hasMethod(methodName)) {
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Method " + phpClass.getName() + "::" + methodName + "() does not exist", 0);
				return;
			}						
			break;

		default:
			// Values that are neither strings nor arrays, such as integers or objects, are
			// rejected here.
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "The parameter class is expected to be either a string or an array(class, method)", 0);
			return;
		}
		
		PHPValue thisObject = runtime.getThisObject();
		ReflectionData reflectionData = new ReflectionData();
		Invocable reflectedFunction;
		// A non-null methodName means the array form was used, so the class and method are
		// recorded; otherwise only the global function is.
		if (methodName != null) {
			reflectionData.setReflectedClass(phpClass);
			PHPMethod reflectedMethod = phpClass.getMethodWithoutChecks(methodName);
			reflectionData.setReflectedMethod(reflectedMethod);
			reflectedFunction = reflectedMethod.getMethodBody();
		} else {
			reflectedFunction = interpreter.getFunctions().lookupFunctionNoError(functionName);
			reflectionData.setReflectedFunction(reflectedFunction);
		}
		
		// Parameters come in declaration order, so an array index is the parameter's position.
		Parameter[] argInfo = reflectedFunction.getReflectionParameterInfo();
		boolean parameterValid = false;

		switch (runtime.getStackArgument(1).getType()) {
		case PHPTYPE_STRING:
			// The loop does not stop at a match, so if two parameters share a name, the last one
			// overwrites the stored data and the name property. A function with no parameters
			// leaves parameterValid false.
			for (int paramIndex=0; paramIndex < argInfo.length; paramIndex++ ) {
				// Names are compared exactly, including case, as Java strings.
				if(argInfo[paramIndex].getByteName().getJavaString().equals(runtime.getStackArgument(1).getJavaString()) ) {
					ReflectionParameterData parameterData
					= new ReflectionParameterData(argInfo[paramIndex], reflectedFunction, paramIndex);
					reflectionData.setReflectedParameter(parameterData);
					ObjectFacade.setCustomData(thisObject, reflectionData);
					ObjectFacade.assignPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(PARAMETER_NAME), PHPString.create(argInfo[paramIndex].getByteName()));
					parameterValid = true;
				}			
			}
			break;
		case PHPTYPE_INT:

			// The integer is narrowed to int before the range check. With three parameters,
			// offsets 0 to 2 are valid and 3 throws.
			int argPosition = (int)runtime.getStackArgument(1).getInt();
			if (argPosition < 0 | argPosition > argInfo.length-1) {
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "The parameter specified by its offset could not be found", 0);
				return;
			}
			ReflectionParameterData parameterData 
			= new ReflectionParameterData(argInfo[argPosition], reflectedFunction, argPosition);
			reflectionData.setReflectedParameter(parameterData);
			ObjectFacade.setCustomData(thisObject, reflectionData);
			ObjectFacade.assignPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(PARAMETER_NAME), PHPString.create(argInfo[argPosition].getByteName()));
			parameterValid = true;
			break;			
		// Other types, for example floats or booleans, leave parameterValid false and end in the
		// name-not-found exception below.
		default: break;
		 }
		
		if (!parameterValid) {
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "The parameter specified by its name could not be found", 0);
			return;
		}		
				
	}
	
	/**
	 * Builds a ReflectionParameter object for a parameter the caller already has, with no name or
	 * offset lookup: it creates the object, runs the constructor with null arguments, then
	 * attaches the ReflectionData and sets the name property. export uses it for each match.
	 */
	public static PHPValue createReflectionParameterInstance
	(RuntimeContextStack runtime, Parameter parameter, Invocable owningInvocable, int position) {
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Classes classes = interpreter.getClasses();
		PHPClass reflectionParameterClass = classes.getPHPClass(PHP_CLASS_NAMESTRING);
		PHPValue reflectionParameter = PHPObject.createObject(reflectionParameterClass);
		reflectionParameterClass.invokeConstructor(interpreter, reflectionParameter, null);
		
		ReflectionData reflectionData = new ReflectionData();
		ReflectionParameterData parameterData = new ReflectionParameterData(parameter, owningInvocable, position);
		reflectionData.setReflectedParameter(parameterData);
		ObjectFacade.setCustomData(reflectionParameter, reflectionData);
		
		// A parameter without a name gets PHP NULL as its name property instead of a string.
		if (parameter.getByteName() != null) {
			ObjectFacade.assignPropertyValue(interpreter, reflectionParameter, interpreter.getCommonEncode(PARAMETER_NAME), PHPString.create(parameter.getByteName()));
		} else {
			ObjectFacade.assignPropertyValue(interpreter, reflectionParameter, interpreter.getCommonEncode(PARAMETER_NAME), PHPNull.NULL);
		}
		return reflectionParameter;
	}
	
	@XAPIMethod(name = "getName", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getName(RuntimeContextStack runtime, int argsPassed){
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PHPValue thisObject = runtime.getThisObject();
		// Returns whatever the public name property currently holds rather than reading the stored
		// parameter data.
		PHPValue returnVal = ObjectFacade.getPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(PARAMETER_NAME));
		runtime.setStackReturnValue(returnVal);
	}
	
	@XAPIMethod(name = "isArray", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isArray(RuntimeContextStack runtime, int argsPassed) {
		ReflectionParameterData param = getReflectedParameter(runtime);
		boolean returnVal = false;
		// A hint with no class name is treated as an array hint; getParameterAsString prints such
		// hints as "array" by the same rule.
		if (param.isHinted() & param.getHintClassName() == null) {
			returnVal = true;
		}
		runtime.setStackReturnValue(PHPBoolean.createBool(returnVal));
	}
	
	@XAPIMethod(name = "allowsNull", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void allowsNull(RuntimeContextStack runtime, int argsPassed) {
		ReflectionParameterData param = getReflectedParameter(runtime);
		// Returns the nullability recorded in the parameter data as a PHP boolean.
		PHPValue returnVal = PHPBoolean.createBool(param.allowsNull());
		runtime.setStackReturnValue(returnVal);
	}
	
	@XAPIMethod(name = "getPosition", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getPosition(RuntimeContextStack runtime, int argsPassed) {
		ReflectionParameterData param = getReflectedParameter(runtime);
		// Zero-based index within the declaring function's parameter list.
		int returnVal = param.getPosition();
		runtime.setStackReturnValue(PHPInteger.createInt(returnVal));
	}
	
	@XAPIMethod(name = "isPassedByReference", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isPassedByReference(RuntimeContextStack runtime, int argsPassed) {
		ReflectionParameterData param = getReflectedParameter(runtime);
		// Wraps the parameter data's by-reference flag as a PHP boolean.
		PHPValue returnVal = PHPBoolean.createBool(param.isPassedByReference());
		runtime.setStackReturnValue(returnVal);
	}

	@XAPIMethod(name = "isOptional", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isOptional(RuntimeContextStack runtime, int argsPassed) {
		ReflectionParameterData param = getReflectedParameter(runtime);
		// Wraps the parameter data's optional flag as a PHP boolean.
		PHPValue returnVal = PHPBoolean.createBool(param.isOptional());
		runtime.setStackReturnValue(returnVal);
	}
	
	@XAPIMethod(name = "isDefaultValueAvailable", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isDefaultValueAvailable(RuntimeContextStack runtime, int argsPassed) {
		ReflectionParameterData param = getReflectedParameter(runtime);
		// Uses the same non-null default test that makes getDefaultValue throw when it fails.
		PHPValue returnVal = PHPBoolean.createBool(param.getDefaultPHPValue() != null);
		runtime.setStackReturnValue(returnVal);
	}
	
	@XAPIMethod(name = "getClass", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getClass(RuntimeContextStack runtime, int argsPassed){
		ReflectionParameterData param = getReflectedParameter(runtime);
		PHPValue reflectedClass = null;
		// A "self" hint, matched case-sensitively, is replaced by the declaring class name of the
		// owning invocable.
		String checkClassName = param.getHintClassName();
		if ("self".equals(checkClassName)) {
			checkClassName = param.getInvocable().getDeclaringClassName().toString();
		}
		
		// An unhinted or array-hinted parameter has no class name, so null is passed as the return
		// value.
		if (checkClassName != null) {		
			reflectedClass = ReflectionClass.createReflectionClassInstance(runtime, checkClassName.toString());
		} 
		runtime.setStackReturnValue(reflectedClass);
	}
	
	@XAPIMethod(name = "getDeclaringClass", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getDeclaringClass(RuntimeContextStack runtime, int argsPassed){
		ReflectionParameterData param = getReflectedParameter(runtime);
		PHPValue reflectedClass = null;
		// When the owning invocable reports no declaring class, null is passed as the return
		// value.
		NameString checkClassName = param.getInvocable().getDeclaringClassName();
		if (checkClassName != null) {
			reflectedClass = ReflectionClass.createReflectionClassInstance(runtime, checkClassName.toString());
		}
		runtime.setStackReturnValue(reflectedClass);
	}
	
	@XAPIMethod(name = "getDeclaringFunction", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getDeclaringFunction(RuntimeContextStack runtime, int argsPassed){
		ReflectionParameterData param = getReflectedParameter(runtime);
		PHPValue reflectedFunction = null;
		// The declaring function is rebuilt from its name alone; when it has no name, null is
		// passed as the return value.
		NameString checkFunctionName = param.getInvocable().getFunctionName();
		if (checkFunctionName != null) {
			reflectedFunction = ReflectionFunction.createReflectionMethodInstance(runtime, checkFunctionName.toString());
		}
		runtime.setStackReturnValue(reflectedFunction);		
	}
	
	@XAPIMethod(name = "getDefaultValue", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getDefaultValue(RuntimeContextStack runtime, int argsPassed) {
		ReflectionParameterData param = getReflectedParameter(runtime);
		PHPValue retVal = param.getDefaultPHPValue();
		// A null default means none is available, and the else branch throws a ReflectionException
		// with a message that has no inserts.
		if (retVal != null) {
			runtime.setStackReturnValue(retVal);
		} else {

			RuntimeInterpreter interpreter = runtime.getInterpreter();
			Object[] inserts = null;
			String message = interpreter.getErrorHandler().getFormattedMsg( null, "ReflectionParameter.getDefaultValue.noDefaultValue", inserts);
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);

		}
	}
	
    /**
     * Casts the object's custom data to ReflectionData, relying on the constructor or
     * createReflectionParameterInstance having stored it.
     */
    private static ReflectionParameterData getReflectedParameter(RuntimeContextStack runtime) {
    	
    	PHPValue thisObject = runtime.getThisObject();
		ReflectionData reflectionData = (ReflectionData)ObjectFacade.getCustomData(thisObject);
		return reflectionData.getReflectedParameter();
    }	
    
    /**
     * Builds the one-line description of a parameter. For example, position 1, optional, array
     * hint allowing null, by reference, name "a", default NULL gives "Parameter #1 [ <optional>
     * array or NULL &$a = NULL ]".
     */
    static String getParameterAsString(RuntimeInterpreter runtime, ReflectionParameterData parameter, String indent) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%sParameter #%s [ ", indent, parameter.getPosition()));
		if (parameter.isOptional()) {
			sb.append("<optional> ");
		} else {
			sb.append("<required> ");			
		}
		if (parameter.isHinted()) {
			String hintName = parameter.getHintClassName();
			if (hintName == null) {
				hintName = "array";
			}
			sb.append(hintName + " ");
			if (parameter.allowsNull()) {
				sb.append("or NULL ");
			}
		}
		if (parameter.isPassedByReference()) {
			sb.append("&");
		}
		ByteString paramName = parameter.getName();
		// A null or empty name is shown as "$param" plus the position, for example "$param2".
		if (paramName != null && paramName.getBytes().length > 0) {
			sb.append("$");
			sb.append(paramName.getJavaString());	
		} else {
			sb.append("$param" + parameter.getPosition());
		}

		PHPValue paramDefaultValue = parameter.getDefaultPHPValue();
		// A default is printed only for an optional parameter that has one and belongs to a
		// non-internal function.
		if (parameter.isOptional() && paramDefaultValue != null && ! parameter.getInvocable().isInternalFunction()) {
			
			sb.append(" = ");
			switch (paramDefaultValue.getType()) {
				// string defaults are shown quoted and cut to 15 characters
				case PHPTYPE_STRING:
					String valueString = paramDefaultValue.getJavaStringForOutput();
					// For example, a 20-character default becomes its first 15 characters followed
					// by "...", and the result is wrapped in single quotes.
					if (valueString.length() > 15) {
						valueString = valueString.substring(0, 15) + "...";
					}
					sb.append("'" + valueString + "'");
					break;
					
				case PHPTYPE_NULL:
					sb.append("NULL");
					break;
					
				case PHPTYPE_BOOLEAN:
					if (paramDefaultValue.getBoolean()) {
						sb.append("true");
					} else {
						sb.append("false"); 		
					}
					break;
					
					
				// Other types, such as integers and floats, use their output string unquoted.
				default:    	     	
					sb.append(paramDefaultValue.getJavaStringForOutput());
					break;
			}
		}
		sb.append(" ]");
		return sb.toString();	
	}
	
	@XAPIMethod(name = "__clone", visibility = XAPIVisibility.Public)
	@XAPIFinal
	public static void clone (RuntimeContextStack runtime, int argsPassed) {
		PHPClass phpClass = ObjectFacade.getPHPClass(runtime.getThisObject());
		Object[] inserts = new Object[]{phpClass.getName()};
		// Cloning is always refused; the error is raised as E_ERROR with the class name as its
		// insert.
		runtime.getInterpreter().raiseExecError(
				ErrorType.E_ERROR, null, "Object.Uncloneable", inserts);	
	}
	
	
	@XAPIMethod(name = "export", visibility = XAPIVisibility.Public)
	@XAPIArguments(
			ArgumentNames={"function", "parameter", "return"},
			MandatoryArguments=2,
			MaximumArguments=3,
			StrictChecking=XAPIStrictChecking.NONE
	)
	@XAPIStatic
	public static void export(RuntimeContextStack runtime, int argsPassed) {
		
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PrintStream printStream = interpreter.getPrintStream();
		
		NameString className = null;
		NameString methodName = null;
		NameString functionName = null;
		PHPClass phpClass = null;
		final int MIN_NUM_ARGS = 2;
		final int MAX_NUM_ARGS = 3;

		if(!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, MIN_NUM_ARGS, MAX_NUM_ARGS)) {
			return;
		}

		String specifier = "zz";
		if (argsPassed == 3) {
			specifier = "zzb";
		}
		PHPValue[] args = runtime.parseStackArguments(runtime.countStackArguments(), specifier, false);
		if(args == null){
			return;
		}

		Classes classes = interpreter.getClasses();

		switch(runtime.getStackArgument(0).getType()){

		case PHPTYPE_STRING:

			functionName = args[0].getPHPString().toNameString();
			
			Invocable reflectedFunction = interpreter.getFunctions().lookupFunctionNoError(functionName);
			if(reflectedFunction == null){
				Object[] inserts = new Object[]{functionName};
				String message = interpreter.getErrorHandler().getFormattedMsg( null, "ReflectionFunction.Construct.FunctionDoesNotExist", inserts);
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
				return;
			}
			break;
			

		case PHPTYPE_ARRAY:

			ArrayIterator classArray = runtime.getStackArgument(0).castToArray().iterator();

			switch(classArray.getValue().getType()){

			case PHPTYPE_OBJECT:
				className = classArray.getValue().castToObject().getPHPClass().getName();
				break;

			default:
				className = classArray.getValue().getPHPString().toNameString();

				if (!classes.isClassDefined(className, true)) {
					ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Class " + className + " does not exist", 0);
					return;
				}
				break;

			}

			phpClass = classes.getPHPClass(className);
			classArray.next();

			methodName = classArray.getValue().getPHPString().toNameString();

			if (!phpClass.hasMethod(methodName)) {
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "Method " + phpClass.getName() + "::" + methodName + "() does not exist", 0);
				return;
			}						
			break;

		default:
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "The parameter class is expected to be either a string or an array(class, method)", 0);
			return;
		}

		// Only the Invocable is needed here, because createReflectionParameterInstance attaches
		// its own ReflectionData.
		Invocable reflectedFunction;
		if (methodName != null) {
			PHPMethod reflectedMethod = phpClass.getMethodWithoutChecks(methodName);
			reflectedFunction = reflectedMethod.getMethodBody();
		} else {
			reflectedFunction = interpreter.getFunctions().lookupFunctionNoError(functionName);
		}
		
		Parameter[] argInfo = reflectedFunction.getReflectionParameterInfo();
		boolean parameterValid = false;
		String output = null;
		switch (runtime.getStackArgument(1).getType()) {
		case PHPTYPE_STRING:
			// As in the constructor, every matching name is rendered and the last match's text is
			// kept.
			for (int paramIndex=0; paramIndex < argInfo.length; paramIndex++ ) {
				if(argInfo[paramIndex].getByteName().getJavaString().equals(runtime.getStackArgument(1).getJavaString()) ) {
					PHPValue reflectionParameter = createReflectionParameterInstance(runtime, argInfo[paramIndex], reflectedFunction, paramIndex);
					// The temporary object is created only to carry the parameter data, which is
					// read straight back for rendering.
					ReflectionData reflectionParameterData = (ReflectionData)ObjectFacade.getCustomData(reflectionParameter);
					output = getParameterAsString(interpreter, reflectionParameterData.getReflectedParameter(), "");
					parameterValid = true;
				}			
			}
			break;
		case PHPTYPE_INT:
			int argPosition = (int)runtime.getStackArgument(1).getInt();
			if (argPosition < 0 | argPosition > argInfo.length-1) {
				ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "The parameter specified by its offset could not be found", 0);
				return;
			}
			PHPValue reflectionParameter = createReflectionParameterInstance(runtime, argInfo[argPosition], reflectedFunction, argPosition);
			ReflectionData reflectionParameterData = (ReflectionData)ObjectFacade.getCustomData(reflectionParameter);
			output = getParameterAsString(interpreter, reflectionParameterData.getReflectedParameter(), "");
			parameterValid = true;
			break;			
		default: break;
		 }
		
		if (!parameterValid) {
			ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, "The parameter specified by its name could not be found", 0);
			return;
		}
		
		// A true third argument returns the text. A false or missing one prints it with println,
		// adding a newline, and sets no return value.
		if(argsPassed == 3) {
			if (runtime.getStackArgument(2).getBoolean()) {
				runtime.setStackReturnValue(PHPString.create(output));
			} else {
				printStream.println(output);
			}		
		} else {
			printStream.println(output);
		}

	}

	@XAPIMethod(name = "__toString", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void __toString(RuntimeContextStack runtime, int argsPassed) {
		// Renders the stored parameter with no indent.
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		runtime.setStackReturnValue(PHPString.create(getParameterAsString(interpreter, 
			getReflectedParameter(runtime), "")));
	}
}
