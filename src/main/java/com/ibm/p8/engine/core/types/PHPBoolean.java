/*
 * Holds a PHP boolean as one of two shared instances and supplies the views the engine asks of it:
 * integer and double 1 or 0, the strings "1" and empty, matching byte strings, the serialized form
 * and the text each output format prints. Binary operators use double dispatch:
 * acceptOperatorAsFirstArg hands this boolean to the other operand, and the
 * acceptOperatorAsSecondArg overloads here call op.operateOn with both operands at their concrete
 * types. Unary operators and increment or decrement go straight to the operation object.
 */
package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.array.ArrayKey;
import com.ibm.p8.engine.core.operators.BinaryOperation;
import com.ibm.p8.engine.core.operators.IncDecOperation;
import com.ibm.p8.engine.core.operators.UnaryOperation;
import com.ibm.p8.engine.core.string.ByteString;

import java.io.ByteArrayOutputStream;

/**
 * This PHPBoolean class represents a PHP value.
 */
public final class PHPBoolean extends AbstractDirectPHPValue implements Cloneable
{
    /**
     * The only two instances, since the constructor is private; createBool picks between them, so
     * booleans can be compared by identity.
     */
    public static final PHPBoolean FALSE = new PHPBoolean(false);
    public static final PHPBoolean TRUE = new PHPBoolean(true);
    private static final String FALSESTR = "";
    private static final String TRUESTR = "1";
    /**
     * Byte forms match the string forms: false converts to an empty string and true to the single
     * byte '1'.
     */
    private static final ByteString FALSE_BYTES = ByteString.EMPTY;
    private static final ByteString TRUE_BYTES = new ByteString(new byte[] { '1' });

    /**
     * Only the constructor assigns it; TRUE and FALSE are shared by all callers, so changing it
     * would change every boolean.
     */
    private boolean value;

    /**
     * private constructor; use createBool
     *
     * @param bool the Java boolean the value represents
     */
    private PHPBoolean(boolean bool)
    {
        this.value = bool;
    }

    /** {@inheritDoc} */
    public Types getType()
    {
        return PHPValue.Types.PHPTYPE_BOOLEAN;
    }

    public static PHPBoolean createBool(boolean value)
    {
        return value ? TRUE : FALSE;
    }
    // ******************************************************************
    // serializes the PHPValue
    //     baos:  the stream we are writing out to
    // ******************************************************************
    public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData)
    {
        // serialize using the 'b' flag and then writing out the 1/0
        baos.write('b');
        baos.write(':');
        // Produces b:1; for true and b:0; for false.
        if (this.value)
            baos.write('1');
        else
            baos.write('0');

        baos.write(';');
    }

    /** {@inheritDoc} */
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
                                boolean isRef, int refcount, RecursionCounter recursionCounter)
    {
        // A boolean holds no nested values, so the recursion counter is not needed and the plain
        // overload does the work.
        formatForOutput(encoder, baos, format, level, isRef, refcount);
    }

    /** {@inheritDoc} */
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
                                boolean isRef, int refcount)
    {
        // write to the output stream the ref marker and indentation
        byte[] bytes = encoder.encode(format.getValueIndentAndReferenceMarker(level, isRef));
        baos.write(bytes, 0, bytes.length);
        // now send to output

        String result; // to hold the string rep of the bool
        // Example: true under VAR_DUMP writes bool(true); under DEBUG_ZVAL_DUMP with isRef false
        // it writes bool(true) refcount(1), and with isRef true and refcount 3 it writes
        // bool(true) refcount(3).
        switch (format)
        {
            case VAR_DUMP:
            case DEBUG_ZVAL_DUMP:
                result = "bool(" + String.valueOf(this.value) + ")";

                // are we using debug_zval_dump
                if (format == OutputFormat.DEBUG_ZVAL_DUMP)
                {
                    // deal with ref counts
                    if (!isRef)
                    {
                        result += " refcount(1)";
                    }
                    else
                    {
                        StringBuffer ref = new StringBuffer(" refcount(");
                        ref.append(String.valueOf(refcount));
                        ref.append(")");
                        result += ref.toString();
                    }
                }

                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            case PRINT_R:
                // print_r uses the PHP string form, so false prints nothing and true prints 1.
                result = this.getString();
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            case DEBUG_PRINT_BACKTRACE:
            case VAR_EXPORT:
                // var_export and backtraces show the words true or false.
                result = String.valueOf(this.getBoolean());
                bytes = encoder.encode(result);
                baos.write(bytes, 0, bytes.length);
                break;
            default:
                // Any other format writes only the indentation and reference marker already
                // written above.
                assert false;
                break;
        }

    }

    public boolean getValue()
    {
        return this.value;
    }

    /** {@inheritDoc} */
    public boolean getBoolean()
    {
        return this.value;
    }

    /** {@inheritDoc} */
    public double getDouble()
    {
        if (this.value)
            return 1.0;
        else
            return 0.0;
    }

    /** {@inheritDoc} */
    public long getInt()
    {
        if (this.value)
            return 1L;
        else
            return 0L;
    }

    /** {@inheritDoc} */
    public String getJavaString()
    {
        return this.getString();
    }

    /** {@inheritDoc} */
    public String getJavaStringForOutput()
    {
        return this.getString();
    }

    /**
     * Both Java string methods come here, so converting a boolean to a string raises no notice,
     * unlike an array.
     */
    private String getString()
    {
        if (this.value)
        {
            return PHPBoolean.TRUESTR;
        }
        else
        {
            return PHPBoolean.FALSESTR;
        }
    }

    /** {@inheritDoc} */
    public ByteString getByteString()
    {
        if (this.value)
            return PHPBoolean.TRUE_BYTES;
        else
            return PHPBoolean.FALSE_BYTES;
    }

    /** {@inheritDoc} */
    @Override
    public PHPInteger getNumber(boolean force)
    {
        // force is ignored: a boolean always has a number, PHPInteger 1 or 0 taken from getInt.
        return PHPInteger.createInt(this.getInt());
    }

    /**
     * not allowed under PHP engine rules
     */
    public Types getNumericType(boolean partial)
    {
        // Reports PHPTYPE_NULL rather than a numeric type, the same answer PHPArrayImmutable
        // gives.
        return Types.PHPTYPE_NULL;
    }

    @Override
    public Object coerceToArrayKey() {
        // Used as an array key, true becomes ArrayKey.ONE_VALUE and false becomes
        // ArrayKey.ZERO_VALUE.
        return getBoolean() ? ArrayKey.ONE_VALUE : ArrayKey.ZERO_VALUE;
    }
    /**
     * accept a operator without second operand
     */
    public final <T extends PHPValue> T acceptOperator(UnaryOperation<T> op)
    {
        return op.operateOn(this);
    }
    public final <T extends PHPValue> T acceptUpdate(IncDecOperation<T> op, PHPReference ref)
    {
        // Overrides the base version, which raises Math.UnsupportedOp; here the increment or
        // decrement operation decides the new value for the reference from this boolean.
        return op.update(ref, this);
    }
    /** {@inheritDoc} */
    public final <T extends PHPValue> T acceptOperatorAsFirstArg(BinaryOperation<T> op, PHPValue v2)
    {
        // First step of double dispatch: the call goes to v2 with this typed as PHPBoolean, so the
        // overload chosen on v2 is its PHPBoolean one and both runtime types are then known.
        return v2.acceptOperatorAsSecondArg(op, this);
    }

    /** {@inheritDoc} */
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPArray v1)
    {
        // Second step: the static type of v1 picked this overload, so operateOn receives both
        // concrete types with v1 first, keeping the operand order.
        return op.operateOn(v1, this);
    }

    /** {@inheritDoc} */
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPBoolean v1)
    {
        return op.operateOn(v1, this);
    }

    /** {@inheritDoc} */
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPDouble v1)
    {
        return op.operateOn(v1, this);
    }

    /** {@inheritDoc} */
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPInteger v1)
    {
        return op.operateOn(v1, this);
    }

    /** {@inheritDoc} */
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPNull v1)
    {
        return op.operateOn(v1, this);
    }

    /** {@inheritDoc} */
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPObject v1)
    {
        return op.operateOn(v1, this);
    }

    /** {@inheritDoc} */
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPResource v1)
    {
        return op.operateOn(v1, this);
    }

    /** {@inheritDoc} */
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPString v1)
    {
        return op.operateOn(v1, this);
    }

    /** {@inheritDoc} */
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPUnresolved v1)
    {
        return op.operateOn(v1, this);
    }
}
