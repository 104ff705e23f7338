package com.ibm.p8.engine.library.spl;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.array.ArrayWriteIterator;
import com.ibm.p8.engine.core.object.CustomClassData;
import com.ibm.p8.engine.core.object.ExceptionFacade;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.library.spl.exceptions.InvalidArgumentException;

/**
 * Implementation of internal data to store the wrapped value of an ArrayObject or ArrayIterator.
 * While the underlying data to be wrapped is generally an array, may also accept an object that itself wraps an array.
 * Includes the functionality to implement the wrapped array-like structure.
 */
class ArrayObjectInternalData implements CustomClassData {
    /* The enclosing ArrayObject or ArrayIterator */
    private PHPValue outerArrayObject;

    /* A data container - may be shared with other ArrayObjects or arrays.
     * The reference count should be incremented (using incReferences) for
     * all ArrayObjectInternalData that reference a particular data container, and decremented using
     * decReferences when that ArrayObjectInternalData is no longer used.
     */
    private PHPValue dataContainer;

    /* Iterator class associated with this ArrayObject */
    private PHPClass iteratorClass;

    /* Flags for the output of the custom array methods. */
    private long flags;

    /* Write iterator over the wrapped array, created lazily on first use. */
    private ArrayWriteIterator arrayIterator;

    /**
     * Constructs a new empty ArrayObjectInternalData to be wrapped as internal data of instantiatedObject - an
     * ArrayObject or ArrayIterator.
     *
     * @param instantiatedObject the object whose internal data this will be - must be derived from ArrayObject or
     *            ArrayIterator
     */
    public ArrayObjectInternalData(PHPValue instantiatedObject) {
        // Assert that we have constructed from an ArrayObject or something derived from ArrayIterator
        assert ObjectFacade.instanceOf(ThreadLocalRuntime.getRuntimeInterpreter(), instantiatedObject,
                ArrayObject.PHP_CLASS_NAMESTRING)
                || ObjectFacade.instanceOf(ThreadLocalRuntime.getRuntimeInterpreter(), instantiatedObject,
                        ArrayIteratorSPL.PHP_CLASS_NAMESTRING);
        // The constructor sets only the owner. dataContainer stays null until setWrappedValue
        // runs, and every method that switches on its type needs that call first. The owner is
        // kept so setWrappedValue can spot an object wrapping itself.
        outerArrayObject = instantiatedObject;
    }

    /**
     * Get the current flags value
     *
     * @return The current flags value
     */
    public long getFlags() {
        return flags;
    }

    /**
     * Set flags to a particular value
     *
     * @param flags flags value to set to
     */
    public void setFlags(long flags) {
        this.flags = flags;
    }

    /**
     * Get the current iteratorClass
     * @return The current iteratorClass
     */
    public PHPClass getIteratorClass() {
        return iteratorClass;
    }

    /**
     * Set iteratorClass to a particular class
     * @param iteratorClass PHPClass to set to
     */
    public void setIteratorClass(PHPClass iteratorClass) {
        this.iteratorClass = iteratorClass;
    }

    /**
     * Set arrayIterator
     * @param arrayIterator PHPArray iterator to set
     */
    public void setArrayIterator(ArrayWriteIterator arrayIterator) {
        this.arrayIterator = arrayIterator;
    }

    /**
     * Get a (writeable) pointer to the underlying data container.
     * @return the underlying data container
     */
    public PHPValue getDataContainer() {
        return dataContainer;
    }

    /**
     * Get the array iterator for this store.
     * @return the array iterator
     */
    public ArrayWriteIterator getArrayIterator() {
        // The iterator is bound to whatever getPHPArray returns the first time it is asked for.
        // Passing null to setArrayIterator makes the next call start a fresh one at the beginning.
        if(arrayIterator == null) {
            // This is the first time we've made an iterator, start at the beginning
            arrayIterator = getPHPArray().writeIterator();
        }
        return arrayIterator;
    }

    /**
     * Wrap an existing PHPValue as the data container for this ArrayObjectInternalData. If the parameter given is an
     * object, it is assumed that this object is an instance of ArrayObject.
     *
     * @param valueToWrap the PHPValue to be wrapped
     */
    public void setWrappedValue(PHPValue valueToWrap) {
        // The new container is chosen before the old one is released. The unexpected-type branch
        // returns early, so the old container and its count are left exactly as they were.
        PHPValue newDataContainer;

        // Work out the new data container; the reference on any previous container is released afterwards
        switch(valueToWrap.getType()) {
            case PHPTYPE_OBJECT:
                // Self-wrapping is detected by identity of the dereferenced objects, not by
                // equality.
                if (valueToWrap.deref() == outerArrayObject.deref()) {
                    // The object wraps itself - use it directly
                    newDataContainer = valueToWrap.getWriteable();
                    // TODO should reference counts be incremented on object properties, to match behaviour below?
                    break;
                } else {
                    // TODO can we assert without checking that it is a descendant of arrayobject?
                    CustomClassData wrappedCustomData = ObjectFacade.getCustomData(valueToWrap);
                    // Objects whose custom data is not ArrayObjectInternalData fall through to the
                    // generic object case below, so their plain property table is wrapped.
                    if (wrappedCustomData instanceof ArrayObjectInternalData) {
                        ArrayObjectInternalData wrappedArrayObjectInternalData = (ArrayObjectInternalData)wrappedCustomData;

                        assert(wrappedArrayObjectInternalData.dataContainer.isWritable());

                        // Turn the wrapped object's data container into a reference so that both objects share it
                        if (!wrappedArrayObjectInternalData.dataContainer.isRef()) {
                            // The wrapped object's hold on its old container moves to the new
                            // reference, balanced by the increment below. The guard keeps the
                            // count from going below zero.
                            if (wrappedArrayObjectInternalData.dataContainer.getReferences() > 0) {
                                wrappedArrayObjectInternalData.dataContainer.decReferences();
                            }
                            // Once the container is a reference, writes made through either
                            // ArrayObject are seen by both. Later wraps of the same object skip
                            // this step and simply share the existing reference.
                            wrappedArrayObjectInternalData.dataContainer = wrappedArrayObjectInternalData.dataContainer.newReference();
                            wrappedArrayObjectInternalData.dataContainer.incReferences();
                        }

                        // Get a pointer to the dataContainer of wrappedArrayObjectInternalData - this will share it
                        newDataContainer = wrappedArrayObjectInternalData.dataContainer;

                        // Also copy flags and iteratorClass
                        setFlags(wrappedArrayObjectInternalData.flags);
                        // Leaving here skips the generic getWriteable below, so the shared
                        // reference is kept rather than a writeable copy of the object.
                        setIteratorClass(wrappedArrayObjectInternalData.iteratorClass);
                        break;
                    }
                }
                newDataContainer = valueToWrap.getWriteable();
                break;
            case PHPTYPE_ARRAY:
                newDataContainer = valueToWrap.getWriteable();
                break;
            default:
                // Do nothing
                assert false : "Wrapped PHPValue is of unexpected type in internal array object.";
                return;
        }

        // Null only on the first wrap. On later wraps this releases the count this object took
        // last time.
        if (dataContainer != null) {
            dataContainer.decReferences();
        }
        dataContainer = newDataContainer;
        // Exactly one count is held per ArrayObjectInternalData on its current container.
        dataContainer.incReferences();
    }

    /* Helper methods */

    /**
     * Validate the current iterator position. If the array is empty or the position is otherwise invalid,
     * raise a notice and rewind the array iterator.
     * @param noLongerValidErrorMessage message inserted into the notice
     * @return true if the pointer is currently valid, false otherwise
     */
    private boolean validateCurrentPosition(String noLongerValidErrorMessage) {
        // The notice is raised only when the position is invalid. Returning false tells callers
        // not to read the iterator's current node.
        if (!getArrayIterator().isCurrentValid()) { // Now fail, the array is empty or the position is invalid
            RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
            runtime.raiseDocRefError(null, null, null, ErrorType.E_NOTICE, null, "SPL.ArrayObjectPositionNoLongerValid",
                    new String[]{noLongerValidErrorMessage});
            // rewind also skips non-public properties, so after a failure the iterator rests on
            // the first visible element or at the end.
            rewind();
            return false;
        }
        return true;
    }

    /**
     * Return the underlying PHPArray behind this object - used for cases like implementations of the Iterator
     * interface.
     * @return the PHPArray in the dataContainer
     */
    public PHPArray getPHPArray() {
        return ArrayFacade.getArray(dataContainer);
    }

    /**
     * Return the underlying PHPArray behind this object, to be used in the context of properties.
     * In the case of ArrayIterators dataContainer will be an array, which will be returned.
     * In the case that this data structure wraps an object, this will be the property array of the stored
     * object.
     * @returns the properties array of the stored object, or the PHPArray itself (if stored data is an array).
     */
    public PHPArray getPropertyMap() {
        PHPArray propertiesArray;
        // Unexpected types return null, and only the assert reports them.
        switch(dataContainer.getType()) {
            case PHPTYPE_OBJECT:
                // The value is an object for ArrayObjects
                return dataContainer.castToObject().getProperties();
            case PHPTYPE_ARRAY:
                // The value is a plain array (for array iterators)
                return dataContainer.castToArray();
            default:
                // Do nothing
                assert false : "Wrapped PHPValue is of unexpected type in internal array object.";
                propertiesArray = null;
                return propertiesArray;
        }
    }

    /**
     * Check whether a particular value isset in the array
     *
     * @param interpreter current runtime
     * @param key key to check
     * @return true if present and not null, false otherwise
     */
    public boolean keyExists(RuntimeInterpreter interpreter, PHPValue key) {
        PHPValue value;
        // If this class holds a PHPObject, retrieve the appropriate property from the object and return it
        switch(dataContainer.getType()) {
            case PHPTYPE_OBJECT:
                PHPObject internalObject = dataContainer.castToObject();
                // The lookup uses the key's byte string, so integer key 5 looks up property "5".
                ArrayNode prop = internalObject.getProperty(interpreter, key.getByteString());
                // Protected and private properties are treated as absent, whatever they hold.
                if (prop != null && prop.getVisibility() == Visibility.PUBLIC) {
                    value = prop.getValue();
                } else {
                    value = null;
                }
                break;

            // If this class holds a PHPArray, retrieve the appropriate element from the array and returns it
            case PHPTYPE_ARRAY:
                return ArrayFacade.isKeyExists(interpreter, dataContainer, key);
            default:
                // Do nothing
                assert false : "Wrapped PHPValue is of unexpected type in internal array object.";
                return false;
        }

        // A public property holding null counts as not set, so this matches isset rather than key
        // existence. Array containers take their answer from ArrayFacade.isKeyExists above
        // instead.
        if(value == null ||
                value.getType() == PHPValue.Types.PHPTYPE_NULL) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Retrieve the value associated with the given key from this ArrayObjects' wrapped array or object.
     *
     * @param interpreter the current runtime
     * @param key PHPValue representing the desired key to be retrieved
     * @param createIfNone true if elements that dont exist should be created if accessed, false otherwise
     * @param requireWritable true if the value to be returned should be writable, false otherwise
     * @param warnIfNone true if an error should be raised if the value is not present, false otherwise
     * @return the PHPValue stored in the dataContainer (or a reference to that value, if a writeable value
     *         was requested), or PHPNull if no matching key was found in the dataContainer
     */
    public PHPValue get(RuntimeInterpreter interpreter, PHPValue key, boolean createIfNone, boolean requireWritable,
            boolean warnIfNone) {
        PHPValue value;
        // The coerced key is used only to pick the notice text: a Long gives an undefined-offset
        // notice, anything else is cast to ByteString for an undefined-index notice.
        Object coaxedKey = key.coerceToArrayKey();

        // If this class holds a PHPObject, retrieve the appropriate property from the object and return it
        switch(dataContainer.getType()) {
            case PHPTYPE_OBJECT:
                PHPObject internalObject = dataContainer.castToObject();
                ArrayNode prop = internalObject.getProperty(interpreter, key.getByteString());
                // The notice is raised before creation, so a missing key with both warnIfNone and
                // createIfNone warns and is then created.
                if (prop == null || prop.getVisibility() != Visibility.PUBLIC) {
                    // TODO need to add handling of other visibility cases - this may break for the case of ArrayIterator
                    // Raise a notice if enabled
                    if (warnIfNone && interpreter.getErrorHandler().isErrorActive(ErrorType.E_NOTICE)) {
                        if (coaxedKey instanceof Long) {
                            interpreter.raiseExecError(ErrorType.E_NOTICE, null, "Array.UndefinedOffset", new Object[]{String.valueOf((Long)coaxedKey)});
                        } else {
                            interpreter.raiseExecError(ErrorType.E_NOTICE, null, "Array.UndefinedIndex", new Object[]{((ByteString)coaxedKey).getJavaString()});
                        }
                    }
                    // The property doesn't exist or it's not visible
                    if (prop != null || !createIfNone) {
                        value = PHPNull.NULL;
                        break;
                    } else {
                        // Create an appropriate property
                        prop = internalObject.addProperty(key.getByteString(), interpreter);
                    }
                }
                // A writable value lets the caller change the property in place, as in $obj[$k][]
                // = $v.
                if (requireWritable) {
                    value = prop.getWritableValue();
                    break;
                }
                value = prop.getValue();
                break;

            // If this class holds a PHPArray, retrieve the appropriate element from the array and returns it
            case PHPTYPE_ARRAY:
                return ArrayFacade.get(dataContainer, key, createIfNone, requireWritable, warnIfNone);

            default:
                // Do nothing
                assert false : "Wrapped PHPValue is of unexpected type in internal array object.";
                value = null;
                break;
        }

        return value;
    }

    /**
     * Insert the value 'value' into the ArrayObject's wrapped array or object.
     *
     * @param interpreter the current runtime
     * @param key PHPValue representing the key value where the insertion should take place
     * @param value PHPValue representing the value to be inserted
     */
    public void assignValue(RuntimeInterpreter interpreter, PHPValue key, PHPValue value) {
        assert(dataContainer.isWritable()) : "ArrayObject has non-writable dataContainer";

        // The key check runs before the container type is looked at, so it applies to arrays as
        // well as objects. Key "" throws, while integer key 0 becomes "0" and is accepted.
        ByteString stringKey = key.getByteString();
        // Empty keys and keys starting with a NUL byte are rejected
        if (stringKey.getBytes().length == 0 || stringKey.getBytes()[0] == 0x00) {
            // TODO this should probably be checked before, for error order, or isn't necessarily thrown when an object wrapped?
            String message = interpreter.getErrorHandler().getFormattedMsg(null, "SPL.ArrayObjectInvalidOffset", new Object[0]);
            ExceptionFacade.throwException(interpreter, InvalidArgumentException.PHP_CLASS_NAMESTRING, message, 0);
            // Nothing is stored once the exception has been thrown.
            return;
        } else {
            switch(dataContainer.getType()) {
                case PHPTYPE_OBJECT:
                    PHPObject internalObject = dataContainer.castToObject();
                    // Unlike get, an existing property is overwritten whatever its visibility.
                    // Only a missing one is added.
                    ArrayNode prop = internalObject.getProperty(interpreter, stringKey);
                    if (prop == null) {
                        prop = internalObject.addProperty(key.getByteString(), interpreter);
                    }
                    prop.putValue(value);
                    break;

                // If this class holds a PHPArray, add the object as an element with the appropriate key
                case PHPTYPE_ARRAY:
                    ArrayFacade.assignValue(dataContainer, key, value);
                    break;

                default:
                    // Do nothing
                    assert false : "Wrapped PHPValue is of unexpected type in internal array object.";
            }
        }

    }

    /**
     * Unset the named key from the ArrayObject's wrapped array or object
     *
     * @param interpreter the current runtime
     * @param key the key to have unset
     */
    public void removeElement(RuntimeInterpreter interpreter, PHPValue key) {
        assert dataContainer.isWritable() : "ArrayObject has non-writable dataContainer";

        Object coaxedKey = key.coerceToArrayKey();
        switch(dataContainer.getType()) {
            case PHPTYPE_OBJECT:
                // Unset the named property of the object
                PHPObject internalObject = dataContainer.castToObject();
                ArrayNode prop = internalObject.getProperty(interpreter, key.getByteString());

                // Visibility here depends on the calling context through isVisible, not only on
                // PUBLIC as in get. A missing or hidden property raises the notice and nothing is
                // removed.
                if (prop == null || !prop.isVisible(interpreter)) {
                    if (interpreter.getErrorHandler().isErrorActive(ErrorType.E_NOTICE)) {
                        if (coaxedKey instanceof Long) {
                            interpreter.raiseExecError(ErrorType.E_NOTICE, null, "Array.UndefinedOffset", new Object[]{String.valueOf((Long)coaxedKey)});
                        } else {
                            interpreter.raiseExecError(ErrorType.E_NOTICE, null, "Array.UndefinedIndex", new Object[]{((ByteString)coaxedKey).getJavaString()});
                        }
                    }
                    return;
                }
                // This can't throw since property is already visible, but we have a check to avoid certain fatal cases
                prop.assertVisible(interpreter);
                internalObject.unsetProperty(prop);
                break;

            // If this class holds a PHPArray, remove the named key from the array
            case PHPTYPE_ARRAY:
                // The existence test uses the coerced key, the same form the notice reports.
                if(!ArrayFacade.isKeyExists(dataContainer, coaxedKey)) {
                    if (interpreter.getErrorHandler().isErrorActive(ErrorType.E_NOTICE)) {
                        if (coaxedKey instanceof Long) {
                            interpreter.raiseExecError(ErrorType.E_NOTICE, null, "Array.UndefinedOffset", new Object[]{String.valueOf((Long)coaxedKey)});
                        } else {
                            interpreter.raiseExecError(ErrorType.E_NOTICE, null, "Array.UndefinedIndex", new Object[]{((ByteString)coaxedKey).getJavaString()});
                        }
                    }
                    return;
                }
                // Remove the element with the given key
                ArrayFacade.remove(interpreter, dataContainer, key);
                break;
            default:
                // Do nothing
                assert false : "Wrapped PHPValue is of unexpected type in internal array object.";
        }
    }

    /**
     * Append a given PHPValue to the underlying PHPArray. Note that this uses the *CURRENT* next index of the internal PHPArray
     * to determine the index used for the appended value.
     */
    public void append(RuntimeInterpreter interpreter, PHPValue value) {
        // The next index is read before assignValue, which then raises the array's next index. The
        // key is an integer, so it always passes the empty/NUL key check.
        PHPArray storeArray = getPHPArray();
        // Insert at the key given by the 'current' next index
        PHPValue key = PHPInteger.createInt(storeArray.getNextIndex());
        assignValue(interpreter, key, value);
        // Set the iterator to point to this new value at the tail of the array
        getArrayIterator().setCurrentNodeToTail();

        return;
    }

    /**
     * Return a (writable or read-only) reference to the value pointed to by the PHPArray iterator.
     * @param requireWritable true if the value to be returned should be writable, false otherwise
     * @return the currently iterated value
     */
    public PHPValue current(boolean requireWritable) {
        // Validation comes first and may rewind with a notice. hasCurrent is then checked again,
        // so an empty array or the end position yields NULL rather than a node value.
        if(validateCurrentPosition(null) && getArrayIterator().hasCurrent()) {
            if (requireWritable) {
                return getArrayIterator().getValueForWriting();
            } else {
                return getArrayIterator().getValue();
            }
        } else {
            return PHPNull.NULL;
        }
    }

    /**
     * Increment the current position of the array pointer
     *
     * If the current position is invalid, a notice is raised, the iterator is rewound and it is not advanced.
     * If the stored dataContainer is an object wrapped by this array, implicitly skip all protected and
     * private properties.
     *
     * @param noLongerValidErrorMessage message used in the notice raised when the current pointer is no longer valid
     */
    public void next(String noLongerValidErrorMessage) {
        // The iterator advances only from a valid position. Skipping straight after advancing
        // means it never rests on a non-public property.
        if(validateCurrentPosition(noLongerValidErrorMessage)) {
            getArrayIterator().next();
            skipProtected();
        }
    }

    /**
     * Return the key of the current element
     * @return PHPValue representing the key of the current element
     */
    public PHPValue key() {
        // Check that the current position is valid, and raises an error and rewinds if not
        validateCurrentPosition(null);
        // After a failed validation this returns the key at the rewound position. An empty array
        // or the end position yields NULL, as current does.
        return getArrayIterator().hasCurrent() ? getArrayIterator().getBoxedKey() : PHPNull.NULL;
    }

    /**
     * Checks if the current pointer is valid
     * @return true if the current position is valid (that is, not pointing after the end of the map),
     *         and false otherwise
     */
    public boolean valid() {
        // hasCurrent is tested first, so simply reaching the end returns false without the notice
        // that validateCurrentPosition would raise.
        if (getArrayIterator().hasCurrent() && validateCurrentPosition(null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reset the pointer of the array to point at the beginning of the array - if the array is empty, this becomes equivalent to the end of array
     * behaviour
     */
    public void rewind() {
        // The reset position can itself be non-public, hence the skip.
        getArrayIterator().reset();
        skipProtected();
    }

    /**
     * Skip protected or private members if the underlying storage is an object wrapped as an ArrayObject
     */
    private void skipProtected() {
        // If the stored data is an object, skip the protected and private members of the object at this point
        if (dataContainer.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
            return;     // Array - don't skip anything
        }
        // Property names that are empty or begin with a NUL byte are treated as non-public and
        // stepped over, as PHP does. The loop stops at the first public key or at the end.
        while(getArrayIterator().hasCurrent()) {
            Object key = getArrayIterator().getKey();
            if (key instanceof Long) {
                break;                      // Integer keys are public
            }
            assert key instanceof ByteString;
            if (((ByteString)key).getBytes().length != 0 && ((ByteString)key).getBytes()[0] != 0x00) {
                break;                      // A non special byte in the first position means that this is public
            }
            // Otherwise...
            getArrayIterator().next();
        }
        return;
    }


    /**
     * Clone the contained data structure held in the array.
     *
     * @param runtime current runtime
     * @returns the cloned array - as an object in the case of an ArrayObject wrapping, and an array otherwise.
     */
    public PHPValue cloneDataContainer(RuntimeInterpreter runtime) {
        /* Objects handled by ArrayObjectHandlers are cloned by creating a new instance of the same class
         * and copying their property table; other objects are cloned through ObjectFacade.cloneObject.
         */
        PHPValue clonedDataContainer;

        switch(dataContainer.getType()) {
            case PHPTYPE_OBJECT:
                // Objects using ArrayObjectHandlers get a new instance of the same class holding a
                // clone of the property table. Changes to the clone's properties therefore leave
                // the original's untouched.
                if (dataContainer.castToObject().getObjectHandlers() instanceof ArrayObjectHandlers) {
                    PHPObject objectToClone = dataContainer.castToObject();
                    PHPClass classOfObjectToClone = objectToClone.getPHPClass();

                    clonedDataContainer = classOfObjectToClone.createInstance();
                    PHPObject clonedObject = clonedDataContainer.castToObject();

                    // Manually clone the property table into the new instance
                    PHPArray propertiesToClone = objectToClone.getProperties();
                    PHPArray clonedProperties = propertiesToClone.clone().castToArray();
                    clonedObject.setProperties(clonedProperties);
                    break;
                }
                // Every other object goes through the runtime's normal object clone.
                clonedDataContainer = ObjectFacade.cloneObject(runtime, dataContainer.castToObject());
                break;
            case PHPTYPE_ARRAY:
                clonedDataContainer = dataContainer.clone();
                break;
            default:
                // Do nothing
                assert false : "Wrapped PHPValue is of unexpected type in internal array object.";
                clonedDataContainer = null;
        }

        return clonedDataContainer;
    }
}
