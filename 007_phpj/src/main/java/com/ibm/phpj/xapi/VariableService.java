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
 * VariableService provides access to global, superglobal, and local variables of a given scope, and creates the value types used to hold them.
 */
public interface VariableService {
    /**
     * These factories take no scope or name, so the values they create are not tied to any
     * variable until passed to a set method.
     */
    XAPIValue createValue();

    XAPIArray createArray();

    /**
     * Wraps a raw resource as an XAPIResource, the form taken by the XAPIResource overloads of
     * setResource.
     */
    XAPIResource createResource(
            com.ibm.phpj.resources.Resource wrappedResource);

    XAPIString createString(String text);

    XAPIString createString(byte[] bytes);

    SerializationState createSerializationState();

    DeserializationState createDeserializationState();

    /**
     * Return the name-value list of the variables in the given scope.
     * 
     * @param scope
     *            Scope whose variables to return
     * @return The variables of the scope
     */
    ScriptVariables getVariables(VariableScope scope);

    /**
     * Return the names of the variables visible in the given scope.
     * 
     * @param scope
     *            Scope to scan for names
     * @return The names of the variables in the scope
     */
    Set<String> getNames(VariableScope scope);

    /**
     * Unwrap a retrieved variable wrapper to its underlying value.
     * 
     * @param wrapper
     *            The wrapper to unwrap
     * @param needCopy
     *            Whether a copy of the value is required
     * @return The unwrapped value
     */
    Object unwrapValue(Object wrapper, boolean needCopy);

    /**
     * Return the representation of the named variable within scope, if it exists.
     * 
     * @param scope
     *            Scope in which to look up the variable
     * @param name
     *            Name of the variable to look up
     * @return The value of the variable
     */
    Object get(VariableScope scope, String name);

    /**
     * Return the value of the named variable.
     * <p>
     * Use getObject for objects get behaviour.
     * 
     * @param scope
     *            Scope in which to look up the variable
     * @param name
     *            Name of the variable to look up
     * @param needCopy
     *            Whether a copy of the value is required
     * @return The value of the variable
     */
    XAPIValue getValue(VariableScope scope, String name, boolean needCopy);

    /**
     * Return the object held by the named variable.
     * 
     * @param scope
     *            Scope in which to look up the variable
     * @param name
     *            Name of the variable to look up
     * @return The object held by the variable
     */
    XAPIObject getObject(VariableScope scope, String name);

    /**
     * Return the reference held by the named variable.
     * 
     * @param scope
     *            Scope in which to look up the variable
     * @param name
     *            Name of the variable to look up
     * @return The reference held by the variable
     */
    XAPIReference getReference(VariableScope scope, String name);

    /**
     * Return the string held by the named variable.
     * 
     * @param scope
     *            Scope in which to look up the variable
     * @param name
     *            Name of the variable to look up
     * @return The string held by the variable
     */
    XAPIString getString(VariableScope scope, String name);

    /**
     * Returns a primitive, so a missing variable cannot be reported as null; use isVariable to
     * tell an absent variable apart from a stored value.
     */
    long getLong(VariableScope scope, String name);

    /**
     * Returns only an int while setInteger accepts a long; getLong is the getter whose type covers
     * every value setInteger can store.
     */
    int getInteger(VariableScope scope, String name);

    double getDouble(VariableScope scope, String name);

    boolean getBoolean(VariableScope scope, String name);

    XAPIResource getResource(VariableScope scope, String name);

    XAPIArray getArray(VariableScope scope, String name);

    /**
     * Check whether the named variable exists in the given scope.
     * 
     * @param scope
     *            Scope in which to look up the variable
     * @param name
     *            Name of the variable to look up
     * @return True if the variable exists in the scope, false otherwise.
     */
    boolean isVariable(VariableScope scope, String name);

    /**
     * Set the named variable to the given value.
     * 
     * @param scope
     *            Scope in which to set the variable
     * @param name
     *            Name of the variable to set
     * @param value
     *            The value to set
     * @param flags
     *            Flags controlling how the variable is set
     * @return This service
     */
    VariableService set(VariableScope scope, String name, Object value, int flags);

    /**
     * Set the named variable to the given value, optionally by reference.
     * 
     * @param scope
     *            Scope in which to set the variable
     * @param name
     *            Name of the variable to set
     * @param value
     *            The value to set
     * @param passByReference
     *            Whether the value is set by reference
     * @param flags
     *            Flags controlling how the variable is set
     * @return This service
     */
    VariableService set(VariableScope scope, String name, Object value, boolean passByReference, int flags);

    /**
     * Set the named variable to the given value.
     * 
     * @see #set(VariableScope, String, Object, int)
     */
    VariableService setValue(VariableScope scope, String name, XAPIValue value, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setObject(VariableScope scope, String name, XAPIObject value, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setReference(VariableScope scope, String name, XAPIReference value, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setString(VariableScope scope, String name, String text, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setString(VariableScope scope, String name, byte[] blob, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setString(VariableScope scope, String name, XAPIString text, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setInteger(VariableScope scope, String name, long value, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setBoolean(VariableScope scope, String name, boolean value, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setDouble(VariableScope scope, String name, double value, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setResource(VariableScope scope, String name, XAPIResource value, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setResource(VariableScope scope, String name, com.ibm.phpj.resources.Resource value, int flags);

    /**
     * @see #setValue(VariableScope, String, XAPIValue, int)
     */
    VariableService setArray(VariableScope scope, String name, XAPIArray value, int flags);

    /**
     * Remove a variable from the variable service, if it exists.
     * 
     * @param scope
     *            Scope from which to remove the variable
     * @param name
     *            Name of the variable to remove
     * @return This service
     */
    VariableService unsetVariable(VariableScope scope, String name);

    /**
     * Get the extension ID for the named variable, if it exists.
     * 
     * @param scope
     *            Scope in which to look up the variable
     * @param name
     *            Name of the variable to look up
     * @return The extension ID of the variable
     */
    Integer getExtensionId(VariableScope scope, String name);

    /**
     * Return the names of the variables in the given scope that belong to the given extension.
     * 
     * @param scope
     *            Scope to scan for names
     * @param extensionId
     *            ID of the extension
     * @return The names of the matching variables
     */
    Set<String> getNamesByExtension(VariableScope scope, int extensionId);

    /**
     * Convert the given text to a numeric value.
     * 
     * @param name
     *            The text to convert.
     * @param datumOnOverflow
     *            Whether or not we attempt to extract the datum state
     * @return A casted and properly typed datum, or null
     */
    Object coaxNumber(String name, boolean datumOnOverflow);

    /**
     * Convert the given text to a numeric value.
     * 
     * @param text
     *            The text to convert.
     * @param datumOnOverflow
     *            Whether or not we attempt to extract the datum state
     * @return A casted and properly typed datum, or null
     */
    Object coaxNumber2(String text, boolean datumOnOverflow);

    // Overloads taking the variable name as an XAPIString

    XAPIArray getArray(VariableScope scope, XAPIString name);

    /**
     * Each method in this group matches the String-named method with the same name and remaining
     * parameters, with the variable name given as an XAPIString.
     */
    boolean getBoolean(VariableScope scope, XAPIString name);

    double getDouble(VariableScope scope, XAPIString name);

    /**
     * Boxed result, unlike the other scalar getters; unboxing it without a null check throws
     * NullPointerException whenever null is returned.
     */
    Integer getExtensionId(VariableScope scope, XAPIString name);

    long getLong(VariableScope scope, XAPIString name);

    /**
     * Suffixed with X because Java cannot overload on return type alone; it takes the same
     * parameters as getNamesByExtension but returns XAPIString names.
     */
    Set<XAPIString> getNamesByExtensionX(VariableScope scope, int extensionId);

    /**
     * Suffixed with X for the same reason: it takes the same single VariableScope parameter as
     * getNames and differs only in returning XAPIString names.
     */
    Set<XAPIString> getNamesX(VariableScope scope);

    XAPIObject getObject(VariableScope scope, XAPIString name);

    XAPIReference getReference(VariableScope scope, XAPIString name);

    XAPIResource getResource(VariableScope scope, XAPIString name);

    XAPIString getString(VariableScope scope, XAPIString name);

    XAPIValue getValue(VariableScope scope, XAPIString name, boolean needCopy);

    boolean isVariable(VariableScope scope, XAPIString name);

    /**
     * Like the String-named set overloads, this returns the service itself, so several set calls
     * can be chained on one expression.
     */
    VariableService set(VariableScope scope, XAPIString name, Object value, boolean passByReference, int flags);

    VariableService set(VariableScope scope, XAPIString name, Object value, int flags);

    VariableService setArray(VariableScope scope, XAPIString name, XAPIArray value, int flags);

    VariableService setBoolean(VariableScope scope, XAPIString name, boolean value, int flags);

    VariableService setDouble(VariableScope scope, XAPIString name, double value, int flags);

    /**
     * Takes a long, so values outside the int range can be stored; read them back with getLong,
     * since getInteger returns only an int.
     */
    VariableService setInteger(VariableScope scope, XAPIString name, long value, int flags);

    VariableService setObject(VariableScope scope, XAPIString name, XAPIObject value, int flags);

    VariableService setReference(VariableScope scope, XAPIString name, XAPIReference value, int flags);

    /**
     * Two setResource overloads exist: this one takes a raw resource, the next an XAPIResource,
     * which can be built from a raw one with createResource.
     */
    VariableService setResource(VariableScope scope, XAPIString name, com.ibm.phpj.resources.Resource value, int flags);

    VariableService setResource(VariableScope scope, XAPIString name, XAPIResource value, int flags);

    /**
     * Use this overload when the content is bytes rather than Java text; createString(byte[])
     * builds the matching XAPIString.
     */
    VariableService setString(VariableScope scope, XAPIString name, byte[] text, int flags);

    VariableService setString(VariableScope scope, XAPIString name, String text, int flags);

    VariableService setString(VariableScope scope, XAPIString name, XAPIString text, int flags);

    VariableService setValue(VariableScope scope, XAPIString name, XAPIValue value, int flags);

    VariableService unsetVariable(VariableScope scope, XAPIString name);

    /**
     * Returns Object, like the String-named get, so callers must check the runtime type of the
     * result before using it.
     */
    Object get(VariableScope scope, XAPIString name);

}
