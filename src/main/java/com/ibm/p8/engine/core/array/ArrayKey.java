/*
 * Static helpers that treat a plain Object as an array key, either a Long for integer keys or a
 * ByteString for string keys. getKey normalizes several Java and PHP input types into one of those
 * two forms and turns numeric-looking strings into Long through coerceByteStringToArrayKey. The
 * other methods expect a key that is already normalized. They box it as a PHPValue, turn it into a
 * ByteString, render it for dump output, or write its serialized form.
 */
package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.string.ByteArrayCore;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.string.ByteStringCore;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;

import java.io.ByteArrayOutputStream;

/**
 * Key of an array that might be either a ByteString (string key) or java Long 
 * (integer key).
 *
 * Note: there should be no instances of ArrayKey object. They key might be either 
 * boxed into a PHP scalar either unboxed. 
 *
 */
public final class ArrayKey {
	private ArrayKey() {} // We forbid instantiation

	
	public final static Long ZERO_VALUE = Long.valueOf(0);
	public final static Long ONE_VALUE = Long.valueOf(1);
	
	/**
	 * ByteStringCore.coerceToIntegerKey returns null when the string must stay a string key;
	 * otherwise the Long it returns replaces the string.
	 */
	public static Object coerceByteStringToArrayKey(ByteString proposedKey){
		Long integerKey = ByteStringCore.coerceToIntegerKey(proposedKey);
		if(integerKey == null) return proposedKey;
		else return integerKey;
	}	
	
	// formats the key for print_r, var_dump and var_export style output
	public static byte[] toByteArray(Object key, OutputFormat format, StringEncoder encoder) {
		assert key instanceof ByteString || key instanceof Long; 

		byte[] bytes;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] byteKey = null;
		
		// byteKey stays null for Long keys, and every format branch below uses that null to choose
		// between printing the number and copying the raw bytes.
		if (key instanceof ByteString) {
			byteKey = ((ByteString)key).getBytes();
		}
		
		switch (format) {
			case VAR_DUMP:
			case DEBUG_ZVAL_DUMP:
				// Key 5 renders as [5]=> followed by a newline, and string key ab as ["ab"]=>
				// followed by a newline; string bytes are copied without escaping.
				bytes = encoder.encode("[");
				baos.write(bytes, 0, bytes.length);
				if (byteKey == null) {
					bytes = encoder.encode(key.toString());
					baos.write(bytes, 0, bytes.length);
				} else {
					bytes = encoder.encode("\"");
					baos.write(bytes, 0, bytes.length);
					baos.write(byteKey, 0, byteKey.length);
					bytes = encoder.encode("\"");
					baos.write(bytes, 0, bytes.length);
				}
				bytes = encoder.encode("]=>\n");
				baos.write(bytes, 0, bytes.length);
				return baos.toByteArray();
			case VAR_EXPORT:
				if (byteKey != null) {
					bytes = encoder.encode("'");
					baos.write(bytes, 0, bytes.length);

					// Bytes are copied one at a time so that a backslash or single quote gets a
					// backslash before it, and a zero byte closes the quoted run, appends a
					// double-quoted \0 and reopens it. For example, key a'b becomes 'a\'b'
					// followed by " => ".
					for (int i = 0; i < byteKey.length; i++) {
						byte c = byteKey[i];
						
						switch (c) {
							case (byte)'\\':
								bytes = encoder.encode("\\\\");
								baos.write(bytes, 0, bytes.length);
								break;
							case (byte)'\'':
								bytes = encoder.encode("\\'");
								baos.write(bytes, 0, bytes.length);
								break;
							case (byte)0:
								bytes = encoder.encode("' . \"\\0\" . '");
								baos.write(bytes, 0, bytes.length);
								break;
							default:
								baos.write(c);
								break;
						}
					}
					bytes = encoder.encode("'");
					baos.write(bytes, 0, bytes.length);
				} else {
					bytes = encoder.encode(key.toString());
					baos.write(bytes, 0, bytes.length);
				}					
				bytes = encoder.encode(" => ");
				baos.write(bytes, 0, bytes.length);
				
				return baos.toByteArray();
			// Every other format produces the [key] => form, with string keys written raw and
			// unquoted.
			default:
				bytes = encoder.encode("[");
				baos.write(bytes, 0, bytes.length);
				if (byteKey == null) {
					bytes = encoder.encode(key.toString());
					baos.write(bytes, 0, bytes.length);
				} else {
					baos.write(byteKey, 0, byteKey.length);
				}				
				bytes = encoder.encode("] => ");
				baos.write(bytes, 0, bytes.length);
				return baos.toByteArray();
		}
	}

	public static ByteString getByteString(Object key) {
		if (key instanceof ByteString) {
			return (ByteString) key;
		}

		assert key instanceof Long;
		
		// Integer keys become their decimal text, so 42 becomes the ByteString 42.
		return ByteString.createRuntimeEncoded(String.valueOf((Long)key));
	}

	public static Object getKey(Object key) {
		// Exact class comparisons are used, so a subclass of ByteString or String skips those
		// branches and, unless it is a PHPValue, ends with null.
		Class<? extends Object> keyClass = key.getClass();
		
		if (keyClass == Long.class) {
			return key;
		} 

		if (keyClass == ByteString.class) {
			return coerceByteStringToArrayKey((ByteString)key);
		} 
		
		if (keyClass == Integer.class) {
			// An Integer widens to Long, so int and long inputs with the same value give equal
			// keys.
			return Long.valueOf(((Integer)key).intValue());
		} 
		
		if (keyClass == String.class) {
			return coerceByteStringToArrayKey(ByteString.createRuntimeEncoded((String)key));
		} 
		
		if (keyClass == byte[].class) {
			return coerceByteStringToArrayKey(new ByteString((byte[])key));
		} 
		
		if (PHPValue.class.isAssignableFrom(keyClass)) {
			return ((PHPValue)key).coerceToArrayKey();
		}
		
		// Any other type yields null, which callers must treat as having no usable key.
		return null;
	}
	
	public static PHPValue getBoxedKey(Object key) {
		Class<? extends Object> keyClass = key.getClass();
		
		if (keyClass == Long.class) {
			return PHPInteger.createInt(((Long)key).longValue());
		} 
			
		// Anything that is not a Long is cast to ByteString, so a key that was never normalized
		// fails here with a ClassCastException.
		return PHPString.create((ByteString)key);
	}

	/**
	 * Gives the same result as getBoxedKey for every key.
	 */
	public static PHPValue getBoxedKey2(Object key) {
		Class<? extends Object> keyClass = key.getClass();
		
		if (keyClass == Long.class) {
			return PHPInteger.createInt(((Long)key).longValue());
		} 
			
		return PHPString.create((ByteString)key);
	}

	public static void serialize(RuntimeInterpreter runtime, Object inKey, ByteArrayOutputStream baos) {

		Class<? extends Object> keyClass = inKey.getClass();
		if(keyClass == Long.class) {
			// Integer keys are written as i:, the digits and a semicolon, so 7 gives i:7; string
			// keys are written by PHPString.serialize.
			baos.write('i');
			baos.write(':');
			byte[] bytes = ByteArrayCore.arrayFromLong(((Long)inKey).longValue());
	        baos.write(bytes, 0, bytes.length); 
			baos.write(';');
		} else {
			assert keyClass == ByteString.class;
			PHPString.serialize((((ByteString)inKey).getBytes()), baos);
		}
	}

}
