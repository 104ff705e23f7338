package com.ibm.phpj.xapi;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.Set;

/**
 * ScriptVariables are variables that are known to the compiled script.
 * 
 *
 */
public interface ScriptVariables {
	
	/* Get methods */
	
	/**
	 * Returns the list of variable names.
	 * @return variable_names
	 */
	public Set<String> getNames();
	
	/**
	 * Gets the specified variable based on its name.
	 * @param name
	 * @return Object
	 */
	public Object get(String name);

	/**
	 * Returns the initialized variable.
	 * If the global scope does not contain the variable,
	 * it is created with NULL type.
	 * @return XAPIValue
	 */
	public XAPIValue getValue(String name, boolean typeChecked);
	
	/** 
	 * Gets the bound object variable from the global scope.
	 * @return XAPIObject
	 */
	public XAPIObject getObject(String name);
	
	/**
	 * Returns a variable from the global scope and ensures that
	 * it is a reference. If not, then a reference is created.
	 * @return XAPIReference
	 */
	public XAPIReference getReference(String name);
	
	/**
	 * Returns a variable from the global scope and ensures that
	 * it is a string. If not, then a cast is applied.
	 * @return XAPIString
	 */
	public XAPIString getString(String name);
	
	/**
	 * Returns a variable from the global scope and ensures that
	 * it is an integer. If not, then a cast is applied.
	 * @return XAPIInteger
	 */
	public int getInteger(String name);
	
	/**
	 * Returns a variable from the global scope and ensures that
	 * it is a long. If not, then a cast is applied.
	 * @return XAPILong
	 */
	public long getLong(String name);
	
	/**
	 * Returns a variable from the global scope and ensures that
	 * it is a double. If not, then a cast is applied.
	 * @return XAPIDouble
	 */
	public double getDouble(String name);
	
	/**
	 * Returns a variable from the global scope and ensures that
	 * it is a boolean. If not, then a cast is applied.
	 * @return XAPIBoolean
	 */
	public boolean getBoolean(String name);
	
	/**
	 * Returns a variable from the global scope and ensures that
	 * it is a resource. If not, then an exception is thrown.
	 * @return XAPIResource
	 */
	public XAPIResource getResource(String name);

	/**
	 * Returns a variable from the global scope and ensures that
	 * it is an array. If not, then a cast is applied.
	 * @return XAPIArray
	 */
	public XAPIArray getArray(String name);

	/**
	 * Returns whether the named variable exists in the currenty symbol table.
	 * @param name
	 * @return boolean_variable_exists
	 */
	public boolean isVariable(String name);
	
	/*
	 * Set methods.
	 */
	
	/**
	 *  Sets the value of a variable represented using a raw type that will be
	 *  converted to XAPIData types based on Java type. These values will never
	 *  be references. If that is required use the setReference(...) API on PHP variables.
	 * 
	 * @param flags
	 * flags can be:  HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables set(String name, Object value, int flags);
	
	/**
	 *  Sets the value of a variable represented using a raw type that will be
	 *  converted to XAPIData types based on Java type. The referenceFlag must
	 *  be used if the value is actually to be a PHP variable reference.
	 * 
	 * @param flags
	 * flags can be:  HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables set(String name, Object value, boolean referenceFlag, int flags);
	
	/**
	 * Sets the named variable with the value. The value
	 * is copied to the current scope and then is converted
	 * into a php string.
	 * 
	 * @param flags
	 * flags can be:  HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setValue(String name, XAPIValue value, int flags);

	/**
	 * Sets the PHP object value. The object creation
	 * is handled by the frame manager.
	 * 
	 * @param flags
	 * flags can be: HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setObject(String name, XAPIObject value, int flags);
	
	/**
	 * Sets the named variable with the reference. The current
	 * variable is overwritten.
	 * 
	 * @param flags
	 * flags can be:  HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setReference(String name, XAPIReference value, int flags);
	
	/**
	 * Sets a variable to the specified string.
	 * 
	 * @param flags
	 * flags can be: HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setString(String name, String value, int flags);
	
	/**
	 * Sets a variable to the specified string.
	 * 
	 * @param flags
	 * flags can be: HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setString(String name, byte [] value, int flags);

	/**
	 * Sets the named variable with the string. The string
	 * is assumed to be UTF8.
	 * 
	 * @param flags
	 * flags can be: HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setString(String name, XAPIString value, int flags);
	
	/**
	 * Sets a named variable to the specified long.
	 * 
	 * @param flags
	 * flags can be:  - not used here, included for consistency
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setInteger(String name, long value, int flags);
	
	/**
	 * Sets a named variable to the specified boolean.
	 * 
	 * @param flags
	 * flags can be: - not used here, included for consistency
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setBoolean(String name, boolean value, int flags);
	
	/**
	 * Sets a named variable to the specified double.
	 * Casts to double if required.
	 * 
	 * @param flags
	 * flags can be:  - not used in this method, included for consistency
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setDouble(String name, double value, int flags);
	
	/**
	 * Sets a named variable to the specified resource.
	 * 
	 * @param flags
	 * flags can be: RESOURCE_STREAM_FLAG or RESOURCE_TRANSPORT_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setResource(String name, XAPIResource value, int flags);
	
	/**
	 * Sets a named variable to the specified resource.
	 * 
	 * @param flags
	 * flags can be: RESOURCE_STREAM_FLAG or RESOURCE_TRANSPORT_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setResource(String name, Resource value, int flags);

	/**
	 * Sets the named variable with the array. The current
	 * variable is overwritten.
	 * 
	 * @param flags
	 * flags can be: ARRAY_OBJECT_FLAG, ARRAY_MULTI_INDEX_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setArray(String name, XAPIArray value, int flags);

														
	/**
	 * Destroys (unsets) the named variable.
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables unsetVariable(String name);
	
	/*
	 * Extension methods
	 */
	/**
	 * Gets the extension id of the variable.
	 * @param name
	 * @return Integer - null if extension_id not found
	 */
	public Integer getExtensionId(String name);

	/**
	 * Gets the variable names based on the extension.
	 * @param extensionId
	 * @return variable_names
	 */
	public Set<String> getNamesByExtension(int extensionId);
	
	/* XAPIData API below */

	/**
	 * Gets the specified variable based on its name.
	 * @param name
	 * @return Object
	 */
	public Object get(XAPIString name);

	/** 
	 * @return XAPIArray
	 */
	public XAPIArray getArray(XAPIString name);

	/**
	 * @return boolean
	 */
	public boolean getBoolean(XAPIString name);

	/**
	 * @return double
	 */
	public double getDouble(XAPIString name);

	/**
	 * Gets the extension id of the variable.
	 * @param name
	 * @return Integer - null if extension_id not found
	 */
	public Integer getExtensionId(XAPIString name);

	/**
	 * @return int
	 */
	public int getInteger(XAPIString name);

	/**
	 * @return long
	 */
	public long getLong(XAPIString name);

	/**
	 * Gets the variable names based on the extension.
	 * @param extensionId
	 * @return variable_names
	 */
	public Set<XAPIString> getNamesByExtensionX(int extensionId);

	/**
	 * @return Set<XAPIString>
	 */
	public Set<XAPIString> getNamesX();

	/** 
	 * Gets the bound object variable from the global scope.
	 * @return XAPIObject
	 */

	public XAPIObject getObject(XAPIString name);

	/**
	 * @return XAPIReference
	 */
	public XAPIReference getReference(XAPIString name);

	/**
	 * @return XAPIResource
	 */
	public XAPIResource getResource(XAPIString name);

	/**
	 * @return XAPIString
	 */
	public XAPIString getString(XAPIString name);

	/**
	 * @return XAPIValue
	 */
	public XAPIValue getValue(XAPIString name, boolean useDefault);

	/**
	 * Returns whether the named variable exists in the currenty symbol table.
	 * @param name
	 * @return boolean_variable_exists
	 */
	public boolean isVariable(XAPIString name);
	
	/**
	 *  Sets the value of a variable represented using a raw type that will be
	 *  converted to XAPIData types based on Java type. The referenceFlag must
	 *  be used if the value is actually to be a PHP variable reference.
	 * 
	 * @param flags
	 * flags can be:  HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables set(XAPIString name, Object value, boolean referenceFlag, int flags);
	
	/**
	 *  Sets the value of a variable represented using a raw type that will be
	 *  converted to XAPIData types based on Java type. These values will never
	 *  be references. If that is required use the setReference(...) API on PHP variables.
	 * 
	 * @param flags
	 * flags can be:  HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables set(XAPIString name, Object value, int flags);
														
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables setArray(XAPIString name, XAPIArray value, int flags);
														
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables setBoolean(XAPIString name, boolean value, int flags);
														
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables setDouble(XAPIString name, double value, int flags);
														
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables setInteger(XAPIString name, long value, int flags);

	/**
	 * Sets the PHP object value. The object creation
	 * is handled by the frame manager.
	 * 
	 * @param flags
	 * flags can be: HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */ 
	public ScriptVariables setObject(XAPIString name, XAPIObject value, int flags);
	
	/**
	 * Sets the named variable with the reference. The current
	 * variable is overwritten.
	 * 
	 * @param flags
	 * flags can be:  HTML_ENTITY_FLAG, NULL_TERMINATE_FLAG, 
	 * INTERNED_FLAG, NOT_INTERNED_FLAG, IMMUTABLE_FLAG
	 * @return the updated ScriptVariable object
	 */
	public ScriptVariables setReference(XAPIString name, XAPIReference value, int flags);
														
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables setResource(XAPIString name, Resource value, int flags);
														
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables setResource(XAPIString name, XAPIResource value, int flags);
														
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables setString(XAPIString name, byte [] value, int flags);
	
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables setString(XAPIString name, String value, int flags);
	
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables setString(XAPIString name, XAPIString value, int flags);
														
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables setValue(XAPIString name, XAPIValue value, int flags);
														
	/**
	 * @return ScriptVariables this
	 */
	public ScriptVariables unsetVariable(XAPIString name);
	

}
