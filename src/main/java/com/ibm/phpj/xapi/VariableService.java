/*
 * Declares the operations for creating script values and for reading, writing and removing named
 * variables within a VariableScope. Values are built with the create methods, then stored with the
 * set family or fetched with the get family. Each name-based operation takes a scope plus a name,
 * given either as a String or, in the later overloads, as an XAPIString. Every setter returns a
 * VariableService, so several assignments can be chained on one instance.
 */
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
	
	/**
	 * The String and byte-array factories both yield an XAPIString, so callers holding raw bytes
	 * need not build a Java String first.
	 */
	XAPIString createString( String value );
	
	XAPIString createString( byte[] value );
	
	SerializationState createSerializationState();
	
	ScriptVariables getVariables( VariableScope scope );
	
	DeserializationState createDeserializationState();
	
    Set<String> getNames(VariableScope scope);
    
    /**
     * The result is typed Object, so callers test its runtime type before using it.
     */
    Object unwrapValue(Object value,boolean warnIfFailed);

    Object get(VariableScope scope,String name);
    
    /**
     * The XAPIString overload repeats this boolean copy flag under the name needCopy.
     */
    XAPIValue getValue(VariableScope scope,String name, boolean copyValue);

    XAPIObject getObject(VariableScope scope,String name);

    XAPIReference getReference(VariableScope scope,String name);

    XAPIString getString(VariableScope scope,String name);

    /**
     * The long, int, double and boolean getters return primitives, so they cannot report a missing
     * variable through null; check with isVariable first when absence must be told apart from zero
     * or false.
     */
    long getLong(VariableScope scope,String name);
    
    /**
     * Returns an int, so a stored long outside the int range cannot come back intact here; getLong
     * covers the full range.
     */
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
    
    VariableService set(VariableScope scope,String name,Object object, boolean forceValue,int flags);
    
    VariableService setValue(VariableScope scope,String name,XAPIValue value,int flags);
    
    VariableService setObject(VariableScope scope,String name,XAPIObject obj,int flags);
    
    VariableService setReference(VariableScope scope,String name,XAPIReference value,int flags);
    
    VariableService setString(VariableScope scope,String name,String value,int flags);
    
    VariableService setString(VariableScope scope,String name,byte[] value,int flags);
    
    VariableService setString(VariableScope scope,String name,XAPIString value,int flags);
    
    /**
     * Takes a long, so the full 64-bit range can be stored; read it back with getLong, not
     * getInteger.
     */
    VariableService setInteger(VariableScope scope,String name,long i,int flags);
    
    VariableService setBoolean(VariableScope scope,String name,boolean value,int flags);
    
    VariableService setDouble(VariableScope scope,String name,double value,int flags);
    
    /**
     * Accepts either an XAPIResource or a plain Resource, so a caller holding a Resource need not
     * wrap it with createResource first.
     */
    VariableService setResource( VariableScope scope, String key, XAPIResource rValue, int flags );

    VariableService setResource( VariableScope scope, String key, Resource value, int flags );
    
    VariableService setArray(VariableScope scope,String key,XAPIArray value,int flags);
    
    VariableService unsetVariable( VariableScope scope, String key );

    /**
     * Boxed Integer, unlike the primitive getters, so it can express absence with null.
     */
    Integer getExtensionId(VariableScope scope, String name);
    
    Set<String> getNamesByExtension(VariableScope scope, int extensionId);

	/**
	 * Both coax methods return Object rather than a numeric type, so the caller checks which kind
	 * came back.
	 */
	Object coaxNumber(String text, boolean warnIfFailed);
	Object coaxNumber2(String text, boolean warnIfFailed);

    // Overloads taking the variable name as an XAPIString

    XAPIArray getArray(VariableScope scope, XAPIString name);

    boolean getBoolean(VariableScope scope, XAPIString name);

    double getDouble(VariableScope scope, XAPIString name);

    Integer getExtensionId(VariableScope scope, XAPIString name);

    long getLong(VariableScope scope, XAPIString name);

    /**
     * The X-suffixed name queries return sets of XAPIString instead of String, matching the
     * XAPIString-keyed overloads.
     */
    Set<XAPIString> getNamesByExtensionX(VariableScope scope, int extensionId);

    Set<XAPIString> getNamesX(VariableScope scope);

    XAPIObject getObject(VariableScope scope, XAPIString name);

    XAPIReference getReference(VariableScope scope, XAPIString name);

    XAPIResource getResource(VariableScope scope, XAPIString name);

    XAPIString getString(VariableScope scope, XAPIString name);

    XAPIValue getValue(VariableScope scope, XAPIString name, boolean needCopy);

    boolean isVariable(VariableScope scope, XAPIString name);

    /**
     * The boolean sits in the same position as the one in the String-named four-argument set, here
     * named passByReference.
     */
    VariableService set(VariableScope scope, XAPIString name, Object value, boolean passByReference, int flags);

    VariableService set(VariableScope scope, XAPIString name, Object value, int flags);

    VariableService setArray(VariableScope scope, XAPIString name, XAPIArray value, int flags);

    VariableService setBoolean(VariableScope scope, XAPIString name, boolean value, int flags);

    VariableService setDouble(VariableScope scope, XAPIString name, double value, int flags);

    VariableService setInteger(VariableScope scope, XAPIString name, long value, int flags);

    VariableService setObject(VariableScope scope, XAPIString name, XAPIObject value, int flags);

    VariableService setReference(VariableScope scope, XAPIString name, XAPIReference value, int flags);

    VariableService setResource(VariableScope scope, XAPIString name, com.ibm.phpj.resources.Resource value, int flags);

    VariableService setResource(VariableScope scope, XAPIString name, XAPIResource value, int flags);

    VariableService setString(VariableScope scope, XAPIString name, byte[] text, int flags);

    VariableService setString(VariableScope scope, XAPIString name, String text, int flags);

    VariableService setString(VariableScope scope, XAPIString name, XAPIString text, int flags);

    VariableService setValue(VariableScope scope, XAPIString name, XAPIValue value, int flags);

    VariableService unsetVariable(VariableScope scope, XAPIString name);

    /**
     * XAPIString counterpart of get(scope, String), likewise returning Object.
     */
    Object get(VariableScope scope, XAPIString name);
   
}
