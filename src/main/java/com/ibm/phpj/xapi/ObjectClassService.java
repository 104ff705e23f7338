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
 * Interface for the PHP Object or Class service.
 * 
 * This service is responsible for managing classes
 * including class methods and fields/properties, and objects.
 */
public interface ObjectClassService extends LifeCycleListener
{
    ClassInformation createClassInformation();
    
    /**
     * Builds class information from a proxy Class. The overload above takes no Class.
     */
    ClassInformation createClassInformation(Class<?> proxyClass);

    ClassInformation createClassInformationFromPlainJavaClass(Class<?> proxyClass, 
    		Set<String> ignoredMethods, boolean actuallyUseIgnoredMethods, String forcedPHPClassName);
    
    /**
     * These are the shortest registerClass forms. The longer overloads below add an int flags
     * value, an array of implemented XAPIClassCallbackType entries, or both.
     */
    XAPIClass registerClass(ClassInformation ci,XAPIClassCallbacks classCallbacks,XAPIObjectCallbacks objectCallbacks,XAPIObjectCallbackType[] implementedObjectCallbacks);
    XAPIClass registerClass(ClassInformation ci,XAPIClassCallbacks classCallbacks,XAPIObjectCallbacks objectCallbacks,XAPIObjectCallbackType[] implementedObjectCallbacks,int flags);
    
    XAPIClass registerClass(ClassInformation ci,XAPIClassCallbacks classCallbacks,XAPIObjectCallbacks objectCallbacks,XAPIObjectCallbackType[] implementedObjectCallbacks,XAPIClassCallbackType[] implementedClassCallbacks);
    XAPIClass registerClass(ClassInformation ci,XAPIClassCallbacks classCallbacks,XAPIObjectCallbacks objectCallbacks,XAPIObjectCallbackType[] implementedObjectCallbacks,XAPIClassCallbackType[] implementedClassCallbacks,int flags);
    
    /**
     * Unlike registerClass, both registerRequestClass overloads require flags.
     */
    XAPIClass registerRequestClass(ClassInformation ci,XAPIClassCallbacks classCallbacks,XAPIObjectCallbacks objectCallbacks,XAPIObjectCallbackType[] implementedObjectCallbacks,int flags);
    XAPIClass registerRequestClass(ClassInformation ci,XAPIClassCallbacks classCallbacks,XAPIObjectCallbacks objectCallbacks,XAPIObjectCallbackType[] implementedObjectCallbacks,XAPIClassCallbackType[] implementedClassCallbacks,int flags);
    
    void createConstants(XAPIClass classInformation,FieldInformation[] constants);
    
    boolean addInterfaces(XAPIClass xapiClass,ClassInformation classInformation);
    
    /**
     * The default proxy callbacks are typed at the XAPIObjectCallbacks2 and XAPIClassCallbacks2
     * level.
     */
    XAPIObjectCallbacks2 createDefaultProxyObjectCallbacks(Class<?> proxyClass);
    XAPIClassCallbacks2 createDefaultProxyClassCallbacks(Class<?> proxyClass);
    
    boolean isClassDefined(String className);
    /**
     * This overload takes check_autoloader. The one-argument form above takes no autoloader flag.
     */
    boolean isClassDefined(String className,boolean check_autoloader);
    
    XAPIClass getXAPIClass(String className);
    
    Set<XAPIClass> getXAPIClasses();

    RuntimeContext createRuntimeContext(Object[] arguments,XAPIPassSemantics[] argumentSemantics);
    
    String[] getActiveClass();
    
    void invokeMethod(XAPIMethod xapiMethod,XAPIObject object,RuntimeContext runtimeContext);
    
    void invokeStaticMethod(XAPIMethod xapiMethod,RuntimeContext runtimeContext);

    /**
     * Create an object of the specified type and associate the user data with it.
     * 
     * @param classInformation The class information.
     * 
     * @param userData The user data associated with the object, or null if no user data
     * is to be associated with the object.
     * 
     * @return The XAPI Object associated with the specified class.
     */
    XAPIObject createObject(XAPIClass classInformation);
    /**
     * The javadoc above, including userData, describes this overload. Passing null as userData
     * associates no user data with the object.
     */
    XAPIObject createObject(XAPIClass classInformation,Object userData);
    
    XAPIObject cloneObject(XAPIObject object);
    
    /**
     * Create an PHP object that is an adaptor or proxy for the specified Java(tm) object.
     * 
     * @param javaObject The object that will be adapted within the PHP script space.
     * 
     * @return A PHP object instance to be used to access the proxy, or null if no proxy object
     * could be created.
     */
    XAPIObject createProxyObject(Object javaObject);
    /**
     * Counterpart of createProxyObject, which returns null when no proxy object could be created.
     */
    XAPIObject createDefaultProxyObject(Object javaObject);
    
    /**
     * Create an instance of a PHP object for the specified class.
     * 
     * @param classInformation
     * @param userData
     * @param objectCallbacks
     * @param implementedObjectCallbacks The callbacks that the object implements.
     * @return The XAPI object instance created.
     */    
    XAPIObject createObject(XAPIClass classInformation,Object userData,XAPIObjectCallbacks objectCallbacks,XAPIObjectCallbackType[] implementedObjectCallbacks);
    
    /**
     * Getting the value of a field.
     * 
     * @param fieldInformation The field information.
     * @param xapiObject The object for which the field is being read.
     * 
     * @return An XAPI Value.
     */
    XAPIValue getFieldValue(XAPIField fieldInformation,XAPIObject xapiObject);
    
    /**
     * Getting the value of a field.
     */
    Object getField(XAPIField fieldInformation,XAPIObject xapiObject);
   
    /**
     * Instance field access comes in three forms: XAPIValue, plain Object and XAPIReference. The
     * static variants below take no object argument.
     */
    XAPIReference getFieldReference(XAPIField fieldInformation,XAPIObject xapiObject);

    void setFieldValue(XAPIField field,XAPIObject objectInstance,XAPIValue fieldValue);
    
    void setField(XAPIField field,XAPIObject xapiObject,Object fieldValue);

    XAPIValue getStaticFieldValue(XAPIField fieldInformation);
    
    Object getStaticField(XAPIField fieldInformation);
    
    XAPIReference getStaticFieldReference(XAPIField fieldInformation);
    
    void setStaticFieldValue(XAPIField field,XAPIValue fieldValue);
    
    void setStaticField(XAPIField field,Object fieldValue);
    
    void registerProxyObjectFactory(Class<?> proxyClass,ProxyObjectFactory factoryMethod);
 
    /**
     * includeAssignables and replaceIfDefined extend the two-argument overload.
     * isProxyObjectFactoryIncludeAssignables queries the includeAssignables setting for a class.
     */
    void registerProxyObjectFactory(Class<?> proxyClass,ProxyObjectFactory factoryMethod,boolean includeAssignables);
    
    void registerProxyObjectFactory(Class<?> proxyClass,ProxyObjectFactory factoryMethod,boolean includeAssignables,boolean replaceIfDefined);
    
    void unregisterProxyObjectFactory(Class<?> proxyClass);
   
    boolean isProxyObjectFactoryRegistered(Class<?> proxyClass);
    
    ProxyObjectFactory getProxyObjectFactory(Class<?> proxyClass);
    
    List<ProxyFactoryContext> getProxyObjectFactories();
    
    boolean isProxyObjectFactoryIncludeAssignables(Class<?> proxyClass);
    
    boolean isDerivedFrom(XAPIClass ci, XAPIClass ciBase);
    
    /**
     * Creates an XAPIObject of class <em>exceptionClass</em>. This XAPIObject can subsequently be
     * initialized before being thrown using {@link #throwException}.
     * @param exceptionClass the class of the exception object to create.
     * @param rtctx The <code>RuntimeContext</code> that defines the method arguments that will be
     * passed to the constructor of the object that has been created.
     * @return An {@link XAPIObject} of class <em>exceptionClass</em>.
     */
    XAPIObject createException(XAPIClass exceptionClass,RuntimeContext rtctx);
    
    /**
     * Raise an exception with the specified XAPIObject.
     *
     * @param exception
     */
    void throwException(XAPIObject exception);
    
    /**
     * Return the current object proxy object factory.
     * 
     * @return The current object proxy object factory.
     */
    XAPIObjectAdaptorFactory getObjectAdaptorFactory();
    
	/**
	 * Replace the object proxy object factory.
	 * 
	 * @param objectAdaptorFactory objectAdaptorFactory to replace the object proxy factory.
	 */
	void setObjectAdaptorFactory( XAPIObjectAdaptorFactory objectAdaptorFactory );

	/**
	 * Set a property value
	 */
	void setPropertyValue(String propertyName,XAPIObject objectInstance,XAPIValue value,XAPIClass scope);
	
	/**
	 * Returns the constructor of the class as an XAPIMethod, the type that invokeMethod takes.
	 */
	XAPIMethod getConstructor(XAPIClass classInformation);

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
	public XAPIClass getXAPIClass(XAPIString name);
	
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

}
