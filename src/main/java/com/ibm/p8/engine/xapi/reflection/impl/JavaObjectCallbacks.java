/*
 * Exposes Java objects to scripts through reflection. createJavaClass registers a script class
 * named "Java" that implements Traversable and declares __toString, and it routes the listed
 * object events to an instance of this class. Constructor events load the named Java class, choose
 * the best-matching constructor, convert each script argument to that constructor's parameter
 * type, and store the new object as the instance's native object. Method calls, field access and
 * bean getters/setters find the target class through getClassToSearch and invoke the member by
 * reflection. Array-style access works only on List, Set and Map native objects: it maps to their
 * get/put/set/add/contains/containsKey/remove methods, and resolved methods are cached in
 * methodCache.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.p8.utilities.util.ClassLoaderUtils;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2BaseImpl;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class JavaObjectCallbacks extends XAPIObjectCallbacks2BaseImpl {
	/**
	 * Holds the "JavaClass" XAPIClass, looked up on first use by getJavaClassXAPIClass and reused
	 * afterwards.
	 */
	private XAPIClass javaClassXAPIClass = null;
	private RuntimeServices runtimeServices = null;
	/**
	 * When non-null, this class is used for constructor and member lookup instead of one derived
	 * from the instance's native object. It is also the invocation target when no object instance
	 * is supplied. It is null for the callbacks built by createJavaClass.
	 */
	private Class<?> nativeClass = null;
	
	/**
	 * Maps keys from ReflectionCache.createCacheKey to resolved methods. Only
	 * findBestMatchForClass reads or fills it, and nothing removes entries.
	 */
	private Map<String, ReflectionCache> methodCache = new HashMap<String, ReflectionCache>();
	
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
	
	private static final String TRAVERSABLE_INTERFACE_NAME = "Traversable";
	private static final String JAVA_BEAN_SET_PREFIX = "set";
	private static final String TOSTRING_METHOD = "__toString";
	private static final String JAVA_BEAN_GET_PREFIX = "get";
	
	private static final String GET_METHOD_NAME = "get";
	private static final String PUT_METHOD_NAME = "put";
	private static final String SET_METHOD_NAME = "set";
	public static final String JAVA_OBJECT_CALLBACKS_CLASS_NAME = "Java";
	
	private static final String NULL_INDEX_NAME = "null";
	
	private static final String CONTAINS_KEY_METHOD_NAME = "containsKey";
	private static final String REMOVE_METHOD_NAME = "remove";
	private static final String ADD_METHOD_NAME = "add";
	private static final String CONTAINS_METHOD_NAME = "contains";
	
	/**
	 * Builds the ClassInformation for "Java", adds one public concrete __toString method and the
	 * Traversable interface, and registers it. Class-level events go to a JavaClassCallbacks with
	 * no fixed class, and the listed object events go to a new instance of this class. The
	 * registered XAPIClass is returned.
	 */
	public static XAPIClass createJavaClass(RuntimeServices runtimeServices) {
		ObjectClassService objectClassService = runtimeServices.getObjectClassService(); 
		ExtensionManager extensionManager = runtimeServices.getExtensionManager();
		
		ClassInformation classInformation = objectClassService.createClassInformation();
		classInformation.setName(JavaObjectCallbacks.JAVA_OBJECT_CALLBACKS_CLASS_NAME);
		classInformation.setSuperClass(null);
		classInformation.setFinal(false);
		classInformation.setStatic(false);
		classInformation.setVisibility(XAPIVisibility.Public);
		classInformation.setMemberType(XAPIMemberType.Concrete);
		
		// Register implementation of traversable interface.
		XAPIClass traversable = extensionManager.getXAPIClass(TRAVERSABLE_INTERFACE_NAME);
		// Traversable is looked up from the extension manager by name, so that interface is
		// registered under this name before this call.
		classInformation.setImplementedInterfaces(new XAPIClass[]{traversable});
		
		// Register __toString() method
		MethodInformation toStringInformation = classInformation.createMethodInformation();
		// __toString is declared so the class has a string conversion; invokeMethod turns the name
		// "__toString" into Java's toString.
		toStringInformation.setName(TOSTRING_METHOD);
		toStringInformation.setFinal(false);
		toStringInformation.setStatic(false);
		toStringInformation.setVisibility(XAPIVisibility.Public);
		toStringInformation.setMemberType(XAPIMemberType.Concrete);
		classInformation.setMethods(new MethodInformation[] {toStringInformation});
		
		// Only these event types are registered for the object callbacks built below.
		XAPIObjectCallbackType[] callbackTypes = {
				XAPIObjectCallbackType.UndefinedMethodInvoked,
				XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.CastToType,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.ReadDimension,
				XAPIObjectCallbackType.WriteDimension,
				XAPIObjectCallbackType.IsDimensionSet,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.UnsetDimension,
				XAPIObjectCallbackType.UndefinedConstructorInvoked};
		
		// Uses the one-argument constructor, so nativeClass stays null and every lookup uses the
		// object's own native value.
		XAPIObjectCallbacks callbacks = new JavaObjectCallbacks(runtimeServices);
		
		return extensionManager.registerClass(
				classInformation,
				new JavaClassCallbacks(runtimeServices, null),
				callbacks,
				callbackTypes);
	}
	
	public JavaObjectCallbacks(RuntimeServices runtimeServices) {
		super();
		this.runtimeServices = runtimeServices;
	}
	
	/**
	 * Fixes the Java class, so constructors need no class-name argument and members are looked up
	 * on this class.
	 */
	public JavaObjectCallbacks(RuntimeServices runtimeServices, Class<?> nativeClass) {
		this(runtimeServices);
		this.nativeClass = nativeClass;
	}
	
	/**
	 * Script arguments are laid out as [class name if includesClassName][type list if getSignature
	 * returns one][constructor arguments]. For Java.__construct("java.util.ArrayList", 10),
	 * countArguments is 2; dropping the name gives argumentCount 1 and argumentStartIndex 1, so
	 * the 10 is read from slot 1.
	 */
	public void onInvokeConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext, boolean includesClassName) {
		int argumentCount = runtimeContext.countArguments();
		int argumentStartIndex = 0;
		
		// New ClassName() vs Java.__construct(ClassName, ...) has to be handled differently.
		if (includesClassName) {
			argumentCount--;
			argumentStartIndex++;
		}
		
		// A non-null type list takes one more leading argument slot, so the count and the start
		// index both move by one.
		Class<?>[] signature = JavaReflectionUtils.getSignature(runtimeContext, includesClassName);
		if (signature != null) {
			argumentCount--;
			argumentStartIndex++;
		}
		
		Class<?> classInstance = this.nativeClass;
		try {
			// Whenever no class is fixed, argument 0 is read as the fully qualified class name.
			if (classInstance == null){
				String className = runtimeContext.getStringArgument(0).getString();
				
				try {
					if(LOGGER.isLoggable(SAPILevel.DEBUG)) {
						Object[] inserts = {className};
						LOGGER.log(SAPILevel.DEBUG, "4060", inserts);
					}
					
					classInstance = ClassLoaderUtils.loadClass(className);
				} catch (ClassNotFoundException exception) {
					// Try to figure out inner / sub classes:
					int position = className.lastIndexOf(".");
					if ((position <= 0) || (position >= className.length() - 1)) {
						throw exception; // No usable "." exists; can't parse inner class.
					}
					
					String innerClassName = className.substring(0, position) + "$" + className.substring(position + 1);
					classInstance = ClassLoaderUtils.loadClass(innerClassName);
				}
			}
		} catch (Exception exception) {
			JavaExceptionUtility.throwException(exception);
		}
		
		String className = classInstance.getName();
		
		// The match is chosen from the runtime arguments starting at argumentStartIndex.
		Constructor<?> targetConstructor = JavaObjectUtils.findBestMatchingConstructor(runtimeContext, classInstance, includesClassName, argumentStartIndex);
		
		// Raises a script warning and then throws, so the caller sees both the warning and the
		// exception code.
		if (targetConstructor == null) {
			runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoSuitableConstructorToInvoke", new Object[] {className});
			throw new XAPIException(XAPIExceptionCode.NoSuitableConstructorToInvoke, className);
		}
		
		Class<?>[] parameterTypes = targetConstructor.getParameterTypes();
		
		// Debug message -- constructor found for argument type and count:
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			Object[] inserts = {className, argumentCount};
			LOGGER.log(SAPILevel.DEBUG, "4061", inserts);
		}
		// Parameter types are indexed in step with the arguments, so the chosen constructor is
		// expected to take argumentCount parameters.
		Object[] arguments = new Object[argumentCount];
		try {
			int currentArgumentIndex = argumentStartIndex;
			for (int index = 0; index < argumentCount; index++) {
				Class<?> parameterType = parameterTypes[index];
				// Each script argument is converted to its parameter's Java type. When the
				// parameter is Object there is no specific target type, so the value is also
				// passed through unwrapValue.
				arguments[index] = runtimeContext.getArgument(currentArgumentIndex, parameterType);
				if (parameterType == Object.class) {
					arguments[index] = runtimeContext.unwrapValue(arguments[index], true);
				}
				currentArgumentIndex++;
			}
			
			Object nativeObject = targetConstructor.newInstance(arguments);
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {className};
				LOGGER.log(SAPILevel.DEBUG, "4062", inserts);
			}
			
			// Later callbacks read this object back through getNativeObject.
			objectInstance.setNativeObject(nativeObject);
		} catch (Exception exception) {
			JavaExceptionUtility.throwException(exception);
		}
	}
	
	/**
	 * Handles Java.__construct("ClassName", ...), where argument 0 names the class.
	 */
	@Override
	public void onInvokeUndefinedConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) {
		// Magic "Java.__construct("ClassName" ...) constructor.
		this.onInvokeConstructor(objectInstance, runtimeContext, true);
	}
	
	/**
	 * Handles construction with no class-name argument; this works only when nativeClass is set,
	 * since otherwise argument 0 is still read as the class name.
	 */
	@Override
	public void onInvokeConstructor(XAPIObject objectInstance, RuntimeContext runtimeContext) {
		// Invoke constructor as normal.
		this.onInvokeConstructor(objectInstance, runtimeContext, false);
	}
	
	/**
	 * Prefers the fixed nativeClass and otherwise uses the native object's runtime class. If the
	 * native object is itself a Class, such as String.class, that wrapped class is searched
	 * instead of java.lang.Class.
	 */
	private Class<?> getClassToSearch(XAPIObject objectInstance) {
		Class<?> classToSearch = this.nativeClass;
		
		if (classToSearch == null) {
			Object nativeObject = objectInstance.getNativeObject();
			
			classToSearch = nativeObject.getClass();
			if (nativeObject instanceof Class) {
				classToSearch = (Class<?>) nativeObject;
			}
		}
		
		return classToSearch;
	}
	
	/**
	 * Looks up the class by name the first time only; later calls return the stored value.
	 */
	private XAPIClass getJavaClassXAPIClass() {
		if (this.javaClassXAPIClass  == null) {
			this.javaClassXAPIClass = this.runtimeServices.getObjectClassService().getXAPIClass("JavaClass");
		}
		
		return this.javaClassXAPIClass;
	}
	
	/**
	 * Searches the class from getClassToSearch first. If nothing matches and the instance is a
	 * JavaClass, it searches classToSearch.getClass(), which is java.lang.Class: a wrapped
	 * String.class has no getName method, but java.lang.Class does. If both searches fail, it
	 * raises a warning and throws NoSuitableMethodToInvoke.
	 */
	private ReflectionCache getReflectionCache(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext, int argumentStartIndex, Class<?>[] signature) {
		Class<?> classToSearch = getClassToSearch(objectInstance);
		
		ReflectionCache reflectionCache = findBestMatchForClass(classToSearch, objectInstance, methodName, runtimeContext, argumentStartIndex, signature);
		
		if ((reflectionCache == null) && (objectInstance.isInstanceOf(this.getJavaClassXAPIClass()))) {
			reflectionCache = findBestMatchForClass(classToSearch.getClass(), objectInstance, methodName, runtimeContext, argumentStartIndex, signature);
		}
		
		if (reflectionCache == null) {
			this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoSuitableMethodToInvoke", new Object[] {methodName});
			throw new XAPIException(XAPIExceptionCode.NoSuitableMethodToInvoke, methodName);
		}
		
		return reflectionCache;
	}
	
	/**
	 * The cache key is computed from the class passed in, so a result found by the java.lang.Class
	 * retry below is stored under the original class's key. A null result is not cached, so failed
	 * lookups are searched again on every call.
	 */
	private ReflectionCache findBestMatchForClass(Class<?> classToSearch, XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext, int argumentStartIndex, Class<?>[] signature) {
		String key = ReflectionCache.createCacheKey(classToSearch, methodName, runtimeContext, argumentStartIndex, signature);
		ReflectionCache reflectionCache = this.methodCache.get(key);
		
		if (reflectionCache != null) {
			return reflectionCache;
		}
		
		Method targetMethod = JavaObjectUtils.findBestMatchingMethod(classToSearch, methodName, runtimeContext, argumentStartIndex);
		
		// An instance method of the wrapped class cannot be called on the Class object that
		// invokeMethod uses as its target. For this reason the search is redone on
		// java.lang.Class, and it may then find nothing and return null.
		if ((targetMethod != null) && ((targetMethod.getModifiers() & Modifier.STATIC) == 0) && (objectInstance != null)) {
			Object nativeObject = objectInstance.getNativeObject();
			if (nativeObject instanceof Class) {
				classToSearch = classToSearch.getClass();
				targetMethod = JavaObjectUtils.findBestMatchingMethod(classToSearch, methodName, runtimeContext, argumentStartIndex);
			}
		}
		
		if (targetMethod != null) {
			reflectionCache = new ReflectionCache(targetMethod);
			this.methodCache.put(key, reflectionCache);
			// invokeMethod relies on a non-null parameter-type array to size its argument array.
			assert(reflectionCache.getParameterTypes() != null);
			return reflectionCache;
		} else {
			return null;
		}
	}
	
	/**
	 * Runs a script method call by reflection. The name "__toString" is matched in any case and
	 * has every "__" removed, so "__toString" becomes "toString". When the caller gives a leading
	 * type list, the real arguments start at slot 1.
	 */
	public void invokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		Class<?>[] signature = JavaReflectionUtils.getSignature(runtimeContext, false);
		
		if (methodName.equalsIgnoreCase("__toString")) {
			methodName = methodName.replace("__", "");
		}
		
		int argumentStartIndex = 0;
		
		if (signature != null) {
			argumentStartIndex ++;
		}
		
		try {
			ReflectionCache reflectionCache = getReflectionCache(objectInstance, methodName, runtimeContext, argumentStartIndex, signature);
			
			// Parameter types come from the cached method, so the method's parameter count, not
			// the call's argument count, decides how many arguments are read.
			Class<?>[] parameterTypes = reflectionCache.getParameterTypes();

			int parameterTypesLength = parameterTypes.length;
			Method targetMethod = reflectionCache.getMethod();

			Object[] arguments = new Object[parameterTypesLength];

			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {methodName, parameterTypes.length};
				LOGGER.log(SAPILevel.DEBUG, "4054", inserts);
			}
			
			// With no object instance, nativeClass is the target, which suits static methods. A
			// null target raises a warning and throws NoNativeObjectAvailable.
			Object nativeObject = objectInstance != null ? objectInstance.getNativeObject() : this.nativeClass;
			if (nativeObject == null) {
				this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoNativeObjectAvailable", new Object[] {});
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable, methodName);
			}
			
			int currentArgumentIndex = argumentStartIndex;
			// Arguments are read in order from argumentStartIndex and converted to each parameter
			// type; Object parameters are also unwrapped.
			for (int index = 0; index < parameterTypesLength; index++) {
				Class<?> argumentType = parameterTypes[index];

				arguments[index] = runtimeContext.getArgument(currentArgumentIndex, argumentType);
				if (argumentType == Object.class) {
					arguments[index] = runtimeContext.unwrapValue(arguments[index], true);
				}

				currentArgumentIndex++;
			}
			
			// The Java return value is passed unconverted to setReturnValue. Reflection errors,
			// including exceptions thrown by the target method, reach the catch below.
			Object returnValue = targetMethod.invoke(nativeObject, arguments);

			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {methodName};
				LOGGER.log(SAPILevel.DEBUG, "4055", inserts);
			}

			runtimeContext.setReturnValue(returnValue);
		} catch (Exception exception) {
			JavaExceptionUtility.throwException(exception);
		}
	}
	
	/**
	 * Handles declared methods such as __toString with the same reflection path as undefined
	 * methods.
	 */
	@Override
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		/* Fall back to reflection-based call. */
		invokeMethod(objectInstance, methodName, runtimeContext);
	}
	
	@Override
	public void onInvokeUndefinedMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext) {
		invokeMethod(objectInstance, methodName, runtimeContext);
	}
	
	/**
	 * Calls a bean accessor named "get" or "set" followed by fieldName exactly as given, so "Name"
	 * gives "getName" and "name" gives "getname". A temporary runtime context holds zero or one
	 * argument so the method is matched by the call's shape, and these lookups skip methodCache.
	 * The method's return value is returned: the getter's result, or whatever the setter returns.
	 */
	public Object invokeBeanMethod(XAPIObject objectInstance, String fieldName, boolean isSetField, Object fieldValue) {
		String methodPrefix = isSetField ? JAVA_BEAN_SET_PREFIX : JAVA_BEAN_GET_PREFIX;
		
		InvocationService invocationService = this.runtimeServices.getInvocationService();
		Class<?> classToSearch = getClassToSearch(objectInstance);
		
		Object[] arguments = isSetField ? new Object[] {fieldValue} : new Object[] {};
		
		String methodName = methodPrefix + fieldName;
		try {
			// The context is built from plain Java values so findBestMatchingMethod can use it
			// like a real call.
			RuntimeContext runtimeContext = invocationService.createRuntimeContext(arguments, null);
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {methodName, runtimeContext.countArguments()};
				LOGGER.log(SAPILevel.DEBUG, "4171", inserts);
			}
			
			Method targetMethod = JavaObjectUtils.findBestMatchingMethod(classToSearch, methodName, runtimeContext, 0);
			
			if (targetMethod == null) {
				this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoSuitableField", new Object[] {fieldName});
				throw new XAPIException(XAPIExceptionCode.NoSuitableField, fieldName);
			}
			
			// Opens up non-public accessors so reflection can call them.
			if (!targetMethod.isAccessible()) {
				targetMethod.setAccessible(true);
			}
			
			Object nativeObject = objectInstance != null ? objectInstance.getNativeObject() : this.nativeClass;
			if (nativeObject == null) {
				this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoNativeObjectAvailable", new Object[] {});
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable, fieldName);
			}
			
			// Only the setter path carries an argument. It is converted again to the setter's
			// first parameter type, replacing the untyped value placed in the array above.
			if (runtimeContext.countArguments() > 0) {
				Class<?>[] argumentTypes = targetMethod.getParameterTypes();
				Class<?> argumentType = argumentTypes[0];
				
				arguments[0] = runtimeContext.getArgument(0, argumentType);
				if (argumentType == Object.class) {
					arguments[0] = runtimeContext.unwrapValue(arguments[0], true);
				}
			}
			
			Object returnValue = targetMethod.invoke(nativeObject, arguments);
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {methodName};
				LOGGER.log(SAPILevel.DEBUG, "4172", inserts);
			}
			
			return returnValue;
		} catch (Exception exception) {
			JavaExceptionUtility.throwException(exception);
			
			// The code treats throwException as not returning, and this throw keeps the compiler's
			// return-path check satisfied.
			throw new XAPIException(XAPIExceptionCode.Error, "Unreachable code invoking bean!");
		}
	}

	/**
	 * Reads a field that findMatchingField finds on the searched class. If there is no such field,
	 * it falls back to the bean getter, so $obj->Name can reach getName().
	 */
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName,
			boolean createPropertyIfNone, boolean requireWritable) {
		
		Class<?> classToSearch = getClassToSearch(objectInstance);
		
		try {
			Field targetField = JavaObjectUtils.findMatchingField(classToSearch, fieldName);
			
			if (targetField == null) {
				return this.invokeBeanMethod(objectInstance, fieldName, false, null);
			}
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {fieldName};
				LOGGER.log(SAPILevel.DEBUG, "4058", inserts);
			}			
			
			Object nativeObject = objectInstance != null ? objectInstance.getNativeObject() : this.nativeClass;
			if (nativeObject == null) {
				this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoNativeObjectAvailable", new Object[] {});
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable, fieldName);
			}
			
			// For a static field Field.get ignores the target, so reading through a Class-wrapping
			// or class-only instance works.
			Object fieldValue = targetField.get(nativeObject);
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {fieldName};
				LOGGER.log(SAPILevel.DEBUG, "4059", inserts);
			}					
			
			return fieldValue;
		} catch (Exception exception) {
			JavaExceptionUtility.throwException(exception);
			
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				Object[] inserts = {fieldName};
				LOGGER.log(SAPILevel.SEVERE, "4063", inserts);
			}
			
			// Reached only if throwException returns, which the code treats as impossible.
			throw new XAPIException(XAPIExceptionCode.Error, "Unreachable code setting field!");
		}
	}

	/**
	 * Writes a field found by findMatchingField, or falls back to the bean setter when there is
	 * none.
	 */
	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName,
			XAPIValue fieldValue) {
		
		VariableService variableService = this.runtimeServices.getVariableService();
		Class<?> classToSearch = getClassToSearch(objectInstance);
		
		try {
			Field targetField = JavaObjectUtils.findMatchingField(classToSearch, fieldName);
			
			if (targetField == null) {
				// In the setter path the target type is unknown here, so the raw value is
				// unwrapped now and converted to the setter's parameter type inside
				// invokeBeanMethod.
				Object setFieldValue = fieldValue.get();
				setFieldValue = variableService.unwrapValue(setFieldValue, true);
				this.invokeBeanMethod(objectInstance, fieldName, true, setFieldValue);
				
				return;
			}
			
			Class<?> argumentType = targetField.getType();
						
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {fieldName};
				LOGGER.log(SAPILevel.DEBUG, "4056", inserts);
			}
			
			Object nativeObject = objectInstance != null ? objectInstance.getNativeObject() : this.nativeClass;
			if (nativeObject == null) {
				this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.NoNativeObjectAvailable", new Object[] {});
				throw new XAPIException(XAPIExceptionCode.NoNativeObjectAvailable, fieldName);
			}
			
			// Converts the script value to the field's declared type. Object-typed fields also get
			// the unwrapped value.
			Object setFieldValue = fieldValue.get(argumentType);
			if (argumentType == Object.class) {
				setFieldValue = variableService.unwrapValue(setFieldValue, true);
			}
			
			targetField.set(nativeObject, setFieldValue);
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {fieldName};
				LOGGER.log(SAPILevel.DEBUG, "4057", inserts);
			}			
		} catch (Exception exception) {
			JavaExceptionUtility.throwException(exception);
		}
	}

	/**
	 * Reports a field as set only when findMatchingField finds a non-static field. Bean getters
	 * are not consulted, so a property readable only through getName() reports as not set.
	 */
	@Override
	public boolean onIsFieldSet(XAPIObject objectInstance, String fieldName) {
		Class<?> classToSearch = getClassToSearch(objectInstance);
		
		try {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {fieldName};
				LOGGER.log(SAPILevel.DEBUG, "4175", inserts);
			}
			Field matchingField = JavaObjectUtils.findMatchingField(classToSearch, fieldName);
			
			if ((matchingField == null) || ((matchingField.getModifiers() & Modifier.STATIC) != 0)) {
				// No matching non-static field.
				return false;
			} else {
				return true;
			}
		} catch (Exception exception) {
			JavaExceptionUtility.throwException(exception);
			
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {fieldName};
				LOGGER.log(SAPILevel.DEBUG, "4176", inserts);
			}
			
			throw new XAPIException(XAPIExceptionCode.Error, "Unreachable code looking up field!");
		}
	}
	
	/**
	 * Dimension access and array casts are supported only when the native object is a List, a Set
	 * or a Map.
	 */
	private boolean isCollection(XAPIObject objectInstance) {
		Object nativeObject = objectInstance.getNativeObject();
		
		if (!((nativeObject instanceof List) || (nativeObject instanceof Set) || (nativeObject instanceof Map))) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reading by index is supported for List and Map only. A Set gets a CannotAccessAsArray
	 * warning and null. The index goes to get() through onInvokeMethod, so $list[2] calls
	 * list.get(2) after conversion to the int parameter, and $map["k"] calls map.get("k").
	 */
	public Object onReadDimensionCollection(XAPIObject objectInstance, Object index, boolean requireWritable) {
		InvocationService invocationService = this.runtimeServices.getInvocationService();
		
		Object[] arguments = {index};
		RuntimeContext runtimeContext = invocationService.createRuntimeContext(arguments, null);
		
		Object nativeObject = objectInstance.getNativeObject();
		if (!((nativeObject instanceof List) || (nativeObject instanceof Map))) {
			Class<?> nativeClass = nativeObject.getClass();
			this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.CannotAccessAsArray", new Object[] {nativeClass});
			
			return null;
		}
		
		this.onInvokeMethod(objectInstance, GET_METHOD_NAME, runtimeContext);
		return runtimeContext.getReturnValue();
	}
	
	/**
	 * Non-collection objects raise a warning and yield null instead of throwing.
	 */
	@Override
	public Object onReadDimension(XAPIObject objectInstance, Object index,
			boolean requireWritable) {
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			String indexName = index != null ? index.toString() : NULL_INDEX_NAME;
			Object[] inserts = {indexName};
			LOGGER.log(SAPILevel.DEBUG, "4191", inserts);
		}
		
		Object nativeObject = objectInstance.getNativeObject();
		if (isCollection(objectInstance)) {
			return this.onReadDimensionCollection(objectInstance, index, requireWritable);
		}
		
		Class<?> nativeClass = nativeObject.getClass();
		this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.CannotAccessAsArray", new Object[] {nativeClass});
		
		return null;
	}
	
	/**
	 * A null index, as in $list[] = $v, appends with add() on a List or Set. Otherwise a Set is
	 * rejected with a warning, a List uses set(index, value), and a Map uses put(index, value). A
	 * Map with a null index therefore calls put(null, value), and List.set on a position at or
	 * past the size throws IndexOutOfBoundsException, which goes to the exception utility.
	 */
	public void onWriteDimensionCollection(XAPIObject objectInstance, Object index, XAPIValue fieldValue) {
		Object nativeObject = objectInstance.getNativeObject();
		
		InvocationService invocationService = this.runtimeServices.getInvocationService();
		if (((nativeObject instanceof List) || (nativeObject instanceof Set)) && (index == null)) {
			// The value is taken untyped; add's parameter type then decides the conversion inside
			// invokeMethod.
			Object[] arguments = {fieldValue.get()};
			RuntimeContext runtimeContext = invocationService.createRuntimeContext(arguments, null);
			
			this.onInvokeMethod(objectInstance, ADD_METHOD_NAME, runtimeContext);
			return;
		}
		
		if (!((nativeObject instanceof List) || (nativeObject instanceof Map))) {
			Class<?> nativeClass = nativeObject.getClass();
			this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.CannotAccessAsArray", new Object[] {nativeClass});
			return;
		}
		
		Object[] arguments = {index, fieldValue.get()};
		RuntimeContext runtimeContext = invocationService.createRuntimeContext(arguments, null);
		
		boolean isList = nativeObject instanceof List;
		String methodName = isList ? SET_METHOD_NAME : PUT_METHOD_NAME;
		this.onInvokeMethod(objectInstance, methodName, runtimeContext);
	}
	
	@Override
	public void onWriteDimension(XAPIObject objectInstance, Object index,
			XAPIValue fieldValue) {
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			String indexName = index != null ? index.toString() : NULL_INDEX_NAME;
			Object[] inserts = {indexName};
			LOGGER.log(SAPILevel.DEBUG, "4192", inserts);
		}
		
		Object nativeObject = objectInstance.getNativeObject();
		
		if (isCollection(objectInstance)) {
			this.onWriteDimensionCollection(objectInstance, index, fieldValue);
			return;
		}
		
		Class<?> nativeClass = nativeObject.getClass();
		this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.CannotAccessAsArray", new Object[] {nativeClass});
	}
	
	/**
	 * A Map answers with containsKey(index) and a Set with contains(index), each through
	 * onInvokeMethod, with the Boolean result unboxed. A List converts the index with script
	 * integer rules and checks 0 <= position < size: on a three-element list "2" gives true, while
	 * -1 and 3 give false.
	 */
	public boolean onIsDimensionSetCollection(XAPIObject objectInstance, Object index, boolean ensureTrue) {
		InvocationService invocationService = this.runtimeServices.getInvocationService();
		
		Object[] arguments = {index};
		RuntimeContext runtimeContext = invocationService.createRuntimeContext(arguments, null);
		
		Object nativeObject = objectInstance.getNativeObject();
		
		if ((nativeObject instanceof Map) || (nativeObject instanceof Set)) {
			boolean isMap = nativeObject instanceof Map;
			String methodName = isMap ? CONTAINS_KEY_METHOD_NAME : CONTAINS_METHOD_NAME;
			
			this.onInvokeMethod(objectInstance, methodName, runtimeContext);
			
			return (Boolean) runtimeContext.getReturnValue();
		}
		
		// Given the caller's isCollection check, a List is the only kind of object that reaches
		// this point.
		List<?> nativeList = (List<?>) nativeObject;
		
		// The runtime context serves only as a value factory for the integer conversion.
		XAPIValue value = runtimeContext.createValue().set(index);
		int position = value.convertToInteger();
		
		if (position < nativeList.size() && (position >= 0)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean onIsDimensionSet(XAPIObject objectInstance, Object index,
			boolean ensureTrue) {
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			String indexName = index != null ? index.toString() : NULL_INDEX_NAME;
			Object[] inserts = {indexName};
			LOGGER.log(SAPILevel.DEBUG, "4197", inserts);
		}
		
		Object nativeObject = objectInstance.getNativeObject();
		
		if (isCollection(objectInstance)) {
			return this.onIsDimensionSetCollection(objectInstance, index, ensureTrue);
		}
		
		Class<?> nativeClass = nativeObject.getClass();
		this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.CannotAccessAsArray", new Object[] {nativeClass});
		
		return false;
	}
	
	/**
	 * Map and Set entries are removed with remove(index) through onInvokeMethod, which removes a
	 * key or an element. For a List, the int argument selects the positional List.remove(int)
	 * overload. An out-of-range position throws IndexOutOfBoundsException, which is passed to the
	 * exception utility.
	 */
	public void onUnsetDimensionCollection(XAPIObject objectInstance, Object index) {
		InvocationService invocationService = this.runtimeServices.getInvocationService();
		Object nativeObject = objectInstance.getNativeObject();
		
		Object removeMethodArgument = index;
		
		// For a List the index is converted with script integer rules and the element at that
		// position is removed, whatever its value.
		if (nativeObject instanceof List) {
			RuntimeContext indexContext = invocationService.createRuntimeContext(new Object[] {index}, null);
			int position = indexContext.createValue().set(index).convertToInteger();
			try {
				((List<?>) nativeObject).remove(position);
			} catch (Exception exception) {
				JavaExceptionUtility.throwException(exception);
			}
			return;
		}

		Object[] arguments = {removeMethodArgument};
		RuntimeContext runtimeContext = invocationService.createRuntimeContext(arguments, null);
		
		this.onInvokeMethod(objectInstance, REMOVE_METHOD_NAME, runtimeContext);
	}
	
	/**
	 * Non-collection objects raise a warning and nothing is removed.
	 */
	@Override
	public void onUnsetDimension(XAPIObject objectInstance, Object index) {
		if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
			String indexName = index != null ? index.toString() : NULL_INDEX_NAME;
			Object[] inserts = {indexName};
			LOGGER.log(SAPILevel.DEBUG, "4198", inserts);
		}
		Object nativeObject = objectInstance.getNativeObject();
		
		if (isCollection(objectInstance)) {
			this.onUnsetDimensionCollection(objectInstance, index);
			return;
		}
		
		Class<?> nativeClass = nativeObject.getClass();
		this.runtimeServices.raiseError(XAPIErrorType.Warning, null, "Java.CannotAccessAsArray", new Object[] {nativeClass});
	}
	
	/**
	 * Builds a script array only for an Array cast. A Map is copied with copyIn, a List is stored
	 * under keys 0..size-1 in list order, and a Set is appended with putAtTail in its iteration
	 * order. The checks are separate ifs, so an object implementing more than one of these
	 * interfaces passes through each matching branch.
	 */
	public Object onCastCollection(XAPIObject objectInstance, XAPIValueType requiredType) {
		if (requiredType != XAPIValueType.Array) {
			return null;
		}
		
		Object nativeObject = objectInstance.getNativeObject();
		VariableService variableService = this.runtimeServices.getVariableService();
		
		XAPIArray returnValue = variableService.createArray();
		if (nativeObject instanceof Map) {
			Map<?, ?> nativeMap = (Map<?, ?>) nativeObject;
			returnValue.copyIn(nativeMap);
		}
		
		if (nativeObject instanceof List) {
			List<?> nativeList = (List<?>) nativeObject;
			
			for (int index = 0; index < nativeList.size(); index++) {
				returnValue.put(Integer.valueOf(index), nativeList.get(index));
			}
		}
		
		if (nativeObject instanceof Set) {
			Set<?> nativeSet = (Set<?>) nativeObject;
			
			for (Object currentValue : nativeSet) {
				returnValue.putAtTail(currentValue);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Only casts to Array are answered. Other types, and non-collection objects cast to Array,
	 * return null.
	 */
	@Override
	public Object onCast(XAPIObject objectInstance, XAPIValueType requiredType) {
		if (requiredType != XAPIValueType.Array) {
			// Doesn't support casts to any other type.
			return null;
		}
		
		try {
			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {requiredType};
				LOGGER.log(SAPILevel.DEBUG, "4193", inserts);
			}

			if (!isCollection(objectInstance)) {
				// Not a collection, no way to return anything meaningful here.
				return null;
			}
			
			return onCastCollection(objectInstance, requiredType);
		} catch (Exception exception) {
			JavaExceptionUtility.throwException(exception);

			if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
				Object[] inserts = {requiredType};
				LOGGER.log(SAPILevel.DEBUG, "4194", inserts);
			}
			
			throw new XAPIException(XAPIExceptionCode.Error, "Unreachable code casting object!");
		}
	}
}
