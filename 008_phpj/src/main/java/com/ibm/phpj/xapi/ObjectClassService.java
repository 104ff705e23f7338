package com.ibm.phpj.xapi;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.ProxyFactoryContext;
import com.ibm.phpj.reflection.ProxyObjectFactory;
import com.ibm.phpj.reflection.XAPIClass;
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
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.List;
import java.util.Set;

/**
 * Provides object and class level services.
 */
public interface ObjectClassService {

    /**
     * Creates a ClassInformation for passing to registerClass.
     */
    public ClassInformation createClassInformation();

    public ClassInformation createClassInformation(Class<?> cls);

    /**
     * excludedNames lists names left out of the built class information.
     */
    public ClassInformation createClassInformationFromPlainJavaClass(Class<?> cls, Set<String> excludedNames, boolean caseSensitiveMethods, String globalNamespacePrefix);
    
    public XAPIClass registerClass(ClassInformation ci, XAPIClassCallbacks ccb, XAPIObjectCallbacks ocb, XAPIObjectCallbackType[] capabilities);

    /**
     * Same as the four-argument form, plus a flags value.
     */
    public XAPIClass registerClass(ClassInformation ci, XAPIClassCallbacks ccb, XAPIObjectCallbacks ocb, XAPIObjectCallbackType[] capabilities, int flags);

    /**
     * Request-level variant of registerClass; always takes flags.
     */
    public XAPIClass registerRequestClass(ClassInformation ci, XAPIClassCallbacks ccb, XAPIObjectCallbacks ocb, XAPIObjectCallbackType[] capabilities, int flags);

    /**
     * Registers the given constants to a Class.
     */
    public void createConstants(XAPIClass clazz, FieldInformation[] constants);
    
    /**
     * Creates a default proxy object callback based on the given Java class.
     */
    public XAPIObjectCallbacks2 createDefaultProxyObjectCallbacks(Class<?> cls);
    
    /**
     * Creates a default proxy class callback based on the given Java class.
     */
    public XAPIClassCallbacks2 createDefaultProxyClassCallbacks(Class<?> cls);

    /**
     * Determines whether a class exists.
     * @param name Name of the class.
     */
    public boolean isClassDefined(String name);

    /**
     * Determines whether a class exists.
     * @param name Name of the class.
     * @param autoload Sets whether autoloading may be used if the class is not already defined.
     */
    public boolean isClassDefined(String name, boolean autoload);

    /**
     * Returns the class information instance for the given class name if it exists, otherwise null.
     * @param className class name
     * @return an {@link XAPIClass} instance if class exists, otherwise null
     */
    public XAPIClass getXAPIClass(String className);

    public Set<XAPIClass> getXAPIClasses();

    /**
     * semantics gives the pass semantics for each entry of parameters.
     */
    public RuntimeContext createRuntimeContext(Object[] parameters, XAPIPassSemantics[] semantics);

    /**
     * Returns the active class as a string array.
     */
    public String[] getActiveClass();

    /**
     * Invokes the given method.
     * @param method Method to invoke.
     * @param object Object to set as the $this variable. 
     * @param callContext Argument list.
     */
    public void invokeMethod(XAPIMethod method, XAPIObject object, RuntimeContext callContext);

    /**
     * Static counterpart of invokeMethod; no object is supplied for $this.
     */
    public void invokeStaticMethod(XAPIMethod method, RuntimeContext callContext);
    
    public XAPIObject createObject(XAPIClass cls);

    /**
     * Wraps the given Java object as a PHP object.
     */
    public XAPIObject createProxyObject(Object proxy);

    public XAPIObject createDefaultProxyObject(Object javaObject);
    
    /**
     * Variant with per-object callbacks; callbackTypes lists which kinds callback handles.
     */
    public XAPIObject createObject(XAPIClass cls, XAPIObjectCallbacks callback, XAPIObjectCallbackType[] callbackTypes);

    /**
     * Value forms use XAPIValue, plain forms use Java objects, and Reference forms return a
     * reference to the field.
     */
    public XAPIValue getFieldValue(XAPIField field,XAPIObject instance);

    public Object getField(XAPIField field,XAPIObject instance);

    public XAPIReference getFieldReference(XAPIField field,XAPIObject instance);

    public void setFieldValue(XAPIField field,XAPIObject instance,XAPIValue value);

    public void setField(XAPIField field,XAPIObject instance,Object value);

    /**
     * Static-field counterparts of the accessors above; they take no instance.
     */
    public XAPIValue getStaticFieldValue(XAPIField field);

    public Object getStaticField(XAPIField field);

    public XAPIReference getStaticFieldReference(XAPIField field);

    public void setStaticFieldValue(XAPIField field,XAPIValue value);

    public void setStaticField(XAPIField field,Object value);
    
    public void registerProxyObjectFactory(Class<?> cls, ProxyObjectFactory pof);

    /**
     * The assignables value is reported back by isProxyObjectFactoryIncludeAssignables.
     */
    public void registerProxyObjectFactory(Class<?> cls, ProxyObjectFactory pof, boolean assignables);
    
    public void unregisterProxyObjectFactory(Class<?> cls);

    public boolean isProxyObjectFactoryRegistered(Class<?> cls);

    public ProxyObjectFactory getProxyObjectFactory(Class<?> cls);

    public List<ProxyFactoryContext> getProxyObjectFactories();

    public boolean isProxyObjectFactoryIncludeAssignables(Class<?> cls);

    /**
     * Creates a PHP exception object.
     * <p>
     * Use {@link #throwException(XAPIObject) throwException} to throw it.
     * @param cls PHP exception class.
     * @param callCtx Argument list of this invocation.
     * @return Exception object.
     */
    public XAPIObject createException(XAPIClass cls, RuntimeContext callCtx);

    /**
     * This method just throws the object given to it.
     * @param obj PHP exception object.
     */
    public void throwException(XAPIObject obj);

    /**
     * Returns the current XAPIObjectAdaptorFactory.
     */
    public XAPIObjectAdaptorFactory getObjectAdaptorFactory();

    /**
     * Replaces the XAPIObjectAdaptorFactory.
     *
     * @param xob The new XAPIObjectAdaptorFactory instance to use.
     */
    public void setObjectAdaptorFactory(XAPIObjectAdaptorFactory xob);
    
}
