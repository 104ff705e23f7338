/*
 * Declares a disposable store of option values keyed first by a stream type name and then by an
 * option name, with queries for which types and options exist, removal at either level, and typed
 * getters and setters for strings, integers, longs, doubles and booleans. A separate parameter map
 * is filled through setParameters and read through getParameters.
 */
package com.ibm.phpj.streams;

import com.ibm.phpj.xapi.Disposable;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.Map;
import java.util.Set;

public interface StreamContext extends Disposable {
	
	public Set<String> getStreamTypes();
	
	public void unsetStreamType(String streamType);
	
	public boolean isStreamType(String streamType);
	
	public Set<String> getOptions(String streamType);
	
	public boolean isOption(String streamType, String option);
	
	public void unsetOption(String streamType, String option);
	
	public Object get(String streamType, String option);
	
	public Object get2(String streamType, String option);
	
	public Object get(String streamType, String option, XAPIValueType returnType);
	
	public Object get2(String streamType, String option, XAPIValueType returnType);
	
	public XAPIString getString(String streamType, String option);
	
	public int getInteger(String streamType, String option);
	
	public long getLong(String streamType, String option);
	
	public double getDouble(String streamType, String option);
	
	public boolean getBoolean(String streamType, String option);
	
	public void set(String streamType, String option, Object value);
	
	public void setString(String streamType, String option, String value);
	
	/**
	 * setInteger takes a long, while getInteger returns an int and getLong returns a long.
	 */
	public void setInteger(String streamType, String option, long value);
	
	public void setBoolean(String streamType, String option, boolean value);
	
	public void setDouble(String streamType, String option, double value);
	
	public void setParameters(String string, Object object);
	
	public Map getParameters();
	
	public boolean isNotificationParam();
	
}
