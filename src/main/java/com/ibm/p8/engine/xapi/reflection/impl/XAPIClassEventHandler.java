package com.ibm.p8.engine.xapi.reflection.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.object.MagicMethodInfo;
import com.ibm.p8.engine.core.object.ObjectHandlers;
import com.ibm.p8.engine.core.object.ObjectIterator;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPClassEventHandlerBaseImpl;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.xapi.impl.InvocableFunction;
import com.ibm.p8.engine.xapi.object.impl.XAPIObjectFactory;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.engine.xapi.types.impl.XAPIValueImpl;
import com.ibm.phpj.reflection.FunctionInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIClassCallbacks3;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A reference implementation of the Class reflection Callback API.
 * This simple implementation manages the configuration and routing of XAPI
 * class callback requests.
 *
 * <p>The Callback API allows for significant customization of PHP objects.
 * A transparent implementation of the message routing enables a more flexible
 * callback implementation, for example writing an &quot;invoke undefined static
 * method&quot; callback instructs the interpreter to call the specified XAPI method
 * only if the PHP class does not define a magic __callstatic method.</p>
 */
public class XAPIClassEventHandler extends PHPClassEventHandlerBaseImpl
{
	/**
	 * May be null, in which case instantiation events are ignored. It can be swapped through
	 * setClassCallbacks; each event checks the current value by instanceof to pick the
	 * XAPIClassCallbacks, 2 or 3 features.
	 */
	private XAPIClassCallbacks classCallbacks;

	/**
	 * The set of supported callbacks.
	 */
	private Set<XAPIClassCallbackType> callbackTypes;

	/**
	 * Placeholder PHPMethods for static invocation messages. These are used
	 * during instantiation of XAPIMethodImpl objects when the matching
	 * callback type is declared.
	 *
	 * @see #getStaticMethod(RuntimeInterpreter, PHPClass, NameString, boolean)
	 */
	private Map<String, PHPMethod> invocationMethods;

	private RuntimeServices runtimeServices;

	private RuntimeInterpreter runtimeInterpreter;

	/**
	 * Must equal the name of routeInvokeStaticMethod. Both invokeCallback and
	 * getRouteInvokeStaticMethod resolve the target by this string.
	 */
	private static final String ROUTE_INVOKE_STATIC_METHOD = "routeInvokeStaticMethod";

	/**
	 * Must equal the name of routeInvokeUndefinedStaticMethod, for the same reason.
	 */
	private static final String ROUTE_INVOKE_UNDEFINED_STATIC_METHOD = "routeInvokeUndefinedStaticMethod";

	/**
	 * Creates an event handler which routes class events to the given
	 * callbacks.
	 *
	 */
	public XAPIClassEventHandler(RuntimeInterpreter runtimeInterpreter,
								 XAPIClassCallbacks classCallbacks,
								 XAPIClassCallbackType[] callbackTypes)
	{
		super();

		RuntimeManager runtimeManager = runtimeInterpreter.getRuntimeManager();
		// The map compares keys by reference, so a cached placeholder is found again only when
		// methodName.lowerCase() hands back the same String instance that was stored.
		invocationMethods = new IdentityHashMap<>();

		this.classCallbacks = classCallbacks;
		this.runtimeInterpreter = runtimeInterpreter;

		// We use a set and copy out the input array to decouple the method
		// from user programs.  This ensures that changes to the array will not
		// affect behavior of the event handler once it is handed off.
		this.callbackTypes = new TreeSet<XAPIClassCallbackType>();
		// Fetched once here. Both static-method routers later take the invocation service from
		// this instance.
		this.runtimeServices = runtimeManager.getRuntimeServices();

		for (XAPIClassCallbackType callbackType : callbackTypes)
		{
			this.callbackTypes.add(callbackType);
		}
	}

	/**
	 * Route a callback to its target method within the handler instance.
	 *
	 * @param method The callback request.
	 * @param runtimeClass XAPI representation of the class being constructed.
	 * @param runtimeContext The current runtime context.
	 */
	public void invokeCallback(Method method, XAPIClass runtimeClass, RuntimeContext runtimeContext)
	{
		// Dispatch uses the simple method name only; the declaring class and parameter types are
		// not checked. Any other name raises XAPIException.
		String methodName = method.getName();

		if (methodName.equals(ROUTE_INVOKE_STATIC_METHOD))
		{
			routeInvokeStaticMethod(runtimeClass, runtimeContext);
		}
		else if (methodName.equals(ROUTE_INVOKE_UNDEFINED_STATIC_METHOD))
		{
			routeInvokeUndefinedStaticMethod(runtimeClass, runtimeContext);
		}
		else
		{
			throw new XAPIException(XAPIExceptionCode.Error, "Unknown callback [" + method.getName() + "]");
		}
	}

	@Override
	public boolean isBridged()
	{
		// Marks every class handled here as bridged to XAPI.
		return true;
	}

	/**
	 * Returns the ClassCallbacks implementation attached to this class event
	 * handler.
	 *
	 * @return The class callbacks.
	 */
	public XAPIClassCallbacks getClassCallbacks()
	{
		return this.classCallbacks;
	}

	/**
	 * Sets the ClassCallbacks implementation to invoke on certain class
	 * events.
	 *
	 * @param callbacks - The set of callback functions.
	 */
	public void setClassCallbacks(XAPIClassCallbacks callbacks)
	{
		// Takes effect for the next event. The callback types given at construction are kept, so a
		// replacement only sees the events already declared.
		this.classCallbacks = callbacks;
	}

	/**
	 * Invoked when an object is instantiated.
	 * The implementation calls the onObjectCreated method of the ClassCallbacks
	 * interface if one has been supplied.
	 *
	 * @param runtime The Runtime.
	 * @param instantiatedObject The object being created.
	 * @param userData Data passed on to XAPIClassCallbacks3 handlers.
	 */
	@Override
	public void onInstantiation(RuntimeInterpreter runtime, PHPValue instantiatedObject, Object userData)
	{
		if (this.classCallbacks != null)
		{
			// Cast to the XAPIClassCallbacks3 interface and invoke the
			// corresponding callback if a user callback handler supports the
			// interface.
			if (classCallbacks instanceof XAPIClassCallbacks3)
			{
				XAPIClassCallbacks3 extendedCallbacks = (XAPIClassCallbacks3)classCallbacks;
				extendedCallbacks.onObjectCreated
				(XAPIObjectFactory.createObject(runtimeInterpreter, instantiatedObject), userData);
			}
			else
			{
				classCallbacks.onObjectCreated(XAPIObjectFactory.createObject(runtimeInterpreter, instantiatedObject));
			}
		}
	}

	/**
	 * Returns an iterator for the specified object.  This gives the callback handler
	 * a chance to provide a specialized iterator.
	 *
	 * @param iteratedEntity The entity being iterated.
	 *
	 * @return An object iterator.
	 */
	@Override
	public ObjectIterator onIteratorRequested(RuntimeInterpreter runtime, PHPValue iteratedEntity)
	{
		if (classCallbacks instanceof XAPIClassCallbacks2)
		{
			XAPIClassCallbacks2 extendedCallbacks = (XAPIClassCallbacks2)classCallbacks;

			if (extendedCallbacks != null)
			{
				XAPIObject objectInstance = XAPIObjectFactory.createObject(runtime, iteratedEntity);
				// A null iterator from the callback means "no special iterator", and the PHP
				// default iterator is used.
				XAPIIterator objectIterator = extendedCallbacks.onIteratorRequested(objectInstance);

				if (objectIterator != null)
				{
					return new XAPIObjectIterator(objectIterator);
				}
			}
		}
		return super.onIteratorRequested(runtime, iteratedEntity);
	}

	/**
	 * Returns true if the specified class has a specialized iterator.
	 *
	 * @return True if the class has an iterator; false otherwise.
	 */
	@Override
	public boolean providesObjectIterator(RuntimeInterpreter runtime, PHPClass implementingClass)
	{
		if (this.classCallbacks instanceof XAPIClassCallbacks2)
		{
			XAPIClassCallbacks2 extendedCallbacks = (XAPIClassCallbacks2)this.classCallbacks;

			if (extendedCallbacks != null)
			{
				XAPIClass runtimeClass = implementingClass.getXAPIClass(runtime);
				// When the handler supports XAPIClassCallbacks2, its answer is final and the PHP
				// default is not consulted.
				return extendedCallbacks.providesIterator(runtimeClass);
			}
		}
		return super.providesObjectIterator(runtime, implementingClass);
	}

	/**
	 * Returns true if the named static field is defined for the given class.
	 *
	 * @param runtime The Runtime.
	 * @param implementingClass The most derived class of the instance.
	 * @param fieldName The name of the static field.
	 * @param checkType The property access check to perform.
	 *
	 * @return True if the named field is defined; false otherwise.
	 */
	@Override
	public boolean hasStaticProperty(RuntimeInterpreter runtime, PHPClass implementingClass, PHPPropertyref fieldName, ObjectHandlers.CheckType checkType)
	{
		// When the property is defined we may treat it like a regular PHP
		// class.  If the PHP class marks the property as bridged, we can
		// still process its definition through the bridged reflection API.
		PHPPropertyDescriptor descriptor = implementingClass.getPropertyDescriptor(fieldName.getName());
		boolean isBridged = false;
		// A declared property that is not bridged is plain PHP state. Callbacks are never asked
		// about it.
		if (descriptor != null)
		{
			isBridged = descriptor.isBridged();
			if (!isBridged)
			{
				// We can prune this work if the property is not bridged and
				// is declared by the PHP class.
				return super.hasStaticProperty(runtime, implementingClass, fieldName, checkType);
			}
		}
		// We can prune if there is an unguarded __issetstatic magic method
		// and the property is not bridged.
		if (implementingClass.hasMagicMethod(MagicMethodInfo.ISSETSTATIC) && !implementingClass.isGuarded(PHPClass.ClassGuardType.ISSETSTATIC, fieldName.getName()) && !isBridged)
		{
			return super.hasStaticProperty(runtime, implementingClass, fieldName, checkType);
		}
		// Try to map the property to an onIsStaticFieldSet callback.
		if (classCallbacks instanceof XAPIClassCallbacks3)
		{
			XAPIClassCallbacks3 extendedCallbacks = (XAPIClassCallbacks3)classCallbacks;

			// This callbacks is configured for the class:
			// see: XAPIClassCallbackType.IsStaticFieldSet
			if (this.callbackTypes.contains(XAPIClassCallbackType.IsStaticFieldSet))
			{
				XAPIClass runtimeClass = implementingClass.getXAPIClass(runtime);

				// This callback is enabled at runtime.
				// see: XAPIClassCallbacks3.isCallbackRequired
				if (extendedCallbacks.isCallbackRequired(runtimeClass, XAPIClassCallbackType.IsStaticFieldSet))
				{
					String fieldNameString = fieldName.getName().getJavaString(runtimeInterpreter);
					return extendedCallbacks.onIsStaticFieldSet(runtimeClass, fieldNameString);
				}
			}
		}
		// Resort to the default (PHP) behavior.
		return super.hasStaticProperty(runtime, implementingClass, fieldName, checkType);
	}

	/**
	 * Returns the value of a static field with the specified name from the
	 * given class.
	 *
	 * @param runtime The Runtime.
	 * @param fieldName The name of the field whose value is to be retrieved.
	 * @param implementingClass The most derived class of the instance being
	 * evaluated.
	 * @param verboseError If true, produce a variety of warnings in
	 * case of error; otherwise fail silently.
	 * @param requireWritable If true, make sure that the value is writable as a
	 * result of this operation.
	 *
	 * @return The value of the specified static field as represented in the
	 * PHP implementation.
	 */
	@Override
	public PHPValue readStaticProperty(RuntimeInterpreter runtime, PHPPropertyref fieldName, PHPClass implementingClass, boolean verboseError, boolean requireWritable)
	{
		// When the property is defined we may treat it like a regular PHP
		// class.  If the PHP class marks the property as bridged, we can
		// still process its definition through the bridged reflection API.
		PHPPropertyDescriptor descriptor = implementingClass.getPropertyDescriptor(fieldName.getName());
		boolean isBridged = false;
		if (descriptor != null)
		{
			isBridged = descriptor.isBridged();
			if (!isBridged)
			{
				// We can prune this work if the property is not bridged and
				// is declared by the PHP class.
				return super.readStaticProperty(runtime, fieldName, implementingClass, verboseError, requireWritable);
			}
		}
		// We can prune if there is an unguarded __getstatic magic method
		// and the property is not bridged.
		if (implementingClass.hasMagicMethod(MagicMethodInfo.GETSTATIC) && !implementingClass.isGuarded(PHPClass.ClassGuardType.GETSTATIC, fieldName.getName()) && !isBridged)
		{
			return super.readStaticProperty(runtime, fieldName, implementingClass, verboseError, requireWritable);
		}
		// Try to map the property to an onGetStaticField callback.
		if (classCallbacks instanceof XAPIClassCallbacks3)
		{
			XAPIClassCallbacks3 extendedCallbacks = (XAPIClassCallbacks3)classCallbacks;

			// This callbacks is configured for the class:
			// see: XAPIClassCallbackType.GetStaticField
			if (this.callbackTypes.contains(XAPIClassCallbackType.GetStaticField))
			{
				XAPIClass runtimeClass = implementingClass.getXAPIClass(runtime);

				// This callback is enabled at runtime.
				// see: XAPIClassCallbacks3.isCallbackRequired
				if (extendedCallbacks.isCallbackRequired(runtimeClass, XAPIClassCallbackType.GetStaticField))
				{
					String fieldNameString = fieldName.getName().getJavaString(runtimeInterpreter);
					Object value = extendedCallbacks.onGetStaticField(runtimeClass, fieldNameString, requireWritable);
					// The callback's Java result is converted to a runtime value. verboseError is
					// not passed on, so the callback decides by itself how to report a missing
					// field.
					return TypeConvertor.convertToRuntimeType(value);
				}
			}
		}
		// Resort to the default (PHP) behavior.
		return super.readStaticProperty(runtime, fieldName, implementingClass, verboseError, requireWritable);
	}

	/**
	 * Writes a value to the named static class field.
	 *
	 * @param runtime The Runtime.
	 * @param implementingClass The object's most derived class.
	 * @param fieldName The name of the field to which the value will be
	 * assigned.
	 * @param valueToAssign The value which will be assigned to the given field.
	 */
	@Override
	public void writeStaticProperty(RuntimeInterpreter runtime, PHPClass implementingClass, PHPPropertyref fieldName, PHPValue valueToAssign)
	{
		// When the property is defined we may treat it like a regular PHP
		// class.  If the PHP class marks the property as bridged, we can
		// still process its definition through the bridged reflection API.
		PHPPropertyDescriptor descriptor = implementingClass.getPropertyDescriptor(fieldName.getName());
		boolean isBridged = false;
		if (descriptor != null)
		{
			isBridged = descriptor.isBridged();
			if (!isBridged)
			{
				// We can prune this work if the property is not bridged and
				// is declared by the PHP class.
				super.writeStaticProperty(runtime, implementingClass, fieldName, valueToAssign);
				return;
			}
		}
		// We can prune if there is an unguarded __setstatic magic method
		// and the property is not bridged.
		if (implementingClass.hasMagicMethod(MagicMethodInfo.SETSTATIC) && !implementingClass.isGuarded(PHPClass.ClassGuardType.SETSTATIC, fieldName.getName()) && !isBridged)
		{
			super.writeStaticProperty(runtime, implementingClass, fieldName, valueToAssign);
			return;
		}
		// Try to map the property to an onSetStaticField callback.
		if (classCallbacks instanceof XAPIClassCallbacks3)
		{
			XAPIClassCallbacks3 extendedCallbacks = (XAPIClassCallbacks3)classCallbacks;

			// This callbacks is configured for the class:
			// see: XAPIClassCallbackType.SetStaticField
			if (this.callbackTypes.contains(XAPIClassCallbackType.SetStaticField))
			{
				XAPIClass runtimeClass = implementingClass.getXAPIClass(runtime);

				// This callback is enabled at runtime.
				// see: XAPIClassCallbacks3.isCallbackRequired
				if (extendedCallbacks.isCallbackRequired(runtimeClass, XAPIClassCallbackType.SetStaticField))
				{
					XAPIValue value = new XAPIValueImpl(valueToAssign);
					String fieldNameString = fieldName.getName().getJavaString(runtimeInterpreter);

					extendedCallbacks.onSetStaticField(runtimeClass, fieldNameString, value);

					// Returning here keeps the PHP default write from also storing the value once
					// the callback has handled it.
					return;
				}
			}
		}
		// Resort to the default (PHP) behavior.
		super.writeStaticProperty(runtime, implementingClass, fieldName, valueToAssign);
	}

	/**
	 * Get an instance of the method used to resolve an attempt to
	 * invoke an static method.
	 *
	 * @return A Method object for routeInvokeStaticMethod.
	 * @exception XAPIException If the method reference cannot be formed.
	 */
	public static Method getRouteInvokeStaticMethod()
	{
		try
		{
			Class<?> classEventHandlerClass = XAPIClassEventHandler.class;
			// The lookup is by name and by the exact parameter list (XAPIClass, RuntimeContext).
			// Renaming the target or changing its signature shows up only at runtime, as an
			// XAPIException wrapping NoSuchMethodException.
			return classEventHandlerClass.getMethod(ROUTE_INVOKE_STATIC_METHOD, XAPIClass.class, RuntimeContext.class);
		}
		catch (NoSuchMethodException exception)
		{
			throw new XAPIException(exception);
		}
	}

	/**
	 * Route the static method invocation to the XAPI callback handler.
	 *
	 * @param receiverClass The receiver class.
	 *
	 * @param runtimeContext The current runtime context.
	 */
	public void routeInvokeStaticMethod(XAPIClass receiverClass, RuntimeContext runtimeContext)
	{
		// We can only callback to XAPI enabled classes.
		if (classCallbacks instanceof XAPIClassCallbacks3)
		{
			XAPIClassCallbacks3 extendedCallbacks = (XAPIClassCallbacks3)classCallbacks;

			// The name of the invoked method is the active function.
			InvocationService invocationService = runtimeServices.getInvocationService();
			// The placeholder carries the called name, so the active function is the name the PHP
			// code used.
			String methodName = invocationService.getActiveFunction();

			extendedCallbacks.onInvokeStaticMethod(receiverClass, methodName, runtimeContext);

		}
	}

	/**
	 * Get an instance of the method used to resolve the attempt to
	 * invoke an attempted invocation of an undefined static method.
	 *
	 * @return A Method object for routeInvokeUndefinedStaticMethod.
	 * @exception XAPIException If the method reference cannot be formed.
	 */
	public static Method getRouteInvokeUndefinedStaticMethod()
	{
		try
		{
			Class<?> classEventHandlerClass = XAPIClassEventHandler.class;
			return classEventHandlerClass.getMethod(ROUTE_INVOKE_UNDEFINED_STATIC_METHOD, XAPIClass.class, RuntimeContext.class);
		}
		catch (NoSuchMethodException exception)
		{
			throw new XAPIException(exception);
		}
	}

	/**
	 * Route an attempted static method invocation to the XAPI callback
	 * interface.
	 *
	 * @param receiverClass The receiver class.
	 *
	 * @param runtimeContext The current runtime context.
	 */
	public void routeInvokeUndefinedStaticMethod(XAPIClass receiverClass, RuntimeContext runtimeContext)
	{
		// We can only callback to XAPI enabled classes.
		if (classCallbacks instanceof XAPIClassCallbacks3)
		{
			XAPIClassCallbacks3 extendedCallbacks = (XAPIClassCallbacks3)classCallbacks;

			// The name of the invoked method is the active function.
			InvocationService invocationService = runtimeServices.getInvocationService();
			String methodName = invocationService.getActiveFunction();

			extendedCallbacks.onInvokeUndefinedStaticMethod(receiverClass, methodName, runtimeContext);

		}
	}

	/**
	 * Return a cached placeholder PHPMethod which routes a call of the named
	 * static method to the undefined static method callback, creating it on
	 * first use.
	 *
	 * @param runtime The Runtime.
	 * @param implementingClass The class declaring the placeholder method.
	 * @param methodName The name of the invoked static method.
	 * @return the placeholder PHPMethod for the specified method name.
	 */
	private PHPMethod getStaticInvocationMethod(RuntimeInterpreter runtime, PHPClass implementingClass, NameString methodName)
	{
		// Lookup is by the lower-cased name, so calls that differ only in letter case share one
		// placeholder. The mixed-case spelling goes only into the function name and the method
		// name.
		PHPMethod cachedMethod = invocationMethods.get(methodName.lowerCase());
		if (cachedMethod != null)
		{
			return cachedMethod;
		}
		else
		{
			FunctionInformation functionInformation = new FunctionInformationImpl();
			// The placeholder's body reflectively invokes routeInvokeUndefinedStaticMethod on this
			// handler. The called name comes later from the invocation service's active function,
			// not from this object.
			Method routerMethod = getRouteInvokeUndefinedStaticMethod();
			functionInformation.setFunctionName(methodName.mixedCase());
			functionInformation.setReflectionMethod(routerMethod);
			InvocableFunction invocableFunction = new InvocableFunction(functionInformation);
			invocableFunction.setStatic(true);
			invocableFunction.setDeclaringClassName(implementingClass.getName());

			PHPMethod runtimeMethod = new PHPMethod();

			runtimeMethod.setMethodBody(invocableFunction);
			runtimeMethod.setVisibility(Visibility.PUBLIC);
			runtimeMethod.setName(methodName);
			runtimeMethod.setDeclaringPHPClass(implementingClass);

			invocationMethods.put(methodName.lowerCase(), runtimeMethod);
			return runtimeMethod;
		}
	}

	/**
	 * Return the method corresponding to the specified static method name,
	 * falling back to the undefined static method callback when enabled.
	 *
	 * @param runtime The Runtime.
	 * @param implementingClass The class whose method is requested.
	 * @param methodName The name of the method requested.
	 * @param assertVisible True if the adapter should make sure the method
	 * is visible before returning it. False if the adapter may return non-
	 * visible methods.
	 * @return the method corresponding to the specified name, or null.
	 */
	@Override
	public XAPIMethodImpl getStaticMethod(RuntimeInterpreter runtime, PHPClass implementingClass, NameString methodName, boolean assertVisible)
	{
		XAPIMethodImpl runtimeMethod = super.getStaticMethod(runtime, implementingClass, methodName, assertVisible);
		if (runtimeMethod != null)
		{
			return runtimeMethod;
		}
		else if (!implementingClass.hasMagicMethod(MagicMethodInfo.CALLSTATIC) && classCallbacks instanceof XAPIClassCallbacks3)
		{
			XAPIClassCallbacks3 extendedCallbacks = (XAPIClassCallbacks3)classCallbacks;

			if (this.callbackTypes.contains(XAPIClassCallbackType.UndefinedStaticMethodInvoked))
			{
				XAPIClass runtimeClass = implementingClass.getXAPIClass(runtimeInterpreter);

				if (extendedCallbacks.isCallbackRequired(runtimeClass, XAPIClassCallbackType.UndefinedStaticMethodInvoked))
				{
					PHPMethod callback = getStaticInvocationMethod(runtime, implementingClass, methodName);
					if (callback != null)
					{
						return new XAPIMethodImpl(runtime, callback);
					}
				}
			}
		}
		// Null means no static method of that name could be resolved for the class.
		return null;
	}
}
