package com.ibm.p8.engine.xapi.types.impl;

import com.ibm.p8.engine.core.EngineScriptResults;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.HandlingType;
import com.ibm.p8.engine.core.PHPCallbackStatusCode;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.object.MagicMethodInfo;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPResource;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPStringImmutable;
import com.ibm.p8.engine.core.types.PHPStringMutable;
import com.ibm.p8.engine.core.types.PHPUnresolved;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.types.PHPValue.Types;
import com.ibm.p8.engine.xapi.array.impl.XAPIArrayImpl;
import com.ibm.p8.engine.xapi.object.impl.XAPIObjectFactory;
import com.ibm.p8.engine.xapi.object.impl.XAPIObjectImpl;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIReflectionUtils;
import com.ibm.p8.engine.xapi.resources.impl.ResourceImpl;
import com.ibm.phpj.reflection.XAPIMemberType;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.sapi.ScriptResults;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPICallbackStatusCode;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueCallback;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * Type conversions between XAPI and internal representation.
 * 
 */
public final class TypeConvertor {
	//	prevent class from being instantiated.
	private TypeConvertor() {
	}

	/**
	 * Converts an object callback type to the magic method info.
	 * @param magicMethod the object callback type.
	 * @return the magic method info.
	 */
	public static MagicMethodInfo getObjectCallbackType(XAPIObjectCallbackType magicMethod) {
		switch(magicMethod) {
			case GetField:
				return MagicMethodInfo.GET;
			case SetField:
				return MagicMethodInfo.SET;
			case IsFieldSet:
				return MagicMethodInfo.ISSET;
			case UnsetField:
				return MagicMethodInfo.UNSET;
			case CloneObject:
				return MagicMethodInfo.CLONE;
			case UndefinedMethodInvoked:
				return MagicMethodInfo.CALL;
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Object callback type [" + magicMethod.toString() + "]");
		}
	}

	/**
	 * Converts the visibility type from internal to XAPI representation.
	 * @param visibility the internal visibility type.
	 * @return the XAPI visibility type.
	 */
	public static XAPIVisibility getVisibility(Visibility visibility) {
		switch(visibility) {
			case PUBLIC:
				return XAPIVisibility.Public;
			case PRIVATE:
				return XAPIVisibility.Private;
			case PROTECTED:
				return XAPIVisibility.Protected;
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown visibility [" + visibility.toString() + "]");
		}		
	}

	/**
	 * Converts the visibility from XAPI to internal representation.
	 * @param visibility the XAPI visibility type.
	 * @return the internal visibility type.
	 */
	public static Visibility getVisibility(XAPIVisibility visibility) {
		switch(visibility) {
			case Public:
				return Visibility.PUBLIC;
			case Private:
				return Visibility.PRIVATE;
			case Protected:
				return Visibility.PROTECTED;
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown visibility [" + visibility.toString() + "]");
		}		
	}

	/**
	 * Converts the member type.
	 * @param memberType the internal member type.
	 * @return the XAPI member type.
	 */
	public static XAPIMemberType getMemberType(PHPClass.PHPClassType memberType) {
		switch(memberType) {
			case CONCRETE:
				return XAPIMemberType.Concrete;
			case ABSTRACT:
				return XAPIMemberType.Abstract;
			case INTERFACE:
				return XAPIMemberType.Interface;
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown member type [" + memberType.toString() + "]");
		}		
	}

	/**
	 * Converts the member type.
	 * @param memberType the XAPI member type.
	 * @return the internal member type.
	 */
	public static PHPClass.PHPClassType getMemberType(XAPIMemberType memberType) {
		switch(memberType) {
			case Concrete:
				return PHPClass.PHPClassType.CONCRETE;
			case Abstract:
				return PHPClass.PHPClassType.ABSTRACT;
			case Interface:
				return PHPClass.PHPClassType.INTERFACE;
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown member type [" + memberType.toString() + "]");
		}		
	}

	/**
	 * Converts the error type.
	 * @param errorType the XAPI error type.
	 * @return the PHP error type code.
	 */
	public static int getErrorType(XAPIErrorType errorType) {
		switch(errorType) {
			case Error:
				// These are PHP's E_* bit values, so RecoverableError (4096) and Strict (2048) are
				// out of enum order on purpose. The value 2 (Warning) is the level checked and
				// raised by the integer conversions below.
				return ErrorType.E_ERROR;
			case Warning:
				return ErrorType.E_WARNING;
			case ParseError:
				return ErrorType.E_PARSE;
			case Notice:
				return ErrorType.E_NOTICE;
			case CoreError:
				return ErrorType.E_CORE_ERROR;
			case CoreWarning:
				return ErrorType.E_CORE_WARNING;
			case CompileError:
				return ErrorType.E_COMPILE_ERROR;
			case CompileWarning:
				return ErrorType.E_COMPILE_WARNING;
			case UserError:
				return ErrorType.E_USER_ERROR;
			case UserWarning:
				return ErrorType.E_USER_WARNING;
			case UserNotice:
				return ErrorType.E_USER_NOTICE;
			case RecoverableError:
				return ErrorType.E_RECOVERABLE_ERROR;
			case Strict:
				return ErrorType.E_STRICT;
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown error type [" + errorType.toString() + "]");
		}
	}

	/**
	 * Converts the error handling mode.
	 * @param type the internal error handling type.
	 * @return the XAPI error handling mode.
	 */
	public static XAPIErrorHandlingType getErrorHandling(HandlingType type) {
		switch(type) {
			case Normal:
				return XAPIErrorHandlingType.Normal;
			case Throw:
				return XAPIErrorHandlingType.Throw;
			case Suppress:
				return XAPIErrorHandlingType.Suppress;
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown error handling type [" + type.toString() + "]");
		}		
	}

	/**
	 * Converts the error handling mode.
	 * @param mode the XAPI error handling mode.
	 * @return the internal error handling type.
	 */
	public static HandlingType getErrorHandling(XAPIErrorHandlingType mode) {
		switch(mode) {
			case Normal:
				return HandlingType.Normal;
			case Throw:
				return HandlingType.Throw;
			case Suppress:
				return HandlingType.Suppress;
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown error handling mode  [" + mode.toString() + "]");
		}		
	}

	/**
	 * Converts the callback status code.
	 * @param code the internal status code.
	 * @return the XAPI status code.
	 */
	public static XAPICallbackStatusCode getCallbackStatusCode(PHPCallbackStatusCode code) {
		switch(code) {
			case CallbackValid:
				return XAPICallbackStatusCode.CallbackValid;
			case InvalidFunction:
				return XAPICallbackStatusCode.InvalidFunction;
			case InvalidClass:
				return XAPICallbackStatusCode.InvalidClass;
			case InvalidMethod:
				return XAPICallbackStatusCode.InvalidMethod;
			case PrivateMethodNotAccessible:
				return XAPICallbackStatusCode.PrivateMethodNotAccessible;
			case ProtectedMethodNotAccessible:
				return XAPICallbackStatusCode.ProtectedMethodNotAccessible;
			case CallbackMethodDoesNotExist:
				return XAPICallbackStatusCode.CallbackMethodDoesNotExist;
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown PHPCallbackStatusCode  [" + code.toString() + "]");
		}		
	}

	/**
	 * Converts a method or function argument type to the XAPI representation.
	 * @param argument the internal argument type.
	 * @return the XAPI argument type.
	 */
	public static XAPIValueType getArgumentType(PHPValue argument) {
		// A null argument is reported as Null rather than rejected.
		if (argument == null) {
			return XAPIValueType.Null;
		}
		return getArgumentType(argument.getType());
	}
	
	/**
	 * Converts a method or function argument type to the XAPI representation.
	 * @param argumentType the internal argument type.
	 * @return the XAPI argument type.
	 */
	public static XAPIValueType getArgumentType(PHPValue.Types argumentType) {
		switch(argumentType) {
			case PHPTYPE_INT:
				return XAPIValueType.Integer;
			case PHPTYPE_STRING:
				return XAPIValueType.String;
			case PHPTYPE_DOUBLE:
				return XAPIValueType.Double;
			case PHPTYPE_BOOLEAN:
				return XAPIValueType.Boolean;
			case PHPTYPE_ARRAY:
				return XAPIValueType.Array;
			case PHPTYPE_NULL:
				return XAPIValueType.Null;
			case PHPTYPE_OBJECT:
				return XAPIValueType.Object;
			case PHPTYPE_RESOURCE:
				return XAPIValueType.Resource;
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown argument type [" + argumentType.toString() + "]");
		}		
	}

	/**
	 * Converts a PHPValue object into a native type. May perform type coercion.
	 * @param value the PHP value to convert.
	 * @param destinationType destination type.
	 * @return the converted value.
	 */
	public static Object convertToNativeType(PHPValue value, XAPIValueType destinationType) {
		// Integers are narrowed to int here and clamped as in the Integer case below.
		return convertToNativeType(value, destinationType, false);
	}

	/**
	 * Converts a PHPValue object into a native type. May perform type coercion. Does not convert integers down to 32bit from 64bit.
	 * @param value the PHP value to convert.
	 * @param destinationType destination type.
	 * @return the converted value.
	 */
	public static Object convertToNativeType2(PHPValue value, XAPIValueType destinationType) {
		// Integers are returned as Long with no narrowing.
		return convertToNativeType(value, destinationType, true);
	}

	private static Object convertToNativeType(PHPValue value, XAPIValueType destinationType, boolean returnLongs) {
		// Mixed converts by the value's own type and ignores destination coercion.
		if (destinationType == XAPIValueType.Mixed) {
			return convertToNativeType(value, returnLongs);
		}
		if (destinationType == XAPIValueType.Resource) {
			// Resource and object destinations are never coerced. A value of another type is
			// rejected.
			if (value.getType() != Types.PHPTYPE_RESOURCE) {
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Cannot convert to resource from [" + value.getType().toString() + "]");
			}
		} else if (destinationType == XAPIValueType.Object) {
			if (value.getType() != Types.PHPTYPE_OBJECT) {
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Cannot convert to object from [" + value.getType().toString() + "]");				
			}
		}

		// Check for an implicit conversion to array
		if ((destinationType == XAPIValueType.Array) && (value.getType() != Types.PHPTYPE_ARRAY) && (value.getType() != Types.PHPTYPE_OBJECT)) {
			value = value.toArray();
		}
		
		switch(destinationType) {
			case Null:
				return null;
			case Integer:
				// Out of range values are clamped to the int limits.
				if (returnLongs) {
					return value.getInt(); 
				}
				long longVal = value.getInt();
				int intVal = (int) longVal;
				if (longVal != (long)intVal) {
					RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
					// The warning is raised only when the check64 option is on and warnings are
					// active. The clamped value is returned either way.
					if (runtimeInterpreter.getOptions().isCheck64() && runtimeInterpreter.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
						runtimeInterpreter.raiseExecError(ErrorType.E_WARNING, null, "integerConversion.lossOfPrecision", new Object[]{longVal, intVal}); //$NON-NLS-1$
					}
					if (longVal >= 0) {
						return(Integer.MAX_VALUE);
					}
					return(Integer.MIN_VALUE);
				}
				return intVal;
			case String:
				// Non-string values are turned into a new string from their byte form. Strings are
				// returned as their existing PHPString.
				if (value.getType() != Types.PHPTYPE_STRING) {
					return PHPString.create(value.getByteString());
				} else {
					return value.getPHPString();
				}
			case Double:
				return new Double(value.getDouble());
			case Boolean:
				return value.getBoolean();
			case Array:
				return new XAPIArrayImpl(value);
			case Resource:
				return new XAPIResourceImpl(value);
			case Value:
				return new XAPIValueImpl(value);
			case Reference:
				return new XAPIReferenceImpl(value);
			case Object:
				RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
				return XAPIObjectFactory.createObject(runtimeInterpreter, value);
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown destination type [" + destinationType.toString() + "]");
		}		
	}

	/**
	 * Converts a runtime type to the specified native java type. May perform type coercion.
	 * @param value the PHP value to convert.
	 * @param destinationType java class of the class.
	 * @return the converted PHP value.
	 */
	public static Object convertToNativeType(PHPValue value, Class<?> destinationType) {
		// Object.class means no coercion: the value is converted by its own type.
		if (destinationType == Object.class) {
			return convertToNativeType(value);
		}
		if (destinationType == com.ibm.phpj.resources.Resource.class || destinationType == XAPIResource.class) {
			if (value.getType() != Types.PHPTYPE_RESOURCE) {
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Cannot convert to resource from [" + value.getType().toString() + "]");
			}
		} else if (destinationType == XAPIObject.class) {
			if (value.getType() != Types.PHPTYPE_OBJECT) {
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Cannot convert to object from [" + value.getType().toString() + "]");				
			}
		}

		// Check for an implicit conversion to array
		if ( (destinationType.isArray()) && 
				(destinationType != byte[].class) && 
				(destinationType != Byte[].class) && 
				(value.getType() != Types.PHPTYPE_ARRAY) &&
				(value.getType() != Types.PHPTYPE_OBJECT)) {
			value = value.toArray();
		}
		
		// XAPIArray and Map destinations coerce scalars to arrays in the same way as Java array
		// destinations.
		if (((destinationType == XAPIArray.class) ||
				(destinationType == Map.class)) &&
			(value.getType() != Types.PHPTYPE_ARRAY) &&
			(value.getType() != Types.PHPTYPE_OBJECT)){
				value = value.toArray();
		}
		
		// Primitive classes are mapped to their wrappers so the equality tests below match both
		// forms. byte[] becomes Byte[] so it reaches getByteArray instead of the array converter.
		if (destinationType == Integer.TYPE) {
			destinationType = Integer.class;
		} else if (destinationType == Byte.TYPE) {
			destinationType = Byte.class;
		} else if (destinationType == Short.TYPE) {
			destinationType = Short.class;
		} else if (destinationType == Long.TYPE) {
			destinationType = Long.class;
		} else if (destinationType == Character.TYPE) {
			destinationType = Character.class;
		} else if (destinationType == Double.TYPE) {
			destinationType = Double.class;
		} else if (destinationType == Float.TYPE) {
			destinationType = Float.class;
		} else if (destinationType == Boolean.TYPE) {
			destinationType = Boolean.class;
		} else if (destinationType == byte[].class) {
			destinationType = Byte[].class;
		}
		
		// This is checked before the null test, so a PHP null still yields an XAPIValueImpl
		// wrapper. Every other destination gets Java null for a PHP null.
		if (destinationType == XAPIValue.class) {
			return new XAPIValueImpl(value);
		}
		
		if (value.getType() == Types.PHPTYPE_NULL) {
			return null;
		}
		
		if (destinationType == Integer.class) {
			//PHP long->int conversion drops the high order bits.
			long longVal = value.getInt();
			// Unlike the XAPIValueType.Integer path, this one keeps the truncated value instead of
			// clamping. Example: 3000000000 becomes -1294967296, with the same optional warning.
			int intVal = (int) longVal;
			if (longVal != (long)intVal) {
				RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
				if (runtimeInterpreter.getOptions().isCheck64() && runtimeInterpreter.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
					runtimeInterpreter.raiseExecError(ErrorType.E_WARNING, null, "integerConversion.lossOfPrecision",new Object[]{longVal, intVal}); //$NON-NLS-1$
				}
			}
			return intVal;
		} else if (destinationType == Byte.class) {
			// Byte, Short and Character keep only the low bits, with no warning. Example: 300
			// becomes (byte)44 and 70000 becomes (short)4464.
			return((byte)value.getInt());
		} else if (destinationType == Short.class) {
			return((short)value.getInt());
		} else if (destinationType == Long.class) {
			return value.getInt();
		} else if (destinationType == Character.class) {
			return((char)value.getInt());
		} else if (destinationType == Double.class) {
			return value.getDouble();
		} else if (destinationType == Float.class) {
			return ((float)value.getDouble());
		} else if (destinationType == Boolean.class) {
			return value.getBoolean();
		} else if (destinationType == XAPIString.class) {
			return value.getPHPString();
		} else if (destinationType == String.class) {
			return value.getJavaString();
		} else if (destinationType == Byte[].class) {
			return value.getByteArray();
		}
		if (destinationType == com.ibm.phpj.resources.Resource.class) {
			return value.getResource();
		} else if (destinationType == XAPIResource.class) {
			return new XAPIResourceImpl(value);
		} else if (destinationType == XAPIObject.class) {
			RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
			return XAPIObjectFactory.createObject(runtimeInterpreter, value);
		} else if (destinationType == XAPIReference.class) {
			return new XAPIReferenceImpl(value);
		} else if (destinationType == XAPIArray.class) {
			return new XAPIArrayImpl(value);
		} else if (destinationType == Map.class) {
			XAPIArray arrayInstance =  new XAPIArrayImpl(value);
			return arrayInstance.getMap();
		}
		
		if ((value.getType() == Types.PHPTYPE_OBJECT)) {
			PHPObject objectInstance = value.castToObject();
			Object nativeObject = objectInstance.getNativeObject();

			Class<?> nativeClass = nativeObject.getClass(); 
			//We will only allow assignment if the native object is compatile with the result class;
			if (destinationType.isAssignableFrom(nativeClass)) {
				return nativeObject;
			}
		}
		
		if (destinationType.isArray()) {
			return ArrayTypeConvertor.convertToNativeArray(value.castToArray(), destinationType);
		}

		//We don't have a direct type match so try passing as an XAPIValue
		Object unwrappedValue = unwrapNativeValue(convertToNativeType(value), true);
		if (destinationType.isAssignableFrom(unwrappedValue.getClass())) {
			return unwrappedValue;
		}
		
		if (destinationType == BigDecimal.class) {
			PHPValue.Types valueType = value.getType();
			if ((valueType == Types.PHPTYPE_DOUBLE) || (valueType == Types.PHPTYPE_INT) || (valueType == Types.PHPTYPE_BOOLEAN)) {
				// This goes through a double, so integers beyond 2^53 lose precision. Example: int
				// 3 gives BigDecimal.valueOf(3.0), which has scale 1.
				return BigDecimal.valueOf(value.getDouble());
			} else if (valueType == Types.PHPTYPE_STRING) {
				PHPValue.Types numericType = value.getNumericType(false);
				// Only strings that parse as numbers are accepted. Other strings fall through to
				// the exception below.
				if ((numericType == Types.PHPTYPE_DOUBLE) || (numericType == Types.PHPTYPE_INT)){
					return BigDecimal.valueOf(value.getDouble());
				}
			}
		}
		if (destinationType == BigInteger.class) {
			PHPValue.Types valueType = value.getType();
			if ((valueType == Types.PHPTYPE_DOUBLE) || (valueType == Types.PHPTYPE_INT) || (valueType == Types.PHPTYPE_BOOLEAN)) {
				// This goes through getInt, so the result is limited to the range of a long.
				return BigInteger.valueOf(value.getInt());
			} else if (valueType == Types.PHPTYPE_STRING) {
				PHPValue.Types numericType = value.getNumericType(false);
				if ((numericType == Types.PHPTYPE_DOUBLE) || (numericType == Types.PHPTYPE_INT)){
					return BigInteger.valueOf(value.getInt());
				}
			}
		}

		// This is reached when no rule matched, including non-numeric strings for BigDecimal and
		// BigInteger.
		throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Could not convert to destination type ["+destinationType.toString()+"]");
	}

	//We need to unwrap the XAPIimplementation value types.
	public static Object unwrapNativeValue(Object value, boolean convertStrings, boolean copyValueOut) {
		// PHP references must be resolved before unwrapping. They are never unwrapped here.
		assert !(value instanceof PHPReference);

		if (value instanceof XAPIArray) {
			XAPIArray arrayInstance = (XAPIArray)value;
			// copyOut is given convertStrings. The getMap path returns the array's map and ignores
			// convertStrings.
			if (copyValueOut) {
				return arrayInstance.copyOut(convertStrings);
			} else {
				return arrayInstance.getMap();
			}
		}
		if (value instanceof XAPIResource) {
			XAPIResource resource = (XAPIResource)value;
			return resource.getResource();
		}
		if (value instanceof XAPIObject) {
			XAPIObject object = (XAPIObject)value;
			// An object with no native Java object is returned as the XAPIObject itself.
			if (object.getNativeObject() != null) {
				return object.getNativeObject();				
			}
		}
		if (value instanceof XAPIString) {
			XAPIString string = (XAPIString)value;
			// When convertStrings is true the result is a java.lang.String; otherwise it is the
			// binary form from getBinaryString.
			if (convertStrings) {
				return string.getString();
			}
			return string.getBinaryString();
		}

		return value;
	}
	//We need to unwrap the XAPIimplementation value types when calling the XAPI
	public static Object unwrapNativeValue(Object value, boolean convertStrings) {
		return unwrapNativeValue(value, convertStrings, false);
	}

	/**
	 * Converts a PHPValue into a native representation. May do type conversions (i.e. PHPValue string->PHPString).
	 * @param value the value to convert.
	 * @return the value as a native Java type.
	 */
	public static Object convertToNativeType(PHPValue value){
		return convertToNativeType(value, false);
	}
	public static Object convertToNativeType(PHPValue value, boolean intsAsLongs){
		// A Java null is treated like PHP null.
		if (value == null) {
			return null;
		}
		switch(value.getType()) {
			case PHPTYPE_INT:
				if(intsAsLongs){
					return value.getInt();
				} else {
					// The default form casts to int with no clamping and no warning. Example:
					// 3000000000 becomes -1294967296.
					return (int)value.getInt();
				}
			case PHPTYPE_STRING:
				return value.getPHPString();
			case PHPTYPE_DOUBLE:
				return value.getDouble();
			case PHPTYPE_BOOLEAN:
				return value.getBoolean();
			case PHPTYPE_ARRAY:
				return new XAPIArrayImpl(value);
			case PHPTYPE_NULL:
				return null;
			case PHPTYPE_OBJECT:
				RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
				return XAPIObjectFactory.createObject(runtimeInterpreter, value);
			case PHPTYPE_RESOURCE:
				return new XAPIResourceImpl(value);
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown value type [" + value.getType().toString() + "]");
		}
	}

	//Converts an object containing an array such as 'int[]' to a runtime PHPValue
	private static PHPValue convertToRuntimeArray(Object nativeValue) {
		if (XAPIArray.class.isInstance(nativeValue)) {
			// The cast requires every XAPIArray passed here to be an XAPIArrayImpl.
			XAPIArrayImpl arrayValue = (XAPIArrayImpl)nativeValue;
			return arrayValue.getValue();
		}

		//Create a XAPI array
		if (Map.class.isInstance(nativeValue)) {
			XAPIArrayImpl arrayValue = new XAPIArrayImpl();
			//This will result in a copy operation.... 
			arrayValue.copyIn((Map)nativeValue);
			return arrayValue.getValue();
		} 
		
		if (nativeValue.getClass().isArray()) {
			XAPIArrayImpl arrayValue = new XAPIArrayImpl();
			
			// Elements get keys 0..length-1, and primitive elements are boxed by Array.get.
			// Example: int[]{7, 9} becomes [0 => 7, 1 => 9].
			for (int index = 0; index < Array.getLength(nativeValue); index++) {
				Object currentValue = Array.get(nativeValue, index);
				arrayValue.put(Integer.valueOf(index), currentValue);
			}
			return arrayValue.getValue();
		} 
		
		// Only XAPIArray, Map and Java arrays can become PHP arrays.
		throw new XAPIException(XAPIExceptionCode.UnknownArgumentType);
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BC_IMPOSSIBLE_CAST", justification = "Bug 2382790 in Findbugs")
	public static PHPValue convertToRuntimeType(Object nativeValue) {
		if (nativeValue == null) {
			return PHPNull.NULL;
		}
		
		Class<?> nativeClass = nativeValue.getClass();
		// The exact-class tests must stay ahead of the isAssignableFrom and isArray tests. For
		// example, byte[] must become a binary string before the generic array branch can turn it
		// into a PHP array.
		if (nativeClass == XAPIObjectImpl.class) {
			XAPIObject objectInstance = (XAPIObject)nativeValue;
			return (PHPValue)objectInstance.getImplementation();
		}
		 
		if (nativeClass == Boolean.class) {
			return convertBooleanToRuntimeType((Boolean)nativeValue);
		} else if (nativeClass == byte[].class) {
			byte[] value = (byte[])nativeValue;
			return PHPString.create(value);
		} else if (nativeClass == XAPIValueImpl.class) {
			XAPIValueImpl value = (XAPIValueImpl)nativeValue;
			return value.getValue();
		} else if (nativeClass == XAPIArrayImpl.class) {
			return convertToRuntimeArray(nativeValue);
		} else if (nativeClass == Long.class) {
			return convertLongToRuntimeType((Long)nativeValue);
		} else if (nativeClass == String.class) {
			String value = (String)nativeValue;
			return PHPString.create(value);
		} else if (nativeClass == PHPStringImmutable.class) {
			return (PHPStringImmutable)nativeValue;
		} else if (nativeClass == PHPStringMutable.class) {
			return  (PHPStringMutable)nativeValue;
		} else if (nativeClass == Double.class) {
			return convertDoubleToRuntimeType((Double)nativeValue);
		} else if (XAPIValueCallback.class.isAssignableFrom(nativeClass)) {
			return PHPUnresolved.createUnresolved((XAPIValueCallback)nativeValue);
		} else if (Map.class.isAssignableFrom(nativeClass)) {
			return convertToRuntimeArray(nativeValue);
		} else if (nativeClass == ResourceImpl.class) {
			com.ibm.phpj.resources.Resource resource = (com.ibm.phpj.resources.Resource)nativeValue;
			return PHPResource.createResource(resource);
		} else if (nativeClass == Integer.class) {
			int value = (Integer)nativeValue;
			return PHPInteger.createInt(value);
		} else if (PHPValue.class.isAssignableFrom(nativeClass)){
				return (PHPValue)nativeValue;
		} else if (nativeClass == Byte.class) {
			byte value = (Byte)nativeValue;
			return PHPInteger.createInt(value);
		} else if (nativeClass == Character.class) {
			char value = (Character)nativeValue;
			return PHPInteger.createInt(value);
		} else if (nativeClass == Short.class) {
			short value = (Short)nativeValue;
			return PHPInteger.createInt(value);
		} else if (nativeClass == Float.class) {
			// The float is widened to a double, so 0.1f arrives as 0.10000000149011612.
			double value = ((Float)nativeValue).floatValue();
			return PHPDouble.createDouble(value);
		} else if (nativeClass.isArray()) {
			return convertToRuntimeArray(nativeValue);
		} else if (nativeClass == XAPIResourceImpl.class) {
			XAPIResourceImpl resource = (XAPIResourceImpl)nativeValue;
			return resource.getValue();
		} else if (nativeClass == XAPIReferenceImpl.class) {
			XAPIReferenceImpl reference = (XAPIReferenceImpl)nativeValue;
			return reference.getValue();
		} else if (XAPIObject.class.isInstance(nativeValue)) {
			XAPIObject objectInstance = (XAPIObject)nativeValue;
			return (PHPValue)objectInstance.getImplementation();
		} else {
			// Any other Java object is exposed to PHP through a proxy object.
			return convertObjectToRuntimeType(nativeValue);
		}
	}

	/**
	 * Converts a native boolean to a runtime PHPBoolean.
	 * @param value the native boolean value.
	 * @return the runtime object.
	 */
	public static PHPValue convertBooleanToRuntimeType(boolean value) {
		return PHPBoolean.createBool(value);
	}

	/**
	 * Converts a native double to a runtime PHPDouble.
	 * @param value the native double value.
	 * @return the runtime object.
	 */
	public static PHPValue convertDoubleToRuntimeType(double value) {
		return PHPDouble.createDouble(value);
	}

	/**
	 * Converts a native long to a runtime PHPInteger or PHPDouble.
	 * @param value the native long value.
	 * @return the runtime object.
	 */
	public static PHPValue convertLongToRuntimeType(long value) {
		// Longs outside the PHPInteger range become doubles. The check64 warning here does not
		// depend on whether warnings are active.
		if (PHPInteger.isValidPHPInteger(value)) {
			return PHPInteger.createInt(value);
		}
		
		PHPValue doubleValue = PHPDouble.createDouble(value);
		RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
		if (runtimeInterpreter.getOptions().isCheck64()) {
			//Integer to Long Check64
			runtimeInterpreter.raiseExecError(ErrorType.E_WARNING, null, "convertToRuntimeType.integerToLong", new Object[]{value, doubleValue.getDouble()}); //$NON-NLS-1$
		}
		return doubleValue;
	}

	/**
	 * Converts a native string to a runtime PHPString.
	 * @param value the native string value.
	 * @return the runtime object.
	 */
	public static PHPValue convertStringToRuntimeType(String value) {
		//a null native string is converted to PHPNull
		if (value == null) {
			return PHPNull.NULL;
		}
		return PHPString.create(value);
	}

	/**
	 * Converts a native object to a runtime PHPObject.
	 * @param nativeValue the native object.
	 * @return the runtime object.
	 */
	public static PHPValue convertObjectToRuntimeType(Object nativeValue) {
		RuntimeInterpreter runtimeInterpreter = ThreadLocalRuntime.getRuntimeInterpreter();
		RuntimeManager runtimeManager = runtimeInterpreter.getRuntimeManager();
		RuntimeServices runtimeServices = runtimeManager.getRuntimeServices();
		XAPIObject runtimeObject = XAPIReflectionUtils.createProxyObject(runtimeServices, runtimeInterpreter, nativeValue);
		PHPValue returnValue = (PHPValue)runtimeObject.getImplementation();
		
		// A proxy always has an implementation, and that implementation is a PHP object.
		assert runtimeObject.getImplementation() != null;
		assert returnValue.getType() == Types.PHPTYPE_OBJECT;
		
		return returnValue;
	}

	/**
	 * Creates a new default value object for a defined constant, class constant or property.
	 * This object can be a boolean, integer, double, string, array or NULL; XAPIValue objects are not supported as default values. 
	 * @param defaultValue the default value (as a string)
	 * @param destinationType the class of the object to be returned
	 * @return the object instance.
	 */
	public static Object createDefaultValue(final String defaultValue, final XAPIValueType destinationType) {
		// The text is parsed with PHP string conversion rules. Example: "42" becomes the integer
		// 42 and "1.5" becomes the double 1.5.
		PHPValue returnValue = PHPString.create(defaultValue);

		// Only an empty string is accepted for array defaults, and the result is always an empty
		// array.
		if ((destinationType == XAPIValueType.Array) && (defaultValue.length() > 0)) {
			throw new XAPIException(XAPIExceptionCode.InvalidArgument, "Default array values must be empty!"); //$NON-NLS-1$
		}
		
		switch(destinationType) {
			case Null:
				returnValue = PHPNull.NULL;
				break;
			case Integer:
				returnValue = returnValue.toInteger();
				break;
			case String:
				returnValue = returnValue.toPHPString();
				break;
			case Double:
				returnValue = returnValue.toDouble();
				break;
			case Boolean:
				returnValue = returnValue.toBoolean();
				break;
			case Array:
				returnValue = PHPArray.createArray();
				break;
			// Value, Reference, Resource, Object and Mixed have no default form.
			default:
				throw new XAPIException(XAPIExceptionCode.UnknownArgumentType, "Unknown destination type [" + destinationType.toString() + "]");
		}

		// The result is unwrapped with strings converted and arrays copied out, so callers receive
		// plain Java values. Integers come back as Integer, truncated as above.
		return unwrapNativeValue(convertToNativeType(returnValue), true, true);
	}
	
	/**
	 * Converts internal script results to the XAPI equivalent.
	 *
	 */
	public static ScriptResults convertScriptResults(EngineScriptResults engineResults) {
		PHPValue value = engineResults.getReturnValue();
		// Integer return values are narrowed to Integer by the default conversion.
		Object returnValue = convertToNativeType(value);

		String fileName = engineResults.getFileName();
		int lineNumber = engineResults.getLineNumber();
		boolean compileError = engineResults.getCompileError();
		
		return new ScriptResults(fileName, lineNumber, returnValue, compileError);
	}

	public static PHPString convertToNativeString(XAPIString xapiString) {
		// A PHPString is returned as it is; any other implementation is copied through its bytes.
		return xapiString instanceof PHPString ? (PHPString) xapiString : PHPString.create(xapiString.getBinaryString());
	}
}
