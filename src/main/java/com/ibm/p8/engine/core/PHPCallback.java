package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.object.ClassFacade;
import com.ibm.p8.engine.core.object.MagicMethodInfo;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.InvocableStackEntry;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;

import java.util.logging.Logger;

/**
 * This class is used to represent either a PHP callback or an array used to
 * call a user defined function.
 * 
 * A callback may be passed as a string or an array capable of calling either
 * a class method or a user defined function.
 * 
 * Examples include:
 *   string $callback = "myfunc";
 *   string $callback = "MyClass::myfunc";
 *   array $callback = array("MyClass", "myfunc");
 *   array $callback = array($classobject, "myfunc");
 * 
 * When visibility is checked, private or protected methods that are not
 * accessible make isInvocable return false.
 * 
 * RESTRICTION: Only strings that split into exactly two parts around "::"
 *  are treated as scope resolution operator style callbacks.
 */
public class PHPCallback {
	private static final Logger LOGGER = P8LogManager._instance.
			getLogger(SAPIComponent.Runtime);
	
	// The runtime within which calls will be executed
	private RuntimeInterpreter runtime;
	
	// The name of the class when the callback names a class
	private NameString className;
	
	/**
	 * Resolved class, or null when the named class is not defined or "self"/"parent" cannot be
	 * resolved. It stays null for plain function callbacks unless set from an object.
	 */
	private PHPClass phpClass;
	
	// The instance of the class
	private PHPValue classInstance;
	
	// The name of the method or function to be called
	private NameString methodOrFunctionName;
	
	// The type of callback - string/array/object
	private PHPValue.Types callbackType;
	
	// The method to be invoked when this is a class method call
	private PHPMethod methodToInvoke;
	
	// Has this callback been restricted to be called only from functions?
	private boolean restricted;
	
	// The dereferenced callback value
	private PHPValue clonedCallback;
	
	// Flag for whether isInvocable has been called
	private boolean isInvocableCalled = false;
	
	// Flag for types of class method call (magic etc)
	private InvocableStackEntry.ImplicitCallType callType;
	
	/**
	 * Constructor - Takes the function/method to be called & set up
	 * 
	 * @param callbackValue PHPValue which is a callback
	 * @param runtime The runtime to be used to call the function/method from
	 */
	public PHPCallback(PHPValue callbackValue, RuntimeInterpreter runtime) {
		this.runtime = runtime;
		
		// Extract the callback
		callbackType = callbackValue.getType();
		
		// Defaults
		className = null;
		// Object callbacks take neither branch below, so these null defaults stand and getName
		// falls back to the object's string form.
		classInstance = null;
		methodOrFunctionName = null;
		
		// Keep the dereferenced callback value
		clonedCallback = callbackValue.deref();
		clonedCallback.incReferences(); // Pin in preparation for next step
		
		// If it's an array we need to resolve the callback method to use
		if (callbackType == PHPValue.Types.PHPTYPE_ARRAY &&
				ArrayFacade.count(runtime, clonedCallback) == 2) {
			PHPValue classInfo = ArrayFacade.get(clonedCallback, PHPInteger.createInt(0), false, false, false); //get the class name or object
			PHPValue methodInfo = ArrayFacade.get(clonedCallback, PHPInteger.createInt(1), false, false, false); //get the method name
			
			// Both elements must exist and element 1 must be a string. Otherwise the names stay
			// null and isInvocableStatusCode reports the callback as invalid.
			if (methodInfo != null && classInfo != null
					&& methodInfo.getType() == PHPValue.Types.PHPTYPE_STRING) {
				if (classInfo.getType() == PHPValue.Types.PHPTYPE_STRING) {
					methodOrFunctionName = new NameString(methodInfo.getJavaString());
					className = classInfo.getPHPString().toNameString();
					classInstance = null;
					// Null here when the class is not defined; isInvocableStatusCode then returns
					// InvalidClass.
					phpClass = getPHPClass(className);
				} else if (classInfo.getType() == PHPValue.Types.PHPTYPE_OBJECT) {
					// Arrays of an object and a string are normal
					classInstance = classInfo;
					// For example, array($obj, "A::f") gives class A and method f but keeps $obj,
					// so isStaticMethodCall is false and the call still goes to the object.
					// "A::B::f" splits into three parts and is kept whole as the method name.
					String[] split = methodInfo.getJavaString().split("::");
					if (split.length == 2) {
						// Looks like a scope resolution operator - use the named class
						//RESTRICTION: Only two parts around "::" are supported
						className = new NameString(split[0]);
						phpClass = getPHPClass(className);
						methodOrFunctionName = new NameString(split[1]);
					} else {
						// Not a scope resolution operator
						methodOrFunctionName = new NameString(methodInfo.getJavaString());
						
						className = null;
						// The class comes from the object itself. className stays null, so
						// isSROMethodCall is false and the method is looked up on the instance.
						phpClass = ObjectFacade.getPHPClass(classInstance);
					}
				} else {
					//RESTRICTION: Otherwise invalid callback
					methodOrFunctionName = null;
				}
			}  // if methodInfo or classInfo is invalid we'll drop through with null methodOrFunctionName
		} else if (callbackType != PHPValue.Types.PHPTYPE_ARRAY &&
				callbackType != PHPValue.Types.PHPTYPE_OBJECT) {
			// String-based callbacks are covered by this path
			className = null;
			classInstance = null;
			
			// Any value that is neither array nor object is read as a string. "A::f" gives class A
			// and function f. String.split drops trailing empty parts, so "A::" has length 1 and
			// is kept whole as a function name.
			String[] split = callbackValue.getJavaString().split("::");
			if (split.length == 2) {
				// Looks like a scope resolution operator - call the static method
				//RESTRICTION: Only two parts around "::" are supported
				className = new NameString(split[0]);
				phpClass = getPHPClass(className);
				methodOrFunctionName = new NameString(split[1]);
			} else {
				// Execute function/method with no class info
				methodOrFunctionName = new NameString(callbackValue.getJavaString());
			}
		}
	}
	
	/**
	 * Returns null when self/parent is used with no active class, when parent is asked for and
	 * there is no superclass, or when the class is not defined. self/parent resolve against the
	 * calling frame, not the current one.
	 */
	private PHPClass getPHPClass(NameString className) {
		Classes classes = runtime.getClasses();
		PHPClass cls = null;
		
		if (className.sameAs(PHPClass.SELF) || className.sameAs(PHPClass.PARENT)) {
			// Resolve self/parent against the calling stack frame
			NameString activeClassName = runtime.getStackFrame().
					getCallingStackFrame().getActiveClassName();
			
			if (activeClassName == null) {
				return null;
			}
						
			cls = classes.getPHPClass(activeClassName);
			
			if (className.sameAs(PHPClass.PARENT)) {
				if (cls.getSuperClass() == null) {
					return null;
				}
				
				cls = cls.getSuperClass();
			}
		} else {
			// This call ensures its loaded
			if (!classes.isClassDefined(className, true)) {
				return null;
			}

			cls = classes.getPHPClass(className);
		}
		
		return cls;
	}
	
	/**
	 * Call the callback function/method and return the result
	 * @param args
	 * @return the PHPValue returned from the method
	 */
	public PHPValue invoke(PHPValue[] args) {
		return invoke(args, null, true);
	}
	
	public PHPValue invoke(PHPValue[] args, XAPIPassSemantics[] passSemantics) {
		return invoke(args, passSemantics, true);
	}
	
	/**
	 * Precondition: isInvocable or isInvocableStatusCode must have run first. With syntaxOnly
	 * false, that call is what fills methodToInvoke and callType for method callbacks.
	 */
	public PHPValue invoke(PHPValue[] args, XAPIPassSemantics[] passSemantics, boolean warnRefs) {
		assert(isInvocableCalled);
		
		// Asserts may be disabled, so check explicitly as well
		if (!isInvocableCalled) {
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				LOGGER.log(SAPILevel.SEVERE, "2518");
			}
			
			throw new FatalError("This code should be unreachable");
		}
		
		PHPValue returnValue;
		if (className == null && classInstance == null) {
			Functions functions = runtime.getFunctions();
			
			Invocable function = functions.lookupScriptFunction(methodOrFunctionName);

			ArgumentSemantics.passSemantics(function, args, passSemantics, warnRefs);
			
			returnValue = function.getExecutable(runtime).executeFunction(runtime, args);
		} else {
			// callType comes from resolveMethodToInvoke. The implicit cases run the magic method
			// held in methodToInvoke and pass the requested name separately.
			switch (callType) {
				case NotImplicit :
					// Pass semantics are applied only on this path; the implicit cases pass args
					// unchanged.
					ArgumentSemantics.passSemantics(methodToInvoke.getMethodBody(), args, passSemantics, warnRefs);
	
					// Static only for a class name with no instance, as in "A::f". array($obj,
					// "A::f") is invoked on $obj.
					if (isStaticMethodCall()) {
						returnValue = methodToInvoke.invokeStatic(runtime, null, args);
					} else {
						returnValue = methodToInvoke.invoke(runtime, classInstance, args);
					}
					break;
				case __Call :
					returnValue = methodToInvoke.invokeImplicit__call(runtime,
							methodOrFunctionName, classInstance, false, null, null, null, args);
					break;
				case __CallStatic :
					returnValue = methodToInvoke.invokeImplicit__callStatic(
							runtime, methodOrFunctionName, false, null, null, null, args);
					break;
				default : //Technically impossible, but must return something.
					assert false : "never happens";
					returnValue = null;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Raise an E_STRICT error when a non-static method is called
	 * statically through this callback.
	 * 
	 * If the active object is an instance of the callback's class the
	 * error reports an incompatible context, otherwise it reports a
	 * static call to a non-static method.
	 */
	public void validateStaticMethodCall() {
		// Raises E_STRICT only, and only when that level is active. An active object that is an
		// instance of the class gets the CompatibleContext message, which names its own class as
		// the third insert.
		if (!isValidStaticMethodCall()) {
			assert phpClass != null : "Method was resolved, but PHP class is null!";
			
			PHPValue activeObject = runtime.getStackFrame().getActiveObject();
			
			if (activeObject == null || !ObjectFacade.instanceOf(runtime, activeObject, phpClass)) {
				if (runtime.getErrorHandler().isErrorActive(ErrorType.E_STRICT)) {
					Object[] inserts = { phpClass.getName(),
							methodToInvoke.getName() };
					
					runtime.raiseExecError(ErrorType.E_STRICT, null, 
							"Class.FatalStaticCallOnNonStatic", inserts);
				}
			} else {
				if (runtime.getErrorHandler().isErrorActive(ErrorType.E_STRICT)) {
					Object[] inserts = { phpClass.getName(),
							methodToInvoke.getName(), 
							ObjectFacade.getPHPClass(activeObject).getName() };
				
					runtime.raiseExecError(ErrorType.E_STRICT, null, 
							"Class.CompatibleContext", inserts);
				}
			}
		}
	}
	
	/**
	 * Checks whether a static-style call through this callback targets a
	 * static method.
	 * 
	 * @return true if this is not a static call, no method has been resolved,
	 * or the resolved method is static
	 */
	public boolean isValidStaticMethodCall() {
		// A method that is not resolved counts as valid here; a missing method is reported
		// separately as CallbackMethodDoesNotExist.
		if (!isStaticMethodCall() || methodToInvoke == null) {
			return true;
		}
		return methodToInvoke.isStatic();
	}
	
	/**
	 * @return true if a valid callback method has been found and it is static
	 */
	public boolean isTargetMethodStatic() {
		if (phpClass == null) {
			return false;
		}
		if (methodToInvoke == null) {
			resolveMethodToInvoke();
			if (methodToInvoke == null) {
				return false;
			}
		}
		
		return methodToInvoke.isStatic();
	}
	

	/**
	 * As isInvocable(syntaxOnly, checkStatic, true): visibility is checked too.
	 */
	public boolean isInvocable(boolean syntaxOnly, boolean checkStatic) {
		return isInvocable(syntaxOnly, checkStatic, true);
	}

	/**
	 * isInvocable - Is this a valid callback?
	 * 
	 * Simply checks if a method will be callable
	 * @param syntaxOnly If true the tests are done without checking if the method 
	 * or class actually exists
	 * @param checkStatic If true the tests are done including the is static
	 * context being valid
	 * @param checkVisible If true the tests all include visibility
	 * @return true if callback is valid false otherwise
	 */
	public boolean isInvocable(boolean syntaxOnly, boolean checkStatic,
			boolean checkVisible) {
		PHPCallbackStatusCode statusCode = isInvocableStatusCode(syntaxOnly, checkStatic, checkVisible);
		if (statusCode == PHPCallbackStatusCode.CallbackValid) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * This method enumerates the reason the PHP callback cannot be invoked.
	 * @return A PHPCallbackStatusCode that indicates what failed.
	 */
	public PHPCallbackStatusCode isInvocableStatusCode(boolean syntaxOnly,
			boolean checkStatic, boolean checkVisible) {
		// Set before any check, so invoke's guard passes once the status has been asked for,
		// whether or not the result was valid.
		isInvocableCalled = true; // Flag that this has been called
		
		// syntaxOnly checks only that a name was parsed. No class or method lookup is done, so
		// methodToInvoke and callType stay as they were.
		if (syntaxOnly) {
			if (methodOrFunctionName == null) {
				if (isGlobalFunctionCall()) {
					return PHPCallbackStatusCode.InvalidFunction;
				} else if (phpClass != null) {
					return PHPCallbackStatusCode.InvalidClass;
				} else {
					return PHPCallbackStatusCode.InvalidMethod;
				}
			}
		} else {
			// With lookups, a null name is always InvalidFunction, whatever the callback's shape.
			if (methodOrFunctionName == null) {
				return PHPCallbackStatusCode.InvalidFunction;
			} else if (isGlobalFunctionCall()) {
				Functions functions = runtime.getFunctions();
				boolean functionDefined = functions.isFunctionDefined(
						methodOrFunctionName);
				
				return functionDefined ? PHPCallbackStatusCode.CallbackValid :
					PHPCallbackStatusCode.InvalidFunction;
			} else {
				if (phpClass == null) {
					return PHPCallbackStatusCode.InvalidClass;
				}
				
				// Lookup is redone on every status check.
				resolveMethodToInvoke();
				
				if (methodToInvoke == null) {
					// The method doesn't exist
					return PHPCallbackStatusCode.CallbackMethodDoesNotExist;
				}
				if (checkVisible && !methodToInvoke.isVisible(runtime)) {
					Visibility visibility = methodToInvoke.getVisibility();
					if (!methodToInvoke.isVisible(runtime)) {
						return (visibility == Visibility.PRIVATE) ? 
								PHPCallbackStatusCode.PrivateMethodNotAccessible :
								PHPCallbackStatusCode.ProtectedMethodNotAccessible;		
					}
				}
				
				// A non-static method called statically raises an error
				if (checkStatic) {
					// Only raises a notice; the status returned is still CallbackValid.
					validateStaticMethodCall();
				}

			}
		}
		
		// At this stage it's valid
		return PHPCallbackStatusCode.CallbackValid;
	}
	


	/**
	 * The SRO path is also taken for array($obj, "A::f"). A __call fallback is swapped for
	 * __callStatic. If the class has none, methodToInvoke and callType become null, which reads as
	 * CallbackMethodDoesNotExist. A null lookup result leaves any earlier resolution in place.
	 */
	private void resolveMethodToInvoke() {
		// Record which method (and call type) would be used to invoke the
		// callback so that invoke can use it later
		if (isSROMethodCall() || isStaticMethodCall()) {
			// SRO call or static method call
			XAPIMethodImpl methodAndCallType = ClassFacade.getStaticMethod(runtime,
					phpClass, methodOrFunctionName, false);
			
			if (methodAndCallType != null) {
				methodToInvoke = methodAndCallType.getMethod();
				callType = methodAndCallType.getImplicitCallType();
			}
			
			if (callType == InvocableStackEntry.ImplicitCallType.__Call) {
				methodToInvoke = phpClass.getMagicMethod(MagicMethodInfo.CALLSTATIC);
				callType = methodToInvoke == null ? null :
						InvocableStackEntry.ImplicitCallType.__CallStatic; 
			}
		} else {
			XAPIMethodImpl methodAndCallType = ObjectFacade.getMethod(runtime,
					classInstance, methodOrFunctionName, false);
			
			if (methodAndCallType != null) {
				methodToInvoke = methodAndCallType.getMethod();
				callType = methodAndCallType.getImplicitCallType();
			}
		}
	}
	
	/**
	 * Return an appropriate name for this callback - When called when
	 * there is no callback information will return "Array" to match Zend
	 * 
	 * @return callback name as a string suitable for logging
	 */
	public String getName() {
		// Array callbacks without usable method or class information
		if (callbackType == PHPValue.Types.PHPTYPE_ARRAY &&
				(methodOrFunctionName == null ||
				(className == null && classInstance == null))) {
			// For example, array(1, 2, 3) and array("A", 5) both give "Array".
			return "Array";
		} else if (callbackType == PHPValue.Types.PHPTYPE_OBJECT) {
			return clonedCallback.getJavaString();
		} else if (isGlobalFunctionCall()) {
			return methodOrFunctionName.mixedCase();
		} else {
			StringBuilder classDetails = null;
			if (classInstance != null) {
				classDetails = new StringBuilder(((PHPObject)classInstance.deref()).
						getPHPClass().getName().mixedCase());
			} else {
				classDetails = new StringBuilder(className.mixedCase());
			}
		
			classDetails.append("::");
			classDetails.append(methodOrFunctionName);
			
			return classDetails.toString();
		}
	}
	
	/**
	 * Return the dereferenced callback value held by this callback.
	 * 
	 * @return the dereferenced callback value
	 */
	public PHPValue getValue() {
		return clonedCallback;
	}
	
	/**
	 * Flag this callback as being restricted to be used by functions only.
	 */
	public void setRestricted() {
		restricted = true;
	}
	
	/**
	 * @return true if this callback is flagged as restricted - i.e. can only
	 * be used by functions, not methods
	 */
	public boolean isRestricted() {
		return restricted;
	}
	
    /**
     * Two callbacks are equal if their class names and method names match
     * and they refer to the same class instance.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
    	// hashCode uses the same three fields, so callbacks that are equal here must hash alike;
    	// that relies on NameString.hashCode agreeing with sameAs.
    	if (o == this) {
    		return true;
    	}
    	
    	if (!(o instanceof PHPCallback)) {
    		return false;
    	}
    	
    	PHPCallback c = (PHPCallback) o;
    	
    	// phpClass, callbackType and restricted are not compared, so "A::f" and array("A", "f")
    	// are equal. The instance is compared by identity.
    	if (isNameSame(className, c.className) &&
    			isNameSame(methodOrFunctionName, c.methodOrFunctionName) &&
    			(classInstance == c.classInstance)) {
    		return true;
    	}
    	
    	return false;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((classInstance == null) ? 0 : classInstance.hashCode());
        result = prime * result + ((className == null) ? 0 : className.hashCode());
        result = prime * result + ((methodOrFunctionName == null) ? 0 : methodOrFunctionName.hashCode());
        return result;
    }
	
    private boolean isNameSame(NameString a, NameString b) {
    	return (a == null ? b == null : (b != null && a.sameAs(b)));
    }
    
	/**
	 * Return true if the callback is to a global function
	 */
	public boolean isGlobalFunctionCall() {
		// Two-element arrays are always treated as method callbacks
		if (callbackType == PHPValue.Types.PHPTYPE_ARRAY && 
				ArrayFacade.count(runtime, clonedCallback) == 2) {
			return false;
		}
		if (className == null && classInstance == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return true if method is to be called using scope resolution operators
	 */
	public boolean isSROMethodCall() {
		return className != null;
	}
	
	/**
	 * @return true if method is to be called as a static method
	 */
	public boolean isStaticMethodCall() {
		// array($obj, "A::f") is an SRO call but not a static one.
		return className != null && classInstance == null;
	}
	
	/**
	 * @return true if method is to be called as a non-static method
	 */
	public boolean isNonStaticMethodCall() {
		return classInstance != null;
	}
	
	/**
	 * @return the name of the resolved class if there is one, otherwise
	 * the class name given in the callback
	 */
	public NameString getClassName() {
		// For "self" or "parent" this returns the resolved class's name, not the keyword.
		if (phpClass != null) {
			return phpClass.getName();
		} 
			
		return className;
	}
	
	/**
	 * @return The underlying method (or function) name (case insensitive)
	 */
	public NameString getMethodName() {
		return methodOrFunctionName;
	}
	
	/**
	 * Return the instance on which this method is to be called.
	 * @return The object (instance) to be called (maybe null)
	 */
	public PHPValue getClassInstance() {
		return classInstance;
	}
	
	/**
	 * @return The method to be invoked (null if methodName has not been validated)
	 */
	public PHPMethod getMethodToInvoke() {
		return methodToInvoke;
	}
}
