/*
 * Records values in the order they are deserialized under positions counted from 1, so later
 * references can fetch an earlier value by its number.
 */
package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.xapi.types.DeserializationState;

import java.util.HashMap;

public class UnserializedData implements DeserializationState 
{
	private HashMap<Integer,PHPValue> values;
	private int counter;
	
	public UnserializedData()
	{
		values = new HashMap<Integer, PHPValue>();
		counter = 0;
	}
	
	/**
	 * The counter is raised before storing, so the first value is at 1 and get(0) or an unused
	 * position returns null.
	 */
	public void add(PHPValue value)
	{
		counter ++;
		values.put(counter, value);
	}
	
	public PHPValue get(int position)
	{
		return values.get(position);
	}
}
