package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.operators.BinaryOperation;
import com.ibm.p8.engine.core.operators.IncDecOperation;
import com.ibm.p8.engine.core.operators.UnaryOperation;
import com.ibm.p8.engine.core.string.ByteString;

import java.io.ByteArrayOutputStream;

/**
 * Implementation of a PHP Null value
 */
public final class PHPNull extends AbstractNumberPHPValue implements Cloneable {

    /**
     * Text written when dumping or exporting a null value
     */
    private static final String NULL_STRING = "NULL";

    /**
     * The string value of a null.
     */
    private static final String EMPTY_STRING = "";

    /**
     * The single instance representing the PHP NULL value
     */
    public static final PHPNull NULL = new PHPNull();

    /**
     * Private constructor
     */
    private PHPNull() {

    }

    /**
     * Create a PHP null value
     *
     * @return an instance of a null that represents PHP NULL
     */
    public static PHPNull createNull() {
        // Never allocates; every call returns the single NULL instance built at class load.
        return NULL;
    }

    /**
     * Obtain the PHP VM type value associated with this representation class
     */
    @Override
    public Types getType() {
        // getNumericType also reports PHPTYPE_NULL, although getNumber converts to an integer.
        return Types.PHPTYPE_NULL;
    }

    @Override
    public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData) {
        // The serialized form is exactly "N;", with no length or value part.
        baos.write('N');
        baos.write(';');
    }

    @Override
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
        boolean isRef, int refcount, RecursionCounter recursionCounter) {
        this.formatForOutput(encoder, baos, format, level, isRef, refcount);
        // recursionCounter not used since PHPNull doesn't contain PHPArray
        // or PHPObject
    }

    @Override
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
        boolean isRef, int refcount) {
        // The indent and reference marker are written before the value in every format.
        byte[] bytes = encoder.encode(format.getValueIndentAndReferenceMarker(level, isRef));
        baos.write(bytes, 0, bytes.length);

        String result;
        switch (format) {
            case DEBUG_ZVAL_DUMP:
                // no break
            case VAR_DUMP:
                // debug_zval_dump shares the NULL text with var_dump and only adds the refcount
                // suffix. A non-reference always reports refcount(1), whatever refcount is passed.
                result = NULL_STRING;
                if (format == OutputFormat.DEBUG_ZVAL_DUMP) {
                    if (!isRef) {
                        result += " refcount(1)";
                    } else {
                        StringBuffer ref = new StringBuffer(" refcount(");
                        ref.append(String.valueOf(refcount));
                        ref.append(")");
                        result += ref.toString();
                    }
                }
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            case DEBUG_PRINT_BACKTRACE:
                // no break
            case PRINT_R:
                // print_r and backtraces write the empty string, while var_dump, debug_zval_dump
                // and var_export write NULL.
                result = getString();
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            case VAR_EXPORT:
                // var_export writes NULL, not the empty text getString gives.
                bytes = encoder.encode(NULL_STRING);
                baos.write(bytes, 0, bytes.length);
                break;
            default:
                assert (false);
        }
    }

    /**
     * Obtain the associated boolean value. In this case the null 'value'
     * always returns false, allowing for easy creation of boolean operation
     * logic
     */
    @Override
    public boolean getBoolean() {
        return false;
    }

    /**
     * Obtain the associated double value. In the case of an PHP null value
     * this is 0.0
     *
     * @return The double value 0.0
     */
    @Override
    public double getDouble() {
        // Matches getInt, so null behaves as zero in both numeric forms.
        return 0.0;
    }

    /**
     * Obtain the associated integer value. In the case of an PHP null value
     * this is 0
     *
     * @return 0;
     */
    @Override
    public long getInt() {
        // getNumber relies on this value; createInt(0) then returns the cached PHPInteger.ZERO.
        return 0;
    }

    /**
     * Obtain the PHP value as a simple java string containing the string
     * representation of the null. In the case of PHP this is equivalent to
     * an empty string "".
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
        // getJavaString and getJavaStringForOutput both come from here, so neither has a locale or
        // output variant.
        return EMPTY_STRING;
    }

    /**
     * Get a PHPInteger or PHPDouble representation for this PHPNull. In
     * this case we can always return a PHPInteger
     * 
     * @return a PHPNumber representation of this PHPNull
     */
    @Override
    public PHPInteger getNumber(boolean force) {

        // Get a integer representation of this value
        return PHPInteger.createInt(getInt());
    }

    /**
     * Get the numeric type - in this case null - The actual return value for an
     * PHPNull for this operation.
     */
    @Override
    public PHPValue.Types getNumericType(boolean partial) {

        // Since null is not a number the numeric type is null
        return PHPValue.Types.PHPTYPE_NULL;
    }

    /* (non-Javadoc)
     * @see com.ibm.p8.engine.core.types.PHPValue#getByteString()
     */
    @Override
    public ByteString getByteString() {
        // This is the same empty byte string that coerceToArrayKey returns, so the string form and
        // the array key agree.
        return ByteString.EMPTY;
    }

    /**
     * Get an object or primitive type which can be used within the PHPArray
     * implementation as a key.
     *
     * In the case of PHPNull, this will always return an empty byte string
     * which is the same as storing against an empty PHPString key which results
     * in null being allowed as a key
     */
    @Override
    public Object coerceToArrayKey() {
        return ByteString.EMPTY;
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
        // Double dispatch: v2 picks the overload typed for a PHPNull first operand.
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
