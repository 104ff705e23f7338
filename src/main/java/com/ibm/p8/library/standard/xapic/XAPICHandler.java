package com.ibm.p8.library.standard.xapic;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ArgumentInformation;
import com.ibm.phpj.reflection.ExtensionInformation;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPILocals;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.sapi.ScriptResults;
import com.ibm.phpj.xapi.ConfigurationAccess;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocableResults;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Provides a mechanism to use an XAPI interface made of native functions to handle
 * XAPI method and function invocations from PHP scripts.
 * <p> 
 * The majority of the communication between PHP and this handler is done through native buffers
 * that are filled on one side and read on the other.  This prevents excessive
 * native trips that might occur according to the size of the data being
 * transferred.
 */
public class XAPICHandler implements XAPICCallbackHandler
{
	private RuntimeServices runtimeServices;
	private XAPICLibrary nativeLibrary;
	private XAPICBufferManager bufferManager;
	/**
	 * Set once by initHandler. Every registered function shares this method, and the call is
	 * routed by the id in the function's token.
	 */
	private Method reflectionMethod = null;
	
	//
	// ===== Public constants
	//
	public static final String XAPIC_FUNCTION_CALL_ROUTER = "functionCallRouter"; //$NON-NLS-1$
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	
	public static final String XAPIC_EXTENSION_NAME = "XAPIC Adaptor";		//$NON-NLS-1$
	
	// Isolate the data types that can be passed to and from XAPI methods
	private static final byte TYPE_UNDEFINED = 0x00;
	/**
	 * Each code is one byte in the argument header that is sent to native code. The values must
	 * stay distinct and must match what the native reader expects.
	 */
	private static final byte TYPE_INTEGER = 0x01;
	private static final byte TYPE_DOUBLE = 0x02;
	private static final byte TYPE_STRING =	0x03;
	private static final byte TYPE_BOOLEAN_TRUE = 0x04;
	private static final byte TYPE_BOOLEAN_FALSE = 0x05;
	private static final byte TYPE_NULL = 0x06;
	private static final byte TYPE_ARRAY = 0x07;
	private static final byte TYPE_RESOURCE = 0x08;
	private static final byte TYPE_OBJECT = 0x09;
	
	// Flags that give us the capability of passing all of the above back by reference
	private static final byte TYPE_ARRAY_BY_REF = 0x10;
	/**
	 * Passing by reference changes only the type code; the value written to the buffer is the same
	 * as when passing by value.
	 */
	private static final byte TYPE_INTEGER_BY_REF = 0x0A;
	private static final byte TYPE_DOUBLE_BY_REF = 0x0B;
	private static final byte TYPE_STRING_BY_REF = 0x0C;
	private static final byte TYPE_BOOLEAN_TRUE_BY_REF = 0x0D;
	private static final byte TYPE_BOOLEAN_FALSE_BY_REF = 0x0E;
	private static final byte TYPE_NULL_BY_REF = 0x0F;
	private static final byte TYPE_RESOURCE_BY_REF = 0x11;
	private static final byte TYPE_OBJECT_BY_REF = 0x12;

	/**
	 * Dependency kinds as they arrive from native code; any other value makes registerExtension
	 * throw.
	 */
	private static final int XAPIC_MODULE_DEP_REQUIRED = 1;
	private static final int XAPIC_MODULE_DEP_CONFLICTS = 2;
	private static final int XAPIC_MODULE_DEP_OPTIONAL = 3;

	/**
	 * Initializes the callback handler for the XAPI subsystem.
	 * 
	 * @param runtimeServices XAPI runtime services
	 * @param nativeLibrary native library
	 */
	public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary)
	{
		this.runtimeServices = runtimeServices;
		this.nativeLibrary = nativeLibrary;
		// Obtained from the native library, so the buffer ids passed to callExtensionFunction
		// refer to buffers held by this manager.
		this.bufferManager = nativeLibrary.getBufferManager();

		// Search locally for the routine that dispatches function call invocations
		try
		{
			// Resolved once here. getMethod finds only public methods, so functionCallRouter must
			// stay public and take exactly one RuntimeContext parameter. If it is missing,
			// initialization fails with an XAPIException.
			reflectionMethod = XAPICExtension.class.getMethod(XAPIC_FUNCTION_CALL_ROUTER, RuntimeContext.class);
		}
		catch (Exception exception)
		{
			throw new XAPIException(XAPIExceptionCode.NoSuitableMethodToInvoke, XAPIC_FUNCTION_CALL_ROUTER);
		}
	}
	
	/**
	 * Registers a new function in the passed extension.
	 * 
	 * @param name The name of the defined function
	 * @param extension The extension in which to define the function
	 * @param id A unique identifier associated with the function
	 * @param requiredArguments The number of required arguments associated with this function
	 * @param passRestsByRef Allow the pass semantics for the rest of the arguments to be updated
	 * @param writeToCallersLocals If set to true this function can write to local variables defined in the invoking scope
	 * @param argumentNames Argument names used by this function. Elements may be null
	 * @param hintClassNames Argument hint class name for this function. Elements may be null
	 * @param passByRef These arguments are passed by reference, and the values are changeable
	 * @param isNullAllowed Allow a <CODE>NULL</CODE> value to be passed for the argument - otherwise it's not allowed
	 * @param arguments The maximum number of arguments associated with this function
	 */
	public void registerFunction(byte[] name, int extension, int id, int requiredArguments, boolean passRestsByRef, boolean writeToCallersLocals, 
	 				 	  		 Object argumentNames[], Object hintClassNames[], boolean passByRef[], boolean isNullAllowed[], int arguments)
	{
		ExtensionManager extensionManager = runtimeServices.getExtensionManager();

		// extension_info is dereferenced only when the function is new, so an unknown extension id
		// fails on that path only.
		ExtensionInformation extension_info = extensionManager.getExtensionInformationById(extension);
		
		String function_name = name != null ? runtimeServices.getEnvironmentService().decodeBytes(name) : null;
		
		// If the passed function name is already registered in the extension that is being 
		// passed in then we simply register it again and return.

		FunctionInformation function_info = extensionManager.getFunction(function_name);
		
		if (LOGGER.isLoggable(SAPILevel.DEBUG))
		{
			Object[] values = {function_name};
			LOGGER.log(SAPILevel.DEBUG, "3514", values); //$NON-NLS-1$	
		}

		if (null == function_info)
		{
			// Function name is new to the given extension - we create a function element
			// and assign it to the extension info.

			function_info = extension_info.createFunctionInformation();
			function_info.setFunctionName(function_name);
			function_info.setExtension(extension_info);
			function_info.setReflectionMethod(reflectionMethod);
			
			// XAPICExtension.functionCallRouter reads this id back to route the call through the
			// native library.
			function_info.setXAPICToken(id);
			function_info.setExtensionId(extension);
		
			// arguments is also the number of entries read from each per-argument array below.
			function_info.setMaximumArguments(arguments);
			function_info.setMandatoryArguments(requiredArguments);
				
			if (passRestsByRef)
			{
				function_info.setDefaultPassSemantics(XAPIPassSemantics.ByReference);
			}
			else
			{
				function_info.setDefaultPassSemantics(XAPIPassSemantics.ByValue);
			}
			
			//
			// If we have function arguments, we create the arguments that we then assign to the 
			// function element that matches the given name.
			//
			if (arguments > 0)
			{
				ArrayList<ArgumentInformation> functionArguments = new ArrayList<ArgumentInformation>();
				
				// argumentNames, hintClassNames and passByRef must each hold at least `arguments`
				// entries; shorter arrays throw ArrayIndexOutOfBoundsException. Non-null name and
				// hint elements must be byte[].
				for (int i = 0; i < arguments; i++)
				{
					ArgumentInformation argument = function_info.createArgumentInformation();
										
					if (null != argumentNames[i])
					{
						argument.setName(runtimeServices.getEnvironmentService().decodeBytes((byte[])argumentNames[i]));
					}
					else
					{
						argument.setName(null);
					}
					
					if (null != hintClassNames[i])
					{
						argument.setHintClassName(runtimeServices.getEnvironmentService().decodeBytes((byte[])hintClassNames[i]));
					}
					else
					{
						argument.setHintClassName(null);
					}
					
					if (passByRef[i]) {
						argument.setPassSemantics(XAPIPassSemantics.ByReference);
					}
					else {
						argument.setPassSemantics(XAPIPassSemantics.ByValue);
					}
					
					functionArguments.add(argument);
				}
				
				// The array is sized exactly `arguments`, in the order the entries were read.
				function_info.setArguments(functionArguments.toArray(new ArgumentInformation[arguments]));
			}
			
			if (writeToCallersLocals) {
				function_info.setLocals(XAPILocals.WRITE);
			}
			else {
				function_info.setLocals(XAPILocals.NONE);
			}
			
			// Registered only after every field and argument has been set.
			extensionManager.registerFunction(function_name, function_info);
		}
		else if (function_info.getExtensionInformation().getExtensionId() != extension)
		{
			// Function name exists but attached to a different extension id
			

			if (LOGGER.isLoggable(SAPILevel.DEBUG))
			{
				Object[] values = {function_name};
				LOGGER.log(SAPILevel.DEBUG, "3508", values); //$NON-NLS-1$	
			}
			
		} 
		else
		{
			// Same name and same extension: the existing information is registered again
			// unchanged, and the new argument details are ignored.
			extensionManager.registerFunction(function_name, function_info);
		}
	}
	
	/**
	 * Register the passed long constant name and long value.
	 * 
	 * @param name Constant name
	 * @param value Constant value
	 * @param extensionId ID of the extension to which the constant or function belongs.
	 */
	public void registerLongConstant(byte[] name, long value, int extensionId)
	{
		VariableService variableService = runtimeServices.getVariableService();
		// The first registration wins. If a constant of this name already exists, from any
		// extension, the call has no effect.
		XAPIString constantName = variableService.createString(name);

		// Here we check if the constant name that we are passing in for registration has 
		// already been set in the indicated constant scope.
		
		if (null == variableService.get(VariableScope.Constant, constantName))
		{		
			// Define the constant with long type.

			variableService.setInteger(VariableScope.Constant, constantName, value, extensionId);
		}

	}
	
	/**
	 * Register the passed double constant name and double value.
	 * 
	 * @param name Constant name
	 * @param value Constant value
	 * @param extensionId ID of the extension to which the constant or function belongs.
	 */
	public void registerDoubleConstant(byte[] name, double value, int extensionId)
	{
		VariableService variableService = runtimeServices.getVariableService();
		// The first registration wins. If a constant of this name already exists, from any
		// extension, the call has no effect.
		XAPIString constantName = variableService.createString(name);

		// Here we check if the constant name that we are passing in for registration has 
		// already been set in the indicated constant scope.
		
		if (null == variableService.get(VariableScope.Constant, constantName))
		{		
			// Define the constant with double type.

			variableService.setDouble(VariableScope.Constant, constantName, value, extensionId);
		}
	}

	/**
	 * Register the passed string constant name and string value.
	 * 
	 * @param name Constant name
	 * @param value Constant value
	 * @param extensionId ID of the extension to which the constant or function belongs.
	 */
	public void registerStringConstant(byte[] name, byte[] value, int extensionId)
	{
		VariableService variableService = runtimeServices.getVariableService();
		XAPIString constantName = variableService.createString(name);
			
		// Null value bytes give a null value, which is passed to setString as is.
		XAPIString localValue = value != null ? variableService.createString(value) : null;

		// Here we check if the constant name that we are passing in for registration has 
		// already been set in the indicated constant scope.
		
		if (null == variableService.get(VariableScope.Constant, constantName))
		{		
			// Define the constant with string type.

			variableService.setString(VariableScope.Constant, constantName, localValue, extensionId);
		}
	}

	/**
	 * Routes a method invocation to the registered method code through the native library.
	 *  
	 * @param context			Runtime context of the XAPI subsystem
	 * @param method_id		XAPIC method ID
	 * @param object			The object instance the method is invoked on
	 */
	public void methodCallRouter(RuntimeContext context, int method_id, Object object)
	{
		callRouter(context, method_id, object);
	}
	
	/**
	 * Routes a function invocation to the registered function code through the native library.
	 *  
	 * @param context			Runtime context of the XAPI subsystem 
	 * @param function_info	XAPIC function ID to dispatch to
	 */
	public void functionCallRouter(RuntimeContext context, int function_info)
	{
		// A plain function has no target object, so null is passed where methodCallRouter passes
		// the object.
		callRouter(context, function_info, null);
	}
	
	
	/*
	 * Packs the arguments into a native buffer, dispatches the call through the native
	 * library and sets the return value on the runtime context.
	 */
	public void callRouter(RuntimeContext runtimeContext, int id, Object object)
	{
		// First, we need to iterate over any arguments that are potentially passed to the function
		// we are invoking and get them ready for transmission up through to the native code.
		int arguments = runtimeContext.countArguments();
		// With no arguments, argtypes stays null, buffer_id stays -1 and no buffer is allocated or
		// freed.
		byte argtypes[] = null;
		
		
		// Stays -1 if we are not passing any arguments
		int buffer_id = -1;
		
		// See if we need to prepare arguments
		if (arguments > 0)
		{
			// Create a buffer to hold the argument types and their interpretation
			argtypes = new byte[arguments];
			// The capacity starts with room for the header, which holds one type byte per
			// argument; room for each value is added below. For the arguments (5, null, true), the
			// header holds three type bytes and space is added for the integer and the boolean
			// only.
			int requiredBufferCapacity = bufferManager.spaceRequired(argtypes);
			
			for (int arg = 0; arg < arguments; arg++)
			{
				int argType = TYPE_UNDEFINED;

				// Add the argument type to our dedicated buffer
				XAPIValueType value = runtimeContext.getArgumentType(arg);
				boolean byRef = runtimeContext.isArgumentPassByReference(arg);
				
				switch (value)
				{
					case Null:
						argType = byRef ? TYPE_NULL_BY_REF : TYPE_NULL;
						break;
					case Integer:
						argType = byRef ? TYPE_INTEGER_BY_REF : TYPE_INTEGER;
						// Only Integer, Double, String and Boolean add space, because these are
						// the only kinds whose values are written in the second pass.
						requiredBufferCapacity += bufferManager.spaceRequired(runtimeContext.getArgument2(arg));
						break;
					case Double:
						argType = byRef ? TYPE_DOUBLE_BY_REF : TYPE_DOUBLE;
						requiredBufferCapacity += bufferManager.spaceRequired(runtimeContext.getArgument2(arg));
						break;
					case String:
						argType = byRef ? TYPE_STRING_BY_REF : TYPE_STRING;
						requiredBufferCapacity += bufferManager.spaceRequired(runtimeContext.getArgument2(arg));
						break;
					case Boolean:
						// A boolean's value is carried in its type code and is also written as a
						// value.
						boolean boolValue = runtimeContext.getBooleanArgument(arg);
						requiredBufferCapacity += bufferManager.spaceRequired(boolValue);
						if (boolValue) {
							argType = byRef ? TYPE_BOOLEAN_TRUE_BY_REF : TYPE_BOOLEAN_TRUE;
						}
						else {
							argType = byRef ? TYPE_BOOLEAN_FALSE_BY_REF : TYPE_BOOLEAN_FALSE;
						}
						break;
					case Array:
						argType = byRef ? TYPE_ARRAY_BY_REF : TYPE_ARRAY;
						break;
					case Resource:
						argType = byRef ? TYPE_RESOURCE_BY_REF : TYPE_RESOURCE;
						break;
					case Object:
						argType = byRef ? TYPE_OBJECT_BY_REF : TYPE_OBJECT;
						break;
					case Reference:
						// This is thrown before any buffer is allocated. The matching cases in the
						// second pass can only be reached if an argument's type changes between
						// the two reads.
						throw new  XAPIException(XAPIExceptionCode.NotImplemented, "Reference argument type not supported yet"); //$NON-NLS-1$
					default:
						throw new  XAPIException(XAPIExceptionCode.InvalidArgument, "Argument type not recognized"); //$NON-NLS-1$
				}

				// Every code fits in one byte.
				argtypes[arg] = (byte)argType;
			}

			// Allocate buffer having sufficient capacity to hold the argument types plus their values
			buffer_id = bufferManager.allocateBuffer(requiredBufferCapacity);
			// Only checked when assertions are enabled.
			assert(buffer_id >= 0);

			// Put argtypes into the buffer as the header
			bufferManager.put(buffer_id, 0, argtypes);

			// Put argument values into the buffer
			for (int arg = 0; arg < arguments; arg++)
			{
				// The type is read again and must agree with the header written above.
				XAPIValueType value = runtimeContext.getArgumentType(arg);
				
				switch (value)
				{
					case Null:
						// Do nothing
						break;

					case Integer:
						// Slot 0 holds the header, so argument i goes in slot i+1; kinds with no
						// value leave their slot unused. For the arguments (5, "a"), the header is
						// in slot 0, 5 in slot 1 and "a" in slot 2.
						bufferManager.putLong(buffer_id, arg + 1, runtimeContext.getLongArgument(arg));
						break;

					case Double:
						bufferManager.putDouble(buffer_id, arg + 1, runtimeContext.getDoubleArgument(arg));
						break;

					case String:
						bufferManager.putString(buffer_id, arg + 1, runtimeContext.getStringArgument(arg));
						break;

					case Boolean:
						bufferManager.putBoolean(buffer_id, arg + 1, runtimeContext.getBooleanArgument(arg)); 
						break;

					case Array:
						// Do nothing - no value is put in the buffer for the array.
						break;
	
					case Resource:
						// Do nothing - there's no value associated with the resource.
						break;
	
					case Object:
						// Do nothing - there's no value associated with the object.
						break;
	
					case Reference:
						throw new  XAPIException(XAPIExceptionCode.NotImplemented, "Reference argument type not supported yet"); //$NON-NLS-1$

					default:
						throw new  XAPIException(XAPIExceptionCode.InvalidArgument, "Argument type not recognized"); //$NON-NLS-1$
				} // switch
			} // argument preparation
		} // Argument packing
		
		// We forward the dispatch operation to the native side for the extension entry point 
		// registered under the id parameter.
		Object returnValue;
		try {
		returnValue = nativeLibrary.callExtensionFunction(id, arguments, buffer_id, 
																 runtimeContext, runtimeContext.isReturnValueRedundant(),
																 object);

		// A value type as return value means the actual value is read from the buffer
		if (returnValue instanceof XAPIValueType) {
			// The native side returns a value type instead of the value, and the value itself is
			// read back from the start of the argument buffer. Other value types, such as Null or
			// Array, are set as the return value unchanged.
			bufferManager.rewind(buffer_id);
			
			if (returnValue == XAPIValueType.Integer) {
				returnValue = bufferManager.getLong(buffer_id);
			}
			else if (returnValue == XAPIValueType.Double) {
				returnValue = bufferManager.getDouble(buffer_id);
			}
			else if (returnValue == XAPIValueType.Boolean) {
				returnValue = bufferManager.getBoolean(buffer_id);
			}
			else if (returnValue == XAPIValueType.String) {
				returnValue = bufferManager.getString(buffer_id);
			}
		}
		}
		finally {
		// Release the buffer allocation to be reused later on.
		if (buffer_id != -1) {
			// The buffer is freed only after the return value has been read out of it, because a
			// reused buffer would overwrite that value.
			bufferManager.freeBuffer(buffer_id);
		}
		}
		
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] values;
			if (returnValue != null) {
				// Only the class of the return value is logged, never the value itself.
				values = new Object[] {returnValue.getClass().toString()};
			}
			else {
				values = new Object[] {"null"}; //$NON-NLS-1$
			}
			LOGGER.log(SAPILevel.DEBUG, "2535", values); //$NON-NLS-1$
		}
		
		// Return the return value 
		runtimeContext.setReturnValue(returnValue);
	}
	
	/**
	 * Register the passed extension name with the XAPI infrastructure
	 * 
	 * @param extensionName The name of the defined extension that we wish to register
	 * @param dependencies An array of strings containing the dependencies (may be null)
	 * @param dependencyTypes The type of each dependency: required, conflicts or optional
	 * 
	 * @return The extension instance id associated with this extension and the native side
	 */
	public int registerExtension(byte[] extensionName, Object[] dependencies, int[] dependencyTypes)
	{
		ExtensionManager extensionManager = runtimeServices.getExtensionManager();
		String extension_name = extensionName != null ? runtimeServices.getEnvironmentService().decodeBytes(extensionName) : null;
		// Existing extension information is reused, but every call still creates and sets a new
		// XAPICExtension instance.
		ExtensionInformation extension_info = extensionManager.getExtensionInformation(extension_name);

		if (null == extension_info)
		{
			// Extension name is new - we create an extension element and assign the name to 
			// it so that we have a valid extension at the XAPI level. 

			extension_info = extensionManager.registerExtension(extension_name);
			extension_info.setExtensionClass(XAPICExtension.class);
		}
		
		// Create and initialize a new instance of the Extension, so it can behave like an XAPI extension.
		XAPICExtension extension = new XAPICExtension(nativeLibrary, extension_name);
		
		// The instance is initialized before it is set on the extension manager.
		extension.initExtension(runtimeServices);

		// Register the extension instance to the extension manager
		int extension_id = extension_info.getExtensionId();
		
		extensionManager.setExtensionInstance(extension_id, extension);

		// Set up the dependencies on the extension information.
		if (null != dependencies)
		{
			// dependencyTypes must be at least as long as dependencies, and each dependency must
			// be a byte[]. An unknown type throws after the extension instance has already been
			// set and after the earlier dependencies have been recorded.
			for (int i = 0; i < dependencies.length; i++)
			{
				String dependency_name = runtimeServices.getEnvironmentService().decodeBytes((byte[])dependencies[i]);
				
				if (dependencyTypes[i] == XAPIC_MODULE_DEP_REQUIRED) {
					extension_info.setDependencies(dependency_name, "Required"); //$NON-NLS-1$
				}
				else if (dependencyTypes[i] == XAPIC_MODULE_DEP_CONFLICTS) {
					extension_info.setDependencies(dependency_name, "Conflicts"); //$NON-NLS-1$	
				}
				else if (dependencyTypes[i] == XAPIC_MODULE_DEP_OPTIONAL) {
					extension_info.setDependencies(dependency_name, "Optional"); //$NON-NLS-1$	
				}
				else {
					throw new  XAPIException(XAPIExceptionCode.InvalidArgument, "Dependency type not recognized"); //$NON-NLS-1$	
				}
			}
		}
		
	
		return extension_id;
	}
	
	
	/**
	 * Invokes a PHP user function from a native XAPI extension.
	 * 
	 * @param object Object or null if we are not calling an object method
	 * @param name Function or method name as bytes, or an XAPI array describing the callable
	 * @param params Parameter arguments passed in to the function
	 * 
	 * @return The result of the invocation
	 */
	public Object callUserFunction(Object object, Object name, Object[] params)
	{
		InvocableResults result;
		
		// Order matters: an array name is used whether or not an object is given, and bytes with
		// an object become an object/method pair. Any other combination throws; a null name throws
		// NullPointerException when the message is built.
		if (null == object && byte[].class.isInstance(name)) {
			// It's a function
			result = runtimeServices.getInvocationService().isInvocable((byte[])name);
		}
		else if (XAPIArray.class.isInstance(name)) {
			// It's a callable given as an array
			result = runtimeServices.getInvocationService().isInvocable((XAPIArray)name);
		}
		else if (XAPIObject.class.isInstance(object) && byte[].class.isInstance(name)) {
			// It's a method call on an object passed into us from native code.
			
			// We need to create an XAPI array that contains our object at the front and the string at the
			// end.
			XAPIArray methodDescriptor = runtimeServices.getVariableService().createArray();
			// A callable array holds the object first and the method name second.
			methodDescriptor.putAtTail(object);
			methodDescriptor.putAtTail(name);

			result = runtimeServices.getInvocationService().isInvocable(methodDescriptor);
		}
		else {
			throw new  XAPIException(XAPIExceptionCode.InvalidArgument, name.toString());
		}

		
		return result.invoke(params);
	}

	public Object evaluateScript(byte[] script, boolean muteErrors, byte[] identifier)
	{
		String localScript = runtimeServices.getEnvironmentService().decodeBytes(script);
		String localIdentifier = null;
		if(identifier != null)
			localIdentifier = runtimeServices.getEnvironmentService().decodeBytes(identifier);
		
		// -1 is only a placeholder and is read only when muteErrors is set.
		int priorReporting = -1;
		if ( muteErrors )
		{
			priorReporting = runtimeServices.getErrorService().getErrorReportingLevel();
			// Level 0 silences error reporting for the evaluation; the prior level is restored
			// afterwards.
			runtimeServices.getErrorService().setErrorReportingLevel(0, ConfigurationAccess.SYSTEM);
		}
	
		ScriptResults results;
		try {
			results = runtimeServices.getInvocationService().evaluateScriptResults(localScript,localIdentifier);
		}
		finally {
	
		if ( muteErrors )
		{
			assert priorReporting >= 0;
			runtimeServices.getErrorService().setErrorReportingLevel(priorReporting, ConfigurationAccess.SYSTEM);
		}
		}
		
		// The compile error and the return value are both returned together.
		return new XAPICEvaluateResults(results.getCompileError(), results.getReturnValue());
	}
	
	public byte[] getCurrentStatement()
	{
		 InvocationService service = runtimeServices.getInvocationService();
		 // Built as file name followed by the line number in parentheses, e.g. "index.php(12)".
		 StringBuilder buf = new StringBuilder();
		 buf.append(service.getCurrentFileName());
		 buf.append('(');
		 buf.append(Integer.toString(service.getCurrentLineNumber()));
		 buf.append(')');
		 String statement = buf.toString();
		 
		 
		 return runtimeServices.getEnvironmentService().encodeString(statement);
	}
}
