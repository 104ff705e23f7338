package com.ibm.p8.engine.bytecode.thunk;

import com.ibm.p8.engine.bytecode.AsmClassWriter;
import com.ibm.p8.engine.bytecode.AsmMethodWriter;
import com.ibm.p8.engine.bytecode.ExecutableCodeWriter;
import com.ibm.p8.engine.bytecode.ExecutableSignature;
import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Options;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.object.InvocableMethod;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.impl.InvocableFunction;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStackImpl;
import com.ibm.p8.engine.xapi.object.impl.XAPIObjectFactory;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIClassEventHandler;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIClassImpl;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIObjectEventHandler;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIArgument;
import com.ibm.phpj.reflection.XAPIDirectObjectCallbacks;
import com.ibm.phpj.reflection.XAPIExtension;
import com.ibm.phpj.reflection.XAPIFunction;
import com.ibm.phpj.xapi.Extension;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * ThunkFactory makes subclasses of ThunkExecutable which 
 * act as invocation entry points for invocables.
 *
 */
public final class ThunkFactory {

	/**
	 * The logging mechanism.
	 */
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

	/**
	 * The base class for all ThunkClasses 
	 */
	static final Class	BASE							= ThunkExecutable.class;

	
	/**
	 * The single classloader for all ThunkClasses.
	 */
	private static final ClassLoader	LOADER				= BASE.getClassLoader();
	
	private static final ThunkBuilder	BUILDER				= new ThunkBuilder(LOADER);

	/**
	 * Type of callable/thunk.
	 */
	private enum InvocableType {
		EXTN_FUNCTION, EXTN_METHOD, CALLBACK
	}
	
	// reflection of methods to be used in the various thunking operations
	private static final Constructor	CONSTRUCTOR						= reflectConstructor(BASE, String.class, /*invocable*/Invocable.class, /*functioninfo*/FunctionInformation.class);

	private static final Method			INC_REFERENCES						= reflectMethod(PHPValue.class,"incReferences");
	
	private static final Method			COLLAPSE_STACK_FRAME				= reflectMethod(RuntimeInterpreter.class,"collapseStackFrame");
	
	private static final Method			BASEINTERNALLIBRARY_CHECKPARAMETER_COUNT	= reflectMethod(BaseInternalLibrary.class,"checkParameterCount", RuntimeInterpreter.class, int.class, int.class, int.class, int.class);
	
	private static final Method			IS_LOGGABLE						= reflectMethod(Logger.class,"isLoggable",Level.class);

	private static final Method			PUSH_STACK_ARGUMENT				= reflectMethod(RuntimeContextStackImpl.class,"pushStackArgument",PHPValue.class);

	private static final Method			PHPVALUE_CLONE					= reflectMethod(PHPValue.class,"clone");

	private static final Method			GET_OBJECT						= reflectMethod(PHPValue.class,"castToObject");

	private static final Method			GET_OBJECT_HANDLERS				= reflectMethod(PHPObject.class,"getObjectHandlers");
	
	private static final Method			GET_OBJECT_CALLBACKS			= reflectMethod(XAPIObjectEventHandler.class,"getObjectCallbacks");
	
	private static final Method			GET_CLASS_CALLBACKS				= reflectMethod(XAPIClassEventHandler.class,"getClassCallbacks");

	private static final Method			GET_CLASSES						= reflectMethod(RuntimeInterpreter.class, "getClasses");

	private static final Method			GET_PHP_CLASS					= reflectMethod(Classes.class,"getPHPClass",NameString.class);

	private static final Method 		GET_EVENT_HANDLER				= reflectMethod(PHPClass.class, "getEventHandler");

	private static final Method			CREATE_OBJECT					= reflectMethod(XAPIObjectFactory.class,"createObject",RuntimeInterpreter.class, PHPValue.class );

	private static final Method			CHECK_HINTS						= reflectMethod(Invocable.class, "checkHints", RuntimeInterpreter.class, PHPValue.class, PHPValue.class, PHPValue.class, PHPValue[].class);
	
	private static final Method			DEC_REFS_ARRAY_ARGS				= reflectMethod(ExecutableCode.class, "decrementArgumentReferences", PHPValue[].class);
	
	private static final Method			DEC_REFS_SINGLE_ARGS			= reflectMethod(ExecutableCode.class, "decrementArgumentReferences", PHPValue.class,PHPValue.class,PHPValue.class);

	private static final Constructor		XAPI_CLASS_IMPL_CTOR			= reflectConstructor(XAPIClassImpl.class,RuntimeInterpreter.class, PHPClass.class);

	/**
	 * This is read once at class initialisation, so every thunk generated afterwards includes or
	 * omits the function-trace calls for as long as this class is loaded.
	 */
	private static final boolean 		IS_FUNCTION_TRACE_ON			= Options.getPHPFunctionTraceClass() != null;
	
	// the constructor all ThunkClasses
	private static final String			MY_CONSTRUCTOR_DESCRIPTOR		= "(" + Type.getDescriptor(Invocable.class)
																				+ Type.getDescriptor(FunctionInformation.class)
																				+ Type.getDescriptor(RuntimeInterpreter.class)
																				+ ")V";
	
	// name of field to hold the executable extension instance in all ThunkClasses.
	private static final String			EXTENSION_FIELD					= "extension";

	private static final Class			HELPERS							= ThunkHelpers.class;

	private static final Method 		INHERIT_THIS_WITH_ERRORS		= reflectMethod(HELPERS, "inheritThisWithErrors", ExecutableCode.class, RuntimeInterpreter.class);
	
	/*
	 * The map of ThunkEntries each of which contains a resolved ThunkExecutor for a function or callback.
	 * 
	 * This map exists to allow the ThunkExecutor to be established only once and then available for subsequent calls.   
	 */
	private static final Map<String, ThunkEntry> THUNKS = new HashMap<String, ThunkEntry>();

	
	/*
	 * offsets into the locals for helper methods.
	 */

	static final int ARG_RUNTIME = 0;
	
	static final int ARG_THIS = 1;
	
	// op argc
	static final int LOCAL_ARGC = 0;

	/**
	 * This slot holds the RuntimeContextStackImpl stored by writeRuntimeContextCreation.
	 */
	static final int LOCAL_RUNTIME_CONTEXT = 1;
	
	static final int LOCAL_IS_LOGGABLE = 2;
	
	/**
	 * This slot is also used as scratch space for a cloned default value.
	 */
	static final int LOCAL_LOOP_INDEX = 3;

	/**
	 * This slot is set only for non-static callbacks called through function signatures.
	 */
	static final int LOCAL_BASE_OBJECT = 4;
	
	// you can't make instances of this
	private ThunkFactory() {
	}
	
	/**
	 * Get the ThunkEntry for the specified ThunkClass, creating it if necessary.
	 * 
	 * @param thunkClass The name of the ThunkClass.
	 * 
	 * @return The ThunkEntry which may be newly created.
	 */
	private static ThunkEntry getThunkEntry(String thunkClass) { 
		// The map lock is held only for lookup and insertion, never across class generation.
		synchronized(THUNKS) {
			ThunkEntry entry = THUNKS.get(thunkClass);
			if (entry == null) {
				entry = new ThunkEntry();
				THUNKS.put(thunkClass,entry);
			}
			return entry;
		}
	}

	/**
	 * Get/create a ThunkExecutor for the specified function and extension.
	 *  
	 * @param invocable
	 * @param functionInformation
	 * @return the ThunkExecutor
	 */
	public static ExecutableCode getThunk(InvocableFunction invocable, XAPIFunction functionInformation) {
		String thunkClassName = makeClassName(invocable, functionInformation);
		ThunkEntry entry = getThunkEntry(thunkClassName);
		// The per-entry lock builds each thunk once, while thunks under other names can build at
		// the same time. A failed build is logged and the entry is still marked initialised, so it
		// is never retried.
		synchronized (entry) {
			if (!entry.isInitialised()) {
				Class<ThunkExecutable> clazz = writeFunctionThunk(invocable,functionInformation,thunkClassName);
				if (clazz != null) {
					Constructor constructor = reflectConstructor(clazz, Invocable.class, FunctionInformation.class, RuntimeInterpreter.class);
					entry.setThunkInstance(construct(constructor, invocable, functionInformation));
				} else {
					Object[] inserts = {thunkClassName};
					LOGGER.log(SAPILevel.SEVERE, "5015", inserts);
				}
				entry.setInitialised(true);
			}
		}
		return entry.getThunkInstance();
	}
	
	/**
	 * Constructor the ThunkExecutor for the current thread.
	 * 
	 * @param constructor
	 * @param invocable
	 * @param functionInformation
	 * @return the ThunkExecutor for the current thread
	 */
	private static ThunkExecutable construct(Constructor constructor, Invocable invocable, XAPIFunction functionInformation) {
		// The instance is built with the current thread's runtime, then cached in its entry and
		// returned to every later caller of that name.
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		try {
			return (ThunkExecutable)constructor.newInstance(invocable, functionInformation, runtime);
		} catch (IllegalArgumentException e) {
			throw new FatalError(e);
		} catch (InstantiationException e) {
			throw new FatalError(e);
		} catch (IllegalAccessException e) {
			throw new FatalError(e);
		} catch (InvocationTargetException e) {
			throw new FatalError(e);
		}
	}
	
	/**
	 * Get/create a ThunkExecutor for the specified method and extension.
	 * 
	 * @param invocableMethod
	 * @param functionInformation
	 * @return the ThunkExecutor
	 */
	public static ExecutableCode getThunk(InvocableMethod invocableMethod, XAPIFunction functionInformation) {
		String thunkClassName = makeMethodClassName(invocableMethod);
		ThunkEntry entry = getThunkEntry(thunkClassName);
		synchronized (entry) {
			if (!entry.isInitialised()) {
				Class<ThunkExecutable> clazz = writeMethodThunk(invocableMethod,functionInformation,thunkClassName);
				if (clazz != null) {
					Constructor constructor = reflectConstructor(clazz, Invocable.class, FunctionInformation.class, RuntimeInterpreter.class);
					entry.setThunkInstance(construct(constructor, invocableMethod, functionInformation));
				} else {
					Object[] inserts = {thunkClassName};
					LOGGER.log(SAPILevel.SEVERE, "5015", inserts);
				}
				entry.setInitialised(true);
			}
		}
		return entry.getThunkInstance();
	}
		
	/**
	 * Write the ByteCode for the classname (and return its class).
	 * 
	 * @param invocable
	 * @param functionInformation
	 * @param classname the class name
	 * @return the class for the thunkclass
	 */
	private static Class<ThunkExecutable> writeFunctionThunk(InvocableFunction invocable, XAPIFunction functionInformation, String classname) {
		Object[] inserts = {classname};
		LOGGER.log(SAPILevel.DEBUG, "5014", inserts);
		AsmClassWriter classWriter = new AsmClassWriter(classname, BASE, null);
		String filename = classname + ".<generated>";
		classWriter.setSourceFile(filename);
		Method targetMethod = functionInformation.getReflectionMethod();
		assert targetMethod != null;
		// A declaring class name marks a callback. Only callbacks also get the method and static
		// entry points, so plain functions carry just the four function signatures.
		boolean iscallback = invocable.getDeclaringClassName() != null; 
		writeConstructor(classWriter, filename, invocable, functionInformation, iscallback);
		writeMethod(classWriter, ExecutableSignature.FUNCTION, invocable, functionInformation);
		writeMethod(classWriter, ExecutableSignature.VOID_FUNCTION, invocable, functionInformation);
		writeMethod(classWriter, ExecutableSignature.FUNCTION_INDIVIDUAL_ARGS, invocable, functionInformation);
		writeMethod(classWriter, ExecutableSignature.VOID_FUNCTION_INDIVIDUAL_ARGS, invocable, functionInformation);

		if (iscallback) {
			writeMethod(classWriter, ExecutableSignature.METHOD, invocable, functionInformation);
			writeMethod(classWriter, ExecutableSignature.VOID_METHOD, invocable, functionInformation);
			writeMethod(classWriter, ExecutableSignature.METHOD_INDIVIDUAL_ARGS, invocable, functionInformation);
			writeMethod(classWriter, ExecutableSignature.VOID_METHOD_INDIVIDUAL_ARGS, invocable, functionInformation);
			writeMethod(classWriter, ExecutableSignature.STATIC, invocable, functionInformation);
			writeMethod(classWriter, ExecutableSignature.VOID_STATIC, invocable, functionInformation);
			writeMethod(classWriter, ExecutableSignature.STATIC_INDIVIDUAL_ARGS, invocable, functionInformation);
			writeMethod(classWriter, ExecutableSignature.VOID_STATIC_INDIVIDUAL_ARGS, invocable, functionInformation);
		}
		classWriter.emitConstantFields();
		classWriter.close();
		
		return (Class<ThunkExecutable>) BUILDER.build(classWriter, classname);
	}
	
	private static boolean isStaticCallback(Method targetMethod) {
		return targetMethod.getDeclaringClass() == XAPIClassEventHandler.class;		
	}
	
	private static boolean isVirtualCallback(Method targetMethod) {
		return targetMethod.getDeclaringClass() == XAPIObjectEventHandler.class;
	}
	
	private static boolean isDirectCallback(Method targetMethod) {
		return XAPIDirectObjectCallbacks.class.isAssignableFrom(targetMethod.getDeclaringClass());
	}
	
	private static String callbackName(InvocableFunction invocable, XAPIFunction functionInformation) {
		StringBuilder sb = new StringBuilder();
		// The name carries no deprecation flag, so a deprecated callback would share a class with
		// a non-deprecated one of the same name. The assertion keeps deprecated callbacks out.
		assert !functionInformation.isDeprecated() : "deprecated status needs to be part of name";
		XAPIArgument[] arguments = functionInformation.getArguments();
		// With minimum 1, maximum 3, class Foo, function bar and reflection method handle, the
		// name is "Callback_1_3_Foo_bar_handle".
		sb.append("Callback_");
		sb.append(functionInformation.getMandatoryArguments());
		sb.append('_');
		sb.append(functionInformation.getMaximumArguments());
		sb.append('_');
		sb.append(invocable.getDeclaringClassName());
		sb.append('_');
		sb.append(invocable.getFunctionName());
		sb.append('_');
		sb.append(functionInformation.getReflectionMethod().getName());
		return sb.toString();
	}
	
	private static String functionName(InvocableFunction invocableFunction, XAPIFunction functionInformation) {
		StringBuilder sb = new StringBuilder();
		sb.append("Thunk_");
		XAPIExtension extension = functionInformation.getExtensionInformation();  
		// Without extension information the name is "Thunk__" plus the function name, for example
		// "Thunk__myfunc".
		if (extension != null) {
			sb.append(extension.getExtensionName());
		}
		sb.append('_');
		sb.append(invocableFunction.getFunctionName().mixedCase());
		return sb.toString();
	}
	
	private static String makeClassName(InvocableFunction invocable, XAPIFunction function) {
		if (invocable.getDeclaringClassName() != null) {
			return replaceClassNameInvalid(callbackName(invocable, function));
		}
		return replaceClassNameInvalid(functionName(invocable, function));
	}
	
	private static String makeMethodClassName(InvocableMethod invocableMethod) {
		// For example, "PhpClass_Foo_JavaClass_com.x.Y_Method_run" becomes
		// "PhpClass_Foo_JavaClass_com_x_Y_Method_run" after replacement.
		StringBuilder sb = new StringBuilder();
		Method method = invocableMethod.getMethod();
		sb.append("PhpClass_");
		sb.append(invocableMethod.getDeclaringClassName());
		sb.append("_JavaClass_");
		sb.append(method.getDeclaringClass().getName());
		sb.append("_Method_");
		sb.append(method.getName());
		return replaceClassNameInvalid(sb.toString());
	}
	
	/**
	 * Write the ByteCode for the classname (and return its class).
	 * 
	 * @param invocableMethod
	 * @param functionInformation
	 * @param classname the class name
	 * @return the class for the thunkclass
	 */
	private static Class<ThunkExecutable> writeMethodThunk(InvocableMethod invocableMethod, XAPIFunction functionInformation, String classname) {
		Object[] inserts = {classname};
		LOGGER.log(SAPILevel.DEBUG, "5014", inserts);
		AsmClassWriter classWriter = new AsmClassWriter(classname, BASE, null);
		String filename = classname + ".<generated>";
		classWriter.setSourceFile(filename);
		NameString classNameRaw = invocableMethod.getDeclaringClassName();
		assert classNameRaw != null;
		Method method = invocableMethod.getMethod();
		assert method != null;
		/*
		 * write the constructor...
		 */
		writeConstructor(classWriter, filename, invocableMethod, functionInformation, true);
		/*
		 * write the methods...
		 */
		String className = invocableMethod.getDeclaringClassName().mixedCase();
		boolean isStatic = invocableMethod.isStatic();
		boolean forbidStatic = invocableMethod.forbidStaticCalls();
		writeMethodMethod(classWriter, ExecutableSignature.FUNCTION, method, functionInformation, className, isStatic, forbidStatic);
		writeMethodMethod(classWriter, ExecutableSignature.VOID_FUNCTION, method, functionInformation, className, isStatic, forbidStatic);

		writeMethodMethod(classWriter, ExecutableSignature.METHOD, method, functionInformation, className, isStatic, forbidStatic);
		writeMethodMethod(classWriter, ExecutableSignature.VOID_METHOD, method, functionInformation, className, isStatic, forbidStatic);
		writeMethodMethod(classWriter, ExecutableSignature.STATIC, method, functionInformation, className, isStatic, forbidStatic);
		writeMethodMethod(classWriter, ExecutableSignature.VOID_STATIC, method, functionInformation, className, isStatic, forbidStatic);
		
		writeMethodMethod(classWriter, ExecutableSignature.FUNCTION_INDIVIDUAL_ARGS, method, functionInformation, className, isStatic, forbidStatic);
		writeMethodMethod(classWriter, ExecutableSignature.VOID_FUNCTION_INDIVIDUAL_ARGS, method, functionInformation, className, isStatic, forbidStatic);
		
		writeMethodMethod(classWriter, ExecutableSignature.METHOD_INDIVIDUAL_ARGS, method, functionInformation, className, isStatic, forbidStatic);
		writeMethodMethod(classWriter, ExecutableSignature.VOID_METHOD_INDIVIDUAL_ARGS, method, functionInformation, className, isStatic, forbidStatic);
		writeMethodMethod(classWriter, ExecutableSignature.STATIC_INDIVIDUAL_ARGS, method, functionInformation, className, isStatic, forbidStatic);
		writeMethodMethod(classWriter, ExecutableSignature.VOID_STATIC_INDIVIDUAL_ARGS, method, functionInformation, className, isStatic, forbidStatic);
		classWriter.emitConstantFields();
		classWriter.close();
		return (Class<ThunkExecutable>) BUILDER.build(classWriter, classname);
	}
	
	/**
	 * Write the constructor for the built class.
	 * 
	 * @param cv
	 * @param filename
	 * @param invocable
	 * @param functionInformation
	 * @param isCallbackOrMethod
	 */
	private static void writeConstructor(AsmClassWriter cv, String filename, Invocable invocable, XAPIFunction functionInformation, boolean isCallbackOrMethod) {
		// 3 is the parameter count of MY_CONSTRUCTOR_DESCRIPTOR: invocable, function information
		// and runtime.
		AsmMethodWriter mv = new ExecutableCodeWriter(cv, Opcodes.ACC_PUBLIC, "<init>", MY_CONSTRUCTOR_DESCRIPTOR, false, 3, HELPERS);
		mv.emitLoadThis();
		mv.emitLoadStringConstant(filename);
		
		// Only the invocable and the function information reach the base constructor along with
		// the filename. The runtime argument in slot 2 is not passed on.
		mv.emitLoadArgument(0);				// invocable
		
		mv.emitLoadArgument(1);				// functioninfo

		mv.emitSpecialCall(CONSTRUCTOR);

		mv.emitReturn();
		mv.close();
	}

	/**
	 * Write the forwarding method...
	 * 
	 * @param cv the Class writer
	 * @param signature the spec of the method to be created
	 * @param invocable
	 * @param functionInfo
	 */
	private static void writeMethod(AsmClassWriter cv, ExecutableSignature signature, InvocableFunction invocable, XAPIFunction functionInfo) {
		ExecutableCodeWriter mv = new ExecutableCodeWriter(cv, Opcodes.ACC_PUBLIC, signature.getName(), cv.getDesc(signature.getMethod()), signature.isStatic(),
				signature.getParameterTypes().length, HELPERS);
		
		Label labelTryBlockStart = new Label();
		Label labelTryBlockEnd = new Label();
		Label labelCatchBlock = new Label();

		mv.emitTryCatchBlock( labelTryBlockStart, labelTryBlockEnd,labelCatchBlock, Throwable.class);

		// Parameter slots are 0 for the runtime, then the object for method signatures, then one
		// more slot for static-call signatures, then the PHP arguments. A function gives 1, a
		// method 2, and a method with a static call 3.
		final int argsIndex =  (signature.isMethod() ? 2 : 1) + (signature.isStaticCall() ? 1 : 0);
		NameString classNameRaw = invocable.getDeclaringClassName();	// non-null => callback...
		Method method = functionInfo.getReflectionMethod();
		/*
		 * store the count of arguments...
		 */
		mv.emitLineNumber(1);
		// The count is stored first because the count check, the default loop and a static target
		// with a second parameter all read LOCAL_ARGC.
		mv.compileArgsLength(argsIndex, signature.isArgsArray());
		mv.emitStoreIntLocalVar(LOCAL_ARGC);

		// push [this]: either the method's object, the inherited $this or null
		mv.emitLineNumber(2);
		if (signature.isMethod()) {
			mv.emitLoadArgument(ARG_THIS);
		} else {
			if (classNameRaw != null && !invocable.isStatic()) {
				mv.emitLoadThis();
				mv.compilePushRuntime();
				mv.emitStaticCall(INHERIT_THIS_WITH_ERRORS);
				// One copy of the inherited $this stays on the stack as the context's [this]. The
				// other is kept in LOCAL_BASE_OBJECT, which the virtual and direct callback
				// branches load when there is no object argument.
				mv.emitDup();
				mv.emitStoreLocalVar(LOCAL_BASE_OBJECT);
			} else {
				mv.emitLoadNullConstant();
			}
		}
		/*
		 *  create the RuntimeContext
		 */
		{
			// Params
			mv.emitLoadThis();
			mv.emitGetField(ThunkExecutable.class, "invocable", Invocable.class);
			
			mv.emitLoadThis();
			mv.emitGetField(ThunkExecutable.class, "functionInformation", FunctionInformation.class);
			
			// This is true for void signatures, which produce no PHP return value.
			mv.emitLoadBooleanConstant(!signature.isValue());
			// pass the parameters and launch helper (uses local 1)...
			writeRuntimeContextCreation(signature, mv, argsIndex);
		}

		/**
		 * Validate the parameters if STRICT CHECKING has been enabled
		 * @see XAPIStrictChecking
		 */
		
		if (functionInfo.getStrictChecking().equals(XAPIStrictChecking.ALL) || functionInfo.getStrictChecking().equals(XAPIStrictChecking.Hints_Only)){
			// Hints are checked against the runtime and the arguments in (a, b, c, args[]) form,
			// before the count check.
			mv.emitLoadThis();
			mv.emitGetField(ThunkExecutable.class, "invocable", Invocable.class);

			mv.emitLoadArgument(ARG_RUNTIME);
			writeLoadArgs(mv,signature,argsIndex);
			
			mv.emitVirtualCall(CHECK_HINTS);
		}
		
		/*
		 * check the arguments
		 */
		boolean mustCheckArguments = (functionInfo.getMandatoryArguments() > 0 || functionInfo.getMaximumArguments() != -1);
		// The count check runs only when the function sets a minimum above zero or a maximum, and
		// strict checking covers parameters.
		if (mustCheckArguments & (functionInfo.getStrictChecking().equals(XAPIStrictChecking.ALL) || functionInfo.getStrictChecking().equals(XAPIStrictChecking.Parameters_Only))) {
			mv.emitLineNumber(3);
			mv.emitLoadArgument(ARG_RUNTIME);
			mv.emitLoadIntLocalVar(LOCAL_ARGC);
			mv.emitLoadIntConstant(functionInfo.getMandatoryArguments());
			// A maximum of -1 means unbounded and becomes Integer.MAX_VALUE. Mandatory 1 with
			// maximum -1 emits checkParameterCount(runtime, argc, 1, Integer.MAX_VALUE, 1).
			int maxArgs = functionInfo.getMaximumArguments() == -1 ? Integer.MAX_VALUE : functionInfo.getMaximumArguments();
			mv.emitLoadIntConstant(maxArgs);
			mv.emitLoadIntConstant(1);
			mv.emitStaticCall(BASEINTERNALLIBRARY_CHECKPARAMETER_COUNT);  
		}
		
		/*
		 * add default values of arguments into the StackArgumentList
		 */
		XAPIArgument[] arguments = functionInfo.getArguments();
		// Defaults are pushed only for trailing arguments the caller left out. The loop skips
		// any argument without a default, so mandatory leading arguments do not stop it. With
		// defaults on arguments 0 to 2 and argc 1, argument 0 is skipped and the
		// defaults for 1 and 2 are pushed in that order.
		for (int index = 0; index < arguments.length; index++) {
			XAPIArgument xapiargument = arguments[index];
			Object defaultObject = xapiargument.getDefaultValue();
			if (defaultObject == null) {
				continue;
			}
			mv.emitLoadIntConstant(index);
			mv.emitLoadIntLocalVar(LOCAL_ARGC);
			Label labelOverRideDefault = new Label();
			// The branch is taken when index < argc: the caller supplied that argument, so its
			// default is skipped.
			mv.emitIfCompareLT(labelOverRideDefault);
			PHPValue defaultPv = TypeConvertor.convertToRuntimeType(defaultObject);
			if (defaultPv.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
				mv.compileArrayValue(defaultPv);
			} else {
				mv.compileLoadPHPValue(defaultPv);
			}
			mv.emitVirtualCall(PHPVALUE_CLONE);
			// LOCAL_LOOP_INDEX serves here as a scratch slot, so the cloned default can have its
			// reference count raised and then be pushed onto the context's stack arguments.
			mv.emitStoreLocalVar(LOCAL_LOOP_INDEX);
			mv.emitLoadLocalVar(LOCAL_LOOP_INDEX);
			mv.emitVirtualCall(INC_REFERENCES);
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			mv.emitLoadLocalVar(LOCAL_LOOP_INDEX);
			mv.emitVirtualCall(PUSH_STACK_ARGUMENT);
			mv.emitLabel(labelOverRideDefault);
		}

		/*
		 * emit __deprecated method if required.
		 */
		if (functionInfo.isDeprecated()) {
			mv.emitLineNumber(4);
			mv.emitLoadStringConstant(functionInfo.getFunctionName());
			mv.compileHelper(void.class, "raiseDeprecated", new Class[] {String.class, RuntimeInterpreter.class});
		}
		
		/*
		 * store the is-loggable boolean...
		 */
		mv.emitLineNumber(5);
		// The DEBUG check is made once and kept in LOCAL_IS_LOGGABLE. The exit trace in
		// writeFinally therefore fires exactly when the entry trace did, even if the level changes
		// during the call.
		mv.emitGetStaticField(ThunkExecutable.class, "LOGGER", Logger.class); 
		mv.emitGetStaticField(SAPILevel.class, "DEBUG", SAPILevel.class); 
		mv.emitVirtualCall(IS_LOGGABLE);
		mv.emitStoreIntLocalVar(LOCAL_IS_LOGGABLE);
		/*
		 * trace the invocation if loggable...
		 */
		mv.emitLoadIntLocalVar(LOCAL_IS_LOGGABLE);
		Label labelTraceSkipEntry = new Label();
		mv.emitBranchIfZero(labelTraceSkipEntry);
		mv.emitLoadThis();
		mv.emitGetField(ThunkExecutable.class, "functionInformation", FunctionInformation.class); 
		writeLoadArgs(mv,signature,argsIndex);
		mv.compileHelper(void.class, "traceInvoke", new Class[] {FunctionInformation.class, PHPValue.class, PHPValue.class, PHPValue.class, PHPValue[].class});
		mv.emitLabel(labelTraceSkipEntry);
		
		// try block
		mv.emitLabel(labelTryBlockStart);
		/*
		 * trace the function call...
		 */
		if (IS_FUNCTION_TRACE_ON) {	
			mv.emitLineNumber(6);
			mv.emitLoadThis();
			mv.emitGetField(ThunkExecutable.class, "invocable", Invocable.class);
			writeLoadArgs(mv,signature,argsIndex);
			mv.compileHelper(void.class, "functionTraceCall", new Class[] {Invocable.class, PHPValue.class, PHPValue.class, PHPValue.class, PHPValue[].class, RuntimeInterpreter.class});
		}
		
		// The exact-class tests for static and virtual callbacks come before the assignability
		// test for direct callbacks. The last two branches handle plain extension functions.
		if (isStaticCallback(method)) {
			mv.emitLoadArgument(ARG_RUNTIME);
			mv.emitVirtualCall(GET_CLASSES);
			mv.compileLoadNameString(classNameRaw);
			mv.emitVirtualCall(GET_PHP_CLASS);
			// The stack goes [class, class], then [class, handler], then a swap gives [handler,
			// class]. The new, dupX1 and swap give [handler, new, new, class], and pushing the
			// runtime and swapping gives [handler, new, new, runtime, class]. The constructor call
			// then leaves [handler, classImpl] as receiver and first argument before the context
			// is pushed.
			mv.emitDup();
			mv.emitVirtualCall(GET_EVENT_HANDLER);
			mv.emitCheckCast(XAPIClassEventHandler.class);
			mv.emitSwap();
			mv.emitNew(XAPIClassImpl.class);
			mv.emitDupX1();
			mv.emitSwap();
			mv.compilePushRuntime();
			mv.emitSwap();
			mv.emitSpecialCall(XAPI_CLASS_IMPL_CTOR);
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			mv.emitVirtualCall(method);
		} else if (isVirtualCallback(method)) {
			// virtual callback: invoked on the object's event handler
			if (signature.isMethod()) {
				mv.emitLoadArgument(ARG_THIS);
			} else {
				mv.emitLoadLocalVar(LOCAL_BASE_OBJECT); // the inherited $this stored earlier
			}
			mv.emitVirtualCall(GET_OBJECT);
			mv.emitVirtualCall(GET_OBJECT_HANDLERS);
			mv.emitCheckCast(XAPIObjectEventHandler.class);
			mv.emitLoadArgument(ARG_RUNTIME);
			if (signature.isMethod()) {
				mv.emitLoadArgument(ARG_THIS);
			} else {
				mv.emitLoadLocalVar(LOCAL_BASE_OBJECT); // the inherited $this stored earlier
			}
			mv.emitStaticCall(CREATE_OBJECT);
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			mv.emitVirtualCall(method);
		} else if (isDirectCallback(method)) {
			// direct callback: invoked on the class or object callbacks
			if ((method.getModifiers() & Modifier.STATIC) == Modifier.STATIC) {
				mv.emitLoadArgument(ARG_RUNTIME);
				mv.emitVirtualCall(GET_CLASSES);
				mv.compileLoadNameString(classNameRaw);
				mv.emitVirtualCall(GET_PHP_CLASS);
				mv.emitVirtualCall(GET_EVENT_HANDLER);
				mv.emitCheckCast(XAPIClassEventHandler.class);
				mv.emitVirtualCall(GET_CLASS_CALLBACKS);
				mv.emitCheckCast(method.getDeclaringClass());
				mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
				mv.emitStaticCall(method);
			} else {
				if (signature.isMethod()) {
					mv.emitLoadArgument(ARG_THIS);
				} else {
					mv.emitLoadLocalVar(LOCAL_BASE_OBJECT); // the inherited $this stored earlier
				}
				mv.emitVirtualCall(GET_OBJECT);
				mv.emitVirtualCall(GET_OBJECT_HANDLERS);
				mv.emitCheckCast(XAPIObjectEventHandler.class);
				mv.emitVirtualCall(GET_OBJECT_CALLBACKS);
				mv.emitCheckCast(method.getDeclaringClass());
				mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
				mv.emitLoadArgument(ARG_RUNTIME);
				if (signature.isMethod()) {
					mv.emitLoadArgument(ARG_THIS);
				} else {
					mv.emitLoadLocalVar(LOCAL_BASE_OBJECT); // the inherited $this stored earlier
				}
				mv.emitStaticCall(CREATE_OBJECT);
				mv.emitVirtualCall(method);
			}
		} else if (Modifier.isStatic(method.getModifiers())) { 
			// for static methods no cache is required we already have the class - so call it!
			mv.emitLineNumber(7);
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			
			// The target receives argc only when it declares a second parameter. f(ctx) gets the
			// context alone, and f(ctx, int) gets the context and argc.
			if (method.getParameterTypes().length > 1) {
				mv.emitLoadIntLocalVar(LOCAL_ARGC);
			}	
			mv.emitStaticCall(method);
		} else {
			// for non-static methods we write the bytecode to load the extension instance..
			mv.emitLineNumber(8);
			// The extension instance is looked up by id on every call and cast to the method's
			// declaring class.
			mv.emitLoadIntConstant(functionInfo.getExtensionInformation().getExtensionId());
			mv.compileHelper(Extension.class, "getExtension", new Class[] {int.class, RuntimeInterpreter.class});
			mv.emitCheckCast(method.getDeclaringClass());
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			if (method.getParameterTypes().length > 1) {
				assert false;
				mv.emitLoadIntLocalVar(LOCAL_ARGC);
			}
			mv.emitVirtualCall(method);
		}
		
		// end the try block
		mv.emitLabel(labelTryBlockEnd);			
		
		/*
		 * do the return and finally...
		 */
		mv.emitLineNumber(9);
		writeFinally(mv, argsIndex, signature);
		
		mv.emitLineNumber(10);
		if (signature.isValue()) {
			/*
			 * fetch and return the return value...
			 */
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			mv.compileHelper(PHPValue.class, "getReturnValue", RuntimeContextStackImpl.class);
			if (IS_FUNCTION_TRACE_ON) {
				mv.compileHelper(PHPValue.class, "functionTraceReturn", new Class[] {PHPValue.class, RuntimeInterpreter.class});
			}
			mv.emitAReturn();
		} else {
			if (IS_FUNCTION_TRACE_ON) {
				mv.compileHelper(void.class, "functionTraceReturn",RuntimeInterpreter.class);
			}
			mv.emitReturn();
		}
		/*
		 * write the catch block...
		 */
		mv.emitLabel(labelCatchBlock);
		/*
		 * handle the throwable - thrown by php or java
		 */
		mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
		// handleThrowable returns the throwable to rethrow, or null when the failure is to be
		// answered with the context's return value instead.
		mv.compileHelper(Throwable.class, "handleThrowable", new Class[] {Throwable.class, RuntimeContext.class});
		
		/*
		 * do the finally...
		 */
		writeFinally(mv, argsIndex, signature);

		// The dup keeps one copy for the throw. On the null path the leftover copy is dropped
		// before returning.
		mv.emitDup();
		Label labelRethrowJava = new Label();
		mv.emitBranchIfNull(labelRethrowJava);		// null => return the PHP error value...
		mv.emitThrow();
		
		mv.emitLabel(labelRethrowJava);
		mv.emitDrop();
		if (signature.isValue()) {
			/*
			 * fetch and return the return value...
			 */
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			mv.compileHelper(PHPValue.class, "getReturnValue", RuntimeContextStackImpl.class);
			mv.emitAReturn();
		} else {
			mv.emitReturn();
		}
		mv.close();
	}
	
	/**
	 * Write the invocation of the methods finally block....
	 * 
	 * @param mv the method write to write on.
	 * @param argsIndex the local offset on entry to the method e.g. function arguments or $this, args array etc
	 * @param signature
	 */
	private static void writeFinally(ExecutableCodeWriter mv, int argsIndex, ExecutableSignature signature) {
		// Do the finally (decrement of arg references etc.)
		if (signature.isArgsArray()) {
			// Argument references are released before the frame is collapsed. The array form
			// passes args[], and the individual form passes its three argument slots.
			mv.emitLoadArgument(argsIndex);								// args[]
			mv.emitStaticCall(DEC_REFS_ARRAY_ARGS);
		} else {
			mv.emitLoadArgument(argsIndex);		
			mv.emitLoadArgument(argsIndex + 1);
			mv.emitLoadArgument(argsIndex + 2);									
			mv.emitStaticCall(DEC_REFS_SINGLE_ARGS);
		}
	
		mv.emitLoadArgument(ARG_RUNTIME);
		mv.emitVirtualCall(COLLAPSE_STACK_FRAME);
		
		// The exit trace uses the flag stored on entry, not a fresh level check.
		mv.emitLoadIntLocalVar(LOCAL_IS_LOGGABLE);
		Label labelTraceSkipExit = new Label();
		mv.emitBranchIfZero(labelTraceSkipExit);
		writeLoadArgs(mv, signature, argsIndex);
		mv.compileHelper(void.class, "traceExit", new Class[] {PHPValue.class, PHPValue.class, PHPValue.class, PHPValue[].class});
		mv.emitLabel(labelTraceSkipExit);
	}
	
	/**
	 * Reflect the specified Method 
	 * 
	 * @param clazz
	 * @param name
	 * @param arguments
	 * @return the reflected method
	 * 
	 * @throws RuntimeException if the method cannot be reflected.  This is firmly a coding error. 
	 */
	static Method reflectMethod(Class<?> clazz, String name, Class<?>... arguments) {
		// getMethod finds public methods only, inherited ones included. A miss throws, so a bad
		// entry in the static fields above fails class initialisation. An example message is
		// "Method reflection java.util.logging.Logger.isLoggable(java.util.logging.Level)".
		try {
			return clazz.getMethod(name, arguments);
		} catch (NoSuchMethodException nsm) {
			StringBuilder argnames = new StringBuilder();
			for (Class arg : arguments) {
				if (argnames.length() > 0) {
					argnames.append(", ");
				}
				argnames.append(arg.getName());
			}
			throw new RuntimeException("Method reflection " + clazz.getName() + "." + name + "(" + argnames + ")", nsm);
		}
	}

	/**
	 * Reflect the specified constructor
	 * 
	 * @param clazz
	 * @param arguments
	 * @return the reflected constructor
	 * 
	 * @throws RuntimeException if the constructor cannot be reflected.  This is firmly a coding error. 
	 */
	private static Constructor<?> reflectConstructor(Class<?> clazz, Class<?>... arguments) {
		try {
			return clazz.getConstructor(arguments);
		} catch (NoSuchMethodException nsm) {
			StringBuilder argnames = new StringBuilder();
			for (Class arg : arguments) {
				if (argnames.length() > 0) {
					argnames.append(", ");
				}
				argnames.append(arg.getName());
			}
			throw new RuntimeException("Constructor reflection " + clazz.getName() + "(" + argnames + ")", nsm);
		}
	}

	/**
	 * Space, dot, hyphen, dollar and slash become underscores, so the result is a flat class name:
	 * "a.b$c-d" gives "a_b_c_d".
	 */
	private static String replaceClassNameInvalid(String classname) {
		Pattern pattern = Pattern.compile("[ \\.\\-$/]");
		return pattern.matcher(classname).replaceAll("_");
	}
	
	/**
	 * Write a forwarding method for a PHP class method backed by a Java method.
	 * 
	 * @param cv the Class writer
	 * @param signature the spec of the method to be created
	 * @param method the method to which we are forwarding
	 * @param functionInfo
	 * @param className
	 * @param isStatic
	 * @param forbidStatic
	 */
	private static void writeMethodMethod(AsmClassWriter cv, ExecutableSignature signature, Method method, XAPIFunction functionInfo,String className, boolean isStatic, boolean forbidStatic) {
		
		ExecutableCodeWriter mv = new ExecutableCodeWriter(cv, Opcodes.ACC_PUBLIC, signature.getName(), cv.getDesc(signature.getMethod()), signature.isStatic(),
				signature.getParameterTypes().length, HELPERS);
		
		Label labelTryBlockStart = new Label();
		Label labelTryBlockEnd = new Label();
		Label labelCatchBlock = new Label();

		mv.emitTryCatchBlock( labelTryBlockStart, labelTryBlockEnd,labelCatchBlock, Throwable.class);

		final int argsIndex =  (signature.isMethod() ? 2 : 1) + (signature.isStaticCall() ? 1 : 0);
		/*
		 * store the count of arguments...
		 */
		mv.emitLineNumber(1);
		mv.compileArgsLength(argsIndex, signature.isArgsArray());
		mv.emitStoreIntLocalVar(LOCAL_ARGC);

		// push [this]: either the method's object, null or the inherited $this
		mv.emitLineNumber(2);
		// Unlike the callback case, the inherited $this is not kept in a local, since no later
		// step loads it again.
		if (signature.isMethod()) {
			mv.emitLoadArgument(ARG_THIS);
		} else {
			if (isStatic) {
				mv.emitLoadNullConstant();
			} else {
				mv.emitLoadThis();
				mv.compilePushRuntime();
				mv.emitStaticCall(INHERIT_THIS_WITH_ERRORS);
			}
		}
		/*
		 *  create the RuntimeContext
		 */
		{
			// Params
			mv.emitLoadThis();
			mv.emitGetField(ThunkExecutable.class, "invocable", Invocable.class);

			mv.emitLoadNullConstant();
			
			mv.emitLoadBooleanConstant(!signature.isValue());
			// pass the parameters and launch helper (uses local 1)...
			writeRuntimeContextCreation(signature, mv, argsIndex);
		}
		
		/*
		 * store the is-loggable boolean...
		 */
		mv.emitLineNumber(5);
		mv.emitGetStaticField(ThunkExecutable.class, "LOGGER", Logger.class); 
		mv.emitGetStaticField(SAPILevel.class, "DEBUG", SAPILevel.class); 
		mv.emitVirtualCall(IS_LOGGABLE);
		mv.emitStoreIntLocalVar(LOCAL_IS_LOGGABLE);
		/*
		 * trace the invocation if loggable...
		 */
		mv.emitLoadIntLocalVar(LOCAL_IS_LOGGABLE);
		Label labelTraceSkipEntry = new Label();
		mv.emitBranchIfZero(labelTraceSkipEntry);
		mv.emitLoadThis();
		mv.emitGetField(ThunkExecutable.class, "functionInformation", FunctionInformation.class); 
		writeLoadArgs(mv,signature,argsIndex);
		mv.compileHelper(void.class, "traceInvoke", new Class[] {FunctionInformation.class, PHPValue.class, PHPValue.class, PHPValue.class, PHPValue[].class});
		mv.emitLabel(labelTraceSkipEntry);
		
		// try block
		mv.emitLabel(labelTryBlockStart);
		
		if (Modifier.isStatic(method.getModifiers())) {
			// for static methods no cache is required we already have the class - so call it!
			mv.emitLineNumber(7);
			
			// Method targets always receive both the context and argc, whatever their declared
			// parameter count.
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			mv.emitLoadIntLocalVar(LOCAL_ARGC);
			mv.emitStaticCall(method);
		} else {
			// for non-static methods we write the bytecode to load the extension field...
			assert false;
			mv.emitLineNumber(8);
			mv.emitLoadThis();
			mv.emitGetField(cv.getInternalClassName(), EXTENSION_FIELD, Type.getDescriptor(method.getDeclaringClass()));
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			mv.emitLoadIntLocalVar(LOCAL_ARGC);
			mv.emitVirtualCall(method);
		}
		
		mv.emitLabel(labelTryBlockEnd);			// end the try block
		
		/*
		 * do the return and finally...
		 */
		mv.emitLineNumber(9);
		writeFinally(mv, argsIndex, signature);
		
		mv.emitLineNumber(10);
		if (signature.isValue()) {
			/*
			 * fetch and return the return value...
			 */
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			mv.compileHelper(PHPValue.class, "getReturnValue", RuntimeContextStackImpl.class);
			if (IS_FUNCTION_TRACE_ON) {
				mv.compileHelper(PHPValue.class, "functionTraceReturn", new Class[] {PHPValue.class, RuntimeInterpreter.class});
			}
			mv.emitAReturn();
		} else {
			if (IS_FUNCTION_TRACE_ON) {
				mv.compileHelper(void.class, "functionTraceReturn",RuntimeInterpreter.class);
			}
			mv.emitReturn();
		}
		/*
		 * write the catch block...
		 */
		mv.emitLabel(labelCatchBlock);
		/*
		 * handle the throwable - thrown by php or java
		 */
		mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
		mv.compileHelper(Throwable.class, "handleThrowable", new Class[] {Throwable.class, RuntimeContext.class});
		
		/*
		 * do the finally...
		 */
		writeFinally(mv, argsIndex, signature);

		mv.emitDup();
		Label labelRethrowJava = new Label();
		mv.emitBranchIfNull(labelRethrowJava);		// null => return the PHP error value...
		mv.emitThrow();
		
		mv.emitLabel(labelRethrowJava);
		mv.emitDrop();
		if (signature.isValue()) {
			/*
			 * fetch and return the return value...
			 */
			mv.emitLoadLocalVar(LOCAL_RUNTIME_CONTEXT);
			mv.compileHelper(PHPValue.class, "getMethodReturnValue", RuntimeContextStackImpl.class);
			mv.emitAReturn();
		} else {
			mv.emitReturn();
		}
		mv.close();
	}

	/**
	 * Add the bytecode that allocates and initialises the RuntimeContext for
	 * the arguments of this call and stores it in the runtime context local.
	 * 
	 * @param signature
	 * @param mv
	 * @param argsIndex
	 */
	private static void writeRuntimeContextCreation(ExecutableSignature signature, ExecutableCodeWriter mv, int argsIndex) {
		// pass the parameters and launch helper (uses local 1)...
		if (signature.isArgsArray()) {
			mv.emitLoadArgument(argsIndex);
			mv.compileHelper(RuntimeContextStackImpl.class, "setNewRuntimeContextArrayArgs", new Class[] {PHPValue.class, Invocable.class, FunctionInformation.class, boolean.class, PHPValue[].class, RuntimeInterpreter.class});
		} else {
			mv.emitLoadArgument(argsIndex);
			mv.emitLoadArgument(argsIndex + 1);
			mv.emitLoadArgument(argsIndex + 2);
			mv.compileHelper(RuntimeContextStackImpl.class, "setNewRuntimeContextSingleArgs", new Class[] {PHPValue.class, Invocable.class, FunctionInformation.class, boolean.class, PHPValue.class, PHPValue.class, PHPValue.class, RuntimeInterpreter.class});
		}
		// Every later step loads the context from LOCAL_RUNTIME_CONTEXT, so this store must come
		// before the checks, the defaults and the target call.
		mv.emitStoreLocalVar(LOCAL_RUNTIME_CONTEXT);
	}
	
	/**
	 * Write code for a bytecode method to put the arguments on the stack (without rc change)
	 * 
	 * @param mv
	 * @param signature
	 * @param argsIndex
	 */
	private static void writeLoadArgs(ExecutableCodeWriter mv, ExecutableSignature signature, int argsIndex) {
		// Helpers taking (a, b, c, args[]) get three nulls and the array for array signatures.
		// Otherwise they get the three individual arguments and a null array.
		if (signature.isArgsArray()) {
			mv.emitLoadNullConstant();
			mv.emitLoadNullConstant();
			mv.emitLoadNullConstant();
			mv.emitLoadArgument(argsIndex);
		} else {
			mv.emitLoadArgument(argsIndex);
			mv.emitLoadArgument(argsIndex + 1);
			mv.emitLoadArgument(argsIndex + 2);
			mv.emitLoadNullConstant();
		}
	}
}
