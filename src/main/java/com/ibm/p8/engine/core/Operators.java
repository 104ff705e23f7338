/*
 * Implements PHP operator semantics as static helpers over PHPValue: casts between PHP types,
 * loose and strict comparison, natural string ordering, arithmetic, concatenation, bitwise and
 * logical operators, and in-place increment and decrement of variables. Arithmetic first turns
 * both operands into numbers with getNumber(false). It takes a long path when both are integers
 * and a double path when either is a double, and raises Math.UnsupportedOp as E_ERROR for anything
 * else. The equality, ordering and identity helpers all funnel into compare(PHPValue, PHPValue,
 * CompareType), which they wrap into boolean or PHPBoolean results. Methods without a runtime
 * parameter take the interpreter from ThreadLocalRuntime when they must raise errors or create
 * objects.
 */
package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.operators.OperationADD;
import com.ibm.p8.engine.core.operators.OperationCMPEQ;
import com.ibm.p8.engine.core.operators.OperationCMPGE;
import com.ibm.p8.engine.core.operators.OperationCMPGT;
import com.ibm.p8.engine.core.operators.OperationCMPID;
import com.ibm.p8.engine.core.operators.OperationCMPLE;
import com.ibm.p8.engine.core.operators.OperationCMPLT;
import com.ibm.p8.engine.core.operators.OperationCMPNE;
import com.ibm.p8.engine.core.operators.OperationCMPNI;
import com.ibm.p8.engine.core.operators.OperationDIV;
import com.ibm.p8.engine.core.operators.OperationMUL;
import com.ibm.p8.engine.core.operators.OperationNEG;
import com.ibm.p8.engine.core.operators.OperationPOSTDEC;
import com.ibm.p8.engine.core.operators.OperationPOSTINC;
import com.ibm.p8.engine.core.operators.OperationPREDEC;
import com.ibm.p8.engine.core.operators.OperationPREINC;
import com.ibm.p8.engine.core.operators.OperationREM;
import com.ibm.p8.engine.core.operators.OperationSUB;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.string.ByteStringCore.StringType;
import com.ibm.p8.engine.core.types.AbstractDirectPHPValue;
import com.ibm.p8.engine.core.types.AbstractNumberPHPValue;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPStringMutable;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.types.PHPValue.Types;
import com.ibm.p8.engine.library.StandardClasses;

public final class Operators {
	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private Operators()
	{
		//empty constructor
	}
	
	public enum DoubleMode {
		CAST_INT,
		CAST_DECIMAL,
		CAST_E,
		CAST_EXP_INT
	}
	
	/**
	 * Records which character range produced the last carry in incrementString, which decides the
	 * character prepended when the carry runs past the left end.
	 */
	public enum CharType {
		CHAR_UPPERCASE,
		CHAR_LOWERCASE,
		CHAR_NUMERIC,
		CHAR_SPECIAL,
		CHAR_UNDEFINED
	}

	/**
	 * Selects the byte-wise operation applied by stringBitwiseOp.
	 */
	public enum StringOp {
		OP_BITWISE_AND,
		OP_BITWISE_OR,
		OP_BITWISE_XOR;
	};
	
	/**
	 * Non-strings are converted through their Java output text; a value that is already a string
	 * is returned through deref() rather than re-created.
	 */
	public static PHPValue stringCast(RuntimeInterpreter runtime, PHPValue v1)
	{
		if (v1.getType() != PHPValue.Types.PHPTYPE_STRING)
		{
			return PHPString.create(v1.getJavaStringForOutput());
		}
		
		return v1.deref();
	}
	
	/**
	 * Same as the runtime overload, but builds the string from the output byte array instead of a
	 * Java String.
	 */
	public static PHPValue stringCast(PHPValue v1)
	{
		if (v1.getType() != PHPValue.Types.PHPTYPE_STRING)
		{
			return PHPString.create(v1.getByteArrayForOutput());
		}
		
		return v1.deref();
	}

	/**
	 * Non-integers are converted through getInt; an integer is returned through deref() rather
	 * than re-created.
	 */
	public static PHPInteger intCast(PHPValue v1)
	{
		if (v1.getType() != PHPValue.Types.PHPTYPE_INT)
		{
			return PHPInteger.createInt(v1.getInt());
		}
		
		return (PHPInteger)v1.deref();
	}

	/**
	 * Works like intCast, converting other types through getDouble.
	 */
	public static PHPDouble doubleCast(PHPValue v1)
	{
		if (v1.getType() != PHPValue.Types.PHPTYPE_DOUBLE)
		{
			return new PHPDouble(v1.getDouble());
		}
		
		return (PHPDouble)(v1.deref());
	}

	/**
	 * Works like intCast, converting other types through getBoolean.
	 */
	public static PHPBoolean boolCast(PHPValue v1)
	{
		if (v1.getType() != PHPValue.Types.PHPTYPE_BOOLEAN)
		{
			return PHPBoolean.createBool(v1.getBoolean());
		}
		
		return (PHPBoolean)v1.deref();
	}

	/**
	 * Non-arrays are wrapped or converted by createArray; an array is returned through deref().
	 */
	public static PHPArray arrayCast(PHPValue v1)
	{
		if (v1.getType() != PHPValue.Types.PHPTYPE_ARRAY)	
		{
			return createArray(v1);
		}
		
		return (PHPArray)(v1.deref());
	}
	
	/**
	 * Scalars and resources become a one-element array holding the value, null becomes an empty
	 * array, and objects are converted by ObjectFacade.castObjectToArray. Any other type trips the
	 * assertion; with assertions disabled the method returns null.
	 */
	private static PHPArray createArray(PHPValue val)
	{
		if (val.getType() == PHPValue.Types.PHPTYPE_ARRAY)
		{
			return (PHPArray)val;
		}
		
		PHPArray result = null;
		
		switch (val.getType())
		{
			case PHPTYPE_INT:
			case PHPTYPE_DOUBLE:
			case PHPTYPE_BOOLEAN:
			case PHPTYPE_STRING:
			case PHPTYPE_RESOURCE:
			{
				result = new PHPArray();
				result.putAtTail(val);
				break;
			}
			case PHPTYPE_NULL:
			{
				result = new PHPArray();				
				break;
			}
			case PHPTYPE_OBJECT:
			{
				result = ObjectFacade.castObjectToArray(val).castToArray();				
				break;
			}
			default:
			{
				assert (false);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Delegates entirely to the value's own toObject conversion with the given runtime.
	 */
	public static PHPObject objectCast(RuntimeInterpreter runtime, PHPValue v1)
	{
		return v1.toObject(runtime);
	}
	
	/**
	 * Non-objects are turned into a new object through createObject, using the thread's current
	 * interpreter; an object is returned through deref().
	 */
	public static PHPObject objectCast(PHPValue v1)
	{
		if (v1.getType() != PHPValue.Types.PHPTYPE_OBJECT)
		{
			return createObject(ThreadLocalRuntime.getRuntimeInterpreter(), v1);
		}
		
		return (PHPObject)v1.deref();
	}

	/**
	 * Builds a new stdClass instance. A scalar or resource is stored in one property named by
	 * PHPString.SCALAR, null leaves the object empty, and each array entry becomes a property. An
	 * object passed in is returned unchanged.
	 */
	public static PHPObject createObject(RuntimeInterpreter runtime, PHPValue val)
	{
		if (val.getType() == PHPValue.Types.PHPTYPE_OBJECT)
		{
			return (PHPObject)val;
		}
		
		Classes classes = runtime.getClasses();
		PHPObject result = classes.getPHPClass(StandardClasses.PHPStdClass.CLASS_NAMESTRING).createObjectInstance();
		
		switch (val.getType())
		{
			case PHPTYPE_INT:
			case PHPTYPE_DOUBLE:
			case PHPTYPE_BOOLEAN:
			case PHPTYPE_STRING:
			case PHPTYPE_RESOURCE:
			{				
				ObjectFacade.assignPropertyValue(runtime, result, PHPString.SCALAR.getByteString(), val);
				break;
			}
			case PHPTYPE_NULL:
			{
				break;
			}
			case PHPTYPE_ARRAY:
			{
				// Walks the array in iteration order; integer keys become decimal-string property
				// names, so key 3 becomes property "3".
				ArrayIterator iterator = val.castToArray().iterator();
				while (iterator.hasCurrent())
				{					
					PHPValue value = iterator.getValue();
					ByteString key;
					
					if (iterator.isStringKey())
					{						
						key = iterator.getStringKey();
					}
					else
					{
						key = ByteString.createRuntimeEncoded(String.valueOf(iterator.getIntegerKey()));
					}
					
					// Entries that are references are attached with assignPropertyReference rather
					// than copied by value.
					if (value.isRef())
					{
						ObjectFacade.assignPropertyReference(runtime, result, key, value);
					}
					else
					{
						ObjectFacade.assignPropertyValue(runtime, result, key, value);
					}
					
					iterator.next();
				}
				break;
			}
			// Other types trip the assertion; with assertions disabled the empty stdClass instance
			// is returned.
			default:
			{
				assert (false);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Greater-than is less-than with the operands swapped, so a > b is evaluated as compare(b, a)
	 * < 0.
	 */
	public static PHPBoolean compareGreaterThanBoolean(PHPValue v1, PHPValue v2)
	{
		return compareLessThanBoolean(v2, v1);
	}

	public static boolean compareGreaterThan(PHPValue v1, PHPValue v2)
	{
		return compareLessThan(v2, v1);
	}

	public static PHPBoolean compareLessThanBoolean(PHPValue v1, PHPValue v2)
	{
		return PHPBoolean.createBool(compareLessThan(v1, v2));
	}

	/**
	 * Loose ordering: compare runs in COMPARE_EQUAL mode and only the sign of its result is used.
	 */
	public static boolean compareLessThan(PHPValue v1, PHPValue v2)
	{
		return compare(v1, v2, CompareType.COMPARE_EQUAL) < 0;
	}

	public static PHPBoolean compareLessThanOrEqualBoolean(PHPValue v1, PHPValue v2)
	{
		return PHPBoolean.createBool(compareLessThanOrEqual(v1, v2));
	}

	public static boolean compareLessThanOrEqual(PHPValue v1, PHPValue v2)
	{
		return compare(v1, v2, CompareType.COMPARE_EQUAL) <= 0;
	}

	public static PHPBoolean compareEqualBoolean(PHPValue v1, PHPValue v2)
	{
		return PHPBoolean.createBool(compare(v1, v2, CompareType.COMPARE_EQUAL)== 0);
	}

	public static boolean compareEqual(PHPValue v1, PHPValue v2)
	{
		return compare(v1, v2, CompareType.COMPARE_EQUAL) == 0;
	}

	public static PHPBoolean compareNotEqualBoolean(PHPValue v1, PHPValue v2)
	{
		return PHPBoolean.createBool(compareNotEqual(v1, v2));
	}

	public static boolean compareNotEqual(PHPValue v1, PHPValue v2)
	{
		return compare(v1, v2, CompareType.COMPARE_EQUAL) != 0;
	}

	/**
	 * Identity first requires equal types, so an int 1 and a double 1.0 give FALSE without calling
	 * compare; equal types are compared in COMPARE_IDENTICAL mode.
	 */
	public static PHPBoolean compareIdenticalBoolean(PHPValue v1, PHPValue v2)
	{
		if (v1.getType() == v2.getType())
		{
			return PHPBoolean.createBool(compare(v1, v2, CompareType.COMPARE_IDENTICAL)==0);
		}

		return PHPBoolean.FALSE;
	}

	public static boolean compareIdentical(PHPValue v1, PHPValue v2)
	{
		if (v1.getType() == v2.getType())
		{
			return compare(v1, v2, CompareType.COMPARE_IDENTICAL)==0;
		}

		return false;
	}

	public static PHPBoolean compareNotIdenticalBoolean(PHPValue v1, PHPValue v2)
	{		
		return  PHPBoolean.createBool(compareNotIdentical(v1, v2));
	}
	
	/**
	 * Boxed variant of {@link #compareNotIdentical(PHPValue, PHPValue)}.
	 */
	public static PHPValue compareNotIdentical_original(PHPValue v1, PHPValue v2)
	{
		if (v1.getType() == v2.getType())
		{
			return PHPBoolean.createBool(compare(v1, v2, CompareType.COMPARE_IDENTICAL) != 0);
		}

		return PHPBoolean.createBool(true);
	}
		
	/**
	 * Negation of compareIdentical; operands of differing types are always not identical.
	 */
	public static boolean compareNotIdentical(PHPValue v1, PHPValue v2)
	{	
		if (v1.getType() == v2.getType())
		{
			return compare(v1, v2, CompareType.COMPARE_IDENTICAL) != 0;
		}

		return true;
	}
	
    /** Compares for equality, or for identity when strict is set. */
	public static boolean compare(PHPValue v1, PHPValue v2, boolean strict) {
		// Under strict mode a type mismatch gives false before compare is reached.
		if (strict && v1.getType() != v2.getType()) return false;
		return compare(v1, v2, strict ? CompareType.COMPARE_IDENTICAL : CompareType.COMPARE_EQUAL) == 0;
	}

	/**
	 * Three-way comparison giving -1, 0 or 1, except that array and same-handler object pairs
	 * return whatever their delegate returns. Objects whose handlers differ from the other
	 * operand's are reduced first. Then, in order: null against a string compares the string with
	 * "", two strings compare numerically when both are numeric and bytewise otherwise, and any
	 * boolean or null side compares as booleans. Same-handler objects go to
	 * ObjectFacade.compareObjects, and the rest compare as numbers, with arrays and then objects
	 * ranking above everything else.
	 */
	public static int compare(PHPValue v1, PHPValue v2, CompareType compType)
	{
		// ARG2_GREATER has the same value as ARG1_LESS, -1.
		int ARG1_LESS = -1;
		int ARG1_GREATER = 1;
		int ARG2_GREATER = -1; //Arg1 Less;
		int ARGS_EQUAL = 0;

		PHPValue arg1 = v1;
		PHPValue arg2 = v2;
		Types arg1Type = arg1.getType();
		Types arg2Type = arg2.getType();
		boolean arg1IsObj = arg1Type == Types.PHPTYPE_OBJECT;
		boolean arg2IsObj = arg2Type == Types.PHPTYPE_OBJECT;
		// True only when both operands are objects sharing one handler set; such pairs skip the
		// reductions below and reach ObjectFacade.compareObjects.
		boolean sameCompareHandler = (arg1IsObj && arg2IsObj && (arg1.castToObject().getObjectHandlers() == arg2.castToObject().getObjectHandlers()));
		int diff;

		if (arg1IsObj && !sameCompareHandler) {
			// An object always ranks above null, before any conversion.
			if (arg2Type == Types.PHPTYPE_NULL) return 1;
			// An object with a get handler is replaced by the value it yields. Otherwise, against
			// a non-object, it is cast to the other operand's type, and if the cast cannot produce
			// that type the object ranks greater.
			if (arg1.castToObject().getObjectHandlers().hasGetHandler(arg1)) {
				arg1 = ObjectFacade.get(arg1.castToObject());
				arg1Type = arg1.getType();
			} else if (!arg2IsObj) {
				arg1 = ObjectFacade.castObject(arg1, arg2Type);
				if (arg1.getType() != arg2Type) {
					return 1; //Arg1 Greater.
				}
			}
			// Type and handler sharing are recomputed because arg1 may no longer be an object, or
			// may now share handlers with arg2.
			arg1Type = arg1.getType();
			arg1IsObj = arg1Type == Types.PHPTYPE_OBJECT;
			sameCompareHandler = (arg1IsObj && arg2IsObj && (arg1.castToObject().getObjectHandlers() == arg2.castToObject().getObjectHandlers()));
		}

		// Mirror of the arg1 reduction with the signs reversed: null ranks below the object, and a
		// failed cast makes arg2 greater.
		if (arg2IsObj && !sameCompareHandler) {
			if (arg1Type == Types.PHPTYPE_NULL) return -1;
			if (arg2.castToObject().getObjectHandlers().hasGetHandler(arg2)) {
				arg2 = ObjectFacade.get(arg2.castToObject());
				arg2Type = arg2.getType();
			} else if (!arg1IsObj) {
				arg2 = ObjectFacade.castObject(arg2, arg1Type);
				if (arg1Type != arg2.getType()) {
					return -1; //Arg2 Greater.
				}
			}
			arg2Type = arg2.getType();
			arg2IsObj = arg2Type == Types.PHPTYPE_OBJECT;
			sameCompareHandler = (arg1IsObj && arg2IsObj && (arg1.castToObject().getObjectHandlers() == arg2.castToObject().getObjectHandlers()));
		}
		
		// Null against a string compares the string with the empty string, so null equals "" but
		// ranks below "a".
		if ((arg1Type == Types.PHPTYPE_NULL && arg2Type == Types.PHPTYPE_STRING) ||
				(arg1Type == Types.PHPTYPE_STRING && arg2Type == Types.PHPTYPE_NULL)) {
			if (arg1Type == Types.PHPTYPE_NULL) { 
				diff = compareStrings(PHPString.EMPTY, arg2); 
			} else {
				diff = compareStrings(arg1, PHPString.EMPTY);
			}
			return (diff == 0)? ARGS_EQUAL: (diff < 0) ? ARG1_LESS : ARG1_GREATER;
		} else if (arg1Type == Types.PHPTYPE_STRING && arg2Type == Types.PHPTYPE_STRING)
		{
			PHPString str1 = arg1.castToString();
			PHPString str2 = arg2.castToString();
			StringType str1Type = str1.getStringType();
			StringType str2Type = str2.getStringType();
			
			// When both strings are numeric, two integer strings compare as longs and any other
			// numeric mix compares their double difference. For "10" against "9.5" that gives 10.0
			// - 9.5 = 0.5, returning 1. If either string is not numeric, the two are ordered by
			// compareStrings.
			if (str1Type != StringType.NOT_NUMERIC && str2Type != StringType.NOT_NUMERIC) {
				if (str1Type == StringType.IS_INTEGER && str2Type == StringType.IS_INTEGER) {
					long l1 = str1.getInt();
					long l2 = str2.getInt();
					if (l1 == l2) { 
						return ARGS_EQUAL; 
					} else if (l1 > l2) { 
						return ARG1_GREATER; 
					} else return ARG1_LESS;
				}
				else {
					double diffDouble = str1.getDouble() - str2.getDouble();
					diff = (diffDouble == 0)? ARGS_EQUAL: (diffDouble < 0)? ARG1_LESS: ARG1_GREATER;
				}
			} else {
				diff = compareStrings(str1, str2);
				diff = diff == 0? ARGS_EQUAL: diff < 0? ARG1_LESS: ARG1_GREATER;
			}
			return diff;
		} else if (arg1Type == Types.PHPTYPE_BOOLEAN || arg2Type == Types.PHPTYPE_BOOLEAN ||
				arg1Type == Types.PHPTYPE_NULL || arg2Type == Types.PHPTYPE_NULL) 
		{
			boolean bool1 = arg1.getBoolean();
			boolean bool2 = arg2.getBoolean();
			return (bool1 == bool2)? ARGS_EQUAL: bool1? ARG1_GREATER: ARG1_LESS;
		} else
		{
			// Objects sharing handlers are compared by those handlers, with compType passed
			// through so identity and equality can differ.
			if (sameCompareHandler) {
				return ObjectFacade.compareObjects(arg1, arg2, compType);
			}
			// Remaining operands are converted with getNumber(false); two ints compare as longs
			// and any int/double mix as doubles.
			arg1 = arg1.getNumber(false);
			arg2 = arg2.getNumber(false);
			arg1Type = arg1.getType();
			arg2Type = arg2.getType();
			if (arg1Type == Types.PHPTYPE_INT && arg2Type == Types.PHPTYPE_INT) {
				long l1 = arg1.getInt();
				long l2 = arg2.getInt();
				if (l1 == l2) { 
					return ARGS_EQUAL; 
				} else if (l1 > l2) { 
					return ARG1_GREATER; 
				} else return ARG1_LESS;
			}
			else if ((arg1Type == Types.PHPTYPE_DOUBLE || arg1Type == Types.PHPTYPE_INT) && (arg2Type == Types.PHPTYPE_DOUBLE || arg2Type == Types.PHPTYPE_INT)) 
			{
				double d1 = arg1.getDouble();
				double d2 = arg2.getDouble();
				if (d1 == d2) { 
					return ARGS_EQUAL; 
				} else if (d1 > d2) { 
					return ARG1_GREATER; 
				} else return ARG1_LESS;
			}
			else {

				// Non-numeric leftovers: two arrays use their own identical or equal comparison, a
				// lone array ranks above the other side, then a lone object does; any other pair
				// is reported equal.
				if (arg1Type == Types.PHPTYPE_ARRAY && arg2Type == Types.PHPTYPE_ARRAY) {
					PHPArray arg1Array = arg1.castToArray();
					PHPArray arg2Array = arg2.castToArray();
					if (compType == CompareType.COMPARE_IDENTICAL)
					{
						return arg1Array.compareIdentical(arg2Array);
					}
					else /* CompareType.COMPARE_EQUAL */
					{
						return arg1Array.compareEquals(arg2Array);
					}
				} else if (arg1Type == Types.PHPTYPE_ARRAY) { //Array is always greater
					return ARG1_GREATER;
				} else if (arg2Type == Types.PHPTYPE_ARRAY) {
					return ARG2_GREATER;
				} else if (arg1Type == Types.PHPTYPE_OBJECT) { //Object is always greater
					return ARG1_GREATER;
				} else if (arg2Type == Types.PHPTYPE_OBJECT) {
					return ARG2_GREATER;
				} else {
					return 0;
				}
			}
		}
	}
	
	/**
	 * Compares one digit run for natural ordering when neither run starts with '0'. The run that
	 * stops first, by reaching its string's end or a non-digit while the other still has a digit,
	 * ranks lower. For runs that stop together, the first differing character (the bias) decides.
	 * For "12" against "9", '1' < '9' sets bias -1, but the second string ends while the first
	 * still has a character, so the result is 1. A zero result carries how far both indexes
	 * advanced.
	 */
	public static CompareResults compareRight(String first, int firstIndex, String second, int secondIndex) {
		char firstChar, secondChar;
		int bias = 0;
		int originalFirstIndex = firstIndex;
		do {
			firstChar = first.charAt(firstIndex);
			secondChar = second.charAt(secondIndex);
			// Only the first difference sets the bias, because a difference in run length outranks
			// it.
			if (firstChar < secondChar) {
				bias = (bias == 0 ? -1 : bias);
			} else if (firstChar > secondChar) {
				bias = (bias == 0 ? 1 : bias);
			}
			firstIndex++;
			secondIndex++;
			// The end checks follow the advance, so the consumed count includes the last character
			// compared.
			if (firstIndex == first.length()) {
				return (secondIndex < second.length() ? new CompareResults(-1) : new CompareResults(bias, firstIndex - originalFirstIndex));
			} else if (secondIndex == second.length()) {
				return (firstIndex < first.length() ? new CompareResults(1) : new CompareResults(bias, firstIndex - originalFirstIndex));
			}
			if (!Character.isDigit(firstChar)) {
				return (Character.isDigit(secondChar) ? new CompareResults(-1) : new CompareResults(bias, firstIndex - originalFirstIndex));
			}
		} while (Character.isDigit(secondChar));
		return (Character.isDigit(firstChar) ? new CompareResults(1) : new CompareResults(bias, firstIndex - originalFirstIndex));
	}
	
	/**
	 * Compares digit runs left-aligned, for runs where either starts with '0': the first differing
	 * character decides at once, so "05" against "007" returns 1 on '5' > '0'. String ends and run
	 * lengths are handled as in compareRight, and a zero result carries the consumed count.
	 */
	public static CompareResults compareLeft(String first, int firstIndex, String second, int secondIndex) {
		char firstChar, secondChar;
		int originalFirstIndex = firstIndex;
		do {
			firstChar = first.charAt(firstIndex);
			secondChar = second.charAt(secondIndex);
			if (firstChar < secondChar) {
				return new CompareResults(-1);
			} else if (first.charAt(firstIndex) > second.charAt(secondIndex)) {
				return new CompareResults(1);
			}
			firstIndex++;
			secondIndex++;
			if (firstIndex == first.length()) {
				return (secondIndex < second.length() ? new CompareResults(-1) : new CompareResults(0, firstIndex - originalFirstIndex));
			} else if (secondIndex == second.length()) {
				return (firstIndex < first.length() ? new CompareResults(1) : new CompareResults(0, firstIndex - originalFirstIndex));
			}
			
			if (!Character.isDigit(firstChar)) {
				return (Character.isDigit(secondChar) ? new CompareResults(-1) : new CompareResults(0, firstIndex - originalFirstIndex));
			}
		} while (Character.isDigit(secondChar));
		return (Character.isDigit(firstChar) ? new CompareResults(1) : new CompareResults(0, firstIndex - originalFirstIndex));
	}
	
	/**
	 * Compare strings using natural ordering.
	 * @param first the first string
	 * @param second the second string
	 * @param foldCase whether letters are compared ignoring case
	 * @return negative, zero or positive as first sorts before, equal to or after second
	 */
	public static int compareStringsNatural(String first, String second, boolean foldCase)
	{
		char firstChar, secondChar;
		int firstIndex = 0;
		int secondIndex = 0;
	      
		// Each pass skips leading whitespace on both sides, then compares either a whole digit
		// run, through compareLeft or compareRight, or one character. For "img12" against "img10"
		// the letters match one by one, then compareRight sees '2' > '0', setting bias 1, and both
		// strings end together, so the result is 1.
		while (true) {
			if (firstIndex == first.length()) {
				return (secondIndex == second.length() ? 0 : -1);
			} else if (secondIndex == second.length()) {
				return (firstIndex == first.length() ? 0 : 1);
			}
			
			// At a string end the whitespace loop stops with firstChar still holding whitespace;
			// the end checks below return before that character is used.
			for (firstChar = first.charAt(firstIndex); Character.isWhitespace(firstChar); firstChar = first.charAt(firstIndex)) {
				firstIndex++;
				if (firstIndex == first.length()) {
					break;
				}
			}
			
			for (secondChar = second.charAt(secondIndex); Character.isWhitespace(secondChar); secondChar = second.charAt(secondIndex)) {
				secondIndex++;
				if (secondIndex == second.length()) {
					break;
				}
			}
			
			if (firstIndex == first.length()) {
				return (secondIndex == second.length() ? 0 : -1);
			} else if (secondIndex == second.length()) {
				return (firstIndex == first.length() ? 0 : 1);
			}
			
			if (Character.isDigit(firstChar) && Character.isDigit(secondChar)) {
				// A leading zero on either side switches to left-aligned comparison, so "05" sorts
				// before "5" ('0' < '5') rather than after it by length.
				boolean fractional = (firstChar == '0' || secondChar == '0');
				CompareResults compareResults = null;
				
				if (fractional) {
					compareResults = compareLeft(first, firstIndex, second, secondIndex);
				} else {
					compareResults = compareRight(first, firstIndex, second, secondIndex);
				}
				
				int actualResult = compareResults.getResult();
				if (actualResult != 0) {
					return actualResult;
				}
				
				// Both indexes advance by one consumed count because compareLeft and compareRight
				// step both strings together.
				int consumed = compareResults.getConsumed();
				firstIndex += consumed;
				secondIndex += consumed;
			} else {
				// Case folding maps both characters to upper case, so 'a' and 'A' compare equal.
				if (foldCase) {
					firstChar = Character.toUpperCase(firstChar);
					secondChar = Character.toUpperCase(secondChar);
				}
				
				if (firstChar < secondChar) {
					return -1;
				} else if (firstChar > secondChar) {
					return 1;
				}
				
				firstIndex++;
				secondIndex++;
			} 
		}
	}
	
	/**
	 * Orders by PHPString.compareTo after converting both operands with getPHPString.
	 */
	public static int compareStrings(PHPValue str1, PHPValue str2)
	{
		return str1.getPHPString().compareTo(str2.getPHPString());
	}
	
	/**
	 * Two integers subtract as longs and the result is boxed by PHPValue.boxLong; any int/double
	 * mix subtracts as doubles; anything else raises Math.UnsupportedOp as E_ERROR and yields
	 * NULL.
	 */
	public static AbstractNumberPHPValue subtract(PHPValue arg1, PHPValue arg2)
	{
		arg1 = arg1.getNumber(false);
		arg2 = arg2.getNumber(false);
		Types arg1Type = arg1.getType();
		Types arg2Type = arg2.getType();
		
		if (arg1Type == arg2Type && arg1Type == Types.PHPTYPE_INT)
		{
			long arg2Long = arg2.getInt();
			long arg1Long = arg1.getInt();
			long result = arg1Long - arg2Long;
			return PHPValue.boxLong(result);
		}
		else if ((arg1Type == arg2Type && arg1Type == Types.PHPTYPE_DOUBLE) ||
				(arg1Type == Types.PHPTYPE_DOUBLE && arg2Type == Types.PHPTYPE_INT) ||
				(arg1Type == Types.PHPTYPE_INT && arg2Type == Types.PHPTYPE_DOUBLE))
		{
			double arg2Double = arg2.getDouble();
			double arg1Double = arg1.getDouble();
			return new PHPDouble(arg1Double - arg2Double);
		}
		else
		{			
			ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Math.UnsupportedOp", null);
			return PHPNull.NULL;
		}
	}
	
	/**
	 * Two arrays form a union through ArrayFacade.union before any numeric conversion; an array
	 * paired with a non-array takes the numeric path. Otherwise this works as subtract does, with
	 * a sum in place of a difference.
	 */
	public static AbstractDirectPHPValue add(PHPValue arg1, PHPValue arg2)
	{
		//Check for arrays and unions first
		if ((arg1.getType() == Types.PHPTYPE_ARRAY) && (arg2.getType() == Types.PHPTYPE_ARRAY))
		{
			return ArrayFacade.union(arg1, arg2);
		}
		else
		{
			arg1 = arg1.getNumber(false);
			arg2 = arg2.getNumber(false);
			Types arg1Type = arg1.getType();
			Types arg2Type = arg2.getType();
			
			if (arg1Type == arg2Type && arg1Type == Types.PHPTYPE_INT)
			{
				long arg2Long = arg2.getInt();
				long arg1Long = arg1.getInt();
				long sum = arg1Long + arg2Long;							
				return PHPValue.boxLong(sum);
			}
			else if ((arg1Type == arg2Type && arg1Type == Types.PHPTYPE_DOUBLE) ||
					(arg1Type == Types.PHPTYPE_DOUBLE && arg2Type == Types.PHPTYPE_INT) ||
					(arg1Type == Types.PHPTYPE_INT && arg2Type == Types.PHPTYPE_DOUBLE))
			{
				double arg2Double = arg2.getDouble();
				double arg1Double = arg1.getDouble();
				return new PHPDouble(arg1Double + arg2Double);
				
			}
			else
			{	
				ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Math.UnsupportedOp", null);
				return PHPNull.NULL;
			}
		}
	}

	
	/**
	 * Same dispatch as subtract: a long product boxed by boxLong for two integers, a double
	 * product when either side is a double, and Math.UnsupportedOp otherwise.
	 */
	public static AbstractNumberPHPValue multiply(PHPValue arg1, PHPValue arg2)
	{
		arg1 = arg1.getNumber(false);
		arg2 = arg2.getNumber(false);
		Types arg1Type = arg1.getType();
		Types arg2Type = arg2.getType();
		
		if (arg1Type == arg2Type && arg1Type == Types.PHPTYPE_INT)
		{			
			long arg1Long = arg1.getInt();
			long arg2Long = arg2.getInt();
			long result = arg1Long * arg2Long;
			return PHPValue.boxLong(result);
		}
		else if ((arg1Type == arg2Type && arg1Type == Types.PHPTYPE_DOUBLE) ||
				(arg1Type == Types.PHPTYPE_DOUBLE && arg2Type == Types.PHPTYPE_INT) ||
				(arg1Type == Types.PHPTYPE_INT && arg2Type == Types.PHPTYPE_DOUBLE))
		{
			double arg2Double = arg2.getDouble();
			double arg1Double = arg1.getDouble();
			return new PHPDouble(arg1Double * arg2Double);
		}
		else
		{			
			ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Math.UnsupportedOp", null);
			return PHPNull.NULL;
		}
	}

	/**
	 * Both operands are converted to numbers first, so a numeric string divisor of "0" is also
	 * caught as division by zero. Division by zero raises an E_WARNING and returns false.
	 */
	public static AbstractDirectPHPValue divide(PHPValue arg1, PHPValue arg2)
	{
		arg1 = arg1.getNumber(false);
		arg2 = arg2.getNumber(false);
		Types arg1Type = arg1.getType();
		Types arg2Type = arg2.getType();
		
		//Check for Division by zero
		if (((arg2Type == Types.PHPTYPE_INT) && (arg2.getInt() == 0)) ||
				((arg2Type == Types.PHPTYPE_DOUBLE) && (arg2.getDouble() == 0.0)))
		{
			ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Math.DivByZero", null);
			return PHPBoolean.createBool(false);
		}
		else
		{		
			// Two integers that divide exactly give an integer, e.g. 6 / 3 gives int 2, while 7 /
			// 2 leaves remainder 1 and gives double 3.5.
			if (arg1Type == Types.PHPTYPE_INT && arg2Type == Types.PHPTYPE_INT)
			{
				//Strange PHP behaviour: if we divide the min integer by -1, we get a double rather than an integer
				if ((arg1.getInt() == Long.MIN_VALUE) && (arg2.getInt() == -1))
				{
					// This case must be handled before the remainder test, because Long.MIN_VALUE
					// % -1 is 0 in Java and Long.MIN_VALUE / -1 wraps back to Long.MIN_VALUE.
					return new PHPDouble(-(double) arg1.getInt());
				}
				else
				{
					if ((arg1.getInt() % arg2.getInt()) == 0)
					{
						return PHPInteger.createInt(arg1.getInt() / arg2.getInt());	
					}
					else
					{
						return new PHPDouble(arg1.getDouble() / arg2.getDouble());
					}
				}
			}
			else if ((arg1Type == arg2Type && arg1Type == Types.PHPTYPE_DOUBLE) ||
					(arg1Type == Types.PHPTYPE_DOUBLE && arg2Type == Types.PHPTYPE_INT) ||
					(arg1Type == Types.PHPTYPE_INT && arg2Type == Types.PHPTYPE_DOUBLE))
			{				
				return new PHPDouble(arg1.getDouble() / arg2.getDouble());
			}
			else
			{
				ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Math.UnsupportedOp", null);
				return PHPNull.NULL;
			}
		}
	}

	/**
	 * Integer-only remainder; both operands go through getInt. The sign follows the dividend, as
	 * with Java %, so -7 % 3 is -1. A zero divisor raises an E_WARNING and returns false.
	 */
	public static AbstractDirectPHPValue remainder(PHPValue v1, PHPValue v2)
	{
		// The zero test applies to the getInt results, so any divisor that converts to 0 triggers
		// the warning.
		long v2Long = v2.getInt();
		long v1Long = v1.getInt();
		
		if (v2Long == 0)
		{
			ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Math.DivByZero", null);
			return PHPBoolean.createBool(false);
		}
		
		// A divisor of 1 or -1 short-circuits to zero, e.g. 7 % -1 gives 0, without reaching the %
		// operator.
		if (Math.abs(v2Long) == 1)
		{
			return PHPInteger.ZERO;
		}
		
		return PHPInteger.createInt(v1Long % v2Long);
	}

	/**
	 * Converts both operands with getPHPString and returns the mutable result of
	 * PHPString.concatenate.
	 */
	public static PHPStringMutable concatenate(PHPValue v1, PHPValue v2)
	{
		PHPString str1 = v1.getPHPString();
		PHPString str2 = v2.getPHPString();

		return str1.concatenate(str2);
	}

	/**
	 * Appends v2 to the string held by the reference itself and returns that same reference rather
	 * than a new value.
	 */
	public static PHPReference concatenateInPlace(PHPReference v1, PHPValue v2)
	{
		v1.concatenateInPlace(v2);
		return v1;
	}

	/**
	 * Concatenates values left to right. With two or more, a mutable string is built from the
	 * first two and each later value is appended in place, so {"a", "b", "c"} gives "abc". One
	 * value returns its string form, and an empty array returns the empty string.
	 */
	public static PHPValue multi_concat(PHPValue[] v)
	{
		if (v.length > 1)
		{
			PHPStringMutable result = PHPString.createMutable(v[0].getPHPString(), v[1].getPHPString());

			for (int i = 2; i < v.length; i++)
			{
				result.concatenateInPlace(v[i].getPHPString());
			}
			return result;
		}
		else
		{
			if (v.length == 1)
			{
				return v[0].getPHPString();
			}
			else
			{
				return PHPString.EMPTY;
			}
		}
	}

	/**
	 * Applies the byte-wise op over the common prefix of the two byte arrays. AND and XOR results
	 * have the shorter length; OR results have the longer length, with the tail copied unchanged
	 * from the longer operand. ORing 3 bytes with 5 bytes gives 5 bytes, the last two taken from
	 * the longer string.
	 */
	private static PHPString stringBitwiseOp(PHPValue str1, PHPValue str2, StringOp op)
	{
		byte[] bytes1 = str1.getByteArray();
		byte[] bytes2 = str2.getByteArray();

		byte[] shorter;
		byte[] longer;
		if (bytes1.length <= bytes2.length)
		{
			shorter = bytes1;
			longer = bytes2;
		}
		else
		{
			shorter = bytes2;
			longer = bytes1;
		}

		int len = ((StringOp.OP_BITWISE_OR == op) ? longer.length : shorter.length);
		byte[] result = new byte[len];
		byte opRes;
		int i = 0;
		// Indexing bytes1 and bytes2 directly stays in range because both hold at least
		// shorter.length bytes; i ends at shorter.length, where the OR tail copy starts.
		for (; i < shorter.length; i++)
		{
			if (StringOp.OP_BITWISE_AND == op)
			{
				opRes = (byte)(bytes1[i] & bytes2[i]);
			}
			else if (StringOp.OP_BITWISE_OR == op)
			{
				opRes = (byte)(bytes1[i] | bytes2[i]);
			}
			else if (StringOp.OP_BITWISE_XOR == op)
			{
				opRes = (byte)(bytes1[i] ^ bytes2[i]);
			}
			else
			{
				throw new FatalError("Internal error, unknown bitwise op");
			}
			result[i] = opRes;
		}

		if (StringOp.OP_BITWISE_OR == op)
		{
			System.arraycopy(longer, i, result, i, longer.length - i);
		}

		return PHPString.create(result);
	}

	/**
	 * The runtime argument is ignored; this delegates to the one-argument form.
	 */
	public static PHPValue bitwiseNot(RuntimeInterpreter runtime, PHPValue v1)
	{
		return bitwiseNot(v1);
	}
	
	/**
	 * Integers and doubles are read with getInt, narrowed to a 32-bit int and complemented, then
	 * widened with sign extension, so 5 gives -6. Strings have each byte complemented, and other
	 * types raise Math.UnsupportedOp and yield NULL.
	 */
	public static AbstractDirectPHPValue bitwiseNot(PHPValue v1)
	{
		if (v1.getType() == Types.PHPTYPE_DOUBLE || v1.getType() == Types.PHPTYPE_INT)
		{
			long v1Long = v1.getInt();
			assert(PHPInteger.isValidPHPInteger(v1Long)) : "Value is out of range of a PHP integer";
			int v1Int = (int) v1Long;
			long result = ~v1Int;
			return PHPInteger.createInt(result);
		}
		// Strings are negated byte by byte
		else if (v1.getType() == Types.PHPTYPE_STRING)
		{
			byte[] bytes1 = v1.getByteArray();
			int strLen = bytes1.length;
			byte[] result = new byte[strLen];
			for (int i = 0; i < strLen; i++)
			{
				int chr = ((int) bytes1[i]);
				result[i] = (byte) ((~chr));
			}
			return PHPString.create(result);
		}
		else
		{
			ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Math.UnsupportedOp", null);
			return PHPNull.NULL;
		}
	}

	/**
	 * Two strings are ANDed byte by byte through stringBitwiseOp. Any other pair is converted with
	 * getInt, narrowed to 32-bit int and the sign-extended result boxed, so 6 & 3 gives 2.
	 */
	public static AbstractDirectPHPValue bitwiseAnd(PHPValue v1, PHPValue v2)
	{
		if ((v1.getType() == v2.getType()) && (v1.getType() == Types.PHPTYPE_STRING))
		{
			return stringBitwiseOp(v1, v2, StringOp.OP_BITWISE_AND);
		}

		long v1Long = v1.getInt();
		long v2Long = v2.getInt();
		
		assert(PHPInteger.isValidPHPInteger(v1Long)) : "Value is out of range of a PHP integer";
		assert(PHPInteger.isValidPHPInteger(v2Long)) : "Value is out of range of a PHP integer";

		int v1Int = (int) v1Long;
		int v2Int = (int) v2Long;
		long result = v1Int & v2Int;
		return PHPInteger.createInt(result);
	}

	/**
	 * Same conversion as bitwiseAnd, e.g. 6 | 3 gives 7; two strings are ORed to the longer
	 * length.
	 */
	public static AbstractDirectPHPValue bitwiseOr(PHPValue v1, PHPValue v2)
	{
		if ((v1.getType() == v2.getType()) && (v1.getType() == Types.PHPTYPE_STRING))
		{
			return stringBitwiseOp(v1, v2, StringOp.OP_BITWISE_OR);
		}

		long v1Long = v1.getInt();
		long v2Long = v2.getInt();

		assert(PHPInteger.isValidPHPInteger(v1Long)) : "Value is out of range of a PHP integer";
		assert(PHPInteger.isValidPHPInteger(v2Long)) : "Value is out of range of a PHP integer";

		int v1Int = (int) v1Long;
		int v2Int = (int) v2Long;
		long result = v1Int | v2Int;
		return PHPInteger.createInt(result);
	}

	/**
	 * Same conversion as bitwiseAnd, e.g. 6 ^ 3 gives 5; two strings are XORed to the shorter
	 * length.
	 */
	public static AbstractDirectPHPValue bitwiseXOr(PHPValue v1, PHPValue v2)
	{
		if ((v1.getType() == v2.getType()) && (v1.getType() == Types.PHPTYPE_STRING))
		{
			return stringBitwiseOp(v1, v2, StringOp.OP_BITWISE_XOR);
		}

		long v1Long = v1.getInt();
		long v2Long = v2.getInt();

		assert(PHPInteger.isValidPHPInteger(v1Long)) : "Value is out of range of a PHP integer";
		assert(PHPInteger.isValidPHPInteger(v2Long)) : "Value is out of range of a PHP integer";

		int v1Int = (int) v1Long;
		int v2Int = (int) v2Long;
		long result = v1Int ^ v2Int;
		return PHPInteger.createInt(result);
	}

	public static PHPInteger bitwiseShiftLeft(PHPValue v1, PHPValue v2)
	{
		// Not a string operation; both operands are treated as integers.
		long v1Long = v1.getInt();
		long v2Long = v2.getInt();
		
		assert(PHPInteger.isValidPHPInteger(v1Long)) : "Value is out of range of a PHP integer";
		assert(PHPInteger.isValidPHPInteger(v2Long)) : "Value is out of range of a PHP integer";
		
		int v1Int = (int) v1Long;
		int v2Int = (int) v2Long;
		// Java int shifts use only the low 5 bits of the count, so 1 << 33 gives 2, and 1 << 31
		// gives the sign-extended -2147483648.
		long result = v1Int << v2Int;
		return PHPInteger.createInt(result);
	}

	public static PHPInteger bitwiseShiftRight(PHPValue v1, PHPValue v2)
	{
		// Not a string operation; both operands are treated as integers.
		long v1Long = v1.getInt();
		long v2Long = v2.getInt();
		
		assert(PHPInteger.isValidPHPInteger(v1Long)) : "Value is out of range of a PHP integer";
		assert(PHPInteger.isValidPHPInteger(v2Long)) : "Value is out of range of a PHP integer";
		
		int v1Int = (int) v1Long;
		int v2Int = (int) v2Long;
		// The shift is arithmetic on the 32-bit int, so -8 >> 1 gives -4, and the count is
		// likewise taken modulo 32.
		long result = v1Int >> v2Int;
		return PHPInteger.createInt(result);
	}

	/**
	 * Both operands arrive already evaluated and are both converted with getBoolean; no
	 * short-circuiting happens here.
	 */
	public static PHPBoolean logicalAnd(PHPValue v1, PHPValue v2)
	{
		boolean v1Bool = v1.getBoolean();
		boolean v2Bool = v2.getBoolean();
		return PHPBoolean.createBool(v1Bool && v2Bool);
	}

	public static PHPBoolean logicalOr(PHPValue v1, PHPValue v2)
	{
		boolean v1Bool = v1.getBoolean();
		boolean v2Bool = v2.getBoolean();
		return PHPBoolean.createBool(v1Bool || v2Bool);
	}

	public static PHPBoolean logicalXOr(PHPValue v1, PHPValue v2)
	{
		boolean v1Bool = v1.getBoolean();
		boolean v2Bool = v2.getBoolean();
		return PHPBoolean.createBool(v1Bool ^ v2Bool);
	}

	public static PHPBoolean logicalNot(PHPValue v1)
	{
		boolean v1Bool = v1.getBoolean();
		return PHPBoolean.createBool(!v1Bool);
	}

	/**
	 * Increments a string like an odometer, from the last character leftward: a-y, A-Y and 0-8
	 * step up by one; z, Z and 9 wrap to a, A and 0 and carry left; any other character is kept
	 * and stops the carry. "Az" gives "Ba". newChars has a spare leading slot, used only when the
	 * carry passes the first character, so "zz" gives "aaa" and "99" gives "100".
	 */
	private static String incrementString(PHPValue string)
	{
		String str = string.getJavaString();
		int strLen = str.length();
		char[] newChars = new char[strLen + 1];

		// carryType keeps the kind of the last carrying character, which is the leftmost one when
		// the loop ends, so "Zz" becomes "AAa".
		CharType carryType = CharType.CHAR_UNDEFINED;
		boolean carry = false;
		for (int i = strLen - 1; i >= 0; i--)
		{
			char newChar = str.charAt(i);
			carry = false;

			if (newChar >= 'a' && newChar <= 'z')
			{
				if (newChar == 'z')
				{
					newChar  = 'a';
					carry = true;
					carryType = CharType.CHAR_LOWERCASE;
				}
				else
				{
					newChar += 1;
				}
			}
			else if (newChar >= 'A' && newChar <= 'Z')
			{
				if (newChar == 'Z')
				{
					newChar = 'A';
					carry = true;
					carryType = CharType.CHAR_UPPERCASE;
				}
				else
				{
					newChar += 1;
				}
			}
			else if (newChar >= '0' && newChar <= '9')
			{
				if (newChar == '9')
				{
					newChar = '0' ;
					carry = true;
					carryType = CharType.CHAR_NUMERIC;
				}
				else
				{
					newChar += 1;
				}
			}

			newChars[i + 1] = newChar;

			// Once a character absorbs the carry, the remaining prefix is copied unchanged and the
			// loop exits with carry false.
			if (!carry)
			{
				for (i = i - 1 ; i >= 0; i--)
				{
					newChars[i + 1] = str.charAt(i);
				}
				break;
			}
		}

		if (carry)
		{
			switch (carryType)
			{
				case CHAR_UPPERCASE:
				{
					newChars[0] = 'A';
					break;
				}
				case CHAR_LOWERCASE:
				{
					newChars[0] = 'a';
					break;
				}
				case CHAR_NUMERIC:
				{
					newChars[0] = '1';
					break;
				}
				default:
				{
					assert (false);
					break;
				}
			}

			return new String(newChars);
		}
		
		// Without a final carry the spare slot 0 is dropped.
		return new String(newChars, 1, strLen);
	}

	/**
	 * Negation after getNumber(false). Integer zero returns the argument itself,
	 * PHPInteger.MIN_INT_VALUE is negated as a double, and a zero double, including -0.0, is
	 * returned unchanged rather than sign-flipped. Other types raise Math.UnsupportedOp through
	 * the given runtime and yield NULL.
	 */
	public static PHPValue negateValue(RuntimeInterpreter runtime, PHPValue arg)
	{
		arg  = arg.getNumber(false);
				
		Types	argType= arg.getType();
		if (argType == Types.PHPTYPE_INT)
		{
			long i = arg.getInt();
			if (i == 0)
				return arg;
			else if (i == PHPInteger.MIN_INT_VALUE)
			{
				double d = i;
				return PHPDouble.createDouble(-d);
			}
			else
			{
				return PHPInteger.createInt(-i);
			}
		}
		else
			if (argType == Types.PHPTYPE_DOUBLE)
			{
				double dblval = arg.getDouble(); 
				return (dblval == 0) ? arg : PHPDouble.createDouble(-dblval);
			}

		runtime.raiseExecError(ErrorType.E_ERROR, null, "Math.UnsupportedOp", null);
		return PHPNull.NULL;
	}
	
	/**
	 * Same as the runtime overload, except that integer zero yields PHPInteger.createInt(0) and
	 * errors go to the thread's current interpreter.
	 */
	public static AbstractNumberPHPValue negateValue(PHPValue arg)
	{
		arg  = arg.getNumber(false);
				
		Types	argType= arg.getType();
		if (argType == Types.PHPTYPE_INT)
		{
			long i = arg.getInt();
			if (i == PHPInteger.MIN_INT_VALUE)
			{
				double d = i;
				return new PHPDouble(-d);
			}
			else
			{
				return PHPInteger.createInt(-i);
			}
		}
		else
			if (argType == Types.PHPTYPE_DOUBLE)
			{
				double dblval = arg.getDouble(); 
				return (dblval == 0) ? (AbstractNumberPHPValue)arg : new PHPDouble(-dblval);
			}

		ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Math.UnsupportedOp", null);
		return PHPNull.NULL;
	}

	public static PHPValue unaryPlus(PHPValue v1)
	{
		// Only booleans are promoted to integers; other values are returned unchanged
		if (v1.getType() == Types.PHPTYPE_BOOLEAN)
		{
			return PHPInteger.createInt(v1.getInt());
		}

		return v1;
	}

	/**
	 * Decrements the referenced variable in place. An integer at PHPInteger.MIN_INT_VALUE turns
	 * into a double one below it, and numeric strings are decremented as numbers. An empty string
	 * becomes int -1, while other strings, null, booleans, objects, resources and arrays are left
	 * unchanged.
	 */
	public static void decrementVar(PHPReference value)
	{
		long longValue;
		switch (value.getType())
		{
			case PHPTYPE_INT:
				longValue = value.getInt();

				if (longValue == PHPInteger.MIN_INT_VALUE)
				{
					value.setDouble(value.getDouble() - 1.0);
				}
				else
				{
					value.setInt(longValue - 1);
				}

				break;

			case PHPTYPE_DOUBLE:
				value.setDouble(value.getDouble() - 1.0);
				break;

			case PHPTYPE_STRING:
				{
					PHPString str = value.castToString();
					StringType stringType = str.getStringType();
					if (stringType == StringType.IS_DOUBLE)
					{
						value.setDouble(str.getDouble() - 1.0);
					}
					else if (stringType == StringType.IS_INTEGER)
					{
						longValue = str.getInt();

						if (longValue == PHPInteger.MIN_INT_VALUE)
						{	
							value.setDouble(str.getDouble() - 1.0);
						}
						else
						{
							value.setInt(longValue - 1);
						}
					}
					else if(str.getByteArray().length == 0)
					{
						value.setInt(-1L);
					}
				}
				break;

			case PHPTYPE_NULL:
				// Do nothing, Null Pre/Post decrement has no effect
				break;

			default:
				// Booleans, objects, resources and arrays are accepted and left unchanged; any
				// other type trips the assertion.
				assert(value.getType() == Types.PHPTYPE_BOOLEAN ||
				value.getType() == Types.PHPTYPE_OBJECT ||
				value.getType() == Types.PHPTYPE_RESOURCE ||
				value.getType() == Types.PHPTYPE_ARRAY);
		}
	}

	/**
	 * Mirrors decrementVar for numbers, with an integer at PHPInteger.MAX_INT_VALUE turning into a
	 * double. Otherwise, null becomes int 1, an empty string becomes the string "1", and a
	 * non-numeric string is stepped by incrementString, so "a9" becomes "b0".
	 */
	public static void incrementVar(PHPReference value)
	{
		long longValue;
		switch (value.getType())
		{
			case PHPTYPE_INT:
				longValue = value.getInt();

				if (longValue == PHPInteger.MAX_INT_VALUE)
				{
					value.setDouble(value.getDouble() + 1.0);
				}
				else
				{
					value.setInt(longValue + 1);
				}

				break;

			case PHPTYPE_DOUBLE:
				value.setDouble(value.getDouble() + 1.0);
				break;

			case PHPTYPE_STRING:
				{
					PHPString str = value.castToString();
					StringType stringType = str.getStringType();
					if (stringType == StringType.IS_DOUBLE)
					{
						value.setDouble(str.getDouble() + 1.0);
					}
					else if (stringType == StringType.IS_INTEGER)
					{
						longValue = str.getInt();

						if (longValue == PHPInteger.MAX_INT_VALUE)
						{	
							value.setDouble(str.getDouble() + 1.0);
						}
						else
						{
							value.setInt(longValue + 1);
						}
					}
					else if(str.getByteArray().length == 0)
					{
						value.setString("1");
					}
					else
					{
						value.setString(incrementString(str));
					}
				}
				break;

			case PHPTYPE_NULL:
				value.setInt(1L);
				break;

			default:
				assert(value.getType() == Types.PHPTYPE_BOOLEAN ||
				value.getType() == Types.PHPTYPE_OBJECT ||
				value.getType() == Types.PHPTYPE_RESOURCE ||
				value.getType() == Types.PHPTYPE_ARRAY);
		}	
	}
	
	/** Shared instance of the operation. */
	public static final OperationCMPEQ		CMPEQ		= new OperationCMPEQ();
	
	/** Shared instance of the operation. */
	public static final OperationCMPGE		CMPGE		= new OperationCMPGE();
	
	/** Shared instance of the operation. */
	public static final OperationCMPGT		CMPGT		= new OperationCMPGT();
	
	/** Shared instance of the operation. */
	public static final OperationCMPID		CMPID		= new OperationCMPID();
	
	/** Shared instance of the operation. */
	public static final OperationCMPLE		CMPLE		= new OperationCMPLE();
	
	/** Shared instance of the operation. */
	public static final OperationCMPLT		CMPLT		= new OperationCMPLT();
	
	/** Shared instance of the operation. */
	public static final OperationCMPNE		CMPNE		= new OperationCMPNE();
	
	/** Shared instance of the operation. */
	public static final OperationCMPNI		CMPNI		= new OperationCMPNI();
	
	/** Shared instance of the operation. */
	public static final OperationADD		ADD			= new OperationADD();
	
	/** Shared instance of the operation. */
	public static final OperationSUB		SUB			= new OperationSUB();
	
	/** Shared instance of the operation. */
	public static final OperationREM		REM			= new OperationREM();
	
	/** Shared instance of the operation. */
	public static final OperationMUL		MUL			= new OperationMUL();
	
	/** Shared instance of the operation. */
	public static final OperationDIV		DIV			= new OperationDIV();
	
	/** Shared instance of the operation. */
	public static final OperationNEG		NEG			= new OperationNEG();
	
	/** Shared instance of the operation. */
	public static final OperationPOSTDEC	POSTDEC		= new OperationPOSTDEC();
	
	/** Shared instance of the operation. */
	public static final OperationPOSTINC	POSTINC		= new OperationPOSTINC();
	
	/** Shared instance of the operation. */
	public static final OperationPREDEC		PREDEC		= new OperationPREDEC();
	
	/** Shared instance of the operation. */
	public static final OperationPREINC		PREINC		= new OperationPREINC();
}
