/*
 * Records which values have already been serialized and the position at which each was written, as
 * drawn from one running counter. Object values are keyed by their dereferenced object, so values
 * that refer to the same object share one entry, while other values are keyed by the value itself.
 */
package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.xapi.types.SerializationState;

import java.util.HashMap;

/**
 * {@link SerializationState} implementation used by PHP engine.
 * Keeps data related to the state of the serialization process in it.
 */
public class SerializationData implements SerializationState {

	private HashMap<PHPObject, Integer> serializedObjects = new HashMap<PHPObject, Integer>();
	private HashMap<PHPValue, Integer> serializedValues = new HashMap<PHPValue, Integer>();
	/**
	 * Shared by incCount and add, so positions count every item, whether recorded or not.
	 */
	private int counter = 0;
	
	public void incCount(){
		counter++;
	}
	
	public boolean contains(PHPValue value){
		if(value.getType()==PHPValue.Types.PHPTYPE_OBJECT)
			return serializedObjects.containsKey(value.deref());
		else
			return serializedValues.containsKey(value);
		
	}
	
	/**
	 * Callers must check contains first, as the assert requires.
	 */
	public int getPosition(PHPValue value){
		assert(contains(value));
		if(value.getType()==PHPValue.Types.PHPTYPE_OBJECT)
			return serializedObjects.get((PHPObject)value.deref()).intValue();
		else
			return serializedValues.get(value).intValue();
			
	}
	
	public void add(PHPValue value){
		// Incrementing before storing means the first add, with no earlier incCount, records
		// position 1.
		counter++;
		if(value.getType()==PHPValue.Types.PHPTYPE_OBJECT)
			 serializedObjects.put((PHPObject)value.deref(),counter);
		else
			serializedValues.put(value,counter);
	}
	

}
