package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.Parameter;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StackFrame;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.impl.ExtensionManagerImpl;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.FunctionInformation;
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

/**
 * Class ReflectionFunction - XAPI implementation
 */
@XAPIClass(name = ReflectionFunction.PHP_CLASS_NAME, extendsClass = "ReflectionFunctionAbstract")
@XAPIImplements("Reflector")
public class ReflectionFunction extends InternalPHPClassDescriptor{

	/**
	 * name of the PHP class that this class implements
	 */
	public static final String PHP_CLASS_NAME = "ReflectionFunction";
	/**
	 * NameString of the PHP class
	 */
	final static NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);
	
	/**
	 * This one name is used both for the declared property and for the value assigned in the
	 * constructor, so the two must stay equal.
	 */
	private static final String FUNCTION_PROPERTY_NAME = "name";
	/**
	 * Property Descriptor for the const IS_DEPRECATED
	 */
	@XAPIClassConstant
	public static PHPPropertyDescriptor is_DeprecatedConstant = new PHPPropertyDescriptor(Visibility.PUBLIC, true, "IS_DEPRECATED", PHPInteger.createInt(0x40000));

	/**
	 * Property Descriptor for the property name
	 */
	@XAPIProperty
	public static PHPPropertyDescriptor nameProperty = new PHPPropertyDescriptor(Visibility.PUBLIC, false, FUNCTION_PROPERTY_NAME, PHPString.create("")); //$NON-NLS-1$
	
	/**
	 * Singleton instance of this class
	 */
	private static InternalPHPClassDescriptor instance = new ReflectionFunction();
	
	/**
	 * Singleton constructor
	 */
	private ReflectionFunction(){
	}
	
	/**
	 * Get the singleton instance of this class
	 * @return
	 */
	public static InternalPHPClassDescriptor getInstance(){
		return instance;
	}
		
	/**
	 * The initialiser for the function
	 * @param runtime
	 * @param argsPassed
	 */
	@XAPIMethod(name = "__construct", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = "name", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	public static void constructor(RuntimeContextStack runtime, int argsPassed){
		// The minimum and maximum are both 1, so exactly one argument is accepted.
		final int EXPECTED_NUM_ARGS =1;
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		//if incorrect number of arguments passed
		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, EXPECTED_NUM_ARGS, EXPECTED_NUM_ARGS)) {
			return;
		}
		// create the arguments based on the specifiers
		PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), "s", false);
		// A null result means argument parsing failed, and the method returns without building the
		// object.
		if (arguments == null) {
			return;
		}
		//toString arg 0
		PHPValue nameArgument = arguments[0];
		// The argument is converted to a PHP string before its Java text is read, so the lookup
		// always receives a string name.
		nameArgument = nameArgument.toPHPString();
	
		NameString functionName = new NameString(nameArgument.getJavaString());
		
		// A miss comes back as null here and is turned into a ReflectionException below.
		Invocable reflectedFunction = interpreter.getFunctions().lookupFunctionNoError(functionName);
		if (null == reflectedFunction) {
	        Object[] inserts = new Object[]{functionName};
	        String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionFunction.Construct.FunctionDoesNotExist", inserts);
	        ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
		}
		
		// The found Invocable is attached to the object as custom data, so later calls on this
		// object act on this function.
		ReflectionData reflectionData = new ReflectionData();
		reflectionData.setReflectedFunction(reflectedFunction);
		PHPValue thisObject = runtime.getThisObject();
		ObjectFacade.setCustomData(thisObject, reflectionData);
        // The name property comes from the found function rather than from the argument, so its
        // case follows the function's own mixed-case name.
        ObjectFacade.assignPropertyValue(interpreter, thisObject, interpreter.getCommonEncode(FUNCTION_PROPERTY_NAME), PHPString.create(reflectedFunction.getFunctionName().mixedCase()));
	}
	
	/**
	 * Create an instance of ReflectionFunction - used when methods that return this class are called
	 * @param runtime
	 * @param functionName
	 * @return
	 */
	static PHPValue createReflectionMethodInstance(RuntimeContextStack runtime, String functionName){
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		Classes classes = interpreter.getClasses();
		PHPClass reflectionFunctionClass = classes.getPHPClass(PHP_CLASS_NAMESTRING);
		PHPValue reflectionFunction = PHPObject.createObject(reflectionFunctionClass);
		
		// Construction goes through the PHP constructor, so the new object gets the same custom
		// data and name property as one created with new in a script.
		reflectionFunctionClass.invokeConstructor(interpreter, reflectionFunction, new PHPValue[] {PHPString.create(functionName)});
		
		return reflectionFunction;
	}
	
	/**
	 * Export a ReflectionFunction
	 * @param runtime
	 * @param argsPassed
	 */
	@XAPIMethod(name = "export", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = {"name", "return"}, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE)
	@XAPIStatic
	public static void export(RuntimeContextStack runtime, int argsPassed){
		// The name is required and the return flag is optional.
		final int MIN_NUM_ARGS =1;
		final int MAX_NUM_ARGS =2;
		String specifier = "s";
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		PrintStream printStream = interpreter.getPrintStream();
		//if incorrect number of arguments passed
		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, MIN_NUM_ARGS, MAX_NUM_ARGS)) {
			return;
		}
		// The second argument is parsed as a boolean only when it was passed; with a single
		// argument only the name is parsed.
		if (argsPassed > 1){
			specifier = "sb";
		}
		// create the arguments based on the specifiers
		PHPValue[] arguments = runtime.parseStackArguments(runtime.countStackArguments(), specifier, false);
		if (arguments == null) {
			return;
		}
		//toString arg 0
		PHPValue nameArgument = arguments[0];
		nameArgument = nameArgument.toPHPString();
	
		NameString functionName = new NameString(nameArgument.getJavaString());
		
		Invocable reflectedFunction = interpreter.getFunctions().lookupFunctionNoError(functionName);
		if (null == reflectedFunction) {
	        Object[] inserts = new Object[]{functionName};
	        String message = interpreter.getErrorHandler().getFormattedMsg(null, "ReflectionFunction.Construct.FunctionDoesNotExist", inserts);
	        ExceptionFacade.throwException(interpreter, ReflectionException.PHP_CLASS_NAMESTRING, message, 0);
		}
		
		// With one argument, or with a false second argument, the text is printed and no return
		// value is set. Only a true second argument returns the text instead of printing it.
		if ( argsPassed == 1) {
			printStream.println(getFunctionAsString(runtime, reflectedFunction, ""));
		} else {
			if (arguments[1].getBoolean() ) {
				runtime.setStackReturnValue( PHPString.create(getFunctionAsString(runtime, reflectedFunction, "")));
			} else {
				printStream.println(getFunctionAsString(runtime, reflectedFunction, ""));
			}
		}
	}
	
	/**
	 * Returns a readable string of the function, including its parameters.
	 * @param runtime
	 * @param reflectedFunction
	 * @param indent 
	 * @return the readable string 
	 */
	static String getFunctionAsString(RuntimeContextStack runtime, Invocable reflectedFunction, String indent) {
		RuntimeInterpreter interpreter = runtime.getInterpreter();
		StringBuilder output = new StringBuilder();
		
		// String doc_comment Kind of Method [ ] [source filename line start - line finish]
		if (reflectedFunction.getDocComment().getBoolean()){
			output.append(indent + reflectedFunction.getDocComment().getJavaString() + "\n");
		}
		// An internal function's header names its extension, taken from the extension manager. A
		// user function is marked <user>, for example "Function [ <user> function foo ] {".
		if(reflectedFunction.isInternalFunction()) {
			ExtensionManagerImpl extensionManager = (ExtensionManagerImpl)runtime.getRuntimeServices().getExtensionManager();
			FunctionInformation functionInformation = extensionManager.getFunction(reflectedFunction.getFunctionName().mixedCase());
			String extensionName = functionInformation.getExtensionInformation().getExtensionName();
			output.append(String.format("%sFunction [ <internal:%s> function %s ] {\n", indent, extensionName, reflectedFunction.getFunctionName().toString()));
		} else {
			output.append(String.format("%sFunction [ <user> function %s ] {\n", indent, reflectedFunction.getFunctionName().toString()));
		}
		// File name and line range are printed only for functions that carry declaration info.
		if ( reflectedFunction instanceof ReflectionDeclarationInfo) {
			ReflectionDeclarationInfo declarationInfo = (ReflectionDeclarationInfo)reflectedFunction;
			output.append(indent + "  @@ " + declarationInfo.getFileName() + " " + declarationInfo.getStartLineNumber() + " - " + declarationInfo.getEndLineNumber() + "\n");
		}
		
		
		// Parameters [parameterCount] {
		Parameter[] argInfo = reflectedFunction.getReflectionParameterInfo();
		// With parameters, two braces are closed: the parameter block's and the function's.
		// Without parameters, only the function's brace is closed.
		if (argInfo.length > 0){
			output.append( "\n" + indent + "  - Parameters [" + argInfo.length + "] {\n");
			for (int paramIndex = 0; paramIndex < argInfo.length; paramIndex++){
				/*
				 * Fetch the individual parameter data
				 */
				PHPValue reflectionParameter = ReflectionParameter.createReflectionParameterInstance(runtime, argInfo[paramIndex], reflectedFunction, paramIndex);
				// Each parameter is rendered through a ReflectionParameter object, with its indent
				// four spaces deeper than the function's.
				ReflectionData reflectionParameterData = (ReflectionData)ObjectFacade.getCustomData(reflectionParameter);
				output.append(ReflectionParameter.getParameterAsString(interpreter, reflectionParameterData.getReflectedParameter(), indent + "    ") + "\n");
			}
			output.append(indent + "  }\n" + indent + "}\n");
			// end Parameters
		} else {
			// add the end of the method braces
			output.append(indent + "}\n");
		}
		
		return output.toString();
	}

	/**
	 * Return a readable string representation of the Function 
	 * @param runtime
	 * @param argsPassed
	 */
	@XAPIMethod(name = "__toString", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void __toString(RuntimeContextStack runtime, int argsPassed){
		// Top-level output uses an empty indent, and nested parameter lines add their own.
		runtime.setStackReturnValue( PHPString.create(getFunctionAsString(runtime,ReflectionFunctionAbstract.getReflectedFunction(runtime), "")));
	}
	
	/**
	 * Invokes the function.
	 * Arguments can be passed to the function being invoked; they are passed by value.
	 * @param runtime
	 * @param argsPassed
	 */
	@XAPIMethod(name = "invoke", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = "args", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	public static void invoke(RuntimeContextStack runtime, int argsPassed){
		// The function is called through a callback built from its name, so the name is resolved
		// again at call time rather than calling the stored Invocable directly.
		PHPValue callbackVal = PHPString.create(ReflectionFunctionAbstract.getReflectedFunction(runtime).getFunctionName().toString());
		PHPCallback callback = null;
        RuntimeInterpreter interpreter = runtime.getInterpreter();
        
        if (callbackVal.getType() != PHPValue.Types.PHPTYPE_NULL) {

        	callback = new PHPCallback(callbackVal, interpreter);
        	
            // If the name no longer resolves to something callable, a warning is raised and NULL
            // is returned without calling anything.
            if (!callback.isInvocable(false, true, true)) {
            	Object [] ins = new Object [0];
        		runtime.getInterpreter().raiseDocRefError(null, callback.getName(), null, ErrorType.E_WARNING, null, "Function.InvalidCallbackAlt", ins);
        		runtime.setStackReturnValue(PHPNull.NULL);
        		return;
        	}
            // Every argument on the stack is forwarded, and each one is marked by value, so the
            // invoked function never receives a reference to the caller's variable.
            PHPValue[] callbackArgs = new PHPValue[argsPassed];
            XAPIPassSemantics[] passSemantics = new XAPIPassSemantics[argsPassed];

                for (int i = 0; i < argsPassed; i++) {
                    callbackArgs[i] = runtime.getStackArgument(i);
                    passSemantics[i] = XAPIPassSemantics.ByValue;
                }
                
                //Get current helper frame and temporarily remove active class.
                //This works around the function based callback appearing as if it were in active class scope.
    			StackFrame stackFrame = interpreter.getStackFrame();
    			// The function runs with no active class, and the saved class is put back on the
    			// same frame once the callback returns, so the caller's class scope is unchanged
    			// afterwards.
    			PHPClass savedActiveClass = stackFrame.getActiveClass();
    			stackFrame.setActiveClass(null);
                
                //invoke callback
            	PHPValue result = callback.invoke(callbackArgs, passSemantics);
                
            	//Now do cleanup of active class
            	stackFrame.setActiveClass(savedActiveClass);
                
                runtime.setStackReturnValue(result);
        } else {
        	Object [] ins = new Object [0];
    		runtime.getInterpreter().raiseDocRefError(null, null, null, ErrorType.E_WARNING, null, "Function.InvalidCallbackAlt", ins);
        	runtime.setStackReturnValue(PHPNull.NULL);
        }
	}
	
	/**
	 * Invoke the function with arguments
	 * @param runtime
	 * @param argsPassed
	 */
	@XAPIMethod(name = "invokeArgs", visibility = XAPIVisibility.Public)
	@XAPIArguments(ArgumentNames = "args", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE)
	public static void invokeArgs(RuntimeContextStack runtime, int argsPassed){
		final int MIN_NUM_ARGS =1;
		final int MAX_NUM_ARGS =1;
		//if incorrect number of arguments passed
		if (!BaseInternalLibrary.checkParameterCount(runtime, argsPassed, MIN_NUM_ARGS, MAX_NUM_ARGS)) {
			return;
		}
		PHPValue callbackVal = PHPString.create(ReflectionFunctionAbstract.getReflectedFunction(runtime).getFunctionName().toString());
		PHPCallback callback = null;
        RuntimeInterpreter interpreter = runtime.getInterpreter();
        
        if (callbackVal.getType() != PHPValue.Types.PHPTYPE_NULL) {

        	callback = new PHPCallback(callbackVal, interpreter);
        	
            if (!callback.isInvocable(false, true, true)) {
            	Object [] ins = new Object [0];
        		runtime.getInterpreter().raiseDocRefError(null, callback.getName(), null, ErrorType.E_WARNING, null, "Function.InvalidCallbackAlt", ins);
        		runtime.setStackReturnValue(PHPNull.NULL);
        		return;
        	}
            // The array's element count sizes both arrays, and its values become positional
            // arguments in iteration order with their keys dropped. For example, array('a' => 1,
            // 'b' => 2) calls the function with (1, 2).
            // A separate iterator starts at the first element and leaves the array's own pointer
            // where the caller put it.
            ArrayIterator iterator = ArrayFacade.iterator(interpreter, runtime.getStackArgument(0));
            PHPValue[] callbackArgs = new PHPValue[iterator.count()];
            XAPIPassSemantics[] passSemantics = new XAPIPassSemantics[iterator.count()];

                for (int i = 0; i < iterator.count(); i++) {
                    callbackArgs[i] = iterator.getValue();
                    passSemantics[i] = XAPIPassSemantics.ByValue;
                    iterator.next();
                }
                
                //Get current helper frame and temporarily remove active class.
            	//This works around the function based callback appearing as if it were in active class scope.
            	StackFrame stackFrame = interpreter.getStackFrame();
            	// As in invoke, the active class is cleared only for the duration of the callback
            	// and restored on this same frame afterwards.
            	PHPClass savedActiveClass = stackFrame.getActiveClass(); 
            	stackFrame.setActiveClass(null);

                //invoke callback
            	PHPValue result = callback.invoke(callbackArgs, passSemantics);
            	
            	//Now do cleanup of active class
            	stackFrame.setActiveClass(savedActiveClass);
            	
                runtime.setStackReturnValue(result);
        } else {
        	Object [] ins = new Object [0];
    		runtime.getInterpreter().raiseDocRefError(null, null, null, ErrorType.E_WARNING, null, "Function.InvalidCallbackAlt", ins);
        	runtime.setStackReturnValue(PHPNull.NULL);
        }
	}
	
	/**
	 * Returns whether this function has been disabled.
	 * This function is only useful for functions where the same function may or may not be available.
	 * @param runtime
	 * @param argsPassed
	 */
	@XAPIMethod(name = "isDisabled", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isDisabled(RuntimeContextStack runtime, int argsPassed){
		// This method takes no arguments, so passing any argument is reported as a wrong parameter
		// count.
		if (argsPassed > 0) {
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		// functions are always reported as enabled
		boolean isDisabled = false;
		runtime.setStackReturnValue( PHPBoolean.createBool(isDisabled));
		
	}
}
