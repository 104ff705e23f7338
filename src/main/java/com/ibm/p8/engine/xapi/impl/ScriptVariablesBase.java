package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Variable management for XAPI extensions
 */
public abstract class ScriptVariablesBase implements ScriptVariables {

	/**
	 * Checks if the given name is valid 
	 * @param variableName	the name to be checked
	 */
	protected void checkVariableName( String variableName ) {
		// Only a leading "$" is rejected. "foo" passes while "$foo" throws InvalidVariableName,
		// and no other character is checked. A null name throws NullPointerException from
		// startsWith.
		if( variableName.startsWith( "$" ) ) {
			throw new XAPIException(
					XAPIExceptionCode.InvalidVariableName,
					"Checking variable name [" + variableName + "]" );
		}
	}

	/**
	 * Returns a String based Set from a ByteString based set.
	 * @param runtime	An interpreter to extract the Strings
	 * @param byteStringSet	ByteString based set
	 * @return	String based set
	 */
	protected Set<String> toStringSet( RuntimeInterpreter runtime, Set<ByteString> byteStringSet) {
		// LinkedHashSet keeps the iteration order of the source set. Byte strings that convert to
		// the same Java string collapse into one entry, so the result can be smaller than the
		// input.
		Set<String> stringSet = new LinkedHashSet<String>();

		for (ByteString bs : byteStringSet) {
			stringSet.add(bs.getJavaString(runtime));
		}

		return stringSet;
	}

	/**********************************************************
	 *
	 * Extension specific methods for variable access 
	 *
	 **********************************************************/

	/**
	 * Returns the value of the variable
	 * @param variableName	the name of the variable
	 * @param expectedType	the type the value is expected to have
	 * @return				the value of the variable
	 */
	protected abstract Object getVariableValue( String variableName, XAPIValueType expectedType );

	/**
	 * Alternative form of getVariableValue, used for long integer access
	 * @param variableName	the name of the variable
	 * @param expectedType	the type the value is expected to have
	 * @return				the value of the variable
	 */
	protected abstract Object getVariableValue2( String variableName, XAPIValueType expectedType );
	
	/**
	 * Returns the value of the variable, opened as writeable.
	 * 
	 * @param variableName	the name of the variable
	 * @param expectedType	the type the value is expected to have
	 * @return				the value of the variable
	 */
	protected abstract Object getWriteableVariableValue( String variableName, XAPIValueType expectedType );

	/**
	 * Alternative form of getWriteableVariableValue.
	 * 
	 * @param variableName	the name of the variable
	 * @param expectedType	the type the value is expected to have
	 * @return				the value of the variable
	 */
	protected abstract Object getWriteableVariableValue2( String variableName, XAPIValueType expectedType );
	
	/**
	 * Sets this variable to the given value  
	 * @param variableName	the name of the variable to set
	 * @param value			the value of the variable to set
	 * @param caseInsensitive		set the variable case insensitively
	 * @param extensionId			associate the variable to the given extension ( as set to the creator )
	 */
	abstract protected void setVariableValue(String variableName, Object value, boolean caseInsensitive, int extensionId );

	
	
	
	/**********************************************************
	 *
	 * XAPI Interface methods
	 *
	 **********************************************************/
	
	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#getValue(java.lang.String, boolean)
	 */
	public XAPIValue getValue(String variableName, boolean isWriteable) {
		// The writable flag selects the writable accessor; otherwise the read-only accessor is
		// used.
		if( isWriteable ) {
			return (XAPIValue) getWriteableVariableValue( variableName, XAPIValueType.Value );
		}
		
		return (XAPIValue) getVariableValue( variableName, XAPIValueType.Value );
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#getObject(String)
	 */
	public XAPIObject getObject(String variableName) {
		return (XAPIObject) getVariableValue( variableName, XAPIValueType.Object );
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#getReference(String)
	 */
	public XAPIReference getReference(String variableName) {
		// References are always fetched through the writable accessor, whatever access the caller
		// intends.
		return (XAPIReference) getWriteableVariableValue( variableName, XAPIValueType.Reference );
	}
	
	/* (non-Javadoc)
	 * @see ScriptVariables#getString(String)
	 */
	public XAPIString getString(String variableName) {
		return (XAPIString) getVariableValue( variableName, XAPIValueType.String );
	}

	/* (non-Javadoc)
	 * @see ScriptVariables#get(String)
	 */
	public Object get(String variableName) {
		// Mixed returns whatever the subclass produces, without a cast.
		return getVariableValue( variableName, XAPIValueType.Mixed );
	}
	
	/* (non-Javadoc)
	 * @see ScriptVariables#getInteger(String)
	 */
	public int getInteger(String variableName) {
		// The subclass must return an Integer for the Integer type. A null would fail on unboxing,
		// and any other class would fail the cast.
		return (Integer) getVariableValue( variableName, XAPIValueType.Integer );
	}

	/* (non-Javadoc)
	 * @see ScriptVariables#getLong(String)
	 */
	public long getLong(String variableName) {
		// Long values go through the alternate getter with the same Integer type, and that getter
		// must return a Long for the unboxing to succeed.
		return (Long) getVariableValue2( variableName, XAPIValueType.Integer );
	}

	/* (non-Javadoc)
	 * @see ScriptVariables#getDouble(String)
	 */
	public double getDouble(String variableName) {
		// The subclass must return a Double; a null fails on unboxing.
		return (Double) getVariableValue( variableName, XAPIValueType.Double );
	}

	/* (non-Javadoc)
	 * @see ScriptVariables#getBoolean(String)
	 */
	public boolean getBoolean(String variableName) {
		// This is an unboxing cast as well: a null or non-Boolean result throws.
		return (Boolean) getVariableValue( variableName, XAPIValueType.Boolean );
	}

	/* (non-Javadoc)
	 * @see ScriptVariables#getResource(String)
	 */
	public XAPIResource getResource(String variableName) {
		return (XAPIResource) getVariableValue( variableName, XAPIValueType.Resource );
	}

	/* (non-Javadoc)
	 * @see ScriptVariables#getArray(String)
	 */
	public XAPIArray getArray(String variableName) {
		return (XAPIArray) getVariableValue( variableName, XAPIValueType.Array );
	}

	/* (non-Javadoc)
	 * @see ScriptVariables#set(String, Object, int)
	 */
	public ScriptVariables set(String variableName, Object value, int extensionId ) {
		// This overload is always case-sensitive.
		setVariableValue( variableName, value, false, extensionId );
		// Returning this lets callers chain several set calls.
		return this;
	}

	/* (non-Javadoc)
	 * @see ScriptVariables#set(String, Object, boolean, int)
	 */
	public ScriptVariables set(String variableName, Object value, boolean caseInsensitive, int extensionId ) {
		// Only this overload passes a caller-chosen case-insensitivity flag. All other setters
		// pass false.
		setVariableValue( variableName, value, caseInsensitive, extensionId );
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setValue(java.lang.String, com.ibm.phpj.xapi.types.XAPIValue, int)
	 */
	public ScriptVariables setValue( String variableName, XAPIValue value, int extensionId ) {
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setObject(java.lang.String, com.ibm.phpj.xapi.types.XAPIObject, int)
	 */
	public ScriptVariables setObject( String variableName, XAPIObject value, int extensionId ) {
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setReference(java.lang.String, com.ibm.phpj.xapi.types.XAPIReference, int)
	 */
	public ScriptVariables setReference( String variableName, XAPIReference value, int extensionId ) {
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setString(java.lang.String, java.lang.String, int)
	 */
	public ScriptVariables setString( String variableName, String value, int extensionId ) {
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setString(java.lang.String, byte[], int)
	 */
	public ScriptVariables setString(String variableName, byte[] value, int extensionId ) {
		// The byte array is passed on as it is.
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setString(java.lang.String, com.ibm.phpj.xapi.types.XAPIString, int)
	 */
	public ScriptVariables setString(String variableName, XAPIString value, int extensionId ) {
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}


	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setInteger(java.lang.String, long, int)
	 */
	public ScriptVariables setInteger( String variableName, long value, int extensionId ) {
		// The long is boxed to a Long before it reaches setVariableValue. Likewise, setBoolean and
		// setDouble pass a Boolean and a Double.
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setBoolean(java.lang.String, boolean, int)
	 */
	public ScriptVariables setBoolean( String variableName, boolean value, int extensionId ) {
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setDouble(java.lang.String, double, int)
	 */
	public ScriptVariables setDouble( String variableName, double value, int extensionId ) {
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setResource(java.lang.String, com.ibm.phpj.xapi.types.XAPIResource, int)
	 */
	public ScriptVariables setResource( String variableName, XAPIResource value, int extensionId ) {
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setResource(java.lang.String, Resource, int)
	 */
	public ScriptVariables setResource( String variableName, Resource value, int extensionId ) {
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.phpj.xapi.ScriptVariables#setArray(java.lang.String, com.ibm.phpj.xapi.array.XAPIArray, int)
	 */
	public ScriptVariables setArray( String variableName, XAPIArray value, int extensionId ) {
		setVariableValue( variableName, value, false, extensionId );
		return this;
	}

	/*
	 * The XAPIString forms of the ScriptVariables API: the name is taken as its Java string and the
	 * String form does the work.
	 */

	public Object get(XAPIString name) { return get(name.getString()); }
	public XAPIArray getArray(XAPIString name) { return getArray(name.getString()); }
	public boolean getBoolean(XAPIString name) { return getBoolean(name.getString()); }
	public double getDouble(XAPIString name) { return getDouble(name.getString()); }
	public Integer getExtensionId(XAPIString name) { return getExtensionId(name.getString()); }
	public int getInteger(XAPIString name) { return getInteger(name.getString()); }
	public long getLong(XAPIString name) { return getLong(name.getString()); }
	public XAPIObject getObject(XAPIString name) { return getObject(name.getString()); }
	public XAPIReference getReference(XAPIString name) { return getReference(name.getString()); }
	public XAPIResource getResource(XAPIString name) { return getResource(name.getString()); }
	public XAPIString getString(XAPIString name) { return getString(name.getString()); }
	public XAPIValue getValue(XAPIString name, boolean useDefault) { return getValue(name.getString(), useDefault); }
	public boolean isVariable(XAPIString name) { return isVariable(name.getString()); }
	public ScriptVariables set(XAPIString name, Object value, boolean referenceFlag, int flags) { return set(name.getString(), value, referenceFlag, flags); }
	public ScriptVariables set(XAPIString name, Object value, int flags) { return set(name.getString(), value, flags); }
	public ScriptVariables setArray(XAPIString name, XAPIArray value, int flags) { return setArray(name.getString(), value, flags); }
	public ScriptVariables setBoolean(XAPIString name, boolean value, int flags) { return setBoolean(name.getString(), value, flags); }
	public ScriptVariables setDouble(XAPIString name, double value, int flags) { return setDouble(name.getString(), value, flags); }
	public ScriptVariables setInteger(XAPIString name, long value, int flags) { return setInteger(name.getString(), value, flags); }
	public ScriptVariables setObject(XAPIString name, XAPIObject value, int flags) { return setObject(name.getString(), value, flags); }
	public ScriptVariables setReference(XAPIString name, XAPIReference value, int flags) { return setReference(name.getString(), value, flags); }
	public ScriptVariables setResource(XAPIString name, Resource value, int flags) { return setResource(name.getString(), value, flags); }
	public ScriptVariables setResource(XAPIString name, XAPIResource value, int flags) { return setResource(name.getString(), value, flags); }
	public ScriptVariables setString(XAPIString name, byte[] value, int flags) { return setString(name.getString(), value, flags); }
	public ScriptVariables setString(XAPIString name, String value, int flags) { return setString(name.getString(), value, flags); }
	public ScriptVariables setString(XAPIString name, XAPIString value, int flags) { return setString(name.getString(), value, flags); }
	public ScriptVariables setValue(XAPIString name, XAPIValue value, int flags) { return setValue(name.getString(), value, flags); }
	public ScriptVariables unsetVariable(XAPIString name) { return unsetVariable(name.getString()); }

	public Set<XAPIString> getNamesX() { return toXAPIStringSet(getNames()); }
	public Set<XAPIString> getNamesByExtensionX(int extensionId) { return toXAPIStringSet(getNamesByExtension(extensionId)); }

	private static Set<XAPIString> toXAPIStringSet(Set<String> names) {
		Set<XAPIString> set = new LinkedHashSet<XAPIString>();
		for (String name : names) {
			set.add(PHPString.create(name));
		}
		return set;
	}
}
