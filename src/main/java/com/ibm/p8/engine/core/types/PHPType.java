package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.string.ByteString;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The root for all types within the PHP implementation. Values can be
 * cast to their appropriate specifics if necessary (or just manipulated
 * through getters if the underlying type is unknown).
 *
 */

public abstract class PHPType {
	/**
	 * Enumeration for tracking PHP types.
	 */
	public static enum Types {
		/**
		 * Value is of PHP integer type
		 */
		PHPTYPE_INT,
		/**
		 * Value is of PHP float/double type
		 */
		PHPTYPE_DOUBLE,
		/**
		 * Value is of PHP string type
		 */
		PHPTYPE_STRING,
		/**
		 * Value is of PHP boolean type
		 */
		PHPTYPE_BOOLEAN,
		/**
		 * Value is of PHP array type
		 */
		PHPTYPE_ARRAY,
		/**
		 * Value is of PHP object type
		 */
		PHPTYPE_OBJECT,
		/**
		 * Value is of PHP resource type
		 */
		PHPTYPE_RESOURCE,
		/**
		 * Value is of PHP NULL type
		 */
		PHPTYPE_NULL,
		/**
		 * Value is unresolved (cannot be immediately de-referenced into a proper type)
		 */
		PHPTYPE_UNRESOLVED
	}

	/**
	 * Mapping of type enumeration to string name representations of the
	 * PHP types as they would be returned in script by the gettype function.
	 */
	private static final HashMap<Types, String> TYPE_NAMES =
		new HashMap<Types, String>() {
		// Required because the anonymous subclass inherits HashMap's Serializable.
		private static final long serialVersionUID = 4437752395219722266L;

		{
			// PHPTYPE_UNRESOLVED has no entry here.
			put(Types.PHPTYPE_INT    , "integer");
			put(Types.PHPTYPE_DOUBLE , "double" );
			put(Types.PHPTYPE_STRING , "string" );
			put(Types.PHPTYPE_BOOLEAN, "boolean");
			put(Types.PHPTYPE_ARRAY  , "array"  );
			put(Types.PHPTYPE_OBJECT , "object" );
			put(Types.PHPTYPE_RESOURCE, "resource");
			put(Types.PHPTYPE_NULL   , "null"   );
		}
	};

	/**
	 * Gets the name of the given PHP type as it would appear if passed to
	 * the gettype function.
	 *
	 * @param type
	 *            A PHP value type.
	 * @return The PHP type name of {@code type}.
	 */
	public static String getTypeName(Types type) {
		// Returns null for a type missing from the map, such as PHPTYPE_UNRESOLVED.
		return TYPE_NAMES.get(type);
	}

	/**
	 * Gets a string name of the type represented by the given value as it
	 * would appear if passed to the gettype function.
	 *
	 * @return The PHP type name of this {@link PHPType}.
	 */
	public String getTypeName() {
		return getTypeName(getType());
	}

	/**
	 * Gets the type, as an enumeration, of this value
	 */
	public abstract Types getType( );

	/**
	 * Returns true if the subtype of PHPType is PHPObject.
	 * @return true if this type is an object
	 */
	public boolean isObject() {
		return false;
	}

	public final PHPArray castToArray( ) {
		// Unchecked: throws ClassCastException unless this is a PHPArray.
		return (PHPArray)this;
	}

	/**
	 * Casts this value to an object without checking its type first.
	 */
	public final PHPObject castToObject() {
		return (PHPObject)this;
	}

	/**
	 * Serializes this PHP value into the provided byte buffer using the
	 * regular PHP serialize format.
	 */
	public abstract void serialize(RuntimeInterpreter runtime,
			ByteArrayOutputStream baos, SerializationData serializedData);

	/**
	 * Prints this PHP value to the provided buffer in the given output format.
	 */
	public abstract void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos,
			OutputFormat format, int level);

	/**
	 * Gets the contents of this object as a Java string.
	 */
	public abstract String getJavaString();

	/**
	 * Gets the contents of this object as a String that can be
	 * handed directly for handling as output.
	 */
	public abstract String getJavaStringForOutput();

	/**
	 * Gets the contents of this object as an integer.
	 */
	public abstract long getInt();

	/**
	 * Gets the contents of this object as a boolean.
	 */
	public abstract boolean getBoolean();

	/**
	 * Gets the contents of this object as a double.
	 */
	public abstract double getDouble();

	/**
	 * Gets this value as a new PHP string built from its output string.
	 */
	public PHPString getPHPString( ) {
		// Always builds a new object from the output string; PHPString overrides this to return
		// itself.
		return new PHPString(getJavaStringForOutput());
	}

	/**
	 * Gets the character bytes of a PHP string.
	 *
	 * @return Raw bytes of this value string.
	 */
	public byte[] getByteArray() {
		return getByteString().getBytes();
	}

	/**
	 * Gets the character bytes to use when printing the value of a PHP string.
	 *
	 * @return Raw bytes of this value string.
	 */
	public byte[] getByteArrayForOutput() {
		return getByteArray( );
	}

	/**
	 * Gets the numeric value of this value,
	 */
	public abstract PHPType getNumber( boolean canUse64Bit);

	/**
	 * Clones this value, depth is one level
	 */
	public PHPType clone( ) {
		try {
			// Shallow: the copy shares every field. A subclass that does not implement Cloneable
			// reaches the catch and gets null when assertions are off.
			return (PHPType)super.clone();
		}
		catch (CloneNotSupportedException eclone) {
			assert false : "unexpected exception";
		}
		return null;
	}

	/**
	 * Returns an immutable copy of this value.
	 */
	public abstract PHPType immutable();

	/**
	 * Returns an immutable copy of this value; the map of already converted
	 * references is used to break cycles.
	 */
	public abstract PHPType immutable(Map<PHPValue, PHPReference> refMap);

	public abstract ByteString getByteString();

	/**
	 * @param c1
	 * @return Result of cmpne graph
	 */
	public PHPBoolean applyCMPNE(PHPType c1) {
		// c1 is the left operand and this is the right, the reverse of the _I handlers.
		PHPValue v1 = PHPValue.create(c1);
		PHPValue v2 = PHPValue.create(this);
		return (PHPBoolean) Operators.compareNotEqual(v1, v2).getContent();
	}

	/**
	 * @param c2
	 * 	primary is int
	 * @return Result of cmpne graph
	 */
	public PHPBoolean handleCMPNE_I(PHPInteger c2) {
		// Here this is the left operand and c2 the right.
		PHPValue v1 = PHPValue.create(this);
		PHPValue v2 = PHPValue.create(c2);
		return (PHPBoolean) Operators.compareNotEqual(v1, v2).getContent();
	}

	/**
	 * @param c1
	 * @return Result of cmpni graph
	 */
	public PHPBoolean applyCMPNI(PHPType c1) {
		PHPValue v1 = PHPValue.create(c1);
		PHPValue v2 = PHPValue.create(this);
		return (PHPBoolean) Operators.compareNotIdentical(v1, v2).getContent();
	}

	/**
	 * @param c2
	 * 	primary is int
	 * @return Result of cmpni graph
	 */
	public PHPBoolean handleCMPNI_I(PHPInteger c2) {
		PHPValue v1 = PHPValue.create(this);
		PHPValue v2 = PHPValue.create(c2);
		return (PHPBoolean) Operators.compareNotIdentical(v1, v2).getContent();
	}

	/**
	 * @param value
	 * @return Result of predecrement graph
	 */
	public PHPType handlePREDEC(PHPValue value) {
		// Decrements the variable in place and returns its new content, as --$x yields.
		Operators.decrementVar(value);
		return value.getContent();
	}

	/**
	 * @param value
	 */
	public void handlePOSTINC_NORETURN(PHPValue value) {
		// Increments the variable in place; the result is not needed.
		Operators.incrementVar(value);
	}

	/**
	 * @param c1
	 * @return Result of cmpgt graph
	 */
	public PHPBoolean applyCMPGT(PHPType c1) {
		PHPValue v1 = PHPValue.create(c1);
		PHPValue v2 = PHPValue.create(this);
		// Computes c1 > this. Swapping operands here would invert the result.
		return (PHPBoolean) Operators.compareGreaterThan(v1, v2).getContent();
	}

	/**
	 * @param c2
	 * 	primary is int
	 * @return Result of cmpgt graph
	 */
	public PHPBoolean handleCMPGT_I(PHPInteger c2) {
		// Computes this > c2.
		PHPValue v1 = PHPValue.create(this);
		PHPValue v2 = PHPValue.create(c2);
		return (PHPBoolean) Operators.compareGreaterThan(v1, v2).getContent();
	}

	/**
	 * @param c1
	 * @return Result of cmplt graph
	 */
	public PHPBoolean applyCMPLT(PHPType c1) {
		PHPValue v1 = PHPValue.create(c1);
		PHPValue v2 = PHPValue.create(this);
		// Computes c1 < this.
		return (PHPBoolean) Operators.compareLessThan(v1, v2).getContent();
	}

	/**
	 * @param c2
	 * 	primary is int
	 * @return Result of cmplt graph
	 */
	public PHPBoolean handleCMPLT_I(PHPInteger c2) {
		PHPValue v1 = PHPValue.create(this);
		PHPValue v2 = PHPValue.create(c2);
		// Computes this < c2.
		return (PHPBoolean) Operators.compareLessThan(v1, v2).getContent();
	}
}
