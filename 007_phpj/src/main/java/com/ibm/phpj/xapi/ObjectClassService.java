package com.ibm.phpj.xapi;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.ProxyFactoryContext;
import com.ibm.phpj.reflection.ProxyObjectFactory;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbackType;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIObjectAdaptorFactory;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.List;
import java.util.Set;

/**
 * The ObjectClassService provides functionality for managing classes and objects for the
 * execution of a script.
 * 
 *
 */
public interface ObjectClassService extends LifeCycleListener{

	/**
	 * Creates a new ClassInformation. The class information is used to create objects.
	 * @return ClassInformation
	 */
	public ClassInformation createClassInformation();

	/**
	 * Creates a new ClassInformation from the specified class. The class information is used to create objects.
	 * @return ClassInformation
	 */
	public ClassInformation createClassInformation(Class<?> javaClass);

	/**
	 * Creates a new ClassInformation from the specified class. The class information is used to create objects.
	 * By default only public, non-static methods are created.
	 * @return ClassInformation
	 */
	public ClassInformation createClassInformationFromPlainJavaClass(Class<?> javaClass, Set<String> categories, boolean onlyMethodsWithDocRef,
			String phpj_string);

	/**
	 * Registers the class information with the runtime engine.
	 * @param classInfo
	 * @param callbacks
	 * @param objectCallbacks
	 * @param callbackTypes
	 * @return XAPIClass
	 */
	public XAPIClass registerClass(ClassInformation classInfo,
			XAPIClassCallbacks callbacks, XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] callbackTypes);

	/*
	 * Registers the class information with the runtime engine.
	 * If the class already exists, it is returned.
	 * @param classInfo
	 * @param callbacks
	 * @param objectCallbacks
	 * @param callbackTypes
	 * @param flags
	 * @return XAPIClass
	 */
	public XAPIClass registerClass(ClassInformation classInfo,
			XAPIClassCallbacks callbacks, XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] callbackTypes, int flags);
	
	/**
	 * Registers the class information with the runtime engine.
	 * @param classInfo
	 * @param callbacks
	 * @param objectCallbacks
	 * @param callbackTypes
	 * @param classCallbackTypes
	 * @return XAPIClass
	 */
	public XAPIClass registerClass(ClassInformation classInfo,
			XAPIClassCallbacks callbacks, XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] callbackTypes, XAPIClassCallbackType[] classCallbackTypes);

	/*
	 * Registers the class information with the runtime engine.
	 * If the class already exists, it is returned.
	 * @param classInfo
	 * @param callbacks
	 * @param objectCallbacks
	 * @param callbackTypes
	 * @param classCallbackTypes
	 * @param flags
	 * @return XAPIClass
	 */
	public XAPIClass registerClass(ClassInformation classInfo,
			XAPIClassCallbacks callbacks, XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] callbackTypes, XAPIClassCallbackType[] classCallbackTypes,
			int flags);
	
	/**
	 * Registers the class information with the runtime engine for the current execution instance.
	 * When the lifecycle is terminated on the execution instance, all local classes
	 * are freed.
	 * 
	 * If the class already exists, it is returned.
	 * @param classInfo
	 * @param callbacks
	 * @param objectCallbacks
	 * @param callbackTypes
	 * @param flags
	 * @return XAPIClass
	 */
	public XAPIClass registerRequestClass(ClassInformation classInfo,
			XAPIClassCallbacks callbacks, XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] callbackTypes, int flags);

	/**
	 * Registers the class information with the runtime engine of the current execution instance.
	 * When the lifecycle is terminated on the execution instance, all local classes
	 * are freed.
	 * 
	 * If the class already exists, it is returned.
	 * @param classInfo
	 * @param callbacks
	 * @param objectCallbacks
	 * @param callbackTypes
	 * @param classCallbackTypes
	 * @param flags
	 * @return XAPIClass
	 */
	public XAPIClass registerRequestClass(ClassInformation classInfo,
			XAPIClassCallbacks callbacks, XAPIObjectCallbacks objectCallbacks,
			XAPIObjectCallbackType[] callbackTypes,
			XAPIClassCallbackType[] classCallbackTypes, int flags);

	/**
	 * Creates and registers the default constants from the field information provided.
	 * All constants MUST be public, static fields.
	 * @param xapiClass
	 * @param constants
	 */
	public void createConstants(XAPIClass xapiClass, FieldInformation[] constants);

	/**
	 * Adds the associated interfaces to the xapiclass.
	 * @param xapiClass
	 * @param classInfo
	 */
	public boolean addInterfaces(XAPIClass xapiClass, ClassInformation classInfo);

	/**
	 * Creates a default property getter/setter which uses reflection to
	 * introspect the class and map the fields.
	 * @param javaClass
	 * @return XAPIObjectCallbacks2
	 */
	public XAPIObjectCallbacks2 createDefaultProxyObjectCallbacks(Class<?> javaClass);

	/**
	 * Creates a default class callbacks for the specified proxy class.
	 * @param javaClass
	 * @return XAPIClassCallbacks2
	 */
	public XAPIClassCallbacks2 createDefaultProxyClassCallbacks(Class<?> javaClass);
	
	/**
	 * Determines if the class is defined
	 * @param name
	 * @return boolean_classdefined
	 */
	public boolean isClassDefined(String name);
	
	/**
	 * Determines if the class is defined
	 * @param name
	 * @param autoload
	 * @return boolean_classdefined
	 */
	public boolean isClassDefined(String name, boolean autoload);
	
	/**
	 * Determines if the class is defined
	 * @param name
	 * @return boolean_classdefined
	 */
	public boolean isClassDefined(XAPIString name);

	/**
	 * Determines if the class is defined
	 * @param name
	 * @param autoload
	 * @return boolean_classdefined
	 */
	public boolean isClassDefined(XAPIString name, boolean autoload);
	
	/**
	 * Gets the class based on its name.
	 * 
	 * @param name
	 *            class name
	 * @return XAPIClass
	 */
	public XAPIClass getXAPIClass(String name);
	
	/**
	 * Gets the class based on its name.
	 * 
	 * @param name
	 *            class name
	 * @return XAPIClass
	 */
	public XAPIClass getXAPIClass(XAPIString name);


	/**
	 * Get the list of runtime defined classs
	 * @return XAPIClasses
	 */
	public Set<XAPIClass> getXAPIClasses();
	
	/**
	 * Create a runtime context
	 */
	public RuntimeContext createRuntimeContext(Object [] params, XAPIPassSemantics[] pass);
	
	/**
	 * Returns a string list of static method calls. The active type is the first element
	 * in the list, the passed type is the second.
	 */
	public String [] getActiveClass();
		
	/*
	 * Invokes a method. The return value is stored in the runtime
	 * context.
	 */
	public void invokeMethod(XAPIMethod method, XAPIObject dispatch, RuntimeContext frame);
	
	/**
	 * Invokes the specified method with the runtime context and dispatch parameters.
	 * @param method
	 * @param dispatch
	 * @param ps
	 * @param args
	 * @return Object
	 */
	public Object invokeMethod(XAPIMethod method, XAPIObject dispatch, XAPIPassSemantics[] ps, Object[] args);
	
	/**
	 * Invokes the specified method with the runtime context and dispatch parameters.
	 * This call discards the return value.
	 * @param method
	 * @param dispatch
	 * @param ps
	 * @param args
	 */
	public void invokeVoidMethod(XAPIMethod method, XAPIObject dispatch, XAPIPassSemantics[] ps, Object[] args);
	
	/**
	 * Invokes the specified method.
	 * @param method
	 * @param dispatch
	 */
	public Object invokeMethod(XAPIMethod method, XAPIObject dispatch);
	
	/**
	 * Invokes the specified method with the arguments.
	 * @param method
	 * @param dispatch
	 * @param args
	 */
	public Object invokeMethod(XAPIMethod method, XAPIObject dispatch, Object ... args);
	
	/**
	 * Invokes the specified void method.
	 * @param method
	 * @param dispatch
	 */
	public void invokeVoidMethod(XAPIMethod method, XAPIObject dispatch);
	
	/**
	 * Invokes the specified void method with the arguments.
	 * @param method
	 * @param dispatch
	 * @param args
	 */
	public void invokeVoidMethod(XAPIMethod method, XAPIObject dispatch, Object ... args);
	
	/**
	 * Invokes a static method. The return value is stored in the runtime
	 * context.
	 */
	public void invokeStaticMethod(XAPIMethod method, RuntimeContext frame);
	
	/**
	 * Invokes the specified static method with the runtime context parameters.
	 * @param method
	 * @param ps
	 * @param args
	 * @return Object
	 */
	public Object invokeStaticMethod(XAPIMethod method, XAPIPassSemantics[] ps, Object[] args);
	
	/**
	 * Invokes the specified static method with the runtime context parameters.
	 * This call discards the return value.
	 * @param method
	 * @param ps
	 * @param args
	 */
	public void invokeStaticVoidMethod(XAPIMethod method, XAPIPassSemantics[] ps, Object[] args);
	
	/**
	 * Invokes the specified static method.
	 * @param method
	 */
	public Object invokeStaticMethod(XAPIMethod method);
	
	/**
	 * Invokes the specified static method.
	 * @param method
	 * @param args
	 */
	public Object invokeStaticMethod(XAPIMethod method, Object ... args);
	
	/**
	 * Invokes the specified void, static method.
	 * @param method
	 */
	public void invokeStaticVoidMethod(XAPIMethod method);
	
	/**
	 * Invokes the specified void, static method with arguments.
	 * @param method
	 * @param args
	 */
	public void invokeStaticVoidMethod(XAPIMethod method, Object ... args);
	
	
	/**
	 * Creates an object with the specified type.
	 * 
	 */
	public XAPIObject createObject(XAPIClass type);

	/**
	 * Create an object using the default adaptor. This uses the default java
	 * object callbacks.
	 * 
	 * @param type
	 * @param opaque
	 * @return XAPIObject
	 */
	public XAPIObject createObject(XAPIClass type, Object opaque);

	/**
	 * Creates a clone of the object.
	 * @param p
	 * @return
	 */
	public XAPIObject cloneObject(XAPIObject p);

	/**
	 * Create an object using the default adaptor. This uses the default java
	 * object callbacks.
	 * 
	 * @param opaque
	 * @return XAPIObject
	 */
	public XAPIObject createProxyObject(Object opaque);

	/**
	 * Create a default proxy based on the type of the object.
	 * @param opaque
	 * @return XAPIObject
	 */
	public XAPIObject createDefaultProxyObject(Object opaque);
	/**
	 * Create an object using the specified adaptor.
	 * 
	 * @param type
	 * @param opaque
	 * @param callbacks
	 * @param types
	 * @return XAPIObject
	 */
	public XAPIObject createObject(XAPIClass type, Object opaque,
			XAPIObjectCallbacks callbacks, XAPIObjectCallbackType[] types);

	
	/**
	 * Gets the value of the field based on specified class.
	 * Does not follow the prototype chain.
	 * @param field
	 * @param object
	 * @return XAPIValue
	 */
	public XAPIValue getFieldValue(XAPIField field, XAPIObject object);

	/**
	 * Gets the field(PHPJava) value based on the specified class.
	 * Does not follow the prototype chain.
	 * @param field
	 * @param object
	 * @return Object
	 */
	public Object getField(XAPIField field, XAPIObject object);

	/**
	 * Gets the field(PHP) value based on the specified class.
	 * Does not follow the prototype chain.
	 * @param field
	 * @param object
	 * @return XAPIReference
	 */
	public XAPIReference getFieldReference(XAPIField field, XAPIObject object);
	
	/**
	 * Sets the field value on the specified object.
	 * Does not follow the prototype chain.
	 * @param field
	 * @param object
	 * @param value
	 */
	public void setFieldValue(XAPIField field, XAPIObject object, XAPIValue value);

	/**
	 * Sets the field(PHPJava) value to the specified object using the
	 * specified field containing type information.
	 * Does not follow the prototype chain.
	 * @param field
	 * @param object
	 * @param value
	 */
	public void setField(XAPIField field, XAPIObject object, Object value);

	/**
	 * Gets the value of the field based on specified class.
	 * Does not follow the prototype chain.
	 * @param field
	 * @return XAPIValue
	 */
	public XAPIValue getStaticFieldValue(XAPIField field);

	/**
	 * Gets the field(PHPJava) value based on the specified class.
	 * Does not follow the prototype chain.
	 * @param field
	 * @return Object
	 */
	public Object getStaticField(XAPIField field);

	/**
	 * Gets the field(PHP) value based on the specified class.
	 * Does not follow the prototype chain.
	 * @param field
	 * @return XAPIReference
	 */
	public XAPIReference getStaticFieldReference(XAPIField field);

	/**
	 * Sets the field value on the specified class.
	 * Does not follow the prototype chain.
	 * @param field
	 * @param value
	 */
	public void setStaticFieldValue(XAPIField field, XAPIValue value);

	/**
	 * Sets the field(PHPJava) value to the specified class using the
	 * specified field containing type information.
	 * Does not follow the prototype chain.
	 * @param field
	 * @param value
	 */
	public void setStaticField(XAPIField field, Object value);
	
	/**
	 * Registers a factory that will be used for creating proxy
	 * objects dynamically. 
	 * @param clazz
	 * @param poFactory
	 */
	public void registerProxyObjectFactory(Class<?> clazz, ProxyObjectFactory poFactory);

	/**
	 * Registers a factory that will be used for creating proxy
	 * objects dynamically. 
	 * @param clazz
	 * @param poFactory
	 * @param includeAssignables
	 */
	public void registerProxyObjectFactory(Class<?> clazz, ProxyObjectFactory poFactory, boolean includeAssignables);

	/**
	 * Registers a factory that will be used for creating proxy
	 * objects dynamically. 
	 * @param clazz
	 * @param poFactory
	 * @param includeAssignables
	 * @param override
	 */
	public void registerProxyObjectFactory(Class<?> clazz, ProxyObjectFactory poFactory, boolean includeAssignables, boolean override);
	
	/**
	 *  Unregister the proxy object that has been registered for this class.
	 * @param clazz
	 */
	public void unregisterProxyObjectFactory(Class<?> clazz);
	
	/**
	 * Return true if there is a factory registered for this class.
	 * @param clazz
	 * @return known
	 */
	public boolean isProxyObjectFactoryRegistered(Class<?> clazz);

	/**
	 * Return the factory for this class
	 * @param clazz
	 * @return ProxyObjectFactory
	 */
	public ProxyObjectFactory getProxyObjectFactory(Class<?> clazz);
	
	/**
	 * Get any ProxyObjectFactories that have been registered
	 * @return factory list
	 */
	public List<ProxyFactoryContext> getProxyObjectFactories();
	
	/**
	 * Returns TRUE if the registered proxy object factory for customClass also
	 * supports creating proxies for other classes derived from the class
	 * associated with customClass.
	 * @param customClass - a custom class research on
	 * @return TRUE if the registered proxy object factory for customClass also
	 * supports creating proxies for other classes derived from the class
	 * associated with customClass, FALSE otherwise
	 */
	public boolean isProxyObjectFactoryIncludeAssignables(Class<?> customClass);
	
	
	///
	/// Exceptions methods
	///
	
	/**
	 * Creates an exception for all exception methods.
	 * If the XAPIClass is not derived from built-in Exception
	 * an assert is logged.
	 */
	public XAPIObject createException(XAPIClass className, RuntimeContext rctx);
	
	/**
	 * Creates an exception for all exception methods.
	 * If the XAPIClass is not derived from built-in Exception
	 * an assert is logged.
	 */
	public XAPIObject createException(XAPIClass className);

	/**
	 * Creates/Initializes an exception. Uses the standard exception
	 * constructor.
	 * @param className
	 * @param args
	 * @return XAPIObject
	 */
	public XAPIObject createException(XAPIClass className, Object ... args);
	
	/**
	 * Throws an exception
	 * @param object
	 */
	public void throwException(XAPIObject object);

	/**
	 * Get the object adaptor factory
	 * @return XAPIObjectAdaptorFactory
	 */
	public XAPIObjectAdaptorFactory getObjectAdaptorFactory();

	/**
	 * Set the object adaptor factory
	 * @param objectAdaptorFactory
	 */
	public void setObjectAdaptorFactory(XAPIObjectAdaptorFactory objectAdaptorFactory);

	/**
	 * Sets the property value by name
	 * @param name
	 * @param object
	 * @param value
	 * @param scope
	 */
	public void setPropertyValue(String name, XAPIObject object, XAPIValue value, XAPIClass scope);

	/**
	 * Gets the constructor for the class
	 * @param type
	 * @return XAPIMethod
	 */
	public XAPIMethod getConstructor(XAPIClass type);

	/**
	 * Checks whether the derived class is well derived from the parent
	 * @param derived
	 * @param parent
	 * @return boolean
	 */
	public boolean isDerivedFrom(XAPIClass derived, XAPIClass parent);
}
