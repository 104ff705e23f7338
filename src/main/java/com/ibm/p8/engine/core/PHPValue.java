package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.string.ByteArrayCore;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.string.ByteStringCore;
import com.ibm.p8.engine.core.string.StringFacade;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPArrayImmutable;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPResource;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPType;
import com.ibm.p8.engine.core.types.PHPType.Types;
import com.ibm.p8.engine.core.types.PHPUnresolved;
import com.ibm.p8.engine.library.StandardClasses;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

/**
 * Wrapper class for PHP types
 * PHP values can be shared
 */
public final class PHPValue implements Cloneable
{
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

	/** Placeholders for optional hints for parameters */
	public static final String SCALAR  = "scalar"; //$NON-NLS-1$
	
	private PHPType content;
	private int references;
	private boolean isRef;
	
	/**
	 * PHPValue constructor.
	 * @param val the wrapped {@link PHPType}
	 */
	private PHPValue(PHPType val)
	{
		// A new value has no holders and is not a reference, so it starts as a writable temporary.
		this.references = 0;
		this.isRef = false;
		this.content = val;
	}

	/**
	 * @return the textual representation of the {@link PHPType}
	 */
	public String getTypeName()
	{
		return this.content.getTypeName();
	}

	/**
	 * @return Return if it's a number
	 */
	public boolean isNumber()
	{
		return 
				getType() == Types.PHPTYPE_DOUBLE ||
				getType() == Types.PHPTYPE_INT;
	}

	/**
	 * @return returns the var_dump representation of the content
	 */
	@Override
	public String toString()
	{
		// Uses the encoder of the current thread's runtime, both to format and to turn the bytes
		// back into a Java string.
		StringEncoder encoder = ThreadLocalRuntime.getActiveEncoder();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		this.content.formatForOutput(encoder, baos, OutputFormat.VAR_DUMP, 0);
		return encoder.decode(baos.toByteArray());
	}

	/**
	 * Writes the value in the given output format, with indent, reference and recursion markers when nested.
	 */
	public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level)
	{
		// The top level gets no prefix and no recursion check; only nested values do.
		if ( level > 0 )
		{
			boolean recursion = false;
			if ( format.preventRecursion() )
			{
				PHPArray container = null;
				switch ( this.getType() )
				{
					case PHPTYPE_OBJECT:
					{
						container = ((PHPObject)content).getProperties();
						// Recursion is reported only once the container's count exceeds the
						// format's threshold, so a threshold of 1 lets a container appear once
						// before it is shown as a marker.
						recursion = container.getRecursionCount() > format.getRecursionThreshold();
						break;
					}
					case PHPTYPE_ARRAY:
					{
						container = (PHPArray)content;
						recursion = container.getRecursionCount() > format.getRecursionThreshold();	
						break;
					}
				}
			}

			if ( recursion )
			{
				String indent = format.getIndent(level, getType());
				String recursionMarker = format.getRecursionMarker(this, indent);
				byte[] bytes = encoder.encode(recursionMarker);
				baos.write(bytes, 0, bytes.length);
				return;
			}
			else
			{
				String prefix = "";
				if ( format.valueLevelIndent() )
				{
					String indent = format.getIndent(level, getType());
					prefix = indent;
				}

				// The marker follows the indent, so a nested reference is written as the indent
				// and then "&".
				if ( format.showReferenceMarker() && isRef )
				{
					prefix += "&";
				}

				byte[] bytes = encoder.encode(prefix);
				baos.write(bytes, 0, bytes.length);
			}
		}
		this.content.formatForOutput(encoder, baos, format, level);
	}

	/**
	 * Serializes the value; values already serialized are written as a back reference.
	 */
	public void serialize(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData)
	{
		// A value seen before is written as a back reference to its first position: "R:3;" for a
		// reference, "r:3;" for a repeated object. Any other repeated value is written again in
		// full.
		if ( serializedData.contains(this) )
		{
			int serializedPosition = serializedData.getPosition(this);
			if ( this.isRef() ) 
			{
				baos.write('R');
				baos.write(':');
				byte[] bytes = ByteArrayCore.arrayFromLong(serializedPosition);
				baos.write(bytes, 0, bytes.length);
				baos.write(';');
				return;
			}
			else if( getType() == Types.PHPTYPE_OBJECT )
			{
				baos.write('r');
				baos.write(':');
				byte[] bytes = ByteArrayCore.arrayFromLong(serializedPosition);
				baos.write(bytes, 0, bytes.length);
				baos.write(';');
				return;
			}			
		}
		else
		{
			// Registering before serializing the content lets nested occurrences of this same
			// value find it and write a back reference.
			serializedData.add(this);
		}
		
		this.content.serialize(runtime, baos, serializedData);		
	}

	/**
	 * Obtain the Java string representation.
	 *  
	 * @return The Java String
	 */
	public String getJavaString()
	{
		return this.content.getJavaString();
	}

	/**
	 * Obtain the ByteString bytes.
	 *  
	 * @return The String bytes
	 */
	public ByteString getByteString()
	{
		return this.content.getByteString();
	}

	/**
	 * @return String to use for the output functions
	 */
	public String getJavaStringForOutput()
	{
		return this.content.getJavaStringForOutput();
	}
	
	/**
	 * @return long representation
	 */
	public long getInt()
	{
		return this.content.getInt();
	}
	
	/**
	 * Return PHPValue number
	 * 
	 * @param force true to convert arrays to an integer too
	 * @return a numeric value
	 */
	public PHPValue getNumber(boolean force)
	{
		switch (this.getType())
		{
			case PHPTYPE_OBJECT:
			case PHPTYPE_BOOLEAN:
			case PHPTYPE_RESOURCE:
			case PHPTYPE_NULL:
			{
				return createInt(this.getInt());
			}
			case PHPTYPE_ARRAY:
			{
				// Arrays are returned as they are unless force is set, in which case they become
				// an integer.
				return force ? createInt(this.getInt()) : this;
			}
			case PHPTYPE_INT:
			case PHPTYPE_DOUBLE:
			{
				return this;
			}
			case PHPTYPE_STRING:
			{
				return create(this.getPHPString().getNumber(true));
			}
			// Only types not listed here, such as unresolved, reach this branch; it logs and
			// throws FatalError.
			default:
			{
				if ( LOGGER.isLoggable(SAPILevel.SEVERE) )
				{
					LOGGER.log(SAPILevel.SEVERE, "519"); //$NON-NLS-1$
				}
				throw new FatalError("Unknown type");
			}
		}
	}

	/**
	 * Coaxes the variable to a number.
	 * This coaxing may produce notices or not.
	 * 
	 * @param runtime The PHP execution context
	 * @param partial True if a partially numeric string is converted
	 * @return A number (int or double)
	 */
	public PHPValue coaxNumber(RuntimeInterpreter runtime, boolean partial)
	{
		PHPValue retVal;

		switch ( this.getType() )
		{
			case PHPTYPE_BOOLEAN:
			{
				retVal = createInt(getInt());
				break;
			}
			case PHPTYPE_INT:
			case PHPTYPE_DOUBLE:
			{
				retVal = this;
				break;
			}
			case PHPTYPE_NULL:
			{
				retVal = createInt(0);
				break;
			}
			case PHPTYPE_RESOURCE:
			{
				// A resource converts to its instance id.
				retVal = createInt(this.getResource().getInstanceId());
				break;
			}
			case PHPTYPE_STRING:
			{
				PHPValue numeric = PHPValue.create(ByteStringCore.convertToPHPNumber(this.getPHPString(), partial));
				// With partial set, the converted number is always used; otherwise a string that
				// is not numeric is returned unchanged.
				if ( partial || numeric.getType() != Types.PHPTYPE_NULL )
				{
					// If it is a number
					assert (numeric.isNumber());
					
					retVal = numeric;
				}
				else
				{
					// Return the same string if it is not a number
					retVal = this;
				}
				break;
			}
			case PHPTYPE_ARRAY:
			{
				retVal = this;
				break;
			}
			case PHPTYPE_OBJECT:
			{
				// castObject returns this same value when the object has no integer conversion; a
				// notice is then raised and the result is 1.
				retVal = ObjectFacade.castObject(this, Types.PHPTYPE_INT);
				if ( retVal == this )
				{
					// Raise conversion notice
					Object[] inserts = { this.getObject().getPHPClass().getName(), "int" };
					runtime.raiseExecError(
							8,
							null,
							"Object.Conversion",
							inserts);

					retVal = PHPValue.createInt(1);
				}
				break;
			}
			default:
			{
				if ( LOGGER.isLoggable(SAPILevel.SEVERE) )
				{
					LOGGER.log(SAPILevel.SEVERE, "520");
				}
				throw new FatalError("unknown type");
			}
		}
		return retVal;
	}

	/**
	 * @return double representation
	 */
	public double getDouble()
	{
		return this.content.getDouble();
	}

	/**
	 * @return boolean representation
	 */
	public boolean getBoolean()
	{
		return this.content.getBoolean();
	}

	/**
	 * Set a PHPType type. This concrete type will be set in the content
	 * @param newVal the new value
	 */
	public void set(PHPType newVal)
	{
		this.content = newVal;
	}

	/**
	 * Set the string content
	 * @param newVal the new String
	 */
	public void setString(String newVal)
	{
		this.content = new PHPString(newVal);
	}

	/**
	 * Set the string content
	 * @param newVal the new String
	 */
	public void setString(byte[] newVal)
	{
		this.content = new PHPString(newVal);
	}

	/**
	 * Set the long integer contained
	 * @param newVal
	 */
	public void setInt(long newVal)
	{
		this.content = PHPInteger.createInt(newVal);
	}

	/**
	 * Sets a double
	 * @param newVal
	 */
	public void setDouble(double newVal)
	{
		this.content = new PHPDouble(newVal);
	}

	/**
	 * Sets boolean
	 * @param newVal 
	 */
	public void setBoolean(boolean newVal)
	{
		this.content = PHPBoolean.createBool(newVal);
	}	

	/**
	 * Set resource
	 * @param resource 
	 */
	public void setResource(Resource resource)
	{
		this.content = new PHPResource(resource);
	}

	/**
	 * Sets null
	 */
	public void setNull()
	{
		// As PHPNull is a singleton it can be a static constant
		this.content = PHPNull.NULL; 
	}

	/**
	 * Sets a PHPArray. PHPArray extends PHPType. this avoids unnecessary object creation
	 * @param array the PHPArray
	 */
	public void setArray(PHPArray array)
	{
		this.content = array;
	}

	/**
	 * Sets an object. PHPObject extends PHPType. this avoids unnecessary object creation
	 * @param object the PHPObject
	 */
	public void setObject(PHPObject object)
	{
		this.content = object;
	}

	/**
	 * Creates an instance of the class into this value
	 * @param phpClass the PHPClass
	 */
	public void setObject(PHPClass phpClass)
	{
		// The class builds the instance into this value; no new PHPValue is returned.
		phpClass.createInstance(this);
	}

	/**
	 * Converts the content to a string
	 */ 
	public void convertToString()
	{
		// The bytes are read before the content is replaced, since setString discards the old
		// content.
		byte[] value = this.getByteArray();
		this.setString(value);

	}

	/**
	 * Converts the content to an integer
	 */
	public void convertToInt()
	{
		long value = this.getInt();
		this.setInt(value);
	}
	
	/**
	 * Converts the content to a double
	 */
	public void convertToDouble()
	{
		double value = this.getDouble();
		this.setDouble(value);
	}
	
	/**
	 * Converts the content to a boolean
	 */
	public void convertToBoolean()
	{		
		boolean value = this.getBoolean();
		this.setBoolean(value);
	}
	
	/**
	 * Converts the content to null
	 */
	public void convertToNull()
	{
		this.setNull();
	}
	
    /**
     * When you convert a scalar value... these are string, integer, float, double and boolean we need a valid key
     */
	public void convertToArray()
	{
		PHPValue newVal;
		
		// Changing the type in place is allowed only when no other plain holder would see it.
		assert (this.getType() == Types.PHPTYPE_ARRAY || this.isWritable()) : "unwritable non-array";
		
		switch ( getType() )
		{
			case PHPTYPE_INT:
			case PHPTYPE_DOUBLE:
			case PHPTYPE_BOOLEAN:
			case PHPTYPE_RESOURCE:
			case PHPTYPE_STRING:
			{
				// The clone keeps the old scalar while content is replaced by the new array that
				// holds it.
				newVal = this.clone();
				content = new PHPArray();
				((PHPArray)content).putAtTail(newVal, false);
				break;
			}
			case PHPTYPE_NULL:
			{
				content = new PHPArray();
				break;
			}
			case PHPTYPE_OBJECT:
			{
				// An object becomes its property table, not a copy of it.
				content = ObjectFacade.getProperties(this);
				break;
			}
			case PHPTYPE_ARRAY:
			{
				break;
			}			
			default:
			{
				assert(false);
			}
		}
	}
	
    /**
     * Casting objects is only valid when the current type is not an object
     */
	public void convertToObject()
	{
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		this.convertToObject(runtime);
	}
	
    /**
     * Casting objects is only valid when the current type is not an object
     */
	public void convertToObject(RuntimeInterpreter runtime)
	{
		if ( getType() != Types.PHPTYPE_OBJECT )
		{
			Classes classes = runtime.getClasses();
			assert this.isWritable() : "unwritable non-object";

			PHPType obj = PHPValue.createObject(classes.getPHPClass(StandardClasses.PHPStdClass.CLASS_NAMESTRING)).getContent();

			switch ( getType() )
			{
				case PHPTYPE_INT:
				case PHPTYPE_DOUBLE:
				case PHPTYPE_STRING:
				case PHPTYPE_BOOLEAN:
				case PHPTYPE_RESOURCE:
				{
					// The scalar is cloned before content is overwritten; the clone keeps the old
					// content as a new temporary stored under the "scalar" property.
					PHPValue newValue = this.clone();

					content = obj;
					ObjectFacade.assignPropertyValue(runtime, this, runtime.getCommonEncode(SCALAR), newValue);
					break;
				}
				case PHPTYPE_NULL:
				{
					content = obj;
					break;
				}
				case PHPTYPE_OBJECT:
				{
					// Conversion not needed
					break;
				}
				case PHPTYPE_ARRAY:
				{
					// The iterator must be taken before content is replaced, because getArray()
					// casts the current content and would fail on the new object.
					final ArrayIterator iterator = this.getArray().iterator();
					content = obj;
					while ( iterator.hasCurrent() )
					{
						final PHPValue value = iterator.getValue();

						//	The value can be a reference
						final ByteString key = iterator.isStringKey() ? iterator.getStringKey() :
								ByteString.createRuntimeEncoded(runtime, String.valueOf(iterator.getIntegerKey()));

						// References are assigned as property references, other values by value
						if ( value.isRef() )
						{
							ObjectFacade.assignPropertyReference(runtime, this, key, value);
						}
						else
						{
							ObjectFacade.assignPropertyValue(runtime, this, key, value);
						}

						iterator.next();
					}
					break;
				}
				default:
				{
					assert(false);
				}
			}
		}
	}

	/**
	 * Checks if a PHPValue is referenced
	 * @return boolean
	 */
	public boolean isReferenced()
	{
		return references > 0;
	}
	
	/**
	 * Checks if a PHPValue is a temporary value or has only one referenced at maximum
	 * @return true if it is a temporary or it has only one referenced
	 */
	public boolean isTemporaryOrSharedExclusively()
	{
        // True only for a plain value held by at most one holder, so it can be changed without
        // anyone else noticing.
        return !isRef && references <= 1 ;
	}

	/**
	 * Checks if a php value is temporary
	 * @return true if it is a temporary string
	 */
	public boolean isTemporaryString()
	{
		return this.getType() == Types.PHPTYPE_STRING && !this.isReferenced();
	}
	
	/**
	 * @return true if the value is writable
	 */
	public boolean isWritable()
	{
		// A reference set is always written in place. A plain value may be changed only while at
		// most one holder shares it; with two or more holders, writers must clone first.
		return isRef || references < 2;
	}

	/**
	 * @return true if the value is a string and is writable
	 */
	public boolean isWritableString()
	{
		return this.getType() == Types.PHPTYPE_STRING && this.isWritable();
	}
	
	/**
	 * @return obtains the number of references of a PHPValue
	 */
	public int getReferences()
	{
		return this.references;
	}
	
	/**
	 * Increments the reference number
	 */
	public void incReferences()
	{
		this.references++;
	}
	
	/**
	 * Decrements the reference number
	 */
	public void decReferences()
	{
		// Dropping to one holder ends a reference set: the last holder keeps a plain value, so
		// later copies of it get value semantics again.
		assert(references > 0) : "references " + references + " in decReferences";
		this.references--;
		if (this.references == 1  && this.isRef)
		{
			this.isRef = false;
		}
	}
	
	/**
	 * Set if the PHPValue is reference
	 */
	public PHPValue setRef(boolean isRef)
	{
		this.isRef = isRef;
		return this;
	}
	
	/**
	 * @return Can take Ref
	 */
	public boolean canTakeRef()
	{
		// A value can join a reference set only if it is already held or already a reference, and
		// writing to it would not reach another plain holder.
		return (this.isReferenced() || this.isRef()) && this.isWritable();
	}

	/**
	 * @return if it is a reference
	 */
	public boolean isRef()
	{
		return this.isRef;
	}

	//--------------------------------------------------
	// PHPValue factories
	//--------------------------------------------------

	/**
	 * Creates a non-managed (temporary) PHPValue
	 * @param content the content type
	 * @return the new PHPValue
	 */
	public static PHPValue create(PHPType content)
	{
		return new PHPValue(content);
	}

	/**
	 * Creates a PHPValue that already has one reference
	 * @return the new PHPValue
	 */
	public static PHPValue createNonTemporary(PHPType content)
	{
		// Starts with one holder, so a second holder will make it read-only until cloned.
		PHPValue result = new PHPValue(content);
		result.incReferences();
		return result;
	}

	/**
	 * Factory method to create a PHPValue of type PHPTYPE_INT
	 * @param val the value of the new PHPValue
	 * @return the new PHPValue of integer type
	 */
	public static PHPValue createInt(long val)
	{
		PHPType type = PHPInteger.createInt(val);
		return new PHPValue(type);
	}

	/**
	 * Factory method to create a PHPValue of type PHPTYPE_DOUBLE
	 * @param val the value of the new PHPValue
	 * @return the new PHPValue of double type
	 */
	public static PHPValue createDouble(double val)
	{
		PHPType type = new PHPDouble(val);
		return new PHPValue(type);
	}

	/**
	 * Factory method to create a PHPValue of type PHPTYPE_STRING
	 * @param val the value of the new PHPValue
	 * @return the new PHPValue of string type
	 */
	public static PHPValue createString(String val)
	{
		PHPType type = new PHPString(val);
		return new PHPValue(type);
	}

	/**
	 * Factory method to create a PHPValue of type PHPTYPE_STRING
	 * @param val the value of the new PHPValue
	 * @return the new PHPValue of string type
	 */
	public static PHPValue createString(ByteString val)
	{
		PHPType type = new PHPString(val);
		return new PHPValue(type);
	}

	/**
	 * Factory method to create a PHPValue of type PHPTYPE_STRING (NON_UNICODE)
	 * @param val the value of the new PHPValue
	 * @return the new PHPValue of string type
	 */
	public static PHPValue createString(byte[] val)
	{
		PHPType type = new PHPString(val);
		return new PHPValue(type);
	}

	/**
	 * Factory method to create a PHPValue of type PHPTYPE_STRING
	 * @param val the value of the new PHPValue
	 * @param offset the offset within val
	 * @param length number of bytes to copy from val
	 * @return the new PHPValue of string type
	 */
	public static PHPValue createString(byte[] val, int offset, int length)
	{
		PHPType type = new PHPString(val, offset, length);
		return new PHPValue(type);
	}

	/**
	 * Factory method to create a PHPValue of type PHPTYPE_STRING from the bytes of another PHPValue
	 */
	
	public static PHPValue createString(PHPValue val)
	{
		PHPType type = new PHPString(val.getByteArray());
		return new PHPValue(type);
	}

	/**
	 * Concatenate two PHPValues.
	 * The result is always stored in another PHPValue to avoid changing the input
	 * 
	 * @param value1 value1
	 * @param value2 value2
	 * @return the concatenation value
	 */
	public static PHPValue createString(PHPValue value1, PHPValue value2)
	{
		return StringFacade.concatenate(value1, value2);		
	}

	/**
	 * Factory method to create a PHPValue of type PHPTYPE_BOOLEAN
	 * @param val the value of the new PHPValue
	 * @return the new PHPValue of boolean type
	 */
	public static PHPValue createBool(boolean val)
	{
		PHPType type = PHPBoolean.createBool(val);
		return new PHPValue(type);
	}
	
	/**
	 * Factory method to create a PHPValue of type PHPTYPE_RESOURCE
	 * @param val the value of the new PHPValue
	 * @return the new PHPValue of resource type
	 */
	public static PHPValue createResource(Resource val)
	{
		PHPType type = new PHPResource(val);
		return new PHPValue(type);
	}

	/**
	 * Factory method to create a PHPValue of type PHPTYPE_NULL
	 * @return the new PHPValue of null type
	 */
	public static PHPValue createNull()
	{
		PHPType type = PHPNull.NULL;
		return new PHPValue(type);
	}

	/**
	 * Factory method to create a PHPValue of type PHPTYPE_INT
	 * @param val the value of the new PHPValue
	 * @return the new PHPValue of integer type
	 */
	public static PHPValue createInt(PHPValue val)
	{
		PHPType type = PHPInteger.createInt(val.getInt());
		return new PHPValue(type);
	}
	
	/**
	 * Factory method to create a PHPValue of type PHPTYPE_DOUBLE
	 * @param val the value of the new PHPValue
	 * @return the new PHPValue of double type
	 */
	public static PHPValue createDouble(PHPValue val)
	{
		PHPType type = new PHPDouble(val.getDouble());
		return new PHPValue(type);
	}
	
	/**
	 * Factory method to create a PHPValue of type PHPTYPE_BOOLEAN
	 * @param val the value of the new PHPValue
	 * @return the new PHPValue of boolean type
	 */
	public static PHPValue createBool(PHPValue val)
	{
		PHPType type = PHPBoolean.createBool(val.getBoolean());
		return new PHPValue(type);
	}

	/**
	 * Create an instance of the class.
	 * 
	 * @param phpclass the associated PHPClass
	 * @return the new value
	 */
	public static PHPValue createObject(PHPClass phpclass)
	{
		return phpclass.createInstance();
	}

	/**
	 * Create an instance of the class with user data.
	 * 
	 * @param phpclass the associated PHPClass
	 * @param userData User data for the instance
	 * 
	 * @return the new value
	 */
	public static PHPValue createObject(PHPClass phpclass, Object userData)
	{
		return phpclass.createInstance(userData);
	}

	/**
	 * Wrap PHPObject into a PHPValue
	 * @param object the wrapped PHPObject
	 * @return the new PHPValue of object type
	 */
	public static PHPValue createObject(PHPObject object)
	{
		return new PHPValue(object);
	}
	
	/**
	 * Creates a PHPValue of PHPTYPE_OBJECT containing the casting of the parameter value
	 * @param val the value to cast
	 * @return the resulting value with the object
	 */
	public static PHPValue createObject(RuntimeInterpreter runtime, PHPValue val)
	{
		// An object is returned as the same value, not a copy.
		if ( val.getType() == Types.PHPTYPE_OBJECT )
		{
			return val;
		}
		Classes classes = runtime.getClasses();

		PHPValue result = PHPValue.createObject(classes.getPHPClass(StandardClasses.PHPStdClass.CLASS_NAMESTRING));
		switch ( val.getType() )
		{
			case PHPTYPE_INT:
			case PHPTYPE_DOUBLE:
			case PHPTYPE_STRING:
			case PHPTYPE_BOOLEAN:
			case PHPTYPE_RESOURCE:
			{
				// Scalars become the "scalar" property of a new stdClass instance.
				ObjectFacade.assignPropertyValue(runtime, result, runtime.getCommonEncode(SCALAR), val);
				break;
			}
			case PHPTYPE_NULL:
			{
				break;
			}
			case PHPTYPE_OBJECT:
			{
				// Nothing to do here
				break;
			}
			case PHPTYPE_ARRAY:
			{
				final ArrayIterator iterator = val.getArray().iterator();
				while ( iterator.hasCurrent() )
				{
					final PHPValue value = iterator.getValue();

					//	The value can be a reference
					final ByteString key = iterator.isStringKey() ? iterator.getStringKey() :
							ByteString.createRuntimeEncoded(runtime, String.valueOf(iterator.getIntegerKey()));

					// References are assigned as property references, other values by value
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
			default:
			{
				assert(false);
			}
		}
		return result;
	}

	/**
	 * Create a new PHPArray wrapped in PHPValue
	 * @return PHPValue with PHPArray
	 */
	public static PHPValue createArray()
	{
		PHPType array = new PHPArray();
		return new PHPValue(array);
	}

	/**
	 * Wrap an existing PHPArray into a PHPValue
	 */
	public static PHPValue createArray(PHPArray array)
	{
		return new PHPValue(array);
	}

	/**
	 * Wrap an existing PHPArrayImmutable into a PHPValue
	 */
	public static PHPValue createArray(PHPArrayImmutable array)
	{
		return new PHPValue(array);
	}

	/**
	 * Casts a value to an array.
	 * Scalars are wrapped in a new array, null gives an empty array and objects give their properties.
	 * An array doesn't imply a cast, so it returns itself
	 * 
	 * @param val the PHPValue to be casted
	 * @return a PHPValue containing a PHPArray with the parameter inside
	 */
	public static PHPValue createArray(PHPValue val)
	{
		// An array is returned as the same value, not a copy.
		if ( val.getType() == Types.PHPTYPE_ARRAY )
		{
			return val;
		}
		PHPValue result = null;
		switch ( val.getType() )
		{
			case PHPTYPE_INT:
			case PHPTYPE_DOUBLE:
			case PHPTYPE_STRING:
			case PHPTYPE_BOOLEAN:
			case PHPTYPE_RESOURCE:
			{				
				// The value itself is stored in the new array, not a clone of it.
				result = PHPValue.createArray();
				result.getArray().putAtTail(val, false);
				break;
			}
			case PHPTYPE_NULL:
			{
				result = PHPValue.createArray();
				break;
			}
			case PHPTYPE_OBJECT:
			{
				// Objects give their properties through castObjectToArray.
				result = ObjectFacade.castObjectToArray(val);
				break;
			}
			default:
			{				
				assert (false);
			}
		}
		return result;
	}

	/**
	 * create a temporary. Behaves as PHP temporary (reference count = 0)
	 */ 
	public static PHPValue createUnresolved(XAPIValueCallback callback)
	{	
		PHPType type = PHPUnresolved.createUnresolved(callback);
		return new PHPValue(type); 
	}

	//--------------------------------------------------
	// Attributes methods
	//--------------------------------------------------
	/**
	 * Get the content as a PHPArray
	 * @return the array
	 */
	public PHPArray getArray()
	{
		// The cast throws ClassCastException when the content is not an array.
		return (PHPArray)this.content;
	}

	/**
	 * Get the content as a PHPObject
	 * @return the object
	 */
	public PHPObject getObject()
	{
		return (PHPObject)this.content;
	}
		
	/**
	 * Get the content as a PHPString
	 * @return the string
	 */
	public PHPString getPHPString()
	{
		return this.content.getPHPString();
	}

	/**
	 * Get the content as a Resource
	 * @return the resource
	 */
	public Resource getResource()
	{
		// The cast throws ClassCastException when the content is not a resource.
		return ((PHPResource)this.content).getResource();
	}

	/**
	 * Get the byte array
	 * @return the byte array
	 */
	public byte[] getByteArray()
	{
		return this.content.getByteArray();
	}
	
	/**
	 * @return returns the PHPType it contains
	 */
	public PHPType getContent()
	{
		return this.content;
	}


	/**
	 * Returns the type of PHPValue content
	 * @return the type of PHPvalue content
	 */
	public Types getType()
	{
		return this.content.getType();
	}
	
	/**
	 * Returns the numeric type: PHPTYPE_DOUBLE, PHPTYPE_INT or PHPTYPE_NULL
	 * 
	 * @param relaxed
	 * @return Return a numeric type or PHPTYPE_NULL if it is not numeric
	 */
	public Types getNumericType(boolean relaxed)
	{
		// Booleans, null, arrays, objects and resources all report PHPTYPE_NULL, meaning "not
		// numeric"; only strings depend on relaxed.
		switch (this.getType())
		{
			case PHPTYPE_OBJECT:
			case PHPTYPE_ARRAY:
			case PHPTYPE_BOOLEAN:
			case PHPTYPE_RESOURCE:
			case PHPTYPE_NULL:
			{
				return Types.PHPTYPE_NULL;
			}
			case PHPTYPE_INT:
			{
				return Types.PHPTYPE_INT;
			}
			case PHPTYPE_DOUBLE:
			{
				return Types.PHPTYPE_DOUBLE;
			}
			case PHPTYPE_STRING:
			{
				return ByteStringCore.getNumericType(this.getPHPString(), relaxed);
			}
			default:
			{
				if ( LOGGER.isLoggable(SAPILevel.SEVERE) )
				{
					LOGGER.log(SAPILevel.SEVERE, "522");
				}
				throw new FatalError("unknown type");
			}
		}
	}
	
	//--------------------------------------------------
	// Clone and Cast
	//--------------------------------------------------

	/**
	 * Clones the content into a new temporary PHPValue.
	 * @return the cloned PHPValue
	 */
	@Override
	public PHPValue clone()
	{
		// The clone is a new temporary: no holders and no reference flag, whatever this value had.
		PHPType cloneType = content.clone();
		return PHPValue.create(cloneType);
	}
	
	/**
	 * On value semantics, an assigment implies a deep copy
	 * @return the same value, or a copy if it is referenced
	 */
	public PHPValue cloneIfReferenced()
	{
		// Any holder at all forces a copy, even a single one; getWriteable copies only from two
		// holders, or never for a reference.
		if ( this.isReferenced() )
		{
			return this.clone();
		}
		return this;
	}

	/**
	 * On value semantics, a value can be changed if it's not referenced.
	 * If it is referenced, we return a clone.
	 * 
	 * @return Returns a writable value
	 */
	public PHPValue getWriteable()
	{
		if ( !this.isWritable() )
		{
			return this.clone();
		}
		return this;
	}

	/**
	 * Non-references are returned as they are. A reference with less than 2 reference counts
	 * loses its is_ref flag and is returned; otherwise a clone is returned.
	 * 
	 * @return the same or a cloned value if it has more than 1 reference count
	 */
	public PHPValue cloneIfRef()
	{
		if(this.isRef())
		{
			// With fewer than two holders the reference flag is dropped on this same value and no
			// copy is made.
			if ( this.getReferences() < 2 )
			{
				this.setRef(false);
				return this;
			}
			
			return this.clone();
		}
	
		return this;
	}
		
	/**
	 * copy
	 * @param srcVal
	 */
	public PHPValue copy(PHPValue srcVal)
	{
		// The source must be an unreferenced temporary, so its content can be shared
		this.content = srcVal.content;
		assert (!srcVal.isReferenced());
		assert (!srcVal.isRef());

		return this;
	}

	/**
	 * Copy content over a reference.
	 * Unreferenced sources share their content, referenced ones are cloned.
	 */
	public PHPValue copyContentToReference(PHPValue srcVal)
	{
		// An unresolved source leaves this value unchanged.
		if ( srcVal.getType() == Types.PHPTYPE_UNRESOLVED )
		{
			return this;
		}
		
		// An unheld source gives its content away and is counted as held, so it now reports itself
		// as referenced. A held source is cloned, so neither side sees the other's writes.
		if ( !srcVal.isReferenced() )
		{
			this.content = srcVal.content;
			srcVal.incReferences();
		}
		else
		{
			this.content = srcVal.content.clone();
		}
		
		return this;
	}

	/**
	 * Copy content over a reference
	 */
	public PHPValue copyContentToReference(PHPType srcVal)
	{
		// The type is shared as is, with no clone.
		if ( srcVal.getType() == Types.PHPTYPE_UNRESOLVED )
		{
			return this;
		}
		
		this.set(srcVal);
		return this;
	}

	/**
	 * Create a string from a PHPString instance
	 * 
	 * @return A new string
	 */
	public static PHPValue createString(PHPString string)
	{
		return new PHPValue(string);
	}

	/**
	 * Solve an unresolved variable
	 * 
	 * @param variableName The variable name
	 * @return himself
	 */
	public PHPValue resolve(ByteString variableName)
	{
		// Only unresolved values are handed to the runtime's resolver; any other value is returned
		// untouched.
		if ( this.getType() == Types.PHPTYPE_UNRESOLVED )
		{
			RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
			runtime.getValueResolver().resolve(this, variableName);
		}
		return this;
	}

	/**
	 * @return true if the value type can be used as an array key
	 */
	public boolean canBeArrayKey()
	{
		// Arrays, objects and unresolved values can't be array keys.
		return this.getType() == Types.PHPTYPE_INT ||
				this.getType() == Types.PHPTYPE_STRING ||
				this.getType() == Types.PHPTYPE_BOOLEAN ||
				this.getType() == Types.PHPTYPE_DOUBLE ||
				this.getType() == Types.PHPTYPE_NULL ||
				this.getType() == Types.PHPTYPE_RESOURCE;
	}
}
