package com.ibm.phpj.xapi.types;

import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIInvocationMagic;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.xapi.array.XAPIArray;

import java.io.Serializable;

/**
 * A PHP language variable of type object.  The type and scoping of a PHP object 
 * does not have to match that of its host language.  For instance,
 * a PHP object implemented as a CLR object may be of private scope within PHP.  
 * Similarly, a PHP object may only implement a subset of methods and or fields 
 * defined within an associated implementation.
 * </p>
 * <p>
 * The base implementation of a PHP object can only be associated with a single 
 * host language object.
 * </p>  
 * @see com.ibm.phpj.reflection.XAPIClass
 */
public interface XAPIObject extends Serializable {
	/******************************************************************************************
	 * Fields
	 ******************************************************************************************/
  
	/**
	 * Returns fields that belong to the object.
	 * @return
	 * A series of fields.
	 */
	public XAPIField[] getFields();
    
	/**
	 * Creates field description using the local request context
	 * API.
	 * @return
	 * Field description.
	 */
	public FieldInformation createFieldInformation();
    
	/**
	 * Attempts to add the given field. 
	 * @param field
	 * Field to add.
	 * @return
	 * Field added or null on error.
	 */	    
	public XAPIField addField(FieldInformation field);
    
	/**
	 * Remove the given field from the object.
	 * @param field
	 * Field to remove.
	 */	    
	public void removeField(XAPIField field);

	/**
	 * Returns class that the object is instance of.  This value should
	 * not be null (objects in PHP always derive from the root object class).  The returned
	 * class may be null only if the object was instantiated by the host and 
	 * is not yet registered with the request.
	 * @return
	 * Class that the object is instance of.  Null only if the object was instantiated
	 * by the host and is not yet registered with the request.
	 */
	public XAPIClass getXAPIClass();
  
	/******************************************************************************************
	 * Methods
	 ******************************************************************************************/
    
	/**
	 * Returns methods that belong to the object.
	 * @return
	 * A series of methods.
	 */
	public XAPIMethod[] getMethods();
    
	/**
	 * Creates method description using the local request context
	 * API.
	 * @return
	 * Method description.
	 */
	public MethodInformation createMethodInformation();
    
	/**
	 * Attempts to add the given method.
	 * @param field
	 * Method to add.
	 * @return
	 * Method added to the object or null on error.
	 */	    
	public XAPIMethod addMethod(MethodInformation field);
    
	/**
	 * Remove the given method from the object.
	 * @param field
	 * Method to remove.
	 */	    
	public void removeMethod(XAPIMethod field);
	 
	/******************************************************************************************
	 * Implementation 
	 ******************************************************************************************/
   
	/**
	 * Return true if this object is instance of 
	 * the specified type.
	 * <p>
	 * The supplied class should be fully qualified.
	 * Where the namespaces do not match, a check is made
	 * to identify whether the host types are available for 
	 * comparison.
	 * </p>
	 * <p>
	 * If the class is found to inherit from the object, but aliasing
	 * by another name was allowed, the types are automatically mapped (added
	 * to the type table) to prevent subsequent lookups from failing.
	 * </p>
	 * @param clazz
	 * Class to test against.
	 * @return
	 * True if this object is instance of the given type.
	 */
	public boolean isInstanceOf(XAPIClass clazz);
    
	/**
	 * The returned value is the host object associated with this
	 * PHP object.  For instance, a PHP object that is associated with 
	 * a CLR implementation will return a CLR object.
	 */
	public Object  getNativeObject();
    
	/**
	 * Set implementation data associated with this object.
	 * <p>
	 * The actual object must be cast into the related implementation type for the compiler
	 * to associate and provide an explicit access.
	 * </p>
	 * This implementation type is the same as that of the host language.
	 * <p>
	 * Setting a native object association denotes that when the associated
	 * host object is garbage collected, that the related 
	 * PHP object can also be collected.  Supplying a null value in terms of setting this 
	 * field will have the effect of removing this association.
	 * </p>
	 * @param obj
	 * Implementation data object
	 */
	public void setNativeObject(Object obj);    
    
	/**
	 * Returns host language opaque data associated with the object.
	 * <p>
	 * Optional data that may be associated with this object that 
	 * can provide explicit information to the host about the object.
	 * </p>
	 * @return
	 * Returns host language opaque data associated with the object.
	 */
	public Object  getXAPICToken();
    
	/**
	 * Sets host language opaque data associated with the object.
	 * <p>
	 * Optional data that may be associated with this object that 
	 * can provide explicit information to the host about the object.
	 * </p>
	 * @param token 
  	 * Token to associate with the object
	 */
	public void setXAPICToken(Object token);      
    
	/**
	 * Return set of callbacks associated with this object.
	 */
	public XAPIObjectCallbacks getObjectCallbacks();
    
	/**
	 * Set objects implementation callbacks.
	 * @param callbacks
	 * Callbacks;
	 * @param names
	 * Callback types.
	 */
	public void setObjectCallbacks(XAPIObjectCallbacks callbacks, XAPIObjectCallbackType[] names);
	
    /**
     * Returns all properties of the object.
     * @return
     * Array of values.
     */
    public XAPIArray getFieldValues();

    /**
     * Returns the underlying implementation "natural object".
     * @return
     * Object implementation.  Null if unknown.
     */
    public Object getImplementation();
    
    /**
     * Returns all methods that match the given name.
     * @param name
     * Name to resolve to methods.
     * @return
     * Array of methods.
     */
    public XAPIMethod[] getMethodsByName(String name);
    
    /**
     * Returns the methods that a call of the given name reaches, explicitly or
     * by magic on an instance or on the class.
     * @param name
     * Name to resolve to methods.
     * @param invocationMagic
     * How the method is reached.
     * @return
     * Array of methods.
     */
    public XAPIMethod[] getMethodsByName(String name, XAPIInvocationMagic invocationMagic);
    
    /**
     * Returns all fields that match the given name.
     * @param name
     * Name to resolve to fields.
     * @return
     * Array of fields.
     */
    public XAPIField[] getFieldsByName(String name);
    
}
