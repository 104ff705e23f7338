package com.ibm.phpj.xapi;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.DeserializationState;
import com.ibm.phpj.xapi.types.SerializationState;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.Set;

/**
 * Interface to the variable service.
 *
 */
public interface VariableService
{
	XAPIValue createValue();
	
	XAPIArray createArray();

	XAPIResource createResource(Resource resource);
	
	XAPIString createString( String value );
	
	/**
	 * Takes bytes rather than a String. setString is split the same way and also has an XAPIString
	 * overload.
	 */
	XAPIString createString( byte[] value );
	
	SerializationState createSerializationState();
	
	ScriptVariables getVariables( VariableScope scope );
	
	DeserializationState createDeserializationState();
	
    Set<String> getNames(VariableScope scope);
    
    Object unwrapValue(Object value,boolean warnIfFailed);

    Object get(VariableScope scope,String name);
    
    /**
     * copyValue is passed through here. getObject, getReference and the typed getters take no such
     * flag.
     */
    XAPIValue getValue(VariableScope scope,String name, boolean copyValue);

    XAPIObject getObject(VariableScope scope,String name);

    XAPIReference getReference(VariableScope scope,String name);

    XAPIString getString(VariableScope scope,String name);

    /**
     * The typed getters return primitives, so they cannot report a missing variable by returning
     * null.
     */
    long getLong(VariableScope scope,String name);
    
    int getInteger(VariableScope scope,String name);

    double getDouble(VariableScope scope,String name);
    
    boolean getBoolean(VariableScope scope,String name);

    XAPIResource getResource(VariableScope scope,String name);
    
    XAPIArray getArray(VariableScope scope,String key);
    
    boolean isVariable(VariableScope scope,String name);

    /**
     * Assign the value to the named variable.
     * 
     * @param scope
     * @param name
     * @param object
     * @param flags
     */
    VariableService set(VariableScope scope,String name,Object object,int flags);
    
    /**
     * Adds forceValue to the arguments of the four-argument set.
     */
    VariableService set(VariableScope scope,String name,Object object, boolean forceValue,int flags);
    
    VariableService setValue(VariableScope scope,String name,XAPIValue value,int flags);
    
    VariableService setObject(VariableScope scope,String name,XAPIObject obj,int flags);
    
    VariableService setReference(VariableScope scope,String name,XAPIReference value,int flags);
    
    VariableService setString(VariableScope scope,String name,String value,int flags);
    
    VariableService setString(VariableScope scope,String name,byte[] value,int flags);
    
    VariableService setString(VariableScope scope,String name,XAPIString value,int flags);
    
    /**
     * Takes a long, so it covers the full range that getLong returns, while getInteger returns
     * only an int.
     */
    VariableService setInteger(VariableScope scope,String name,long i,int flags);
    
    VariableService setBoolean(VariableScope scope,String name,boolean value,int flags);
    
    VariableService setDouble(VariableScope scope,String name,double value,int flags);
    
    VariableService setResource( VariableScope scope, String key, XAPIResource rValue, int flags );

    VariableService setResource( VariableScope scope, String key, Resource value, int flags );
    
    VariableService setArray(VariableScope scope,String key,XAPIArray value,int flags);
    
    /**
     * The setters and unsetVariable return the service so that calls can be chained.
     */
    VariableService unsetVariable( VariableScope scope, String key );

    /**
     * Returns a boxed Integer, so a caller must allow for null.
     */
    Integer getExtensionId(VariableScope scope, String name);
    
    Set<String> getNamesByExtension(VariableScope scope, int extensionId);

	/**
	 * Both return Object, so the caller must check the runtime type of the result.
	 */
	Object coaxNumber(String text, boolean warnIfFailed);
	Object coaxNumber2(String text, boolean warnIfFailed);
   
}
