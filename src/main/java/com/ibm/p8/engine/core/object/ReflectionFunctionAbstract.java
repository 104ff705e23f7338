/*
 * Implements the PHP class ReflectionFunctionAbstract as static XAPI methods, each one a PHP
 * method that reports on the function held by a reflection object. Most methods first reject any
 * PHP argument through wrongParameterCount; getParameters and __clone do not. Each then calls
 * getReflectedFunction, which takes the Invocable from the ReflectionData attached as custom data
 * to $this, and writes its answer with setStackReturnValue. That custom data must be in place
 * before any of these methods runs. The extension-related methods look the function up by its
 * mixed-case name in the ExtensionManagerImpl.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Parameter;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.library.BaseInternalLibrary;
import com.ibm.p8.engine.xapi.impl.ExtensionManagerImpl;
import com.ibm.p8.engine.xapi.impl.RuntimeContextStack;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.annotations.XAPIAbstract;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIFinal;
import com.ibm.phpj.xapi.annotations.XAPIForbidStaticCalls;
import com.ibm.phpj.xapi.annotations.XAPIMethod;

@XAPIClass(name = ReflectionFunctionAbstract.PHP_CLASS_NAME)
@XAPIAbstract
public class ReflectionFunctionAbstract extends InternalPHPClassDescriptor {
	
	public static final String PHP_CLASS_NAME = "ReflectionFunctionAbstract";
	
	/**
	 * One shared descriptor; the private constructor makes getInstance the only way to reach it.
	 */
	private static InternalPHPClassDescriptor instance = new ReflectionFunctionAbstract();
	private ReflectionFunctionAbstract(){}
	public static InternalPHPClassDescriptor getInstance(){
		return instance;
	}
	
	@Override
	public void onInstantiation(RuntimeInterpreter runtime, PHPValue instantiatedObject,Object userData) {
		// Installs the reflection handlers on every new instance, so a PHP clone of it goes
		// through ReflectionObjectHandlers.cloneObj and raises an error instead of producing a
		// copy.
		PHPObject runtimeObject = instantiatedObject.castToObject();

    	runtimeObject.setObjectHandlers( ReflectionObjectHandlers.getHandlers() );

    }
	
	@XAPIMethod(name = "getName", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getName(RuntimeContextStack runtime, int argsPassed){
		// Takes no PHP arguments: any argument reports a wrong parameter count and returns before
		// the reflected function is read.
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);
		// Uses the mixed-case form of the function's NameString.
		String functionName = reflectedFunction.getFunctionName().mixedCase();
		runtime.setStackReturnValue(PHPString.create(functionName));
	}
	
	@XAPIMethod(name = "isInternal", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isInternal(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);
		final boolean isInternal = reflectedFunction.isInternalFunction();
		runtime.setStackReturnValue(PHPBoolean.createBool(isInternal));
	}
	
	@XAPIMethod(name = "isUserDefined", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isUserDefined(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);
		// This is the exact negation of isInternal, so for any function exactly one of the two
		// returns true.
		final boolean isUserFunction = !reflectedFunction.isInternalFunction();
		runtime.setStackReturnValue(PHPBoolean.createBool(isUserFunction));		
	}
	
	@XAPIMethod(name = "getFileName", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getFileName(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);
		
		// Only invocables that also implement ReflectionDeclarationInfo carry a file name and line
		// numbers; for any other invocable the method returns PHP false.
		if(reflectedFunction instanceof ReflectionDeclarationInfo){
			final ReflectionDeclarationInfo declarationInfo = (ReflectionDeclarationInfo)reflectedFunction;
			runtime.setStackReturnValue(PHPString.create(declarationInfo.getFileName()));
		}else{
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
		}
	}
	
	@XAPIMethod(name = "getStartLine", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getStartLine(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);
		
		if(reflectedFunction instanceof ReflectionDeclarationInfo){
			final ReflectionDeclarationInfo declarationInfo = (ReflectionDeclarationInfo)reflectedFunction;
			runtime.setStackReturnValue(PHPInteger.createInt(declarationInfo.getStartLineNumber()));
		}else{
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
		}
	}
	
	@XAPIMethod(name = "getEndLine", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getEndLine(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);
		
		if(reflectedFunction instanceof ReflectionDeclarationInfo){
			final ReflectionDeclarationInfo declarationInfo = (ReflectionDeclarationInfo)reflectedFunction;
			runtime.setStackReturnValue(PHPInteger.createInt(declarationInfo.getEndLineNumber()));
		}else{
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
		}
	}
	
	@XAPIMethod(name = "getStaticVariables", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getStaticVariables(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);

		PHPValue staticVars;
		// A non-internal function must be a UserSpaceInvocable for the cast to succeed, and its
		// static variables come back as a PHP array, as the assert checks. An internal function
		// gets a new empty array instead.
		if(!reflectedFunction.isInternalFunction()){
			UserSpaceInvocable reflectedUserFunction = (UserSpaceInvocable)reflectedFunction;
			staticVars = reflectedUserFunction.getStaticVariablesForReflection(runtime.getInterpreter());	
			assert staticVars.getType() == PHPValue.Types.PHPTYPE_ARRAY;
		}else{
			staticVars = PHPArray.createArray();
		}
		runtime.setStackReturnValue(staticVars);
	}
	
		@XAPIMethod(name = "getDocComment", visibility = XAPIVisibility.Public)
		@XAPIForbidStaticCalls
		public static void getDocComment(RuntimeContextStack runtime, int argsPassed) {
			if (argsPassed > 0) {
				BaseInternalLibrary.wrongParameterCount(runtime);
				return;
			}
			final Invocable reflectedFunction = getReflectedFunction(runtime);
			// Returns the Invocable's doc comment value unchanged.
			runtime.setStackReturnValue(reflectedFunction.getDocComment());
		}
	
	/**
	 * Reflection objects cannot be cloned. This raises Object.Uncloneable as E_ERROR, with the
	 * class name of $this as the message insert.
	 */
	@XAPIMethod(name = "__clone", visibility = XAPIVisibility.Private)
	@XAPIFinal
	public static void clone(RuntimeContextStack runtime, int argsPassed){
		// The message uses the runtime class of $this, not the name of this descriptor.
		final PHPClass phpClass = ObjectFacade.getPHPClass(runtime.getThisObject());
		final Object[] inserts = new Object[]{phpClass.getName()};
		runtime.getInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Object.Uncloneable", inserts);		
	}
	
	@XAPIMethod (name="getParameters", visibility=XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getParameters(RuntimeContextStack runtime, int argsPassed){		
		final Invocable functionName = getReflectedFunction(runtime);
		
		// The resulting array is zero-indexed by position: the first parameter goes under key 0,
		// the second under key 1, and so on. An invocable with no parameters yields an empty
		// array.
		final Parameter[] argInfo = functionName.getReflectionParameterInfo();

		PHPValue parameterArray = PHPArray.createArray();
		
		for(int paramIndex=0 ; paramIndex < argInfo.length ; paramIndex++){
			
			// Each ReflectionParameter is given the owning invocable and its index, which
			// ReflectionParameterData later uses to decide whether the parameter is optional.
			final PHPValue reflectionParameter = ReflectionParameter.createReflectionParameterInstance(runtime,argInfo[paramIndex],functionName,paramIndex);
			
			PHPValue key = PHPInteger.createInt(paramIndex);
			
			// Each element is stored as a reference. The assert ensures the new object is not
			// already a reference. A fresh reference then wraps it, and its count is raised once
			// for the array slot that will hold it.
			assert !reflectionParameter.isRef();
			PHPReference ref = reflectionParameter.newReference();
			ref.incReferences();
			ArrayFacade.assignReference(parameterArray, key, ref);
		}
		
		runtime.setStackReturnValue(parameterArray);
	}
	
	@XAPIMethod(name="getNumberOfRequiredParameters", visibility=XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getNumberOfRequiredParameters(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);
		// This is the same required count that ReflectionParameterData.isOptional compares
		// positions against, so both methods agree on which parameters are required.
		runtime.setStackReturnValue(PHPInteger.createInt((reflectedFunction.getRequiredNumberOfParams())));
	}
	
	@XAPIMethod(name="getNumberOfParameters", visibility=XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getNumberOfParameters(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);
		runtime.setStackReturnValue(PHPInteger.createInt((reflectedFunction.getExpectedNumberOfParams())));
	}
	
	@XAPIMethod(name="returnsReference", visibility=XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void returnsReference(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);
		runtime.setStackReturnValue(PHPBoolean.createBool((reflectedFunction.isReturnByReference())));
	}
	
	/**
	 * Casts the custom data of $this to ReflectionData, so that data must already be a
	 * ReflectionData with its reflected function set. Every PHP method here relies on this helper.
	 */
	public static Invocable getReflectedFunction(RuntimeContextStack runtime){
		final PHPValue thisObject = runtime.getThisObject();
		ReflectionData reflectionData = (ReflectionData)ObjectFacade.getCustomData(thisObject);
		return reflectionData.getReflectedFunction();
	}
	
	@XAPIMethod(name = "isDeprecated", visibility = XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void isDeprecated(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		
		final Invocable reflectedFunction = getReflectedFunction(runtime);

		// Stays false when the extension manager knows no function by this name.
		boolean isDeprecated = false;

		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) runtime.getRuntimeServices().getExtensionManager();

		// The lookup key is the function's mixed-case name. Only functions registered with an
		// extension can report that they are deprecated.
		FunctionInformation functionInformation = extensionManager.getFunction(reflectedFunction.getFunctionName().mixedCase());
		
		if(functionInformation != null) {
			isDeprecated = functionInformation.isDeprecated();
		}

		runtime.setStackReturnValue(PHPBoolean.createBool(isDeprecated));

	}
	
	@XAPIMethod(name="getExtensionName", visibility=XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getExtensionName(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		final Invocable reflectedFunction = getReflectedFunction(runtime);
		
		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) runtime.getRuntimeServices().getExtensionManager();

		FunctionInformation functionInformation = extensionManager.getFunction(reflectedFunction.getFunctionName().mixedCase());
		
		// A function that no extension has registered gives PHP false.
		if(functionInformation == null) {
			runtime.setStackReturnValue(PHPBoolean.createBool(false));
			return;
		}
		
		String extensionName = functionInformation.getExtensionInformation().getExtensionName();

		runtime.setStackReturnValue(PHPString.create(extensionName));
	}
	
	@XAPIMethod(name="getExtension", visibility=XAPIVisibility.Public)
	@XAPIForbidStaticCalls
	public static void getExtension(RuntimeContextStack runtime, int argsPassed){
		if(argsPassed > 0){
			BaseInternalLibrary.wrongParameterCount(runtime);
			return;
		}
		
		final Invocable reflectedFunction = getReflectedFunction(runtime);

		ExtensionManagerImpl extensionManager = (ExtensionManagerImpl) runtime.getRuntimeServices().getExtensionManager();

		FunctionInformation functionInformation = extensionManager.getFunction(reflectedFunction.getFunctionName().mixedCase());
		
		if(functionInformation == null) {
			// Unlike getExtensionName, which returns false in this case, this method passes null
			// as the return value when no extension has registered the function.
			runtime.setStackReturnValue(null);
			return;
		}
		
		String extensionName = functionInformation.getExtensionInformation().getExtensionName();

		// Wraps the extension's name in a new ReflectionExtension object.
		final PHPValue reflectionExtension = ReflectionExtension.createReflectionExtensionInstance(runtime, extensionName);

		runtime.setStackReturnValue(reflectionExtension);
	}

}
