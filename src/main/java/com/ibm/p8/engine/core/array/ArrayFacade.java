package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.CompareType;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.PHPErrorHandler;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.AbstractDirectPHPValue;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.types.PHPValue.Types;
import com.ibm.p8.engine.core.types.RecursionCounter;
import com.ibm.p8.engine.core.util.SetFunction;
import com.ibm.p8.engine.library.spl.Countable;

import java.util.HashSet;
import java.util.Set;

public final class ArrayFacade {

    private ArrayFacade() {}

    /**
     * Counting follows PHP rules: null counts 0, and any scalar counts 1. A Countable object's
     * count() result is converted to a number; other objects count their properties.
     */
    public static PHPValue count(RuntimeInterpreter runtime, PHPValue arrayValue, boolean recursive) {
        PHPValue.Types type = arrayValue.getType();
        switch (type) {
            case PHPTYPE_NULL: {
                return PHPInteger.createInt(0);
            }
            case PHPTYPE_ARRAY: {
                PHPArray array = getArray(arrayValue);
                if (recursive) {
                    // Each recursive count starts with a fresh RecursionCounter so that nested
                    // self-references are bounded.
                    return PHPInteger.createInt(array.countRecursive(new RecursionCounter()));
                } else {
                    return PHPInteger.createInt(array.count());
                }
            }
            case PHPTYPE_OBJECT: {
                if (ObjectFacade.instanceOf(runtime, arrayValue, Countable.PHP_CLASS_NAMESTRING)) {
                    PHPMethod count = ObjectFacade.getMethod(runtime, arrayValue, Countable.COUNT_METHOD_NAMESTRING, true).
                            getMethod();
                    // count() is run with no arguments, and whatever it returns is converted with
                    // getNumber.
                    PHPValue returnValue = count.getMethodBody().getExecutable(runtime).executeMethod(runtime, arrayValue, null);
                    return returnValue.getNumber(true);
                }
                return PHPInteger.createInt(ObjectFacade.countElements(arrayValue));
            }
            default:
                // Not an array or object - return count as 1 of one element.
                return PHPInteger.createInt(1);
        }
    }

    public static int count(RuntimeInterpreter runtime, PHPValue arrayValue) {
        PHPArray array = getArray(arrayValue);
        int returnValue = 0;
        if (array != null) {
            returnValue = array.count();
        }
        return returnValue;
    }

    /**
     * A non-array gives false. An object gives a clone of its property table.
     */
    public static AbstractDirectPHPValue copy(PHPValue arrayValue) {
        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPBoolean.createBool(false);
        }
        return array.clone();
    }

    public static PHPValue changeKeyCase(RuntimeInterpreter runtime, PHPValue arrayValue, boolean toUpper) {
        // Work is done on a copy, so the caller's array keeps its keys. A value that is not an
        // array or object gives false.
        PHPValue returnValue = copy(arrayValue);
        PHPArray returnArray = getArray(returnValue);
        if (returnArray == null) {
            return PHPBoolean.createBool(false);
        }
        ArrayWriteIterator iterator = returnArray.writeIterator();
        while (iterator.hasCurrent()) {
            Object key = iterator.getKey();
            // Only ByteString keys change case. Long keys are passed over untouched, so [1 => 'a']
            // stays the same.
            if (key instanceof Long) {
                /*
                 * Associated data with integer keys will not be affected.
                 */
                iterator.next();
                continue;
            } else {
                assert key instanceof ByteString;
                String updatedKey;
                // Case is changed on the Java String form with String.toUpperCase()/toLowerCase(),
                // which follow the JVM default locale. The result is encoded back with the runtime
                // encoding.
                String strkey = ((ByteString) key).getJavaString(runtime);
                if (toUpper) {
                    updatedKey = strkey.toUpperCase();
                } else {
                    updatedKey = strkey.toLowerCase();
                }
                // Keys that are already in the target case are left alone. Renaming them would
                // take a slot in the write iterator for nothing.
                if (updatedKey.equals(strkey)) {
                    /*
                     * No case change needed.
                     */
                    iterator.next();
                    continue;
                } else {
                    // updateKey returns true when renaming removed the current node and already
                    // moved the iterator to the next one. Calling next() again in that case would
                    // skip an element.
                    boolean deletedCurrent = iterator.updateKey(ByteString.createRuntimeEncoded(runtime, updatedKey));
                    if (deletedCurrent) {
                        /*
                         * Current has now been advanced so no need to call next.
                         */
                        continue;
                    } else {
                        /*
                         * Current has not advanced so we need to call next.
                         */
                        iterator.next();
                        continue;
                    }
                }
            }
        }
        return returnValue;
    }

    public static PHPValue keys(RuntimeInterpreter runtime, PHPValue arrayValue, PHPValue searchValueOrNull, boolean strictCompare) {
        assert arrayValue.getType() == Types.PHPTYPE_ARRAY;

        PHPArray array = getArray(arrayValue);
        PHPValue outArray = PHPArray.createArray();

        ArrayIterator iterator = array.iterator();
        while (iterator.hasCurrent()) {
            // A null search value returns every key. Otherwise only keys whose value matches,
            // using loose or strict comparison, are returned.
            if (searchValueOrNull == null || (Operators.compare(searchValueOrNull, iterator.getValue(), strictCompare))) {
                PHPValue key = iterator.getBoxedKey();
                // Keys are appended as values, so the result is indexed 0..n-1.
                putAtTail(outArray, key, false);
            }
            iterator.next();
        }

        return outArray;
    }

    public static enum ArrayMergeOptions {
        MERGE_SIMPLE, // flag for array_merge function.
        MERGE_RECURSIVE // flag for array_merge_recursive function.
    }

    /**
     * Merge value is the generic method for array_merge and array_merge_recursive.
     */
    public static PHPValue merge(RuntimeInterpreter runtime, PHPValue[] arrayValues, ArrayMergeOptions options) {
        // turn all variables into PHPArrays.
        PHPArray[] arrays = new PHPArray[arrayValues.length];
        for (int i = 0; i < arrayValues.length; i++) {
            PHPArray array = getArray(arrayValues[i]);
            assert array != null;
            arrays[i] = array;
        }
        // clone the first parameter.
        PHPValue returnValue = copy(arrayValues[0]);
        // Now we're making use of mergeArray method to merge the source arrays.
        for (int i = 1; i < arrays.length; i++) {
            // Sources are merged in argument order into the clone of the first array, so later
            // string keys win.
            PHPArray sourceArray = arrays[i];
            // A new walked set is made for each source array. Recursion is only tracked within one
            // source's walk.
            Set<PHPArray> walked = new HashSet<>();
            mergeArray(returnValue.castToArray(), sourceArray, options, walked);
        }
        /*
         * We need to renumber at this point to ensure the integer ordering.
         */
        returnValue.castToArray().renumberIntegerNodes(true);
        return returnValue;
    }

    private static void mergeArray(PHPArray dest, PHPArray src, ArrayMergeOptions options, Set<PHPArray> walked) {

        ArrayIterator iterator = src.iterator();
        while (iterator.hasCurrent()) {
            Object key = iterator.getKey();
            PHPValue value = iterator.getValue();

            /*
             * Trying to catch recursive arrays.
             */
            if (value.getType() == Types.PHPTYPE_ARRAY) {
                PHPArray srcArray = value.castToArray();
                // Any array value reached a second time during one source's walk raises the
                // recursion warning. The rest of that source, including later keys, is then not
                // merged.
                if (walked.contains(srcArray)) {
                    RuntimeInterpreter interpreter = ThreadLocalRuntime.getRuntimeInterpreter();
                    interpreter.raiseDocRefError(null, null, null, ErrorType.E_WARNING, null, "Array.RecursionDetected", null);
                    return;
                } else {
                    walked.add(srcArray);
                }
            }
            // all numerical keys will be reindexed and not to be overwritten.
            if (key instanceof Long) {
                // Integer keys are always appended and never overwrite, so duplicates from several
                // sources all survive. References stay references.
                if (value.isRef()) {
                    dest.putAtTail(value, true);
                } else {
                    dest.putAtTail(value, false);
                }
            } // For string keys there is a difference between the merge and merge recursive.
            else if (options == ArrayMergeOptions.MERGE_RECURSIVE && dest.keyExists(key)) {
                // Recursive merge of a string key that exists in both arrays. The destination slot
                // is fetched as a reference so it can be changed in place.
                PHPValue destValue = dest.get(key, false, true);
                assert destValue.isRef();
                PHPReference destRef = (PHPReference) destValue;
                // A user reference is detached into a new reference before being converted.
                // Without this, the variable the user bound by & would be turned into an array.
                if (destRef.isUserRef()) {
                    destRef = destRef.clone().newReference();
                    dest.putReference(key, destRef);
                }
                PHPValue.Types destType = destRef.getType();
                destRef.set(destRef.toArray());
                PHPArray destEntryArray = destRef.castToArray();
                // A destination entry that was null still contributes one null element after
                // conversion. For example, null merged with 'x' gives [null, 'x'].
                if (destType == Types.PHPTYPE_NULL) {
                    PHPValue nullVal = PHPNull.NULL;
                    destEntryArray.putAtTail(nullVal, false);
                }
                PHPValue.Types valueType = value.getType();
                // The source value is converted from a writeable copy, and a null source value
                // also contributes one null element.
                PHPArray srcEntryArray = value.getWriteable().toArray();
                if (valueType == Types.PHPTYPE_NULL) {
                    PHPValue nullVal = PHPNull.NULL;
                    srcEntryArray.putAtTail(nullVal, false);
                }
                mergeArray(destEntryArray, srcEntryArray, options, walked);
            } else if (value.isUserRef()) {
                // For merge, or for keys that are new to dest, a later string key overwrites an
                // earlier one. User references are stored as references.
                dest.putReference(key, value);
            } else {
                dest.putValue(key, value);
            }
            iterator.next();
        }
    }

    public static AbstractDirectPHPValue union(PHPValue lhsArray, PHPValue rhsArray) {
        assert ((lhsArray.getType() == Types.PHPTYPE_ARRAY) && (rhsArray.getType() == Types.PHPTYPE_ARRAY));

        // The union (+) operator works by appending the right-hand array to the left-hand array. For keys that exist in both arrays, the elements
        // from the left-hand array will be used, and the array element from the right-hand array will be ignored.
        AbstractDirectPHPValue result = copy(lhsArray);
        assert  (result.getType() == Types.PHPTYPE_ARRAY);

        PHPArray rhsArrayAsPHPArray = getArray(rhsArray);
        assert rhsArrayAsPHPArray != null;

        ArrayIterator iterator = rhsArrayAsPHPArray.iterator();
        while (iterator.hasCurrent()) {
            Object currentKey = iterator.getKey();
            // Keys already present on the left are never overwritten. For example, [0=>'a'] +
            // [0=>'b', 1=>'c'] gives [0=>'a', 1=>'c'].
            if (!isKeyExists(result, currentKey)) {
                assignValue(result, currentKey, iterator.getValue());
            }
            iterator.next();
        }

        return result;
    }

    /**
     * Array slice method with following signature
     *
     * @param arrayValue
     *            - array to slice
     * @param offset
     *            - offset to start slicing
     * @param lengthOrNull
     *            - length of new array.
     * @param preserveKeysOrNull
     *            - a flag to indicate if preserving keys.
     * @return a new partial array from the array.
     */
    public static PHPValue slice(RuntimeInterpreter runtime, PHPValue arrayValue, PHPValue offset, PHPValue lengthOrNull,
            PHPValue preserveKeysOrNull) {
        // cast to array T_ARRAY
        PHPArray array = getArray(arrayValue);
        // return null if arrayValue is not an array
        if (array == null) {
            return PHPNull.NULL;
        }

        // array_slice does not differentiate between number keys and string keys
        // we use array iterator, find out the number of values to loop, and create a new result array
        ArrayIterator iterator = array.iterator();

        // Find out the number of elements in this array.
        int count = iterator.count();

        // get offset value as a integer.
        long start = offset.getInt();

        // if offset is positive, but larger than the last position of the array, return an empty array
        // if offset is negative, but larger than the array, then offset default to 0.
        if (start > 0) {
            // A positive offset past the last element gives an empty array, e.g. count 5 and
            // offset 5.
            if (start > count - 1) {
                return PHPArray.createArray();
            }
        } else if (start < 0) {
            // A negative offset counts from the end, e.g. count 5 and offset -2 give start 3. An
            // offset whose magnitude is count or more is clamped to 0.
            if (-start > count - 1) {
                start = 0;
            } else {
                start = count + start;
            }
        }

        long number;
        if (lengthOrNull != null) {
            number = lengthOrNull.getInt();
            if (number > 0) {
                // if length is larger than count - start, then get the length to be the total length - offset
                if (number > count - start) {
                    // Length is clipped to the elements left after start, e.g. count 5, start 3,
                    // length 10 gives number 2.
                    number = count - start;
                }
            } else if (number < 0) {
                // a negative length stops that many elements from the end of the array
                number = count + number - start;
                // A negative length leaves that many elements off the end, e.g. count 5, start 1,
                // length -2 gives number 2 (positions 1 and 2). Zero or less gives an empty array.
                if (number <= 0) {
                    // return empty array.
                    return PHPArray.createArray();
                }
            } else {
                // A length of exactly 0 always gives an empty array.
                return PHPArray.createArray();
            }
        } else {
            // With no length, the slice runs to the end of the array.
            number = count - start;
        }

        // If preserveKeysOrNull is not there assume FALSE
        boolean preserve = false;
        if (preserveKeysOrNull != null) {
            preserve = preserveKeysOrNull.getBoolean();
        }

        // move to the start element
        for (long i = start - 1; i >= 0; i--) {
            // The iterator is moved forward start times so it rests on the first element to copy.
            // This relies on a fresh iterator starting at the head.
            iterator.next();
        }

        PHPValue returnValue = PHPArray.createArray();
        // Once we get there, we start slicing from the iterator
        for (int i = 0; i < number; i++) {

            Object key = iterator.getKey();

            // clone the element that needs to be added to the new array
            PHPValue value = iterator.getValue().clone();

            // Integer keys are renumbered from 0 unless preserve is true. String keys are always
            // kept as they are.
            if (key instanceof Long) {
                // if the key is an Integer
                if (preserve) {
                    // if the preserve keys is true, then the key will be preserved.
                    assignValue(returnValue, iterator.getKey(), value);
                } else {
                    // else if preserve keys is not specified or false, then PHP use a new integer key for the element
                    // so that it is next longval in the new array.
                    putAtTail(returnValue, value, false);
                }
            } else {
                // if the key is a string.
                assignValue(returnValue, key, value);
            }
            iterator.next();
        }
        return returnValue;
    }

    /**
     * Array values method with signature
     *
     * @param arrayValue
     *            - actual array object which is an instance of PHPArray.
     * @return array of all the values on the passed in array.
     */
    public static PHPValue values(RuntimeInterpreter runtime, PHPValue arrayValue) {
        // cast to array T_ARRAY
        PHPArray array = getArray(arrayValue);
        // return null if arrayValue is not an array
        if (array == null) {
            return PHPNull.NULL;
        }
        /*
         * To create a new empty array
         */
        PHPValue returnValue = PHPArray.createArray();
        // References in the source stay references in the result, and keys are renumbered from 0.
        ArrayIterator iterator = array.iterator();
        while (iterator.hasCurrent()) {
            PHPValue value = iterator.getValue();
            putAtTail(returnValue, value, value.isRef());
            iterator.next();
        }
        return returnValue;

    }

    /**
     * Array reverse method with signature
     *
     * @param arrayValue
     *            - actual array object which is an instance of PHPArray.
     * @return the array in reverse order.
     */
    public static PHPValue reverse(RuntimeInterpreter runtime, PHPValue arrayValue, boolean copy, PHPValue preserveKeysOrNull) {
        PHPArray array = getArray(arrayValue);
        // return null if arrayValue is not an array
        if (array == null) {
            return PHPNull.NULL;
        }

        return array.reverse(copy, preserveKeysOrNull);
    }

    /**
     * to make Array from empty
     *
     * @param values
     *            - the values to put into the new array.
     * @return array of all the passed in values.
     */
    public static PHPValue makeArrayFromValues(RuntimeInterpreter runtime, PHPValue[] values) {
        /*
         * To create a new empty array
         */
        PHPValue returnValue = PHPArray.createArray();
        for (int i = 0; i < values.length; i++) {
            // Values are added by value and indexed 0..n-1 in argument order.
            putAtTail(returnValue, values[i], false);
        }
        return returnValue;

    }

    public static ArrayIterator iterator(RuntimeInterpreter runtime, PHPValue arrayValue) {
        // cast to array T_ARRAY
        PHPArray array = getArray(arrayValue);
        // return null if arrayValue is not an array
        if (array == null) {
            return null;
        }
        return array.iterator();
    }

    public static boolean isKeyExists(RuntimeInterpreter runtime, PHPValue arrayValue, PHPValue key) {
        // return false if the type of the key is array or object
        if (!isValidKeyType(key)) {
            return false;
        }
        return isKeyExists(arrayValue, key.coerceToArrayKey());
    }

    public static boolean isKeyExists(PHPValue arrayValue, Object key) {
        assert ((key instanceof ByteString) || (key instanceof Long));
        // cast to array T_ARRAY
        PHPArray array = getArray(arrayValue);
        // return false if arrayValue is not an array
        if (array == null) {
            return false;
        }
        return array.keyExists(key);
    }

    public static PHPValue keyExists(RuntimeInterpreter runtime, PHPValue key, PHPValue array) {
        return PHPBoolean.createBool(isKeyExists(runtime, array, key));
    }

    public static void remove(RuntimeInterpreter runtime, PHPValue arrayValue, PHPValue key) {
        assert arrayValue.isWritable();

        PHPArray array = getArray(arrayValue);
        // do nothing if arrayValue is not an array
        if (array != null) {
            array.remove(key);
        }
    }

    /**
     * This removes the first element of the array and returns it.
     */
    public static PHPValue removeHead(RuntimeInterpreter runtime, PHPValue arrayValue) {
        assert arrayValue.isWritable();
        PHPArray array = getArray(arrayValue);
        assert array != null;

        // An empty array gives NULL rather than Java null.
        PHPValue returnValue = array.removeHead();
        if (returnValue == null) {
            return PHPNull.NULL;
        }
        return returnValue;
    }

    public static PHPValue removeTail(RuntimeInterpreter runtime, PHPValue arrayValue) {
        assert arrayValue.isWritable();
        PHPArray array = getArray(arrayValue);
        assert array != null;

        PHPValue returnValue = array.removeTail();
        if (returnValue == null) {
            return PHPNull.NULL;
        }
        return returnValue;
    }

    /**
     * Returns the new element count, or false when arrayValue is neither array nor object.
     */
    public static PHPValue putAtHead(PHPValue arrayValue, PHPValue value, boolean putByReference) {
        assert arrayValue.isWritable();
        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPBoolean.createBool(false);
        }
        array.putAtHead(value, putByReference);
        return PHPInteger.createInt(array.count());
    }

    /**
     * Variable argument for array_unshift.
     */
    public static PHPValue putAtHead(PHPValue arrayValue, PHPValue[] values, boolean putByReference) {
        assert arrayValue.isWritable();
        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPBoolean.createBool(false);
        }
        /*
         * The new array must maintain the order of the passed parameters.
         *
         * This means that the elements are added in reverse order to each intermediate head.
         *
         * For example: [head, a, b, c] ===> [d, e, f, head, a, b, c] i.e if d, e and f are inserted one at a time.
         */
        for (int index = values.length - 1; index >= 0; index--) {
            array.putAtHead(values[index], putByReference);
        }



        return PHPInteger.createInt(array.count());
    }

    public static PHPValue putAtTail(PHPValue arrayValue, PHPValue value, boolean putByReference) {
        assert arrayValue.isWritable();
        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPBoolean.createBool(false);
        }

        // putAtTail returns false when the next integer slot is already taken. The array is then
        // left unchanged and false is returned instead of the count.
        boolean returnValue = array.putAtTail(value, putByReference);
        if (!returnValue) {
            RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
            // Inside a function frame, the warning names the active function and is only built
            // when E_WARNING is active. At the first frame, the generic message is always raised.
            if (!runtime.isFirstFrame()) {
                if (runtime.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
                    String functionName = runtime.getActiveFunction();
                    runtime.raiseExecError(ErrorType.E_WARNING, null, "Array.ElementOccupiedFunction", new Object[] { functionName });
                }
            } else {
                runtime.raiseExecError(ErrorType.E_WARNING, null, "Array.ElementOccupied", null);
            }
            return PHPBoolean.createBool(false);
        }
        return PHPInteger.createInt(array.count());
    }

    public static PHPValue putAtTail(PHPValue arrayValue, PHPValue[] values, boolean putByReference) {
        assert arrayValue.isWritable();
        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPBoolean.createBool(false);
        }
        for (int index = 0; index < values.length; ++index) {
            // A failed append stops the loop. Values appended before the failure stay in the
            // array, yet false is returned.
            if (!array.putAtTail(values[index], putByReference)) {
                RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
                if (!runtime.isFirstFrame()) {
                    if (runtime.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
                        String functionName = runtime.getActiveFunction();
                        runtime.raiseExecError(ErrorType.E_WARNING, null, "Array.ElementOccupiedFunction", new Object[] { functionName });
                    }
                } else {
                    runtime.raiseExecError(ErrorType.E_WARNING, null, "Array.ElementOccupied", null);
                }
                return PHPBoolean.createBool(false);
            }
        }
        return PHPInteger.createInt(array.count());
    }

    /**
     * returns an element from an array using the key as a identification, for string keys, a conversion may ensue.
     */
    public static PHPValue get(PHPValue arrayValue, PHPValue key, boolean createIfNone, boolean requireWritable, boolean warnIfNone) {
        // An array or object used as a key raises an E_WARNING and reads as NULL. isKeyExists
        // returns false in the same case with no warning.
        if (!isValidKeyType(key)) {
            ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Array.IllegalKey", null);
            return PHPNull.NULL;
        }

        return get(arrayValue, key.coerceToArrayKey(), createIfNone, requireWritable, warnIfNone);
    }

    /**
     * returns an element from an array using the internal key.
     */
    public static PHPValue get(PHPValue arrayValue, Object key, boolean createIfNone, boolean requireWritable, boolean warnIfNone) {
        assert ((key instanceof ByteString) || (key instanceof Long));
        PHPArray array = getArray(arrayValue);
        // The array is made writeable before the element is fetched for writing, so the element
        // returned belongs to this array's own storage.
        if (requireWritable && array != null) {
            array.beWriteable();
        }
        assert (!requireWritable || arrayValue.isWritable()) : "Attempted to get a writable element from a non-writable array.";
        if (array == null) {
            return PHPNull.NULL;
        }

        PHPValue result = array.get(key, createIfNone, requireWritable);
        if (result == null) {
            if (warnIfNone) {
                RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
                PHPErrorHandler errorHandler = runtime.getErrorHandler();

                // The E_NOTICE check comes first, so no message string is built when notices are
                // off. Long keys are reported as an undefined offset and string keys as an
                // undefined index.
                if (errorHandler.isErrorActive(ErrorType.E_NOTICE)) {
                    if (key instanceof Long) {
                        runtime.raiseExecError(ErrorType.E_NOTICE, null, "Array.UndefinedOffset", new Object[] { key.toString() });
                    } else {
                        runtime.raiseExecError(ErrorType.E_NOTICE, null, "Array.UndefinedIndex",
                                new Object[] { ((ByteString) key).getJavaString(runtime) });
                    }
                }
            }
            // A missing element gives PHPNull.NULL, never Java null, whether or not it was warned
            // about.
            return PHPNull.NULL;
        }

        return result;
    }

    public static void assignReference(PHPValue arrayValue, PHPValue key, PHPValue refValue) {
        assert (arrayValue.isWritable());
        PHPArray array = getArray(arrayValue);
        assert (array != null);

        if (!isValidKeyType(key)) {
            ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Array.IllegalKey", null);
            return;
        }

        array.putReference(key, refValue);
    }

    public static void assignReference(PHPValue arrayValue, Object key, PHPValue refValue) {
        assert (arrayValue.isWritable());
        PHPArray array = getArray(arrayValue);
        assert (array != null);

        array.putReference(key, refValue);
    }

    public static void assignValue(PHPValue arrayValue, PHPValue key, PHPValue newValue) {

        if (!isValidKeyType(key)) {
            ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Array.IllegalKey", null);
            return;
        }

        assignValue(arrayValue, key.coerceToArrayKey(), newValue);
    }

    /**
     * Assigns a value to an array using the internal key (a ByteString or a Long).
     */
    public static void assignValue(PHPValue arrayValue, Object key, PHPValue newValue) {
        assert ((key instanceof ByteString) || (key instanceof Long));

        assert (arrayValue.isWritable());
        PHPArray array = getArray(arrayValue);
        assert (array != null);

        /*
         * Do not attempt to put value if getArray fails. Cannot put values onto a non-array value.
         */
        if (array != null) {
            array.putValue(key, newValue);
        }
    }

    public static PHPValue current(RuntimeInterpreter runtime, PHPValue arrayValue) {
        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPBoolean.createBool(false);
        }

        PHPValue value = array.getCurrentValue();
        if (value == null) {
            // A pointer past the end gives false, the same as a non-array.
            return PHPBoolean.createBool(false);
        }
        return value;
    }

    public static PHPValue boxedKey(RuntimeInterpreter runtime, PHPValue arrayValue) {
        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPBoolean.createBool(false);
        }

        if (!array.hasCurrent()) {
            // A non-array gives false, but a pointer past the end gives NULL.
            return PHPNull.NULL;
        }

        return array.getCurrentKeyBoxed();
    }

    public static void reset(RuntimeInterpreter runtime, PHPValue arrayValue) {
        PHPArray array = getArray(arrayValue);
        if (array != null) {
            array.reset();
        }
    }

    public static void next(RuntimeInterpreter runtime, PHPValue arrayValue) {
        PHPArray array = getArray(arrayValue);
        if (array != null) {
            array.next();
        }
    }

    public static void prev(RuntimeInterpreter runtime, PHPValue arrayValue) {
        PHPArray array = getArray(arrayValue);
        if (array != null) {
            array.prev();
        }
    }

    public static void end(RuntimeInterpreter runtime, PHPValue arrayValue) {
        PHPArray array = getArray(arrayValue);
        if (array != null) {
            array.end();
        }
    }

    /**
     * The method synchronises the array's internal pointer to the given iterator
     */
    public static void syncCurrent(RuntimeInterpreter runtime, PHPValue arrayValue, ArrayIterator arrayIterator) {
        PHPArray array = getArray(arrayValue);
        if ((array != null) && arrayIterator != null) {
            // The array pointer is moved to the iterator's node only while that key still exists.
            // An exhausted iterator clears the pointer.
            if (arrayIterator.hasCurrent()) {
                // only move the pointer if the iterator's key still exists in the array.
                if (array.keyExists(arrayIterator.getKey())) {
                    array.setCurrentNode(arrayIterator.getCurrentNode());
                }
            } else {
                array.setCurrentNode(null);
            }
        }
    }

    /**
     * returns the current {key, value} pair from the passed in array and increments the internal array pointer to the next value.
     *
     * It returns FALSE if there are no further elements.
     */
    public static PHPValue each(RuntimeInterpreter runtime, PHPValue arrayValue) {
        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPBoolean.createBool(false);
        }

        if (!array.hasCurrent()) {
            return PHPBoolean.createBool(false);
        }

        // The current value is cloned and then wrapped in a reference. The same reference object
        // is stored under both 1 and 'value', so the two slots share one value.
        PHPValue currentValue = array.getCurrentValue().clone();
        if (!currentValue.isRef()) {
            currentValue = currentValue.newReference();
            currentValue.incReferences();
        }
        // The key is boxed and wrapped in a reference the same way, and shared by 0 and 'key'.
        PHPValue currentKey = array.getCurrentKeyBoxed();
        if (!currentKey.isRef()) {
            currentKey = currentKey.newReference();
            currentKey.incReferences();
        }
        assert (currentKey.isRef());
        assert (currentValue.isRef());

        // The internal pointer moves forward before the result is built. A later call returns the
        // next pair, or false once the pointer is past the end.
        next(runtime, arrayValue);

        PHPArray returnArray = PHPArray.createArray();

        returnArray.putValue(PHPInteger.createInt(1L), currentValue);
        returnArray.putValue(PHPString.create("value"), currentValue);
        returnArray.putValue(PHPInteger.createInt(0L), currentKey);
        returnArray.putValue(PHPString.create("key"), currentKey);

        return returnArray;
    }

    /**
     * If the given PHP value is an array or encapsulates an array, return it as a PHPArray.
     *
     * @param value
     *            the PHPValue object that encapsulates the array to be returned.
     * @return the PHPArray object for the given array value.
     */
    public static PHPArray getArray(PHPValue value) {
        // The value is dereferenced first so that references to arrays behave like the arrays
        // themselves.
        return getArray(value.deref());
    }

    /**
     * Objects are treated as arrays of their properties. Every array operation here that is given
     * an object therefore reads or changes its properties.
     */
    private static PHPArray getArray(AbstractDirectPHPValue value) {
        PHPValue.Types type = value.getType();
        if (type == PHPValue.Types.PHPTYPE_ARRAY) {
            return value.castToArray();
        } else if (type == Types.PHPTYPE_OBJECT) {
            return ObjectFacade.getProperties(value);
        }
        return null;
    }

    /**
     *
     * @param key
     * @return true unless the key is an array or an object.
     */
    public static boolean isValidKeyType(PHPValue key) {
        PHPValue.Types type = key.getType();
        // for array and object types
        if (type == Types.PHPTYPE_ARRAY || type == Types.PHPTYPE_OBJECT) {
            // should return false since they are invalid key types
            return false;
        }

        // for all other types, they can be coerced to an array key
        return true;
    }

    public static PHPValue sort(RuntimeInterpreter runtime, PHPValue arrayValue, PHPCallback callback, int sortFlags) {
        /*
         * Array must be writable for this method to work.
         */
        assert arrayValue.isWritable();

        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPBoolean.createBool(false);
        }

        /*
         * Verify that the callback is a valid callback
         */
        if ((callback != null) && !callback.isInvocable(false, true, true)) {
            // The callback is checked before sorting. An invalid one raises a warning, returns
            // false and leaves the array unsorted.
            Object[] inserts = new Object[1];
            inserts[0] = callback.getName();
            runtime.raiseDocRefError(null, null, null, ErrorType.E_WARNING, null, "Array.InvalidCallback", inserts);
            return PHPBoolean.createBool(false);
        }

        boolean result = array.sort(callback, sortFlags);
        return PHPBoolean.createBool(result);
    }

    public static PHPValue shuffle(RuntimeInterpreter runtime, PHPValue arrayValue) {
        /*
         * Array must be writable for this method to work.
         */
        assert arrayValue.isWritable();

        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPBoolean.createBool(false);
        }

        array.shuffle();
        return PHPBoolean.createBool(true);
    }

    public static PHPValue findMinMax(RuntimeInterpreter runtime, PHPValue arrayValue, FindType find) {
        PHPArray array = getArray(arrayValue);
        if (array == null) {
            return PHPNull.NULL;
        }
        // start with the first value and keep the smallest or largest one found.
        ArrayIterator iterator = array.iterator();
        // The walk starts from the first value. On ties the earlier value is kept, because only
        // strictly smaller or larger values replace it.
        PHPValue chosenValue = iterator.getValue();
        while (iterator.next()) {
            PHPValue currentValue = iterator.getValue();
            int compareResult = Operators.compare(chosenValue, currentValue, CompareType.COMPARE_EQUAL);
            // compareResult < 0 means the chosen value is smaller than the current one.
            if ((compareResult < 0 && find == FindType.FIND_MAXIMUM) || (compareResult > 0 && find == FindType.FIND_MINIMUM)) {
                chosenValue = currentValue;
            }
        }
        return chosenValue;
    }

    /**
     * Given an array and the flag, to remove all duplicate values in it
     */
    public static void unique(RuntimeInterpreter runtime, int sortFlags, PHPValue arrayValue) {
        PHPArray array = getArray(arrayValue);
        if (array != null) {
            array.unique(sortFlags);
        }
    }

    /**
     * Method to combine PHPArrays given the two sort comparators and a SetFunction.
     *
     * @param arrays
     *            - list of PHPArrays to be processed
     * @param dataComparator
     *            - comparator that compares two values within the arrays.
     * @param keyComparator
     *            - comparator that compares two keys within the arrays.
     * @param setFunction
     *            - The set function to apply to the arrays
     * @return and array consisting of the results.
     */
    public static PHPValue arraySubset(PHPArray[] arrays, SortComparator dataComparator, SortComparator keyComparator,
            SetFunction setFunction) {
        return PHPArray.arraySubset(arrays, dataComparator, keyComparator, setFunction);
    }

}
