package com.ibm.p8.engine.xapi.streams.impl;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.phpj.streams.StreamContext;
import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements the StreamContext class in the engine
 *
 */
public final class StreamContextImpl extends DisposableBaseImpl implements StreamContext {
	
	/**
	 * A map of stream options 
	 * 
	 * This maps the stream type -> [ option name -> PHPValue]
	 * 
	 * ie a two-level map, where the first level is the wrapper type,
	 * and the second is the options for the type
	 */
	private Map<String, Map<String, PHPValue>> options;
	
	/**
	 * Free-form parameters kept apart from the options map. HashMap, so no order is kept.
	 */
	private Map<String, Object> parameters;
	
	/**
	 * Constructs this object
	 * 
	 */
	public StreamContextImpl() {
		super();
		// LinkedHashMap keeps stream types in insertion order, so getStreamTypes returns them in
		// the order they were first set.
		options = new LinkedHashMap<String, Map<String, PHPValue>>();	
		parameters = new HashMap<String,Object>();
	}

	/**
	 * @return Set(String)
	 */
	@Override
	public Set<String> getOptions(String streamType) {
		if( options.containsKey(streamType) ) {		
			Map<String, PHPValue> values = options.get(streamType);
			// Returns a copy in insertion order. Changes to the returned set do not touch the
			// stored options.
			return new LinkedHashSet<String>( values.keySet() );
		} else {
			// Stream type does not exist
			throw new XAPIException(XAPIExceptionCode.NotFound, streamType);
		}
	}

	/**
	 * @return boolean
	 */
	@Override
	public boolean isOption(String streamType, String optionName) {
		// An unknown stream type gives false here, while getOptions throws for the same input.
		if( options.containsKey(streamType) ) {		
			return options.get(streamType).containsKey(optionName);
		} else {
			// Stream doesn't exist, so no options
			return false;
		}
	}

	/**
	 * @return void
	 */
	@Override
	public void unsetOption(String streamType, String optionName) {
		// Throws only for an unknown stream type. Removing an absent option is a silent no-op.
		if( options.containsKey(streamType) ) {					
			options.get(streamType).remove( optionName );
		} else {
			// Stream type does not exist, so contruct error and throw exception
			throw new XAPIException(XAPIExceptionCode.NotFound, "Stream type [" + streamType + "] Option name [" + optionName + "]");
		}
	}

	/**
	 * @retun Set(String)
	 */
	@Override
	public Set<String> getStreamTypes() {
		return new LinkedHashSet<String>( this.options.keySet() );
	}

	/**
	 * @retun boolean
	 */
	@Override
	public boolean isStreamType(String streamType) {
		return this.options.containsKey(streamType);
	}

	/**
	 * @return void
	 */
	@Override
	public void unsetStreamType(String streamType) {
		// No error if the type is absent.
		this.options.remove(streamType);
	}

	/**
	 * @retun Object
	 */
	@Override
	public Object get(String streamType, String optionName) {		
		return this.get(streamType, optionName, XAPIValueType.Mixed);
	}

	/**
	 * @retun Object (see <code>java.lang.Long</code>)
	 */
	@Override
	public Object get2(String streamType, String optionName) {
		return this.get(streamType, optionName, XAPIValueType.Mixed, true);
	}
	
	
	/**
	 * @retun Object
	 */
	@Override
	public Object get(String streamType, String optionName, XAPIValueType valueType) {
		return this.get(streamType, optionName, valueType, false);
	}

	/**
	 * @retun Object (see <code>java.lang.Long</code>)
	 */
	@Override
	public Object get2(String streamType, String optionName, XAPIValueType valueType) {
		return this.get(streamType, optionName, valueType, true);
	}
	
	
	/**
	 * Get the option value
	 * 
	 * @return Object
	 */
	private Object get(String streamType, String optionName, XAPIValueType valueType, boolean intsAsLongs) {
		// Only an unknown stream type throws. An unknown option under a known type passes null to
		// TypeConvertor.
		if( options.containsKey(streamType) ) {
			Map<String, PHPValue> values = options.get(streamType);									
			// intsAsLongs picks convertToNativeType2, which get2 and getLong rely on to get
			// integers back as Long.
			if (intsAsLongs) return TypeConvertor.convertToNativeType2( values.get(optionName), valueType );
			else return TypeConvertor.convertToNativeType( values.get(optionName), valueType );
		} else {
			// Stream does not exist so create error and throw exception
			throw new XAPIException(XAPIExceptionCode.NotFound, "Stream type [" + streamType + "] Option name [" + optionName + "]");
		}
	}

	/**
	 * @retun boolean
	 */
	@Override
	public boolean getBoolean(String streamType, String optionName) {
		// A null conversion result makes this unboxing throw NullPointerException.
		return (Boolean)get(streamType, optionName, XAPIValueType.Boolean);
	}

	/**
	 * @retun double
	 */
	@Override
	public double getDouble(String streamType, String optionName) {
		return (Double)get(streamType, optionName, XAPIValueType.Double);
	}

	/**
	 * @retun int
	 */
	@Override
	public int getInteger(String streamType, String optionName) {
		return (Integer)get(streamType, optionName, XAPIValueType.Integer);
	}

	/**
	 * @retun long
	 */
	@Override
	public long getLong(String streamType, String optionName) {
		// Uses get2 so the Integer-typed option comes back as Long. getInteger uses get and casts
		// to Integer.
		return (Long)get2(streamType, optionName, XAPIValueType.Integer);
	}

	/**
	 * @retun XAPIString
	 */
	@Override
	public XAPIString getString(String streamType, String optionName) {
		return (XAPIString)get(streamType, optionName, XAPIValueType.String);
	}

	
	/**
	 * Set the stream option to the value provided 
	 * 
	 * @retun void
	 */
	private void set(String streamType, String optionName, PHPValue value) {
		// add stream type if necessary
		if( !options.containsKey(streamType) ) {
			// Stream types are created on the first set. Nothing else adds a type.
			options.put(streamType, new LinkedHashMap<String, PHPValue>());
		}
		
		options.get(streamType).put(optionName, value); 		
	}



	/**
	 * @retun void
	 */
	@Override
	public void set(String streamType, String optionName, Object value) {		
		set( streamType, optionName, TypeConvertor.convertToRuntimeType(value) );
	}

	/**
	 * @retun void
	 */
	@Override
	public void setBoolean(String streamType, String optionName, boolean value) {
		set( streamType, optionName, TypeConvertor.convertBooleanToRuntimeType(value) );
	}

	/**
	 * @retun void
	 */
	@Override
	public void setDouble(String streamType, String optionName, double value) {
		set( streamType, optionName, TypeConvertor.convertDoubleToRuntimeType(value) );
	}

	/**
	 * @retun void
	 */
	@Override
	public void setInteger(String streamType, String optionName, long value) {
		set( streamType, optionName, TypeConvertor.convertLongToRuntimeType(value) );		
	}

	/**
	 * @retun void
	 */
	@Override
	public void setString(String streamType, String optionName, String value) {
		set( streamType, optionName, TypeConvertor.convertStringToRuntimeType(value) );
	}

	@Override
	public void setParameters(String paramName, Object value) {
		parameters.put(paramName, value);
	}

	@Override
	public Map getParameters() {
	   // Returns the live map, not a copy. Caller changes show up here.
	   return parameters;
	}
	
	
	@Override
	public boolean isNotificationParam() {
		// Checks only that the key is present, so a null value still counts.
		if(parameters.containsKey("notification")){
			return true;
		} else {
			return false;
		}
	}

}
