package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.operators.BinaryOperation;
import com.ibm.p8.engine.core.operators.IncDecOperation;
import com.ibm.p8.engine.core.operators.UnaryOperation;
import com.ibm.p8.engine.core.string.ByteArrayCore;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.string.ByteStringCore;

import java.io.ByteArrayOutputStream;

/**
 * Implementation for the PHP integer type
 *
 * This class is a value type in PHP. It is immutable by value and therefore
 * instances of this class may be non-unique with respect to their contents.
 *
 */
public final class PHPInteger extends AbstractNumberPHPValue implements Cloneable {

    /**
     * The largest value of a PHP integer: 2147483647.
     */
    public static final long MAX_INT_VALUE = 2147483647L;

    /**
     * The smallest value of a PHP integer: -2147483648.
     */
    public static final long MIN_INT_VALUE = -2147483648L;

    /**
     * The size of the PHP integer value in bytes, based on a 32-bit
     * representation of an integer.
     */
    public static final int SIZE_IN_BYTES = 4;

    /** The wrapped integer value. */
    private final long value;

    // ================================================================
    // The following statements preload a cache of integers; the lower
    // bound is (-128) and the upper bound is (+1024)
    // ================================================================

    private static final int COMMON_MAX = 1024;
    /**
     * Both bounds are inclusive, so COMMON_INTS holds 1024 - (-128) + 1 = 1153 entries.
     */
    private static final int COMMON_MIN = -128;

    /**
     * Cache of the integers from COMMON_MIN to COMMON_MAX
     */
    private static final PHPInteger[] COMMON_INTS = new PHPInteger[COMMON_MAX - COMMON_MIN + 1];

    /** Fill the cache. */
    static {
        // The index is value - COMMON_MIN, so -128 lands at 0 and 0 at 128. This block must stay
        // above ZERO, ONE and TWO: static initialisers run in textual order, and those fields read
        // the filled array.
        for (int i = COMMON_MIN; i <= COMMON_MAX; i++) {
            final PHPInteger n = new PHPInteger(i);
            COMMON_INTS[i - COMMON_MIN] = n;
        }
    }

    /** The cached integer 0. */
    public static final PHPInteger ZERO = COMMON_INTS[0 - COMMON_MIN];

    /** The cached integer 1. */
    public static final PHPInteger ONE = COMMON_INTS[1 - COMMON_MIN];

    /** The cached integer 2. */
    public static final PHPInteger TWO = COMMON_INTS[2 - COMMON_MIN];

    /**
     * Create a PHP Integer from the specified long value
     *
     * @param val the value to store in the PHP integer
     */
    private PHPInteger(long val) {
        // Instances come only from createInt, which hands out shared cached objects for -128..1024
        // and new ones otherwise. Equal values may or may not be the same object, so compare
        // getInt, not ==.
        value = val;
    }

    /**
     * Obtain the PHP VM type value associated with this representation class
     */
    @Override
    public Types getType() {
        return Types.PHPTYPE_INT;
    }

    @Override
    public boolean isNumber() {
        return true;
    }

    /**
     * Create a PHPInteger with the specified value
     *
     * @return an instance of PHPInteger
     */
    public static PHPInteger createInt(long value) {
        // The range check runs only when assertions are enabled; otherwise an out-of-range long is
        // stored as given.
        assert (isValidPHPInteger(value)) : "Attempt to create PHPInteger with invalid value: " + value;
        if (COMMON_MIN <= value && value <= COMMON_MAX) {
            // The offset here is 0..1152, so the int cast loses nothing.
            return COMMON_INTS[(int) (value - COMMON_MIN)];
        } else {
            return new PHPInteger(value);
        }
    }

    @Override
    public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData) {
        // Writes the form i:<value>; straight to the stream, without going through a
        // StringEncoder.
        baos.write('i');
        baos.write(':');
        byte[] bytes = getByteString().getBytes();
        baos.write(bytes, 0, bytes.length);
        baos.write(';');
    }

    @Override
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
        boolean isRef, int refcount, RecursionCounter recursionCounter) {
        this.formatForOutput(encoder, baos, format, level, isRef, refcount);
        // recursionCounter not used since PHPInteger doesn't contain PHPArray or PHPObject
    }

    @Override
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
        boolean isRef, int refcount) {
        // The indent and reference marker are written before the value in every format.
        byte[] bytes = encoder.encode(format.getValueIndentAndReferenceMarker(level, isRef));
        baos.write(bytes, 0, bytes.length);

        String result;
        switch (format) {
            case VAR_DUMP: {
                result = "int(" + getString() + ")";
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            }
            case DEBUG_ZVAL_DUMP: {
                // debug_zval_dump labels the value long(...) where var_dump uses int(...). A
                // non-reference always reports refcount(1), whatever refcount is passed.
                StringBuffer rb = new StringBuffer("long(").append(getString()).append(')');
                if (!isRef) {
                    rb.append(" refcount(1)");
                } else {
                    rb.append(" refcount(").append(String.valueOf(refcount)).append(')');
                }
                bytes = encoder.encode(rb.toString());
                baos.write(bytes, 0, bytes.length);
                break;
            }
            case DEBUG_PRINT_BACKTRACE:
            case PRINT_R:
                result = getString();
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            case VAR_EXPORT:
                // getInt returns the same long, so this matches getString.
                result = String.valueOf(getInt());
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            default:
                assert (false);
        }
    }

    /**
     * Obtains the (Java) long value wrapped within this integer value.
     *
     * @return The (java) long value
     */
    public long getValue() {
        return value;
    }

    /**
     * Obtain the associated boolean value. In this case the value is true if
     * the value is not 0
     *
     * @return true if the value does not represent 0
     */
    @Override
    public boolean getBoolean() {
        // Only zero is FALSE
        if (0L == value) {
            return false;
        }
        return true;
    }

    /**
     * Obtain the associated double value
     *
     * @return The value as a double
     */
    @Override
    public double getDouble() {
        // Every value in the 32-bit range is exactly representable as a double, so the widening is
        // exact.
        return value;
    }

    /**
     * Obtain the associated integer value
     *
     * @return returns the integer representation of this object i.e. itself.
     */
    @Override
    public long getInt() {
        return value;
    }

    /**
     * Get a PHPInteger or PHPDouble representation for this PHPInteger. In
     * this case we can always return a PHPInteger since we already are one
     *
     * @return a PHPNumber representation of this PHPInteger
     */
    @Override
    public PHPInteger getNumber(boolean force) {
        return this;
    }

    /**
     * Get the numeric type - in this case long - The actual return value for
     * an PHPInteger for this operation.
     */
    @Override
    public Types getNumericType(boolean partial) {
        return Types.PHPTYPE_INT;
    }

    /**
     * Allows retrieval of the PHP value as a simple java string containing
     * the string representation of the long integer
     *
     * @return the (Java) string value associated with this PHP value
     */
    /* (non-Javadoc)
     * @see com.ibm.p8.engine.core.types.PHPValue#getJavaString()
     */
    @Override
    public String getJavaString() {
        return getString();
    }
    
    @Override
    public String getJavaStringForOutput() {
        return getString();
    }

    private String getString() {
        return String.valueOf(value);
    }

    /**
     * Checks that a value fits into a 32-bit PHP integer. Used as a check
     * during the creation of a PHPInteger.
     *
     * @return true if the value supplied is valid within the bounds of
     *         a 32-bit PHP integer
     */
    public static boolean isValidPHPInteger(long value) {

        // Both bounds are inclusive: -2147483648 and 2147483647 pass, 2147483648 fails.
        return (MIN_INT_VALUE <= value && value <= MAX_INT_VALUE) ? true : false;
    }

    /* (non-Javadoc)
     * @see com.ibm.p8.engine.core.types.PHPValue#getByteArray()
     */
    @Override
    public byte[] getByteArray() {
        return ByteArrayCore.arrayFromLong(getValue());
    }

    /* (non-Javadoc)
     * @see com.ibm.p8.engine.core.types.PHPValue#getByteString()
     */
    @Override
    public ByteString getByteString() {
        return ByteStringCore.convertFromLong(getValue());
    }

    /**
     * Get an object or primitive type which can be used within the PHPArray
     * implementation as a key.
     *
     * In the case of PHPInteger, this will always return an integer.
     * Within the PHPArray implementation we are taking the approach whereby
     * the array is only searched with a primitive type object. Therefore
     * every object passed to the array get and put methods (for example)
     * should be run through this method in order to return the most efficient
     * representation of that type (for example PHPInteger returns a Java Long)
     *
     */
    @Override
    public Object coerceToArrayKey() {
        // The long is boxed as a Long, the key type an integer value produces.
        return getInt();
    }
    
    @Override
    public PHPBoolean operateCMPEQ(PHPValue v2)
    {
        // Fast path for two integers: the longs are compared directly and the shared TRUE or FALSE
        // is returned. Any other type goes through the general comparison.
        if (v2.getType() == Types.PHPTYPE_INT)
        {
            return (getInt() == v2.getInt()) ? PHPBoolean.TRUE : PHPBoolean.FALSE;
        }
        else {
            return PHPBoolean.createBool(Operators.compareEqual(this, v2));
        }
        
    }
    
    @Override
    public PHPBoolean operateCMPNI(PHPValue v2) {

        if (v2.getType() == Types.PHPTYPE_INT)
        {
            // Two integers are not identical exactly when their values differ. A different type
            // goes through the general rule.
            return (getInt() == v2.getInt()) ? PHPBoolean.FALSE : PHPBoolean.TRUE;
        }
        else {
            return PHPBoolean.createBool(Operators.compareNotIdentical(this, v2));
        }
    }

    @Override
    public final <T extends PHPValue> T acceptOperator(UnaryOperation<T> op) {
        return op.operateOn(this);
    }

    @Override
    public final <T extends PHPValue> T acceptUpdate(IncDecOperation<T> op, PHPReference ref) {
        return op.update(ref, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsFirstArg(BinaryOperation<T> op, PHPValue v2) {
        // Double dispatch: v2 picks the overload typed for a PHPInteger first operand.
        return v2.acceptOperatorAsSecondArg(op, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPArray v1) {
        // This value is the second operand, and v1 arrives with its concrete type already
        // resolved.
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPBoolean v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPDouble v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPInteger v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPNull v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPObject v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPResource v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPString v1) {
        return op.operateOn(v1, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPUnresolved v1) {
        return op.operateOn(v1, this);
    }

}
