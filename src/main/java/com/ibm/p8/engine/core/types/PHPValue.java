package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.operators.BinaryOperation;
import com.ibm.p8.engine.core.operators.UnaryOperation;
import com.ibm.p8.engine.core.string.ByteArrayCore;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.string.ByteStringCore;
import com.ibm.p8.engine.library.StandardClasses;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.logging.Logger;

public abstract class PHPValue {
	
	protected final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);
	
	public enum Types {
		PHPTYPE_INT, PHPTYPE_DOUBLE, PHPTYPE_STRING, PHPTYPE_BOOLEAN,
		PHPTYPE_ARRAY, PHPTYPE_OBJECT, PHPTYPE_RESOURCE, PHPTYPE_NULL,
		PHPTYPE_UNRESOLVED,
	}
	
	private static final HashMap<Types, String> TYPE_NAMES = new HashMap<Types, String>() {
		private static final long serialVersionUID = 4437752395219722266L;

		{ put(Types.PHPTYPE_INT, "integer"); put(Types.PHPTYPE_DOUBLE, "double");
		put(Types.PHPTYPE_STRING, "string"); put(Types.PHPTYPE_BOOLEAN, "boolean");
		put(Types.PHPTYPE_ARRAY, "array"); put(Types.PHPTYPE_OBJECT, "object");
		put(Types.PHPTYPE_RESOURCE, "resource"); put(Types.PHPTYPE_NULL, "null");
		put(Types.PHPTYPE_UNRESOLVED, "unresolved"); }
	};

	public final static String getTypeName(Types type) {
		return TYPE_NAMES.get(type);
	}

	public final String getTypeName() {
		return getTypeName(getType());
	}

	public abstract Types getType();
	
    public abstract boolean isNumber();
    public abstract boolean isObject();
	
	// Change the interpretation of this PHP value to the target type. After
	// this operation we lose easy access to the data in the old
	// representation
	public abstract PHPArray       castToArray();
	public abstract PHPObject      castToObject();
	public abstract PHPDouble      castToDouble();
	public abstract PHPInteger     castToInteger();
    public abstract PHPBoolean     castToBoolean();
	public abstract PHPString      castToString();
    public abstract PHPResource    castToResource();
	/**
	 * This throws ClassCastException unless this is a PHPReference, and set() relies on it.
	 */
	public final PHPReference      castToReference() { return (PHPReference) this; }
	
	
	// Output routines
    public final void serialize(RuntimeInterpreter runtime,ByteArrayOutputStream baos, SerializationData serializedData) {
    	
    	// A value already in serializedData is written as a back-reference to its first position
    	// rather than in full. For example, a reference first stored at position 3 becomes "R:3;".
    	if (serializedData.contains(this)) {
    		// This particular value has already been serialized
    		
    		final int serializedPosition = serializedData.getPosition(this);
    		
    		// This check comes before the object check, so a reference to an object is written as
    		// R:x, not r:x.
    		if (this.isRef()) {
    			// For references, do the R:x notation
    			
    			baos.write('R');
    			baos.write(':');
 
    			byte[] bytes = ByteArrayCore.arrayFromLong(serializedPosition);
    			baos.write(bytes, 0, bytes.length);
    			baos.write(';');
    			
    			return;
    		} else if (this.getType() == Types.PHPTYPE_OBJECT) {
    			// For duplicate objects, do the r:x notation
    			
    			baos.write('r');
    			baos.write(':');
 
    			byte[] bytes = ByteArrayCore.arrayFromLong(serializedPosition);
    			baos.write(bytes, 0, bytes.length);
    			baos.write(';');
    			
    			return;
    		} else {
    			// for all other duplicate data (e.g. strings), we just increments a counter
    			
    			serializedData.incCount();
    		}
    	} else {
    		// This is the first time we see that value, store it so it can be
    		// referenced later (as an R:x or r:x tag)
    		
    		serializedData.add(this);
    	}
    	
    	// Let the actual type write its own notation to the output
    	
    	serializeImpl(runtime, baos, serializedData);
    }
    abstract protected void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData);
	
	
    public abstract void formatForOutput(StringEncoder enc, ByteArrayOutputStream baos, OutputFormat format, int depth, boolean isArray, int arrayKey, RecursionCounter recursionCounter);
    public abstract void formatForOutput(StringEncoder enc, ByteArrayOutputStream baos, OutputFormat format, int depth, boolean isArray, int arrayKey);
    
    
	public abstract String getJavaString();
	public abstract String getJavaStringForOutput();
	public abstract long getInt();
	public abstract boolean getBoolean();
	public abstract double getDouble();
	public PHPString getPHPString() {
		return new PHPStringImmutable( getByteArray() );
	}
	public abstract Resource getResource();
	public byte[]    getByteArray()          { return getByteString().getBytes(); }
	public byte[]    getByteArrayForOutput() { return getByteArray(); }
	
	// Return an integer or a double, representing the number denoted by this
	// value. If this is already a number, this returns this.
	// For an array this returns the element count
	// For objects it calls off to the handler to resolve the numeric value of
	// that object. For null this returns 0
	// If the value cannot coax to a number, this returns null (as opposed to 0
	// for null, or a value for partial cases).
	public abstract PHPValue getNumber(boolean partial);
	public abstract Types getNumericType(boolean partial);

	// Returns a copy of the direct php value that has no links to a parent
	// reference
	@Override
	public abstract AbstractDirectPHPValue clone();
	public abstract XAPIValueCallback getCallback();

	// Returns a copy of this PHPValue that can be returned from a regular PHP
	// function without the copyReference flag set.
	public abstract PHPValue immutable(boolean isShared);
	// Returns a copy of this PHPValue that can be returned from a regular PHP
	// function without the copyReference flag set.
	public abstract PHPValue immutable(ReferenceMap referenceMap);

	// Return a mutable instance of this value
	public abstract AbstractDirectPHPValue mutable();
	public abstract AbstractDirectPHPValue mutable(InReferenceMap referenceMap);

	public abstract ByteString getByteString();

	/**
	 * The base version always fails with a fatal error, so only subclasses that override it yield
	 * a key.
	 */
	public Object coerceToArrayKey() {
        // Error Code[505]
        if(LOGGER.isLoggable(SAPILevel.SEVERE)) {LOGGER.log( SAPILevel.SEVERE, "505");}
        throw new FatalError("Coersion is not possible");
	}
	public final boolean canBeArrayKey() {
		// Arrays, objects and unresolved values cannot be keys.
		return getType() == Types.PHPTYPE_INT || getType() == Types.PHPTYPE_STRING || getType() == Types.PHPTYPE_BOOLEAN || getType() == Types.PHPTYPE_DOUBLE || getType() == Types.PHPTYPE_NULL || getType() == Types.PHPTYPE_RESOURCE;
	}

	@Override
	public String toString() {
    	final StringEncoder enc = ThreadLocalRuntime.getActiveEncoder();
    	final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// Output uses var_dump format at depth 0 and is decoded with the encoder active on this
    	// thread.
    	formatForOutput(enc, baos, OutputFormat.VAR_DUMP, 0, false, 0);
    	
    	return enc.decode(baos.toByteArray());	
	}

	public abstract int getReferences();
	public abstract void incReferences();
	public abstract void decReferences();
	public abstract boolean isReferenced();          // Return true if more than one PHPValue references this instance. There are cases (e.g. serialization) where this exeeds the reference count.
	public abstract boolean isTemporary();          // Return true if this is a temporary value
	public abstract boolean isWritable();
	
	public abstract boolean  isRef();
	/**
	 * A user reference needs more than one holder, while isEffectiveReference needs only one.
	 */
	public final boolean isUserRef() { return isRef() && getReferences() > 1; }
	
	// Return the deref'd value of this instance. If this is a PHPReference, returns the value that the reference points to else returns this
	public abstract AbstractDirectPHPValue deref();
	
	public final PHPArray toArray() {
		final PHPArray array;
		switch(getType()) {
		case PHPTYPE_INT:
		case PHPTYPE_DOUBLE:
		case PHPTYPE_BOOLEAN:
		case PHPTYPE_STRING:
		case PHPTYPE_RESOURCE:
			array = new PHPArray();
			// A scalar becomes a one-element array holding this value, and null gives an empty
			// array.
			array.putAtTail(this);
			break;
		case PHPTYPE_NULL:
			array = new PHPArray();
			break;
		case PHPTYPE_ARRAY:
			// An array is returned through castToArray, not through a new PHPArray.
			array = castToArray();
			break;
		case PHPTYPE_OBJECT:
			array = ObjectFacade.getProperties(this);
			break;
		default:
			// With assertions disabled, an unresolved value falls through here and the method
			// returns null.
			assert(false);
			array = null;
		}
		return array;
	}
	
	public final PHPBoolean toBoolean() {
		// deref() gives the direct value, so the cast holds even when this is a reference.
		if(getType() == Types.PHPTYPE_BOOLEAN) {
			return (PHPBoolean) deref();
		} else {
			return PHPBoolean.createBool(getBoolean());
		}
	}
	
	public final PHPInteger toInteger() {
		if(getType() == Types.PHPTYPE_INT) {
			return (PHPInteger) deref();
		} else {
			return PHPInteger.createInt(getInt());
		}
	}
	
	public final PHPDouble toDouble() {
		if(getType() == Types.PHPTYPE_DOUBLE) {
			return (PHPDouble) deref();
		} else {
			return PHPDouble.createDouble(getDouble());
		}
	}
	
	public final PHPObject toObject() {
		if (getType() == Types.PHPTYPE_OBJECT) {
			return castToObject();
		} else {
			return toObject(ThreadLocalRuntime.getRuntimeInterpreter());
		}		
	}
	
	public final PHPObject toObject(RuntimeInterpreter runtime) {
		if (getType() == Types.PHPTYPE_OBJECT) {
			return castToObject();
		} else {
			
			final Classes classes = runtime.getClasses();
			
			// Non-objects become a new stdClass. Scalars are stored under the SCALAR property
			// name, and null leaves the object empty.
			final PHPObject result = PHPObject.createObject(classes.getPHPClass( StandardClasses.PHPStdClass.CLASS_NAMESTRING ));

			switch (getType()) {
			
			case PHPTYPE_INT:
			case PHPTYPE_DOUBLE:
			case PHPTYPE_BOOLEAN:
			case PHPTYPE_STRING:
			case PHPTYPE_RESOURCE:
				ObjectFacade.assignPropertyValue(runtime, result, PHPString.SCALAR.getByteString(), this);
				break;
			
			case PHPTYPE_NULL:
				// Nothing to do
				break;
			
			case PHPTYPE_ARRAY: {
			
				// Delegate to ObjectFacade the assignment of each and every elements of the array to the new object		
				final ArrayIterator iterator = castToArray().iterator();
	
				while (iterator.hasCurrent()) {
					final PHPValue value = iterator.getValue();
					
					final ByteString key;
					if (iterator.isStringKey()) {
						key = iterator.getStringKey();
					} else {
						// Integer keys become decimal property names, so key 5 becomes "5".
						key = ByteString.createRuntimeEncoded(runtime, String.valueOf(iterator.getIntegerKey()));
					}
	
					// Reference elements stay shared with the array through
					// assignPropertyReference. Other elements are assigned by value.
					if (value.isRef()) {
						ObjectFacade.assignPropertyReference(runtime, result, key, value);
					} else {
						ObjectFacade.assignPropertyValue(runtime, result, key, value);
					}
					
					iterator.next();
				}
				
				break;
			}
			
			default:
				assert(false);
			}
			
			return result;
		}		
	}
	
	public final PHPString toPHPString() {
		return getPHPString();
	}
	
	// Return this instance if it is not shared (i.e. effectively referenced), otherwise return a deep copy of this instance.
	public final PHPValue cloneIfReferenced() {
		// A referenced value is copied, so changes made through the result do not reach the other
		// holders.
		if (isReferenced()) {
			return clone();
		} else {
			return this;
		}
	}
	
    // Returns this if it is an integer or double, or the integer or float formed
    // by converting this to a number otherwise. Arrays, and strings that are
    // not numeric when partial is false, are returned unchanged.
    public final PHPValue coaxNumber(RuntimeInterpreter runtime, boolean partial) {
    	switch (getType()) {
    	
    	case PHPTYPE_INT:
    	case PHPTYPE_DOUBLE:
    		return this;
    		
    	case PHPTYPE_BOOLEAN:
    		// A boolean becomes 0 or 1 through getInt.
    		return PHPInteger.createInt(getInt());
    		
    	case PHPTYPE_STRING: {
    		PHPValue numeric = ByteStringCore.convertToPHPNumber(getPHPString(), partial);

    		// With partial false, a non-numeric string comes back as a null value, and the
    		// original string is returned unchanged. With partial true, the result is expected to
    		// be a number.
    		if (!partial && numeric.getType() == Types.PHPTYPE_NULL) {
    			// Non-numeric string: leave it as it is
    			return this;
    		}
    		assert(numeric.isNumber());
    		return numeric;
    	}
    	
    	case PHPTYPE_ARRAY:
    		return this;
    		
    	case PHPTYPE_RESOURCE:
    		// A resource is numbered by its instance id.
    		return PHPInteger.createInt(getResource().getInstanceId());
    		
    	case PHPTYPE_NULL:
    		return PHPInteger.createInt(0L);

    	case PHPTYPE_OBJECT: {
			PHPValue retVal = ObjectFacade.castObject(this, Types.PHPTYPE_INT);

			// castObject returns this when the object has no integer form. An E_NOTICE is raised only
			// if that level is active, and the result is 1 either way.
			if (retVal == this) {
				if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE)) {
					// Error Code[8]: Object of class <b>{0}</b> could not be converted to <b>{1}</b>
					Object[] inserts = { castToObject().getPHPClass().getName(), "int" };
					runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.Conversion", inserts);
				}
				retVal = PHPInteger.createInt(1L);
			}

			return retVal;
		}
    		
    	default:
    	    // Error Code[520]: Unknown type
    	    if(LOGGER.isLoggable(SAPILevel.SEVERE)) {LOGGER.log( SAPILevel.SEVERE, "520");}
    	    throw new FatalError("unknown type");
    	}
    }
    
	// Special method to handle references to minimize method calls
	public final void set(PHPValue value) {
		castToReference().setReference(value);
	}
	public final boolean isEffectiveReference() {
		return isRef() && getReferences() > 0;
	}
	public final boolean isWritableReference() {
		return isRef() && isWritable();
	}
	public final PHPValue getWriteable() {
		if ( isWritable() ) {
			return this;
		} else {
			// Non-writable values are copied before they are written.
			return clone();
		}
	}
	
	public final PHPValue resolve(ByteString variableName) {
		// Only unresolved values may be resolved. The lookup uses the runtime bound to the current
		// thread.
		assert(getType() == Types.PHPTYPE_UNRESOLVED);
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		return runtime.getValueResolver().resolve(this, variableName);
		
	}
	
	public final PHPValue cloneIfRef() {
		if(isRef()) {
			// The copy is of the target, so the result is no longer tied to the reference.
			return deref().clone();
		} else {
			return this;
		}
	}
	
	// Box a long to an int if it fits, or to a double if it doesn't fit
	public static AbstractNumberPHPValue boxLong( final long value ) {
		// A long that PHPInteger rejects is boxed as a double, which cannot hold every long
		// exactly above 2^53.
		if( PHPInteger.isValidPHPInteger(value) ) {
			return PHPInteger.createInt(value);
		} else {
			return PHPDouble.createDouble(value);
		}
	}
	
	public PHPBoolean operateCMPEQ( PHPValue v2 ) {
		return PHPBoolean.createBool(Operators.compareEqual(this, v2));
	}
	
	public PHPBoolean operateCMPNI( PHPValue v2 ) {
		return PHPBoolean.createBool(Operators.compareNotIdentical(this, v2));
	}

	/** Operator dispatching 
	 *  On the main value 
	 * 
	 * */
	public <T extends PHPValue> T acceptOperator (UnaryOperation<T> op) {
		return op.operateOn(this);
	}
	
	/** Operator dispatching 
	 *  On the FIRST Argument; unsupported by default
	 * 
	 * */
	
	public <T extends PHPValue> T acceptOperatorAsFirstArg (BinaryOperation<T> op, PHPValue v2) {
		// The base class supports no binary operators as the left operand. It raises E_ERROR and
		// returns null, so callers must handle null.
		ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Math.UnsupportedOp", null);
		return null;
	}
	
	/** Operator dispatching 
	 *  On the main value of the SECOND Argument
	 * 
	 * */
	public <T extends PHPValue> T acceptOperatorAsSecondArg (BinaryOperation<T> op, PHPArray v1) {
		// Double dispatch: the first operand arrives with its concrete type, so the matching
		// operateOn overload is chosen.
		return op.operateOn(v1, this);
	}	
	
	public <T extends PHPValue> T acceptOperatorAsSecondArg (BinaryOperation<T> op, PHPBoolean v1) {
		return op.operateOn(v1, this);
	}
	public <T extends PHPValue> T acceptOperatorAsSecondArg (BinaryOperation<T> op, PHPDouble v1) {
		return op.operateOn(v1, this);
	}
	
	public <T extends PHPValue> T acceptOperatorAsSecondArg (BinaryOperation<T> op, PHPInteger v1) {
		return op.operateOn(v1, this);
	}
	
	public <T extends PHPValue> T acceptOperatorAsSecondArg (BinaryOperation<T> op, PHPNull v1) {
		return op.operateOn(v1, this);
	}
	
	public <T extends PHPValue> T acceptOperatorAsSecondArg (BinaryOperation<T> op, PHPObject v1) {
		return op.operateOn(v1, this);
	}
	
	public <T extends PHPValue> T acceptOperatorAsSecondArg (BinaryOperation<T> op, PHPResource v1) {
		return op.operateOn(v1, this);
	}
	
	public <T extends PHPValue> T acceptOperatorAsSecondArg (BinaryOperation<T> op, PHPString v1) {
		return op.operateOn(v1, this);
	}
	
	public <T extends PHPValue> T acceptOperatorAsSecondArg (BinaryOperation<T> op, PHPUnresolved v1) {
		return op.operateOn(v1, this);
	}
	
	
	/**
	 * The target's count is raised before it is wrapped. Only a writable value may get a writable
	 * reference.
	 */
	public final PHPReference newReference() {
		assert(this.isWritable());
		this.incReferences();
		return new PHPReference( (AbstractDirectPHPValue) this );
	}
	
	/**
	 * This differs from newReference only in skipping the writability assertion.
	 */
	public final PHPReference newUnwritableReference() {
		this.incReferences();
		return new PHPReference( (AbstractDirectPHPValue) this );
	}

	/*
	 * Members of the older com.ibm.p8.engine.core.PHPValue (a holder of a PHPType content) that
	 * callers still use. A value here is its own content, so create and getContent give the value
	 * itself. The convertTo methods change what a variable holds and so need a reference; the
	 * value it holds is converted, not the reference.
	 */
	public static PHPValue create(PHPValue content) { return content; }
	/** Writes the value as at the top level: no indent and no reference marker. */
	public final void formatForOutput(StringEncoder enc, ByteArrayOutputStream baos, OutputFormat format, int depth) { formatForOutput(enc, baos, format, depth, false, 0); }
	public static PHPNull createNull() { return PHPNull.NULL; }
	public static PHPBoolean createBool(boolean value) { return PHPBoolean.createBool(value); }
	public static PHPInteger createInt(long value) { return PHPInteger.createInt(value); }
	public static PHPDouble createDouble(double value) { return PHPDouble.createDouble(value); }
	public static PHPString createString(String value) { return PHPString.create(value); }
	public static PHPString createString(byte[] value) { return PHPString.create(value); }
	public static PHPString createString(ByteString value) { return PHPString.create(value); }
	public static PHPString createString(byte[] value, int offset, int length) { return PHPString.create(value, offset, length); }
	public static PHPArray createArray() { return new PHPArray(); }
	public static PHPArray createArray(PHPArray array) { return array; }
	public final AbstractDirectPHPValue getContent() { return deref(); }
	public final PHPArray getArray() { return castToArray(); }
	public final PHPObject getObject() { return castToObject(); }
	public void setInt(long value) { castToReference().setInt(value); }
	public final void convertToBoolean() { set(deref().toBoolean()); }
	public final void convertToInt() { set(deref().toInteger()); }
	public final void convertToDouble() { set(deref().toDouble()); }
	public final void convertToString() { set(deref().toPHPString()); }
	public final void convertToArray() { set(deref().toArray()); }
	public final void convertToObject(RuntimeInterpreter runtime) { set(deref().toObject(runtime)); }
	public final void convertToNull() { set(PHPNull.NULL); }
}
