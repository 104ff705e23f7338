package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayLinkedList;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.array.ArrayReadOnly;
import com.ibm.p8.engine.core.array.ArrayStore;
import com.ibm.p8.engine.core.string.ByteArrayCore;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.utilities.MutableInteger;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.OutputService;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

/**
 * This PHPArrayImmutable class represents a PHP array.
 */
public final class PHPArrayImmutable extends AbstractDirectPHPValue implements Cloneable
{
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);
    // components
    private final ArrayStore arrayImpl;

    // maximum recursion, array bracket inside another array
    // used to protect against very nested arrays
    private static final int MAXIMUM_RECURSION_COUNT = 3;

    /**
     * Empty prefix added in front of the string forms of an array.
     */
    private static final String DEFAULT_ARRAY_FORMAT = "";
    private static final String ARRAY_STRING_VALUE = "Array";

    private final boolean deepCopy;

    /**
     * creates NULL instance.
     */
    public static final PHPArrayImmutable NULL = new PHPArrayImmutable();

    /**
     * creates the NULL instance.
     */
    private PHPArrayImmutable()
    {
        // The NULL instance has no store, so count, iterator, serializing or formatting it throws
        // NullPointerException.
        this.arrayImpl = null;
        this.deepCopy = false;
    }

    /**
     * Creates a read-only array over the provided store.
     *
     * @param arrayStore the ArrayStore holding the elements of this array
     */
    public PHPArrayImmutable(ArrayStore arrayStore)
    {
        // With no reference map, deepCopy is false and mutable() shares this store.
        this.arrayImpl = new ArrayReadOnly(arrayStore, null);
        this.deepCopy = false;
    }

    /**
     * Creates a read-only array over the provided store.
     *
     * @param arrayStore the ArrayStore holding the elements of this array
     * @param refMap the reference map, which also decides whether a deep copy is needed when made mutable
     */
    public PHPArrayImmutable(ArrayStore arrayStore, ReferenceMap refMap)
    {
        this.arrayImpl = new ArrayReadOnly(arrayStore, refMap);
        // A null map means no deep copy is ever made.
        if (refMap != null) {
            this.deepCopy = refMap.isDeepCopyRequired();
        } else {
            this.deepCopy = false;
        }
    }

    /** {@inheritDoc} */
    public Types getType()
    {
        return PHPValue.Types.PHPTYPE_ARRAY;
    }

    /**
     * Boolean conversion rule for Arrays:
     * FALSE the array has no elements
     * TRUE the array has 1 or more elements
     */
    public boolean getBoolean()
    {
        // This is not reached in the engine. With assertions off it follows the PHP rule: 3
        // elements gives true, 1.0 or 1, and 0 elements gives false, 0.0 or 0.
        assert false : "not in engine";
        return this.count() > 0;
    }

    /**
     * not allowed under PHP engine rules
     */
    public double getDouble()
    {
        assert false : "not in engine";
        return this.count() > 0 ? 1.0 : 0.0;
    }

    /**
     * not allowed under PHP engine rules
     */
    public long getInt()
    {
        assert false : "not in engine";
        return this.count() > 0 ? 1 : 0;
    }

    /** {@inheritDoc} */
    @SuppressWarnings("cast")
    public PHPArray clone()
    {
        // clone always shares the store and never deep copies, whatever deepCopy says. The
        // iterator position is reset.
        PHPArray mutable = new PHPArray(this.arrayImpl, true);
        mutable.reset();
        return mutable;
    }

    /**
     * not allowed under PHP engine rules
     */
    public String getJavaString()
    {
        assert false : "not in engine";
        // getString raises an E_NOTICE Array.Conversion error and yields "Array".
        // getJavaStringForOutput yields "Array" without raising an error.
        return PHPArrayImmutable.DEFAULT_ARRAY_FORMAT + this.getString();
    }

    /**
     * not allowed under PHP engine rules
     */
    public String getJavaStringForOutput()
    {
        assert false : "not in engine";
        return PHPArrayImmutable.DEFAULT_ARRAY_FORMAT + PHPArrayImmutable.ARRAY_STRING_VALUE;
    }

    private String getString()
    {
        assert false : "not in engine";
        ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_NOTICE, null, "Array.Conversion", null);
        return PHPArrayImmutable.ARRAY_STRING_VALUE;
    }

    /** {@inheritDoc} */
    public AbstractDirectPHPValue getNumber(boolean force)
    {
        assert false : "not in engine";
        return force ? PHPInteger.createInt(this.getInt()) : this;
    }

    /**
     * not allowed under PHP engine rules
     */
    public Types getNumericType(boolean partial)
    {
        // Arrays are never numeric.
        return Types.PHPTYPE_NULL;
    }

    /**
     * @return the number of elements in this array
     */
    public int count()
    {
        return this.arrayImpl.count();
    }

    /**
     * Serializes the PHPArray.
     */
    public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData)
    {
        // Output form: a:<count>:{<elements>}. Two elements give "a:2:{" plus each node's key and
        // value, then "}". An empty array gives "a:0:{}". No ';' is written after the closing
        // brace.
        int size = this.count();

        // write a potential prefix for the array and the number of entries
        baos.write('a');
        baos.write(':');

        byte[] bytes = ByteArrayCore.arrayFromLong(size);
        baos.write(bytes, 0, bytes.length);

        baos.write(':');

        // now write an opening curly
        baos.write('{');

        // length is greater than zero start serializing
        if (size > 0)
        {
            ArrayIterator iterator = this.iterator();

            while (iterator.hasCurrent())
            {
                ArrayNode currentNode = iterator.getCurrentNode();

                // no need to bother with processing the index as the node handles it all
                currentNode.serialize(runtime, baos, serializedData);

                // move the cursor
                iterator.next();
            }
        }

        // now write a closing curly
        baos.write('}');
    }

    /** {@inheritDoc} */
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
                                boolean isRef, int refcount)
    {
        // A top-level call starts with a fresh counter. Nested calls must pass the shared one on.
        formatForOutput(encoder, baos, format, level, isRef, refcount, new RecursionCounter());
    }

    /** {@inheritDoc} */
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
                                boolean isRef, int refcount, RecursionCounter recursionCounter)
    {
        int arrayLength = this.count();
        byte[] bytes;
        String result = PHPArrayImmutable.DEFAULT_ARRAY_FORMAT;

        switch (format)
        {
            case VAR_DUMP:
            case DEBUG_ZVAL_DUMP:
                // Two elements give "array(2) {\n" for var_dump. debug_zval_dump gives "array(2)
                // refcount(1){\n" for a non-reference, otherwise the passed refcount.
                result = "array(" + Integer.toString(arrayLength) + ") ";

                // are we using debug_zval_dump
                if (format == OutputFormat.DEBUG_ZVAL_DUMP)
                {
                    // deal with ref counts
                    if (!isRef)
                    {
                        result += "refcount(1)";
                    }
                    else
                    {
                        StringBuffer ref = new StringBuffer("refcount(");
                        ref.append(String.valueOf(refcount));
                        ref.append(")");
                        result += ref.toString();
                    }
                }

                result += "{\n";

                break;

            case PRINT_R:
                result += PHPArrayImmutable.ARRAY_STRING_VALUE + "\n";

                // A nested print_r array bumps the local level, so its "(", its elements and its
                // closing ")" are indented one step deeper than a top-level array.
                if (level == 0)
                {
                    result += "(\n";
                }
                else
                {
                    level++;
                    result += format.getIndent(level) + "(\n";
                }
                break;

            case VAR_EXPORT:
                if (level == 0)
                {
                    result += "array (\n";
                }
                else
                {
                    // A nested var_export array starts on a new line after its key.
                    result += "\n" + format.getIndent(level) + "array (\n";
                }
                break;

            case DEBUG_PRINT_BACKTRACE:
                result += PHPArrayImmutable.ARRAY_STRING_VALUE + " (";
                break;

            default:
                if (LOGGER.isLoggable(SAPILevel.SEVERE))
                {
                    Object[] inserts = new Object[] { format };
                    LOGGER.log(SAPILevel.SEVERE, "502", inserts);
                }
                // An unknown format fails before anything is written to baos.
                throw new FatalError("Unknown output format:" + format);
        }

        // write to the output stream the ref marker and indentation
        bytes = encoder.encode(format.getValueIndentAndReferenceMarker(level, isRef));
        baos.write(bytes, 0, bytes.length);

        // now output the result
        bytes = encoder.encode(result);
        baos.write(bytes, 0, bytes.length);

        // The count is looked up with this array as the key. It goes up before the elements are
        // written and down after them, so it tracks how often this same array is currently open.
        MutableInteger recursion = recursionCounter.get(this);
        // Only var_export passes its buffer, so its partial output can be written out before the
        // nesting error is raised.
        incrementRecursionCount(recursion, (format == OutputFormat.VAR_EXPORT) ? baos : null);

        ArrayNode node = this.arrayImpl.getHeadNode();

        while (node != null)
        {
            PHPValue nodeValue = node.getValue();

            // Backtrace keys are written with no indentation.
            if (format == OutputFormat.DEBUG_PRINT_BACKTRACE)
            {
                // format the key
                bytes = node.keyToByteArray(format, encoder);
                baos.write(bytes, 0, bytes.length);
            }
            else
            {
                // get the indentation spaces and send to output
                bytes = encoder.encode(format.getIndent(level + 1));
                baos.write(bytes, 0, bytes.length);

                // format the key
                bytes = node.keyToByteArray(format, encoder);
                baos.write(bytes, 0, bytes.length);
            }

            // dump the node's value to the output
            nodeValue.formatForOutput(encoder, baos, format, level + 1, false, 0, recursionCounter);

            // move onto the next
            node = node.getNextNode();

            // add separators as needed
            switch (format)
            {
                case VAR_DUMP:
                case DEBUG_ZVAL_DUMP:
                case PRINT_R:
                    bytes = encoder.encode(String.valueOf("\n"));
                    baos.write(bytes, 0, bytes.length);
                    break;
                case VAR_EXPORT:
                    bytes = encoder.encode(String.valueOf(",\n"));
                    baos.write(bytes, 0, bytes.length);
                    break;
                case DEBUG_PRINT_BACKTRACE:
                    // The node has already been advanced, so null means this was the last element.
                    // Backtrace commas go only between elements: three elements get two commas.
                    if (node != null)
                    {
                        bytes = encoder.encode(String.valueOf(","));
                        baos.write(bytes, 0, bytes.length);
                    }
                    break;
                default:
                    assert false;
                    break;
            }
        }

        // text to add after the end of our array's elements (AKA the closing bracket)
        String end;

        switch (format)
        {
            case VAR_DUMP:
            case DEBUG_ZVAL_DUMP:
                end = format.getIndent(level) + '}';
                bytes = encoder.encode(end);
                break;
            case VAR_EXPORT:
                end = format.getIndent(level) + ')';
                bytes = encoder.encode(end);
                break;
            case DEBUG_PRINT_BACKTRACE:
                end = ")";
                bytes = encoder.encode(end);
                break;
            default:
                // Only print_r reaches here. It closes with the indent, ")" and a newline.
                end = format.getIndent(level) + ")\n";
                bytes = encoder.encode(end);
                break;
        }

        // The count is released before the closing text is written. It must balance the earlier
        // increment, or later output of this array would fail too soon.
        decrementRecursionCount(recursion);

        // terminate the array's string representation
        baos.write(bytes, 0, bytes.length);
    }

    public void decrementRecursionCount(MutableInteger recursion) {
        int recursionCount = recursion.dec();
        // A negative count would mean more decrements than increments.
        assert recursionCount >= 0;
    }

    /**
     * Creates a writable array from this immutable instance state.
     * A deep copy is made when the reference map required one.
     *
     *@return mutable array with the contents of this immutable array
     */
    public PHPArray mutable () {
        // A fresh map is used so that references and objects shared inside this array stay shared
        // within the copy.
        if (deepCopy) {
            ArrayLinkedList deepCopy = arrayImpl.mutable(new InReferenceMap());
            return new PHPArray(deepCopy, false);
        }

        // share the store with the new array
        PHPArray mutable = new PHPArray(this.arrayImpl, true);

        mutable.reset();

        return mutable;
    }


    /**
     * @return an iterator over the elements of this array
     */
    public ArrayIterator iterator()
    {
        return new ArrayIterator(this.arrayImpl);
    }

    /** {@inheritDoc} */
    public ByteString getByteString()
    {
        // This raises an E_NOTICE Array.Conversion error and then returns "Array" encoded by the
        // runtime.
        RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
        runtime.raiseExecError(ErrorType.E_NOTICE, null, "Array.Conversion", null);
        return runtime.getCommonEncode(ARRAY_STRING_VALUE);
    }

    // increments the recursion count during output generation
    // will raise an error if we've exceeded the recursion limit
    // and logs nested arrays at debug level
    public void incrementRecursionCount(MutableInteger recursion, ByteArrayOutputStream preErrorMessage)
    {
        int currentCount = recursion.inc();

        // The limit is 3, so the fourth simultaneous opening of the same array raises an E_ERROR
        // Array.NestingTooDeep error. The count is reset to 0 first, so it starts over if
        // execution continues.
        if (currentCount > PHPArrayImmutable.MAXIMUM_RECURSION_COUNT)
        {
            RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
            if (preErrorMessage != null)
            {
                OutputService os = runtime.getRuntimeManager().getRuntimeServices().getOutputService();
                byte[] bytes = preErrorMessage.toByteArray();
                os.getPrintStream().write(bytes, 0, bytes.length);
            }
            // reset the counter
            recursion.set(0);
            runtime.raiseExecError(ErrorType.E_ERROR, null, "Array.NestingTooDeep", null);
        }

        if (PHPArrayImmutable.LOGGER.isLoggable(SAPILevel.DEBUG))
        {
            // This is logged only when the array is already open more than once.
            if (recursion.get() > 1)
            {
                Object[] inserts = new Object[] { this };
                PHPArrayImmutable.LOGGER.log(SAPILevel.DEBUG, "3054", inserts);
            }
        }
    }

    @Override
    public PHPArray mutable(InReferenceMap inRefMap) {
        // This is the same as mutable() but uses the caller's map, so sharing is kept across
        // everything copied with that map.
        if (deepCopy) {
            ArrayLinkedList deepCopy = arrayImpl.mutable(inRefMap);
            return new PHPArray(deepCopy, false);
        }

        // share the store with the new array
        PHPArray mutable = new PHPArray(this.arrayImpl, true);

        mutable.reset();

        return mutable;
    }
}
