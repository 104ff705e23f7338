package com.ibm.phpj.xapi.types;

/**
 * The PHP type of a value, and the form a native value is asked for in.
 * Mixed leaves the form to the value's own type; Value and Reference ask for
 * an XAPIValue or XAPIReference wrapper.
 */
public enum XAPIValueType
{
	Null,
	Boolean,
	Integer,
	Double,
	String,
	Array,
	Object,
	Resource,
	Value,
	Reference,
	Mixed;
}
