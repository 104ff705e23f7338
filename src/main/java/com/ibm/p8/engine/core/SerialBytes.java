package com.ibm.p8.engine.core;

/**
 * Contains the byte values used in building an object serialization string.
 */
public final class SerialBytes {
	/**
	 * Every constant is a single byte. Type tags are followed by their value, and ':', ';', '"',
	 * '{' and '}' separate or enclose the parts.
	 */
	public static final byte SERIALIZE_NULL = 'N';
	public static final byte SERIALIZE_BOOLEAN = 'b';	// boolean value follows - 0 for false, 1 for true
	public static final byte SERIALIZE_BOOLEAN_FALSE = '0';
	public static final byte SERIALIZE_BOOLEAN_TRUE = '1';
	public static final byte SERIALIZE_INTEGER = 'i';	// int value follows
	public static final byte SERIALIZE_DOUBLE = 'd';	// double value follows
	public static final byte SERIALIZE_STRING = 's';	// string value follows
	public static final byte SERIALIZE_STRING_BINARY = 'S';	// string value follows
	public static final byte SERIALIZE_ARRAY = 'a';		// PHPArray follows (for both arrays and htables)
	public static final byte SERIALIZE_OBJECT = 'O';	// PHPObject follows
	public static final byte SERIALIZE_CUSTOM_OBJECT = 'C';	// object with custom serialiser and binary serialisation data follows
	public static final byte SERIALIZE_EXISTING_OBJECT = 'r';	// reference to existing object (follows identical to SERIALIZE_REFERENCE)
	public static final byte SERIALIZE_REFERENCE = 'R';	// a reference (back) to the given sequence in the string
	public static final byte SERIALIZE_SEMI_COLON = ';';
	public static final byte SERIALIZE_COLON = ':';
	public static final byte SERIALIZE_DOUBLE_QUOTE = '"';
	public static final byte SERIALIZE_LIST_START = '{';
	public static final byte SERIALIZE_LIST_END = '}';
}
