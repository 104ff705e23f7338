/*
 * Routes object events for objects created through XAPI to user-supplied callbacks, falling back
 * to the standard handlers of the superclass when no callback applies. Most handlers follow the
 * same gate: the event type must be in the set registered at construction, the callbacks object
 * must be present (or implement the needed extended interface), and isCallbackRequired must accept
 * a freshly built XAPIObject wrapper before the matching on... callback runs. Results then pass
 * through TypeConvertor. Property handlers first give existing non-bridged properties, and
 * unguarded magic methods, to the standard handlers. Undefined methods and constructors are served
 * by synthesized PHPMethod objects whose bodies reflect back to the public route methods, which
 * look up the active function name and call the user callback.
 */
package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.MagicMethodInfo;
import com.ibm.p8.engine.core.object.ObjectHandlers;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.StandardObjectHandlers;
import com.ibm.p8.engine.core.object.StandardObjectHandlersProxy;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.xapi.impl.InvocableFunction;
import com.ibm.p8.engine.xapi.object.impl.XAPIObjectFactory;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.engine.xapi.types.impl.XAPIValueImpl;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbacks3;
import com.ibm.phpj.reflection.XAPIObjectCallbacks4;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Object Event Handler for object created via XAPI.
 * Most of the events are implemented by truncating the call 
 * chain and calling user callbacks.
 *
 */
public final class XAPIObjectEventHandler extends StandardObjectHandlersProxy
{

	/**
	 * Event types registered at construction; held in a sorted set, so duplicates passed to the
	 * constructor collapse into one entry and each handler gates on a plain contains() check.
	 */
	private Set<XAPIObjectCallbackType> callbackTypes;
	/**
	 * May be null; handlers that test it fall back to the superclass behaviour when it is, and
	 * instanceof tests against the extended callback interfaces are false for null.
	 */
	private XAPIObjectCallbacks objectCallbacks;
	private RuntimeServices runtimeServices;
	/**
	 * Synthesized undefined-method stubs keyed by lower-cased method name; an IdentityHashMap
	 * compares keys by reference, so a cached entry is found only when lowerCase() returns the
	 * identical String instance.
	 */
	private Map<String, PHPMethod> invocationMethods;
	/**
	 * Synthesized constructor, built on first need from the class of the object passed at that
	 * time and then reused for every later call on this handler.
	 */
	private PHPMethod constructorMethod;
	/**
	 * Used to wrap PHPValues as XAPIObjects and to turn property names into Java strings.
	 */
	private RuntimeInterpreter runtimeInterpreter;

	/**
	 * Create and event handler
	 * @param runtimeInterpreter runtime interpreter
	 * @param objectCallbacks user callbacks
	 * @param callbackTypes event types for which callbacks are registered
	 * to be invoked.
	 */
	public XAPIObjectEventHandler(RuntimeInterpreter runtimeInterpreter,
			XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] callbackTypes)
	{
		// The runtime services fetched here supply the invocation service that the route methods
		// query for the active function name.
		RuntimeManager runtimeManager = runtimeInterpreter.getRuntimeManager();
		this.invocationMethods = new IdentityHashMap<String, PHPMethod>();
		this.runtimeInterpreter = runtimeInterpreter;
		this.objectCallbacks = objectCallbacks;
		this.callbackTypes = new TreeSet<XAPIObjectCallbackType>();
		this.runtimeServices = runtimeManager.getRuntimeServices();
		// Copying the array into the set means later changes to the caller's array have no effect;
		// with an empty array no user callback can be reached by any handler.
		for (XAPIObjectCallbackType callbackType : callbackTypes)
		{
			this.callbackTypes.add(callbackType);
		}
	}

	/**
	 * These strings must equal the public route method names exactly, because getMethod looks them
	 * up by name and invokeCallback dispatches by comparing against them.
	 */
	private static final String ROUTE_INVOKE_METHOD = "routeInvokeMethod";
	private static final String ROUTE_INVOKE_UNDEFINED_METHOD = "routeInvokeUndefinedMethod";
	private static final String ROUTE_INVOKE_CONSTRUCTOR = "routeInvokeConstructor";
	private static final String ROUTE_INVOKE_UNDEFINED_CONSTRUCTOR = "routeInvokeUndefinedConstructor";

	/**
	 * Invoke the callback implementation for the given callback method.
	 * @param method callback routine
	 * @param objectInstance object instance
	 * @param runtimeContext runtime context
	 */
	public void invokeCallback(Method method, XAPIObject objectInstance,
			RuntimeContext runtimeContext)
	{

		// Dispatch uses only the method name; the parameter types of the passed Method are not
		// checked.
		String methodName = method.getName();

		if (methodName.equals(ROUTE_INVOKE_METHOD))
		{
			routeInvokeMethod(objectInstance, runtimeContext);
		}
		else if (methodName.equals(ROUTE_INVOKE_UNDEFINED_METHOD))
		{
			routeInvokeUndefinedMethod(objectInstance, runtimeContext);
		}
		else if (methodName.equals(ROUTE_INVOKE_CONSTRUCTOR))
		{
			routeInvokeConstructor(objectInstance, runtimeContext);	
		}
		else if (methodName.equals(ROUTE_INVOKE_UNDEFINED_CONSTRUCTOR))
		{
			routeInvokeUndefinedConstructor(objectInstance, runtimeContext);	
		}
		else
		{
			// Any Method whose name is not one of the four route names is rejected with an
			// XAPIException.
			throw new XAPIException(XAPIExceptionCode.Error,
					"Unknown callback [" + method.getName() + "]");
		}

	}

	/**
	 * Retrieve the user callbacks
	 * 
	 * @return user callbacks
	 */
	public XAPIObjectCallbacks getObjectCallbacks()
	{
		return objectCallbacks;
	}

	/**
	 * Return the callback types corresponding to the user implementation.
	 * 
	 * @return callback types
	 */
	public XAPIObjectCallbackType[] getObjectCallbackTypes()
	{
		// Returns a new array in the set's sorted order, so callers cannot modify the registered
		// set through it.
		return callbackTypes.toArray(new XAPIObjectCallbackType[0]);
	}

	/**
	 * Forwards a constructor call to onInvokeConstructor; does nothing when no callbacks object is
	 * present. Must stay public so the reflective lookup in getRouteInvokeConstructor can find it.
	 */
	public void routeInvokeConstructor(XAPIObject objectInstance,
			RuntimeContext runtimeContext)
	{
		if (objectCallbacks != null)
		{
			objectCallbacks.onInvokeConstructor(objectInstance, runtimeContext);
		}
	}

	/**
	 * Class.getMethod finds only public methods, so the route method it names must stay public; a
	 * lookup failure is rethrown wrapped in an unchecked XAPIException.
	 */
	public static Method getRouteInvokeConstructor()
	{
		try
		{
			Class<?> objectEventHandlerClass = XAPIObjectEventHandler.class;
			return objectEventHandlerClass.getMethod(
					ROUTE_INVOKE_CONSTRUCTOR, 
					XAPIObject.class,
					RuntimeContext.class);
		}
		catch (NoSuchMethodException exception)
		{
			throw new XAPIException(exception);
		}
		
	}
	
	/**
	 * routeInvokeUndefinedConstructor
	 * 
	 * Called from hidden method.
	 * 
	 * @param objectInstance objectInstance
	 * @param runtimeContext XAPI runtimeContext
	 */
	public void routeInvokeUndefinedConstructor(XAPIObject objectInstance,
			RuntimeContext runtimeContext)
	{
		// Like the other route methods, silently becomes a no-op when no callbacks object was
		// supplied.
		if (objectCallbacks != null)
		{
			objectCallbacks.onInvokeUndefinedConstructor(objectInstance,
					runtimeContext);
		}
	}

	/**
	 * Private helper used by getConstructorMethod to obtain the reflective handle placed in the
	 * synthesized constructor's function information.
	 */
	private static Method getRouteInvokeUndefinedConstructor()
	{
		try
		{
			Class<?> objectEventHandlerClass = XAPIObjectEventHandler.class;
			return objectEventHandlerClass.getMethod(
					ROUTE_INVOKE_UNDEFINED_CONSTRUCTOR, 
					XAPIObject.class,
					RuntimeContext.class);
		}
		catch (NoSuchMethodException exception)
		{
			throw new XAPIException(exception);
		}
		
	}


	/**
	 * Builds a public PHPMethod named after the object's class whose body is an InvocableFunction
	 * pointing at a reflected route method. For class Foo, the method name is Foo and the function
	 * name is its mixed-case form. The runtime parameter is not used.
	 */
	private PHPMethod getConstructorMethod(
			RuntimeInterpreter runtime,
			PHPValue object)
	{
		// Once built, the cached constructor is returned for any object, whatever its class.
		if (constructorMethod != null)
		{
			return constructorMethod;
		}

		PHPObject objectInstance = object.castToObject();
		PHPClass runtimeClass = objectInstance.getPHPClass();
		PHPMethod runtimeConstructor = new PHPMethod();
		runtimeConstructor.setVisibility(Visibility.PUBLIC); // Always public for now
		
		PHPObject objectValue = object.castToObject();
		NameString constructorName = objectValue.getPHPClass().getName();
		FunctionInformation functionInformation = new FunctionInformationImpl();
		
		// Despite the variable name, the reflected router is the undefined-constructor variant, so
		// running this constructor reaches onInvokeUndefinedConstructor.
		Method routeInvokeConstructor = getRouteInvokeUndefinedConstructor();
		
		runtimeConstructor.setName(constructorName);
		functionInformation.setFunctionName(constructorName.mixedCase());
		functionInformation.setReflectionMethod(routeInvokeConstructor);
		
		// Set the body to an invocable function  
		InvocableFunction invocableFunction = new InvocableFunction(
				functionInformation);
		runtimeConstructor.setMethodBody(invocableFunction);
		
		// Set the declaring class name and declaring class.
		invocableFunction.setDeclaringClassName(runtimeClass.getName());
		// Declaring class is set on both the invocable body (by name) and the method (by class
		// object).
		runtimeConstructor.setDeclaringPHPClass(runtimeClass);
		this.constructorMethod = runtimeConstructor;
		return runtimeConstructor;
	}
	
	/**
	 * Returns the constructor for the given object.
	 * 
	 * @param runtime runtime
	 * @param object object value
	 * @return php method
	 */
	public PHPMethod getConstructor(RuntimeInterpreter runtime, PHPValue object)
	{
		// A constructor found by the standard lookup always takes precedence; a synthesized one is
		// considered only when that returns null.
		PHPMethod runtimeConstructor = super.getConstructor(runtime, object);
		// Synthesizes a constructor only when the event was registered, callbacks exist and
		// isCallbackRequired accepts this particular instance; otherwise the null from the
		// standard lookup is returned.
		if (runtimeConstructor == null
				&& callbackTypes
						.contains(XAPIObjectCallbackType.UndefinedConstructorInvoked))
		{
			if (objectCallbacks != null)
			{
				// A new XAPIObject wrapper is created on each lookup just to ask
				// isCallbackRequired.
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						runtimeInterpreter, object);
				if (objectCallbacks
						.isCallbackRequired(
								objectInstance,
								XAPIObjectCallbackType.UndefinedConstructorInvoked))
				{
					return getConstructorMethod(runtime, object);
				}
			}
		}
		return runtimeConstructor;
	}

	public static Method getRouteInvokeMethod()
	{
		try
		{
			Class<?> objectEventHandlerClass = XAPIObjectEventHandler.class;
			return objectEventHandlerClass.getMethod(
					ROUTE_INVOKE_METHOD, 
					XAPIObject.class,
					RuntimeContext.class);
		}
		catch (NoSuchMethodException exception)
		{
			throw new XAPIException(exception);
		}
	}
	
	/**
	 * routeInvokeMethod
	 * 
	 * Called from hidden method.
	 * 
	 * @param objectInstance objectInstance
	 * @param runtimeContext XAPI runtimeContext
	 */
	public void routeInvokeMethod(XAPIObject objectInstance,
			RuntimeContext runtimeContext)
	{
		// One router serves every synthesized method name, so the name the script called is
		// recovered from the invocation service rather than passed in.
		if (objectCallbacks != null)
		{
			InvocationService invocationService = this.runtimeServices
					.getInvocationService();
			String methodName = invocationService.getActiveFunction();
			objectCallbacks
					.onInvokeMethod(objectInstance, methodName, runtimeContext);
		}
	}

	/**
	 * Reflective handle used by getInvocationMethod as the body target for undefined-method stubs.
	 */
	public static Method getRouteInvokeUndefinedMethod()
	{
		try
		{
			Class<?> objectEventHandlerClass = XAPIObjectEventHandler.class;
			return objectEventHandlerClass.getMethod(
					ROUTE_INVOKE_UNDEFINED_METHOD, 
					XAPIObject.class,
					RuntimeContext.class);
		}
		catch (NoSuchMethodException exception)
		{
			throw new XAPIException(exception);
		}
	}

	/**
	 * routeInvokeUndefinedMethod
	 * 
	 * Called from hidden method.
	 * 
	 * @param objectInstance objectInstance
	 * @param runtimeContext XAPI runtimeContext
	 */
	public void routeInvokeUndefinedMethod(XAPIObject objectInstance,
			RuntimeContext runtimeContext)
	{
		if (objectCallbacks != null)
		{
			InvocationService invocationService = this.runtimeServices
					.getInvocationService();
			// The active function name tells the callback which undefined method the script
			// invoked on the object.
			String methodName = invocationService.getActiveFunction();
			objectCallbacks.onInvokeUndefinedMethod(objectInstance, methodName,
					runtimeContext);
		}
	}

	/**
	 * Returns an invocation method for the give method name.
	 * The method routes calls through routeInvokeUndefinedMethod() 
	 * to take control of the object instance when the runtime calls a 
	 * method on it.
	 * 
	 * @param runtime runtime
	 * @param object object
	 * @param methodName method name
	 *  
	 * @return php method
	 */
	private PHPMethod getInvocationMethod(RuntimeInterpreter runtime,
			PHPValue object, NameString methodName)
	{
		// Lookups are by lower-cased name, so calls differing only in letter case map to the same
		// stub when the key instance matches.
		PHPMethod cachedMethod = this.invocationMethods.get(methodName
				.lowerCase());
		if (cachedMethod != null)
		{
			return cachedMethod;
		}

		PHPObject objectInstance = object.castToObject();
		PHPClass runtimeClass = objectInstance.getPHPClass();
		PHPMethod runtimeMethod = new PHPMethod();
		runtimeMethod.setVisibility(Visibility.PUBLIC); // Always public for now
		FunctionInformation functionInformation = new FunctionInformationImpl();
		// Stubs always route through the undefined-method variant, so they reach
		// onInvokeUndefinedMethod, never onInvokeMethod.
		Method routerMethod = getRouteInvokeUndefinedMethod();
		runtimeMethod.setName(methodName);
		functionInformation.setFunctionName(methodName.mixedCase());
		functionInformation.setReflectionMethod(routerMethod);

		// Set the body to an invocable function
		InvocableFunction invocableFunction = new InvocableFunction(
				functionInformation);
		runtimeMethod.setMethodBody(invocableFunction);

		// Set the declaring class name and declaring class.
		invocableFunction.setDeclaringClassName(runtimeClass.getName());
		runtimeMethod.setDeclaringPHPClass(runtimeClass);
		// The cache is per handler, so a stub built for one object's class is reused for later
		// objects handled by this instance.
		this.invocationMethods.put(methodName.lowerCase(), runtimeMethod);
		return runtimeMethod;
	}

	public XAPIMethodImpl getMethod(RuntimeInterpreter runtime, PHPValue object,
			NameString methodName, boolean assertVisible)
	{
		// Methods the standard lookup finds always win; the undefined-method path is reached only
		// on a null result.
		XAPIMethodImpl runtimeMethod = super.getMethod(runtime, object,
				methodName, assertVisible);
		if (runtimeMethod != null)
		{
			return runtimeMethod;
		}
		if (callbackTypes.contains(XAPIObjectCallbackType.UndefinedMethodInvoked))
		{
			if (objectCallbacks != null)
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						runtimeInterpreter, object);
				if (objectCallbacks
						.isCallbackRequired(
								objectInstance,
								XAPIObjectCallbackType.UndefinedMethodInvoked))
				{
					PHPMethod callback = getInvocationMethod(runtime, object,
							methodName);
					if (callback != null)
					{
						// A new XAPIMethodImpl wrapper is created for each lookup, though the
						// underlying stub comes from the cache.
						return new XAPIMethodImpl(runtimeInterpreter, callback);
					}
				}
			}
		}
		return null;
	}

	
	public boolean hasProperty(RuntimeInterpreter runtime, PHPValue object,
			PHPPropertyref fieldName, ObjectHandlers.CheckType checkType)
	{
		// Unwraps the PHPValue into its PHPObject before the property is inspected.
		PHPObject runtimeObject = StandardObjectHandlers
				.validateAndGetContent(object);
		// Bridged methods should not be overriden by __get, __set methods.
		ArrayNode property = runtimeObject.getProperty(runtime, fieldName);
		
		// Non-bridged properties are handled by the standard handlers.
		boolean isBridged = false;
		
		// An existing property with a descriptor marked not bridged goes straight to the standard
		// handler; a property without a descriptor leaves isBridged false and continues.
		if (property != null)
		{
			PHPPropertyDescriptor descriptor = property.getPropertyDescriptor();
			if (descriptor != null)
			{
				isBridged = descriptor.isBridged(); 
				if (!isBridged)
				{						
					return super.hasProperty(runtime, object, fieldName,
							checkType);
				}

			}
		}		
		// When the class defines __isset and that guard is not already active for this name,
		// non-bridged names use the standard path; bridged properties skip __isset and go on to
		// the callbacks.
		if (runtimeObject.hasMagicMethod(MagicMethodInfo.ISSET)
				&& !runtimeObject.isGuarded(PHPObject.GuardType.ISSET, fieldName))
		{
			if (!isBridged)
			{
				return super.hasProperty(runtime, object, fieldName,
						checkType);
			}
		}

		// Indicate user level callback is available
		if (callbackTypes.contains(XAPIObjectCallbackType.IsFieldSet))
		{
			if (objectCallbacks != null)
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.IsFieldSet))
				{
					String fieldNameString = fieldName.getName().getJavaString(
							runtimeInterpreter);
					boolean fieldExists = objectCallbacks.onIsFieldSet(
							objectInstance, fieldNameString);
					// For EnsureTrue checks, when a GetField callback is also required, the answer
					// becomes the truthiness of the field value rather than onIsFieldSet's result;
					// for example, a field that is set but holds 0 yields false. onIsFieldSet is
					// still invoked first.
					if (checkType == ObjectHandlers.CheckType.EnsureTrue)
					{
						// If the property exists, it is possible that the
						// retrieval of the property can give indications
						// to answer the "hasProperty()" result
						if (objectCallbacks.isCallbackRequired(objectInstance,
								XAPIObjectCallbackType.GetField))
						{
							Object fieldValue = objectCallbacks.onGetField(
									objectInstance, fieldNameString);
							PHPValue fieldPHPValue = TypeConvertor
									.convertToRuntimeType(fieldValue);
							return fieldPHPValue.getBoolean();
						}
					}
					return fieldExists;
				}

			}
		}
		// Reached when no callback applies; the answer is false without consulting the superclass,
		// including for missing properties with no __isset.
		return false;
	}

	/**
	 * Handles read property
	 * 
	 * @param runtime runtime runtime
	 * @param fieldName fieldName
	 * @param object object value
	 * @param createPropertyIfNone creates property if it does not exist
	 * @param verboseError check for verbose error
	 * @param requireWritable if it is requirewritbale
	 * @return PHP Value
	 */
	public PHPValue readProperty(RuntimeInterpreter runtime,
			PHPPropertyref fieldName, PHPValue object,
			boolean createPropertyIfNone, boolean verboseError,
			boolean requireWritable)
	{
		PHPObject runtimeObject = StandardObjectHandlers
				.validateAndGetContent(object);
		
		// Non-bridged properties are handled by the standard handlers
		boolean isBridged = false;		
		// The per-name property lookup is skipped when the object has no properties at all,
		// leaving isBridged false.
		if (runtimeObject.getProperties().count() > 0)
		{
			ArrayNode property = runtimeObject.getProperty(runtime, fieldName);
			if (property != null)
			{
				PHPPropertyDescriptor descriptor = property
						.getPropertyDescriptor();
				if (descriptor != null)
				{
					isBridged = descriptor.isBridged(); 
					if (!isBridged)
					{
						return super.readProperty(runtime, fieldName, object,
								createPropertyIfNone, verboseError,
								requireWritable);
					}
				}
			}
		}

		// With a __get method that is not already guarded for this name, non-bridged names are
		// read through the standard path so __get can serve them.
		if (runtimeObject.hasMagicMethod(MagicMethodInfo.GET)
				&& !runtimeObject.isGuarded(PHPObject.GuardType.GET, fieldName))
		{
			// Let __get() handle non-bridged properties
			if (!isBridged)
			{
				return super.readProperty(runtime, fieldName, object,
						createPropertyIfNone, verboseError, requireWritable);
			}
		}
		
		if (callbackTypes.contains(XAPIObjectCallbackType.GetField))
		{
			XAPIObject objectInstance = XAPIObjectFactory.createObject(
					runtimeInterpreter, object);
			if (objectCallbacks.isCallbackRequired(objectInstance,
					XAPIObjectCallbackType.GetField))
			{
				// Callbacks implementing XAPIObjectCallbacks2 also receive the
				// createPropertyIfNone and requireWritable flags; plain callbacks get only the
				// object and field name.
				if (objectCallbacks instanceof XAPIObjectCallbacks2)
				{
					XAPIObjectCallbacks2 extendedCallbacks = (XAPIObjectCallbacks2) objectCallbacks;
					String fieldNameString = fieldName.getName()
							.getJavaString(runtimeInterpreter);
					Object value = extendedCallbacks.onGetField(objectInstance,
							fieldNameString,
							createPropertyIfNone,
							requireWritable);
					PHPValue runtimeType = TypeConvertor
							.convertToRuntimeType(value);
					// A caller needing a writable result gets a reference; a non-reference value
					// from the callback is wrapped with newReference so writes through it have a
					// target.
					if (requireWritable && !runtimeType.isRef())
					{
						runtimeType = runtimeType.newReference();
					}
					return runtimeType;
				}
				else
				{
					assert(objectCallbacks != null);					
					String fieldNameString = fieldName.getName()
							.getJavaString(runtimeInterpreter);
					Object value = objectCallbacks.onGetField(objectInstance,
							fieldNameString);
					PHPValue runtimeType = TypeConvertor
							.convertToRuntimeType(value);
					if (requireWritable && !runtimeType.isRef())
					{
						runtimeType = runtimeType.newReference();
					}
					return runtimeType;
					
				}
			}
		}
		// Reached when GetField is not registered or the callback declines this instance.
		return super.readProperty(runtime, fieldName, object,
				createPropertyIfNone, verboseError, requireWritable);
	}

	/**
	 * Unset the field
	 * 
	 * @param runtime runtime
	 * @param object object value
	 * @param fieldName field name
	 */
	public void unsetProperty(RuntimeInterpreter runtime, PHPValue object,
			PHPPropertyref fieldName)
	{
		PHPObject runtimeObject = StandardObjectHandlers
				.validateAndGetContent(object);
		// Unlike readProperty and writeProperty, the lookup runs even when the object has no
		// properties.
		ArrayNode property = runtimeObject.getProperty(runtime, fieldName);
		boolean isBridged = false;
		if (property != null)
		{
			PHPPropertyDescriptor descriptor = property.getPropertyDescriptor();
			if (descriptor != null)
			{
				// Non-bridged properties are handled by the standard
				// handlers
				isBridged = descriptor.isBridged(); 
				if (!isBridged)
				{
					super.unsetProperty(runtime, object, fieldName);
					return;
				}
			}
		}		
		// With an unguarded __unset, non-bridged names are unset through the standard path so
		// __unset can run.
		if (runtimeObject.hasMagicMethod(MagicMethodInfo.UNSET)
				&& !runtimeObject.isGuarded(PHPObject.GuardType.UNSET, fieldName))
		{
			if (!isBridged)
			{
				super.unsetProperty(runtime, object, fieldName);
				return;
			}
		}

		boolean callbackValid = callbackTypes
				.contains(XAPIObjectCallbackType.UnsetField);
		if (callbackValid)
		{
			if (objectCallbacks != null)
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.UnsetField))
				{
					String fieldNameString = fieldName.getName()
							.getJavaString(runtimeInterpreter);
					// The callback fully replaces the standard unset; the superclass is not called
					// afterwards.
					objectCallbacks.onUnsetField(objectInstance, fieldNameString);
					return;			
				}
				// Callbacks exist but decline this instance, so the standard unset applies.
				super.unsetProperty(runtime, object, fieldName);
				return;
			}
		}
		
		super.unsetProperty(runtime, object, fieldName);
	}

	/**
	 * Write property
	 * 
	 * @param runtime runtime
	 * @param fieldName field Name
	 * @param object object instance
	 * @param fieldValue field value
	 */
	public void writeProperty(RuntimeInterpreter runtime,
			PHPPropertyref fieldName, PHPValue object, PHPValue fieldValue)
	{

		PHPObject runtimeObject = StandardObjectHandlers
				.validateAndGetContent(object);
		boolean isBridged = false; 
		// As in readProperty, the descriptor check is skipped for objects with no properties.
		if (runtimeObject.getProperties().count() > 0)
		{
			ArrayNode property = runtimeObject.getProperty(runtime, fieldName);
			if (property != null)
			{
				PHPPropertyDescriptor descriptor = property
						.getPropertyDescriptor();
				if (descriptor != null)
				{
					isBridged = descriptor.isBridged(); 
					if (!isBridged)
					{
						super.writeProperty(runtime, fieldName, object,
								fieldValue);
						return;
					}
				}
			}
		}
		
		// Let __set() handle non-bridged properties
		if (runtimeObject.hasMagicMethod(MagicMethodInfo.SET)
				&& !runtimeObject.isGuarded(PHPObject.GuardType.SET, fieldName))
		{
			if (!isBridged)
			{
				super.writeProperty(runtime, fieldName, object, fieldValue);
				return;
			}
		}

		boolean callbackValid = callbackTypes
				.contains(XAPIObjectCallbackType.SetField);
		if (callbackValid)
		{
			if (objectCallbacks != null)
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.SetField))
				{
					// The incoming runtime value is wrapped as an XAPIValue before being passed to
					// onSetField.
					XAPIValue value = new XAPIValueImpl(fieldValue);
					String fieldNameString = fieldName.getName()
							.getJavaString(runtimeInterpreter);
					objectCallbacks
							.onSetField(objectInstance, fieldNameString, value);
					// The callback fully replaces the standard write; nothing is stored by the
					// superclass.
					return;
				}
				super.writeProperty(runtime, fieldName, object, fieldValue);
				return;
			}
		}
		
		super.writeProperty(runtime, fieldName, object, fieldValue);
	}

	/**
	 * Clones the object
	 * 
	 * @param runtime runtime
	 * @param object object value
	 * @return PHP Value
	 */
	public PHPValue cloneObj(RuntimeInterpreter runtime, PHPObject object)
	{
		if (callbackTypes.contains(XAPIObjectCallbackType.CloneObject))
		{
			if (objectCallbacks != null)
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.CloneObject))
				{
					// The clone comes entirely from the callback; the superclass clone is not run.
					XAPIObject returnValue = objectCallbacks.onCloneObject(objectInstance);
					// The callback's result is unwrapped through getImplementation and cast to
					// PHPValue, so the callback must return an XAPIObject whose implementation is
					// a PHPValue; a null result throws NullPointerException.
					return (PHPValue) returnValue.getImplementation();
				}
			}
		}
		
		return super.cloneObj(runtime, object);
	}
	
	@Override
	public int compareObjects(PHPValue firstObject, PHPValue secondObject)
	{
		if (callbackTypes.contains(XAPIObjectCallbackType.CompareObjects))
		{
			// Comparison callbacks exist only on XAPIObjectCallbacks3, so other callback objects,
			// and a null one, fall back to the standard comparison.
			if (objectCallbacks instanceof XAPIObjectCallbacks3) 
			{
				XAPIObject objectInstance1 = XAPIObjectFactory.createObject(
						runtimeInterpreter, firstObject);
				XAPIObject objectInstance2 = XAPIObjectFactory.createObject(
						runtimeInterpreter, secondObject);
				// Only the first operand is asked whether the callback is required; the second is
				// wrapped and passed through as is.
				if (objectCallbacks.isCallbackRequired(objectInstance1,
						XAPIObjectCallbackType.CompareObjects))
				{
					XAPIObjectCallbacks3 extendedCallbacks = (XAPIObjectCallbacks3) objectCallbacks;
					return extendedCallbacks.onCompareObjects(objectInstance1, objectInstance2);
				}
			}
		}
		
		return super.compareObjects(firstObject, secondObject);
	}
	
	/**
	 * Reads the data from the array.
	 * 
	 * @param runtime runtime
	 * @param object object
	 * @param index index
	 * @param requireWritable requireWritable
	 * @return php value
	 */
	public PHPValue readDimension(RuntimeInterpreter runtime,
			PHPValue object, PHPValue index, boolean requireWritable)
	{
		
		if (callbackTypes.contains(XAPIObjectCallbackType.ReadDimension))
		{
			// The index is converted to a native Java value before the callback check, so this
			// conversion runs even when the callback declines.
			Object value = TypeConvertor.convertToNativeType(index);
			XAPIObject objectInstance = XAPIObjectFactory.createObject(
					runtimeInterpreter, object);
			if (objectCallbacks.isCallbackRequired(objectInstance,
					XAPIObjectCallbackType.ReadDimension))
			{
				
				// XAPIObjectCallbacks2 implementations also learn whether a writable result is
				// needed; either way the returned object is converted back into a runtime value.
				if (objectCallbacks instanceof XAPIObjectCallbacks2)
				{
					XAPIObjectCallbacks2 extendedCallbacks = (XAPIObjectCallbacks2) objectCallbacks;
					Object returnValue = extendedCallbacks.onReadDimension(objectInstance,
							value, requireWritable);
					return TypeConvertor.convertToRuntimeType(returnValue);
				}
				else
				{
					Object returnValue = objectCallbacks.onReadDimension(objectInstance,
							value);
					return TypeConvertor.convertToRuntimeType(returnValue);					
				}
				
			
			}
		}
		
		// Reached when ReadDimension is not registered or the callback declines this instance.
		return super.readDimension(runtime, object, index, requireWritable);
		
	}
	

	/**
	 * Write php value to array instance.
	 * 
	 * @param runtime runtime
	 * @param object object instance
	 * @param index index
	 * @param fieldValue field value
	 */
	public void writeDimension(RuntimeInterpreter runtime,
			PHPValue object, PHPValue index, PHPValue fieldValue)
	{

		boolean callbackValid = callbackTypes
				.contains(XAPIObjectCallbackType.WriteDimension);
		if (callbackValid)
		{
			if (objectCallbacks != null)
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.WriteDimension))
				{
					// The index is passed in native form and the value wrapped as an XAPIValue;
					// the callback fully replaces the standard write.
					Object indexValue = TypeConvertor.convertToNativeType(index);
					XAPIValue value = new XAPIValueImpl(fieldValue);
					objectCallbacks
							.onWriteDimension(objectInstance, indexValue, value);
					return;
				}
				
				// Callbacks exist but decline this instance, so the standard dimension write
				// applies.
				super.writeDimension(runtime, object, index, fieldValue);
				return;
			}
		}
		
		super.writeDimension(runtime, object, index, fieldValue);
	}

	
	/**
	 * Checks whether a dimension is set
	 * 
	 * @param runtime runtime
	 * @param object object instance
	 * @param index index
	 * @param ensureTrue ensure true
	 * @returns boolean
	 */
	public boolean hasDimension(RuntimeInterpreter runtime,
			PHPValue object, PHPValue index, boolean ensureTrue)
	{
		if (callbackTypes.contains(XAPIObjectCallbackType.IsDimensionSet))
		{
			if (objectCallbacks != null)
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.IsDimensionSet))
				{
					Object indexValue = TypeConvertor
							.convertToNativeType(index);
					// The ensureTrue flag is forwarded so the callback can decide between an
					// existence check and a truthiness check.
					return objectCallbacks.onIsDimensionSet(objectInstance,
							indexValue, ensureTrue);
				}
			}
		}
		
		return super.hasDimension(runtime, object, index, ensureTrue);
	}


	@Override
	public void unsetDimension(RuntimeInterpreter runtime, PHPValue object,
			PHPValue index)
	{

		boolean callbackValid = callbackTypes
				.contains(XAPIObjectCallbackType.UnsetDimension);
		if (callbackValid)
		{
			if (objectCallbacks != null)
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.UnsetDimension))
				{
					// The callback fully replaces the standard unset for this index.
					Object indexValue = TypeConvertor.convertToNativeType(index);
					objectCallbacks.onUnsetDimension(objectInstance,
							indexValue);
					return;
				}
				
				super.unsetDimension(runtime, object, index);
				return;
			}
		}
		
		super.unsetDimension(runtime, object, index);
	}

	/**
	 * Fetches all the properties of the object
	 * 
	 * @param object object instance
	 * @returns PHP Array
	 */
	public PHPArray getProperties(PHPValue object)
	{
		if (callbackTypes.contains(XAPIObjectCallbackType.GetFields))
		{
			// Field enumeration needs XAPIObjectCallbacks2; other callback objects fall back to
			// the standard property table.
			if (objectCallbacks instanceof XAPIObjectCallbacks2) 
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						this.runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.GetFields))
				{
					XAPIObjectCallbacks2 extendedCallbacks = (XAPIObjectCallbacks2) objectCallbacks;
					PHPClass runtimeClass = object.castToObject().getPHPClass();
					XAPIField[] runtimeFields = extendedCallbacks.onGetFields(objectInstance);
					// The XAPIField array returned by onGetFields is turned into a property map
					// for the object's class, which replaces the standard properties entirely.
					return XAPIReflectionUtils.createPropertyMap(runtimeInterpreter, runtimeFields, runtimeClass);			
				}
			}
		}
		return super.getProperties(object);
	}
	
	/**
	 * Cast PHP object to the given type.
	 * 
	 * @param runtime runtime
	 * @param object object
	 * @param type types
	 * @return PHP Value
	 */
	public PHPValue castObject(RuntimeInterpreter runtime, PHPValue object,
			PHPValue.Types type)
	{
		if (callbackTypes.contains(XAPIObjectCallbackType.CastToType))
		{
			if (objectCallbacks instanceof XAPIObjectCallbacks2) 
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						this.runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.CastToType))
				{
					XAPIObjectCallbacks2 extendedCallbacks = (XAPIObjectCallbacks2) objectCallbacks;
					// The requested runtime type is mapped to an XAPIValueType before being
					// offered to onCast.
					XAPIValueType requiredType = TypeConvertor
							.getArgumentType(type);
					Object returnValue = extendedCallbacks.onCast(objectInstance, requiredType);
					// A null from onCast means the callback declined this type, so the standard
					// cast runs instead.
					if (returnValue != null)
					{
						return TypeConvertor.convertToRuntimeType(returnValue);
					}
				}
			}
		}
		return super.castObject(runtime, object, type);
	}

	/**
	 * Checks whether the php object has a cast handler.
	 * 
	 * @param object php object
	 * @return boolean
	 */
	public boolean hasCastHandler(PHPValue object)
	{
		if (callbackTypes.contains(XAPIObjectCallbackType.CastToType))
		{
			if (objectCallbacks instanceof XAPIObjectCallbacks2) 
			{
				// The cast type is not known here, so any instance for which the CastToType
				// callback is required counts as having a cast handler.
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						this.runtimeInterpreter, object);
				//	If the callback is not generic then we equate it to has cast handler.
				//
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.CastToType))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public long countElements(RuntimeInterpreter runtime, PHPValue object)
	{
		if (callbackTypes.contains(XAPIObjectCallbackType.CountElements))
		{
			// Element counting needs XAPIObjectCallbacks3; otherwise the standard count applies.
			if (objectCallbacks instanceof XAPIObjectCallbacks3) 
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						this.runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.CountElements))
				{
					XAPIObjectCallbacks3 extendedCallbacks = (XAPIObjectCallbacks3) objectCallbacks;
					return extendedCallbacks.onCountElements(objectInstance);
				}
			}
		}
		
		return super.countElements(runtime, object);
	}	
	
	@Override
	public PHPValue get(RuntimeInterpreter runtime, PHPValue object)
	{
		// hasGetHandler confirms the Get event is registered, the callbacks implement
		// XAPIObjectCallbacks4 and the callback is required, which makes the cast below valid.
		if (hasGetHandler(object))
		{
			XAPIObjectCallbacks4 extendedCallbacks = (XAPIObjectCallbacks4)objectCallbacks;
			// A second wrapper is created here, separate from the one hasGetHandler built for its
			// check.
			XAPIObject objectInstance = XAPIObjectFactory.createObject(this.runtimeInterpreter, object);
			Object returnValue = extendedCallbacks.onGet(objectInstance);
			return TypeConvertor.convertToRuntimeType(returnValue);	
		}
		return super.get(runtime, object);
	}

	@Override
	public boolean hasGetHandler(PHPValue object)
	{
		// Reports a get handler only when all three conditions hold; get relies on this check
		// before casting the callbacks.
		if (callbackTypes.contains(XAPIObjectCallbackType.Get))
		{
			if (objectCallbacks instanceof XAPIObjectCallbacks4) 
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(
						this.runtimeInterpreter, object);
				if (objectCallbacks.isCallbackRequired(objectInstance,
						XAPIObjectCallbackType.Get))
				{
					return true;
				}
			}
		}
		return false;
	}
}
