/*
 * Wraps an XAPIObject so it can be handed to Groovy code as a GroovyInterceptable. Because of that
 * interface, Groovy routes method calls on this object through invokeMethod, which, like
 * getProperty and setProperty, resolves names against the wrapped object's XAPIClass and runs them
 * through ObjectClassService. Non-null results are converted with the VariableService. Every other
 * XAPIObject method forwards unchanged to the wrapped instance. Only that instance is serialized;
 * the class and services are transient and are rebuilt in readObject.
 */
package com.ibm.p8.engine.xapi.groovy;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIInvocationMagic;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;

import groovy.lang.GroovyInterceptable;
import groovy.lang.GroovySystem;
import groovy.lang.MetaClass;
import groovy.lang.MetaClassRegistry;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * XAPIGroovyObjectImpl represents Groovy Objects.
 * This is essentially a wrapper class around XAPIObject 
 * 
 */
public final class XAPIGroovyObjectImpl implements XAPIObject, GroovyInterceptable
{
	private static final long serialVersionUID = 1L;
    /**
     * The wrapped object, and the only field written during serialization.
     */
    private XAPIObject objectInstance;
    /**
     * Resolved once from the wrapped object; method and field lookups search it.
     */
    private transient XAPIClass runtimeClass;
    private transient ObjectClassService objectClassService;
    private transient VariableService variableService;
        
	protected XAPIGroovyObjectImpl(RuntimeServices runtimeServices, XAPIObject objectInstance )
    {
    	this.objectInstance = objectInstance;
    	objectClassService = runtimeServices.getObjectClassService();
    	// getXAPIClass reads objectInstance, so objectInstance must be assigned before this line.
    	this.runtimeClass = getXAPIClass();
    	this.variableService = runtimeServices.getVariableService();
    }

	/**
	 * The registry keys metaclasses by Java class, so all instances of this wrapper share one
	 * metaclass.
	 */
	public MetaClass getMetaClass()
    {
        // explicitly get the metaclass for the Class
        MetaClassRegistry registry = GroovySystem.getMetaClassRegistry();
        return registry.getMetaClass(this.getClass());
    }

    public void setMetaClass(MetaClass metaClass)
    {
    	MetaClassRegistry registry = GroovySystem.getMetaClassRegistry();
    	// Replaces the metaclass for the whole class, not just this instance.
    	registry.setMetaClass(this.getClass(), metaClass);
    }

    public Object invokeMethod(String name, Object arguments)
    {
    	// A single non-array argument is wrapped into a one-element array: "x" becomes ["x"], and
    	// null becomes [null].
    	Object[] argumentList = new Object[]{arguments};
    	if ( arguments instanceof Object[])
    	{
    		argumentList = (Object[]) arguments;
    	}
    	XAPIMethod[] methods =  runtimeClass.getMethodsByName(name);
    	Object returnValue = null;
    	if ( methods.length > 0 )
    	{
    		// Only the first method with the name is used, with this wrapper as the target; if no
    		// method matches, the result is null and nothing is thrown.
    		returnValue = objectClassService.invokeMethod(methods[0], this, argumentList);
    	}
    	
    	if( returnValue != null )
    	{
    		// Converts a runtime value into a Java value before it is returned to Groovy.
    		returnValue = variableService.unwrapValue(returnValue, true);
    	}
    	
    	return returnValue;
    }

    public Object getProperty(String propertyName)
    {
    	// The search is linear and ignores case, so "Name" matches a field named "name"; the first
    	// match wins.
    	XAPIField []fields = runtimeClass.getFields();
    	
    	for( XAPIField currentField : fields )
    	{
    		if( currentField.getName().equalsIgnoreCase(propertyName))
    		{
    			Object returnValue =  objectClassService.getField(currentField, this);
    	    	if( returnValue != null )
    	    	{
    	    		returnValue = variableService.unwrapValue(returnValue, true);
    	    	}    	    			
    			return returnValue;
    		}
    	}
    	
    	// An unknown property also yields null, the same as a field whose value is null.
    	return null;
    }

    public void setProperty(String propertyName, Object propertyValue)
    {
    	XAPIField []fields = runtimeClass.getFields();
    	
    	for( XAPIField currentField : fields )
    	{
    		if( currentField.getName().equalsIgnoreCase(propertyName))
    		{
    			// The value is passed on as given; an unknown name is ignored without error.
    			objectClassService.setField(currentField, this, propertyValue);
    		    return;
    		}
    	}
    	
    	return;
    }
    
	/**
	 * This method and those below simply forward to the wrapped object.
	 */
	public XAPIField addField(FieldInformation fieldInformation) {
		return objectInstance.addField(fieldInformation);
	}
	public XAPIMethod addMethod(MethodInformation methodInformation) {
		return objectInstance.addMethod(methodInformation);
	}
	public FieldInformation createFieldInformation() {
		return objectInstance.createFieldInformation();
	}
	public MethodInformation createMethodInformation() {
		return objectInstance.createMethodInformation();
	}
	public XAPIArray getFieldValues() {
		return objectInstance.getFieldValues();
	}
	public XAPIField[] getFields() {
		return objectInstance.getFields();
	}
	public Object getImplementation() {
		return objectInstance.getImplementation();
	}
	public XAPIMethod[] getMethods() {
		return objectInstance.getMethods();
	}
	public Object getNativeObject() {
		return objectInstance.getNativeObject();
	}
	public XAPIObjectCallbacks getObjectCallbacks() {
		return objectInstance.getObjectCallbacks();
	}
	public XAPIClass getXAPIClass() {
		return objectInstance.getXAPIClass();
	}
	public boolean isInstanceOf(XAPIClass clazz) {
		return objectInstance.isInstanceOf(clazz);
	}
	public void removeField(XAPIField field) {
		objectInstance.removeField(field);
	}
	public void removeMethod(XAPIMethod method) {
		objectInstance.removeMethod(method);
	}
	public void setNativeObject(Object nativeObject) {
		objectInstance.setNativeObject(nativeObject);
	}
	public void setObjectCallbacks(XAPIObjectCallbacks callbacks,
			XAPIObjectCallbackType[] callbackTypes) {
		objectInstance.setObjectCallbacks(callbacks, callbackTypes);
	}
	public XAPIField[] getFieldsByName(String name) {
		return objectInstance.getFieldsByName(name);
	}
	public XAPIMethod[] getMethodsByName(String methodName) {
		return objectInstance.getMethodsByName(methodName);
	}
	public XAPIMethod[] getMethodsByName(String name, XAPIInvocationMagic useMagic) {
		return objectInstance.getMethodsByName(name, useMagic);
	}
	
	/*
     * getXAPICToken
     *
     * @return
     */
    public Object getXAPICToken()
    {
	    return objectInstance.getXAPICToken();
    }

    /*
     * setXAPICToken
     *
     * @param xapicToken
     */
    public void setXAPICToken(Object xapicToken)
    {
    	objectInstance.setXAPICToken(xapicToken);	    
    }
	
    /**
     * defaultReadObject restores objectInstance; the transient fields are then rebuilt from the
     * current thread's runtime interpreter, so deserialization needs one attached to the thread.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException 
    {
        in.defaultReadObject();

        RuntimeInterpreter ri = ThreadLocalRuntime.getRuntimeInterpreter();        
        RuntimeServices runtimeServices = ri.getRuntimeServices();
        objectClassService = runtimeServices.getObjectClassService();
        // Depends on objectInstance, which defaultReadObject has already restored.
        runtimeClass = getXAPIClass();
        variableService = runtimeServices.getVariableService();        
    }
}
