package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.string.StringFacade;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.logging.Logger;

/**
 * Core manipulation helpers for indexable objects.
 * <p>
 * Indexable is the generic term used to cover objects which can be the subject of
 * an array reference.
 */
public final class Indexable
{
    /**
     * Used only to log unknown indexable types at SEVERE level before a FatalError is thrown.
     */
    private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Interpreter);

    /**
     * Hide utility class constructor.
     */
    private Indexable()
    {
        // Private constructor
    }

    /**
     * Gets the value of an array element in a read context.
     *
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @param key
     *            ({@link PHPValue}) array element index
     * @param indexable
     *            ({@link PHPValue}) object which may be subject to array indexing
     * @return ({@link PHPValue}) read element contents
     */
    public static PHPValue getReading(RuntimeInterpreter runtime, PHPValue key, PHPValue indexable)
    {
        // Evaluate index based on the indexable's type
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                // The other helpers in this class call ArrayFacade.get with different boolean
                // flags. Changing the flags here affects only the plain read context.
                return ArrayFacade.get(indexable, key, false, false, true);

            case PHPTYPE_STRING:
                byte[] contents = indexable.getByteArray();

                // Verify key type and value both
                PHPValue.Types keyType = key.getType();
                // A bad key type only raises a warning. Execution continues, and the key is still
                // converted with getInt() to pick the offset.
                if (!ArrayFacade.isValidKeyType(key) || keyType == PHPValue.Types.PHPTYPE_RESOURCE)
                {
                    // Log a warning
                    ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Array.IllegalKey", null);
                }

                // Get offset into the string
                long index = key.getInt();
                // Only offsets 0 to length-1 can be read, and negative offsets are not counted
                // from the end. For "abc", offset 2 gives "c", while offsets 3 and -1 give the
                // empty string after the notice.
                if (index < 0 || index >= contents.length)
                {
                    // Array index is outside the array boundaries
                    if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE))
                    {
                        // Log a notice
                        Object[] inserts = new Object[1];
                        // The inserts array is built only when notices are enabled.
                        inserts[0] = Long.valueOf(index);
                        runtime.raiseExecError(ErrorType.E_NOTICE, null, "Array.BadStringIndex", inserts);
                    }

                    return PHPString.EMPTY;
                }

                // Return read byte as String
                assert (int) index == index : "Invalid string index: " + index;
                // The cast cannot truncate, because the bounds check keeps index below
                // contents.length, which is an int. The result is a new one-byte string.
                return PHPString.create(new byte[]
                {
                    contents[(int) index]
                });

            case PHPTYPE_OBJECT:
                // Let Array Access handle read operation
                return ObjectFacade.readDimension(runtime, indexable, key, false);

            default:
                // Indexing is not supported on other types
                return PHPNull.NULL;
        }
    }

    /**
     * Gets the value of an array element in a FE read context.
     *
     * This method is the same as {@link #getReading} except that the element is read
     * in the context of foreach ( list .. as ) {}
     *
     * @param key
     *            ({@link PHPValue}) array element index
     * @param indexable
     *            ({@link PHPValue}) object which may be subject to array indexing
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @return ({@link PHPValue}) read element contents
     */
    public static PHPValue getReadingPrepFE(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime)
    {
        // Evaluate index based on the indexable's type
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                // Same call as getReading except that the fourth flag is true. Strings are not
                // handled here, so a string indexable falls to the default and yields NULL without
                // a bounds notice.
                return ArrayFacade.get(indexable, key, false, true, true);

            case PHPTYPE_OBJECT:
                // Let Array Access handle read operation
                return ObjectFacade.readDimension(runtime, indexable, key, true);

            default:
                // Indexing is not supported on other types
                return PHPNull.NULL;
        }
    }

    /**
     * Return a reference to an array element and sets NULL if not yet set.
     *
     * Both the array and the element are created if not present.
     * Does not perform copy-on-write on the Indexable, whether value or PHPReference
     * The PHPReference argument is guaranteed to already be writable by this point.
     *
     * @param indexable
     *            ({@link PHPValue}) variable which may be subject to array indexing
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @return ({@link PHPReference}) element reference
     */
    public static PHPReference getWritable(PHPValue indexable, RuntimeInterpreter runtime)
    {
        // Evaluate index based on the indexable's type
        PHPValue key = null;
        // Only arrays and objects get a key. For strings and scalars the key stays null, and the
        // overload raises its error for those types before the key would be used.
        switch (indexable.getType())
        {
            // getNextIndex gives the position an append uses, so [] on an array creates the
            // element at that index.
            case PHPTYPE_ARRAY:
                // For arrays, append at the end of array ...
                key = PHPInteger.createInt(indexable.castToArray().getNextIndex());
                break;

            case PHPTYPE_OBJECT:
                // ... and for objects, use a NULL index
                key = PHPNull.NULL;
                break;

            default:
                break;
        }

        return getWritable(key, indexable, runtime);
    }

    /**
     * Return a reference to an array element and sets NULL if not yet set.
     *
     * Both the array and the element are created if not present.
     * Does not perform copy-on-write on the Indexable, whether value or PHPReference
     * The PHPReference argument is guaranteed to already be writable by this point.
     *
     * @param key
     *            ({@link PHPValue}) array element index
     * @param indexable
     *            ({@link PHPValue}) variable which may be subject to array indexing
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @return ({@link PHPReference}) element reference
     */
    public static PHPReference getWritable(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime)
    {
        // Sanity check
        assert implicitArrayInitOK(indexable) : "Indexable part of assignee should have been "
            + "implicitly initialized because of PREPARING_WRITE context.";

        // Evaluate index based on the indexable's type
        switch (indexable.getType())
        {
            // The indexable is not copied here. The element is created if absent, and the result
            // is cast to a reference.
            case PHPTYPE_ARRAY:
                // Read value from array element or automatically insert new element in array
                return (PHPReference) ArrayFacade.get(indexable.castToArray(), key, true, true, true);

            case PHPTYPE_STRING:
                // Attempt to write to a string offset will raise a "cannot make reference" fatal error
                runtime.raiseExecError(ErrorType.E_ERROR, null, "Variables.InvalidReferenceAssignment", null);

                // We won't actually get here
                return null;

            case PHPTYPE_OBJECT:
                // Read the element through the object's ArrayAccess handler
                PHPValue result = ObjectFacade.readDimension(runtime, indexable, key, true);
                // Objects and user-level references raise no notice. Any other result is a plain
                // value from the handler, and the notice reports that modifying it has no effect.
                if (result.getType() != PHPValue.Types.PHPTYPE_OBJECT && !result.isUserRef())
                {
                    // Not a reference - raise notice
                    if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE))
                    {
                        Object[] inserts = new Object[1];
                        inserts[0] = ObjectFacade.getPHPClass(indexable).getName();
                        runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.ElementModificationHasNoEffect", inserts);
                    }
                }

                // Return a dummy reference, instead of the read value
                if (!result.isRef())
                {
                    // Dummy reference will be assigned to a temporary variable
                    // Do not increase the permanent number of references.
                    result = result.newReference();
                    result.incReferences();
                }

                return (PHPReference) result;

            default:
                // Attempt to index a scalar - raise a warning
                runtime.raiseExecError(ErrorType.E_WARNING, null, "Variables.ScalarAsArray", null);
                // The fresh NULL reference is attached to nothing, so writes through it are
                // discarded after the warning.
                return PHPNull.NULL.newReference();
        }
    }

    /**
     * Return a reference to an array element and sets NULL if not yet set.
     *
     * Both the array and the element are created if not present.
     * The PHPReference arguments are guaranteed to already be writable by this point.
     *
     * @param indexable
     *            ({@link PHPValue}) variable which may be subject to array indexing
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @return ({@link PHPReference}) element reference
     */
    public static PHPReference getReadingPrepWrite(PHPValue indexable, RuntimeInterpreter runtime)
    {
        // Evaluate index based on the indexable's type
        PHPValue key = null;
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                // For arrays, create new element at first available offset ..
                key = PHPInteger.createInt(indexable.castToArray().getNextIndex());
                break;

            case PHPTYPE_STRING:
                // Can't use [] for strings
                runtime.raiseExecError(ErrorType.E_ERROR, null, "Array.EmptyKeyOnString", null);
                // If the fatal error returns, control continues to the overload with the key still
                // null, and the overload raises its own InvalidIncDec error for the string.
                break;

            case PHPTYPE_OBJECT:
                // ... and for objects, use a NULL index
                key = PHPNull.NULL;
                break;

            default:
                break;
        }

        return getReadingPrepWrite(key, indexable, runtime);
    }

    /**
     * Return a reference to an array element and sets NULL if not yet set.
     *
     * Both the array and the element are created if not present.
     * The PHPReference arguments are guaranteed to already be writable by this point.
     *
     * @param key
     *            ({@link PHPValue}) array element index
     * @param indexable
     *            ({@link PHPValue}) variable which may be subject to array indexing
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @return ({@link PHPReference}) element reference
     */
    public static PHPReference getReadingPrepWrite(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime)
    {
        // Sanity check
        assert implicitArrayInitOK(indexable) : "Indexable part of assignee should have been "
            + "implicitly initialized because of PREPARING_WRITE context.";

        // Evaluate index based on the indexable's type
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                // Read value from array element or automatically insert new element in array
                return (PHPReference) ArrayFacade.get(indexable, key, true, true, true);

            case PHPTYPE_STRING:
                // Attempt to increment or decrement a string offset raises a fatal error
                runtime.raiseExecError(ErrorType.E_ERROR, null, "Variables.InvalidIncDec", null);

                // We won't actually get here
                return null;

            case PHPTYPE_OBJECT:
                // Read the element through the object's ArrayAccess handler
                PHPValue result = ObjectFacade.readDimension(runtime, indexable, key, true);
                if (result.getType() != PHPValue.Types.PHPTYPE_OBJECT && !result.isUserRef())
                {
                    // Not a reference - raise notice
                    if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE))
                    {
                        Object[] inserts = new Object[1];
                        inserts[0] = ObjectFacade.getPHPClass(indexable).getName();
                        runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.ElementModificationHasNoEffect", inserts);
                    }
                }

                // Return a dummy reference, instead of the read value
                if (!result.isRef())
                {
                    // Dummy reference will be assigned to a temporary variable
                    // Do not increase the permanent number of references.
                    result = result.newReference();
                    result.incReferences();
                }

                return (PHPReference) result;

            default:
                // Attempt to index a scalar - raise a warning
                runtime.raiseExecError(ErrorType.E_WARNING, null, "Variables.ScalarAsArray", null);
                return PHPNull.NULL.newReference();
        }
    }

    /**
     * Return a reference to an array element and sets NULL if not yet set.
     *
     * Both the array and the element are created if not present.
     * The PHPReference arguments are guaranteed to already be writable by this point.
     *
     * This method has the same effect as {@link #getReadingPrepWrite(PHPValue, RuntimeInterpreter)},
     * except that it does not raise a notice when attempting to work with a dimension of an object
     * not implementing the ArrayAccess interface.
     *
     * @param indexable
     *            ({@link PHPValue}) variable which may be subject to array indexing
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @return ({@link PHPReference}) element reference
     */
    public static PHPReference getReadingPrepWriteOpassign(PHPValue indexable, RuntimeInterpreter runtime)
    {
        // Evaluate index based on the indexable's type
        PHPValue key = null;
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                // For arrays, create new element at first available offset ..
                key = PHPInteger.createInt(indexable.castToArray().getNextIndex());
                break;

            case PHPTYPE_STRING:
                // Can't use [] for strings
                runtime.raiseExecError(ErrorType.E_ERROR, null, "Array.EmptyKeyOnString", null);
                break;

            case PHPTYPE_OBJECT:
                // ... and for objects, use a NULL index
                key = PHPNull.NULL;
                break;

            default:
                break;
        }

        return getReadingPrepWriteOpassign(key, indexable, runtime);
    }

    /**
     * Return a reference to an array element and sets NULL if not yet set.
     *
     * Both the array and the element are created if not present.
     * The PHPReference arguments are guaranteed to already be writable by this point.
     *
     * @param key
     *            ({@link PHPValue}) array element index
     * @param indexable
     *            ({@link PHPValue}) variable which may be subject to array indexing
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @return ({@link PHPReference}) element reference
     */
    public static PHPReference getReadingPrepWriteOpassign(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime)
    {
        // Sanity check
        assert implicitArrayInitOK(indexable) : "Indexable part of assignee should have been "
            + "implicitly initialized because of PREPARING_WRITE context.";

        // Evaluate index based on the indexable's type
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                // Read value from array element or automatically insert new element in array
                return (PHPReference) ArrayFacade.get(indexable, key, true, true, true);

            case PHPTYPE_STRING:
                // Attempt to increment or decrement a string offset raises a fatal error
                runtime.raiseExecError(ErrorType.E_ERROR, null, "Variables.InvalidIncDec", null);

                // We won't actually get here
                return null;

            // Unlike getReadingPrepWrite, no notice is raised here.
            case PHPTYPE_OBJECT:
                // Get the element value without checking for Array Access interface
                PHPValue result = ObjectFacade.readDimension(runtime, indexable, key, true);
                if (!result.isRef())
                {
                    // Dummy reference will be assigned to a temporary variable
                    // Do not increase the permanent number of references.
                    result = result.newReference();
                    result.incReferences();
                }
                return (PHPReference) result;

            default:
                // Attempt to index a scalar - raise a warning
                runtime.raiseExecError(ErrorType.E_WARNING, null, "Variables.ScalarAsArray", null);
                return PHPNull.NULL.newReference();
        }
    }

    /**
     * Get contents of an object as part of an unset() operation.
     *
     * @param key
     *            ({@link PHPValue}) array element index
     * @param indexable
     *            ({@link PHPValue}) variable which may be subject to array indexing
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @return ({@link PHPValue}) element value
     */
    public static PHPValue getPrepUnset(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime)
    {
        switch (indexable.getType())
        {
            // Same lookup as getReading, but with the fourth flag true and the fifth false.
            case PHPTYPE_ARRAY:
                // Use array indexing routine to get the appropriate value
                return ArrayFacade.get(indexable, key, false, true, false);

            case PHPTYPE_STRING:
                // Not-applicable for strings
                runtime.raiseExecError(ErrorType.E_ERROR, null, "Array.UnsetStringOffset", null);
                // Callers receive null if the fatal error returns.
                return null;

            case PHPTYPE_OBJECT:
                // Get the element value without checking for Array Access interface
                PHPValue result = ObjectFacade.readDimension(runtime, indexable, key, false);
                // This test uses isRef rather than isUserRef as the write helpers do, so any
                // reference is returned as is. The assertion inside the block holds because of
                // this test.
                if (result.getType() != PHPValue.Types.PHPTYPE_OBJECT && !result.isRef())
                {
                    // Not a reference - raise notice
                    if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE))
                    {
                        Object[] inserts = new Object[1];
                        inserts[0] = ObjectFacade.getPHPClass(indexable).getName();
                        runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.ElementModificationHasNoEffect", inserts);

                        // Return a dummy reference, instead of the read value
                        assert !result.isRef();
                        // Dummy reference will be assigned to a temporary variable
                        // Do not increase the permanent number of references.
                        result = result.newReference();
                        result.incReferences();
                    }
                }

                return result;

            default:
                // Other types yield NULL with no diagnostic, unlike the write helpers.
                return PHPNull.NULL;
        }
    }

    /**
     * Get contents of an object as part of an isset() operation.
     *
     * @param key
     *            ({@link PHPValue}) array element index
     * @param indexable
     *            ({@link PHPValue}) variable which may be subject to array indexing
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @return ({@link PHPValue}) element value or null if none/unset
     */
    public static PHPValue getPrepIsset(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime)
    {
        // Evaluate index based on the indexable's type
        PHPValue result = null;
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                result = ArrayFacade.get(indexable, key, false, false, false);
                break;

            case PHPTYPE_STRING:
                // Handle read edge case
                byte[] contents = indexable.getByteArray();

                // Verify key type and value both
                PHPValue.Types keyType = key.getType();
                // Mirrors the string branch of getReading, but raises the warning through the
                // runtime argument and builds a new empty string for out-of-range offsets.
                if (!ArrayFacade.isValidKeyType(key) || keyType == PHPValue.Types.PHPTYPE_RESOURCE)
                {
                    // Log a warning
                    runtime.raiseExecError(ErrorType.E_WARNING, null, "Array.IllegalKey", null);
                }

                // Get offset into the string
                long index = key.getInt();
                if (index < 0 || index >= contents.length)
                {
                    // Array index is outside the array boundaries
                    if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE))
                    {
                        // Log a notice
                        Object[] inserts = new Object[1];
                        inserts[0] = Long.valueOf(index);
                        runtime.raiseExecError(ErrorType.E_NOTICE, null, "Array.BadStringIndex", inserts);
                    }

                    result = PHPString.create("");
                }
                else
                {
                    // Return read byte as String
                    assert (int) index == index : "Invalid string index: " + index;
                    result = PHPString.create(new byte[]
                    {
                        contents[(int) index]
                    });
                }
                break;

            case PHPTYPE_OBJECT:
                // Read the element through the object's ArrayAccess handler
                result = ObjectFacade.readDimension(runtime, indexable.castToObject(), key, false);
                break;

            default:
                // Indexing is not supported on other types
                result = PHPNull.NULL;
                break;
        }

        return result;
    }

    /**
     * Sets a reference to an array element and sets NULL if not yet set.
     *
     * Both the array and the element are created if not present.
     * Value assigned is the value of newValue
     *
     * @param indexable
     *            ({@link PHPValue}) object which may be subject to array indexing
     * @param key
     *            ({@link PHPValue}) array element index
     * @param newValue
     *            ({@link PHPValue}) array element value
     */
    public static void assignReference(PHPValue indexable, PHPValue key, PHPValue newValue)
    {
        // Sanity check
        assert implicitArrayInitOK(indexable) : "Indexable part of assignee should have been "
            + "implicitly initialized because of PREPARING_WRITE context.";

        // Evaluate index based on the indexable's type
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                // Read value from array element or automatically insert new element in array
                ArrayFacade.assignReference(indexable, key, newValue);
                break;

            case PHPTYPE_STRING:
            {
                // Raise a fatal error
                ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Variables.InvalidReferenceAssignment", null);

                // Reached only if the error is recoverable:
                // Render operation as equivalent string replace

                // Get the offset into the string and the replacing string
                long offset = key.getInt();
                // A non-string value is converted first so that a byte can be taken from it.
                if(newValue.getType()!=PHPValue.Types.PHPTYPE_STRING)
                    newValue = newValue.toPHPString();

                // Only the first byte of the new value is written, so "xyz" writes 'x'. The value
                // needs at least one byte, because index 0 of an empty byte array throws
                // ArrayIndexOutOfBoundsException.
                StringFacade.replaceByte(indexable.castToReference(), offset, newValue.getByteArray()[0]);
                break;
            }

            case PHPTYPE_OBJECT:
            {
                // In case we execute with non-fatal error levels, assignment is emulated using a
                // read followed by a write

                // Evaluate assignment target
                RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
                // The read runs first, so the ArrayAccess handler sees the offset being read
                // before the notice and the fatal error are raised.
                ObjectFacade.readDimension(runtime, indexable.castToObject(), key, false);

                // Log "can no readWrite edge case" diagnostic
                Object[] inserts = new Object[1];
                inserts[0] = ObjectFacade.getPHPClass(indexable).getName();
                runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.ElementModificationHasNoEffect", inserts);
                // If the fatal error returns, the write below still runs. The value is
                // dereferenced, so the object receives the value rather than the reference.
                runtime.raiseExecError(ErrorType.E_ERROR, null, "Object.OverloadedReferenceAssignment", null);

                // Fall back to writing the dereferenced value
                ObjectFacade.writeDimension(indexable, key, newValue.deref());
                break;
            }

            // Scalars that passed the assertion (true, any number, resources) only raise a
            // warning, and nothing is written.
            case PHPTYPE_BOOLEAN:
            case PHPTYPE_DOUBLE:
            case PHPTYPE_INT:
            case PHPTYPE_RESOURCE:
                // Attempt to index a scalar - raise a warning
                ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Variables.ScalarAsArray", null);
                break;

            // With assertions disabled, NULL reaches this branch because the assertion above is
            // its only other check. It is logged and a FatalError is thrown.
            default:
                // Assertion failure: unknown variable type
                if (LOGGER.isLoggable(SAPILevel.SEVERE))
                {
                    // Log the unknown type
                    Object[] inserts = new Object[1];
                    inserts[0] = indexable.getType();

                    LOGGER.log(SAPILevel.SEVERE, "3016", inserts);
                }

                // Throw fatal error
                throw new FatalError("Unknown Variable type.");
        }
    }

    /**
     * Assigns a value to an array element.
     *
     * Both the array and the element are created if not present.
     * Value assigned is the value of newValue
     *
     * @param indexable
     *            ({@link PHPValue}) object which may be subject to array indexing
     * @param key
     *            ({@link PHPValue}) array element index
     * @param newValue
     *            ({@link PHPValue}) array element value
     */
    public static void assignValue(PHPValue indexable, PHPValue key, PHPValue newValue)
    {
        // Sanity check
        assert implicitArrayInitOK(indexable) : "Indexable part of assignee should have been "
            + "implicitly initialized because of PREPARING_WRITE context.";

        // Evaluate index based on the indexable's type
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                // Read value from array element or automatically insert new element in array
                ArrayFacade.assignValue(indexable, key, newValue);
                break;

            case PHPTYPE_STRING:
            {
                // Get the offset into the string
                long offset = key.getInt();

                // Unlike assignReference, there is no conversion to string here. Only the first
                // byte of newValue's byte array is written; an empty array raises a warning and
                // writes nothing.
                byte[] newBytes = newValue.getByteArray();
                if (newBytes.length == 0)
                {
                    ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Variables.EmptyStringOffset", null);
                    break;
                }
                StringFacade.replaceByte(indexable.castToReference(), offset, newBytes[0]);
                break;
            }

            case PHPTYPE_OBJECT:
                // Let ArrayAccess interface handle this
                ObjectFacade.writeDimension(indexable, key, newValue);
                break;

            case PHPTYPE_BOOLEAN:
            case PHPTYPE_DOUBLE:
            case PHPTYPE_INT:
            case PHPTYPE_RESOURCE:
                // Attempt to index a scalar - raise a warning
                ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Variables.ScalarAsArray", null);
                break;

            default:
                // Assertion failure: unknown variable type
                if (LOGGER.isLoggable(SAPILevel.SEVERE))
                {
                    // Log the unknown type
                    Object[] inserts = new Object[1];
                    inserts[0] = indexable.getType();

                    LOGGER.log(SAPILevel.SEVERE, "3016", inserts);
                }

                // Throw fatal error
                throw new FatalError("Unknown Variable type.");
        }
    }

    /**
     * Sets the string values as part of $a[i] = $b or $a{i} = $b operation
     *
     * @param indexable
     *            ({@link PHPValue}) object which may be subject to array indexing
     * @param key
     *            ({@link PHPValue}) array element index
     * @param newValue
     *            ({@link PHPValue}) array element value
     * @return ({@link byte[]}) String assigned if the assignment succeeded
     */
    public static byte[] assignStringValue(PHPValue indexable, PHPValue key, PHPValue newValue)
    {
        // This method only handles strings
        if (indexable.getType() == PHPValue.Types.PHPTYPE_STRING)
        {
            // Get the offset into the string
            long offset = key.getInt();

            // newValue must yield at least one byte; an empty array raises a warning and writes
            // nothing.
            byte[] newBytes = newValue.getByteArray();
            if (newBytes.length == 0)
            {
                ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Variables.EmptyStringOffset", null);
                return null;
            }
            boolean success = StringFacade.replaceByte(indexable.castToReference(), offset, newBytes[0]);
            // The returned array holds only the byte written, so assigning "xy" returns {'x'}.
            // Null means nothing was written.
            if (success)
            {
                return new byte[]
                {
                    newBytes[0]
                };
            }

            return null;
        }

        // Unexpected variable type
        if (LOGGER.isLoggable(SAPILevel.SEVERE))
        {
            // Log the unknown type
            Object[] inserts = new Object[1];
            inserts[0] = indexable.getType();

            LOGGER.log(SAPILevel.SEVERE, "3016", inserts);
        }

        // Throw fatal error
        throw new FatalError("Unknown Variable type.");
    }

    /**
     * Unset element from indexable.
     *
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @param indexable
     *            ({@link PHPValue}) object which may be subject to array indexing
     * @param key
     *            ({@link PHPValue}) array element index
     */
    public static void unset(RuntimeInterpreter runtime, PHPValue indexable, PHPValue key)
    {
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                ArrayFacade.remove(runtime, indexable, key);
                break;

            case PHPTYPE_OBJECT:
                ObjectFacade.unsetDimension(runtime, indexable, key);
                break;

            case PHPTYPE_STRING:
                // Not-applicable for strings
                runtime.raiseExecError(ErrorType.E_ERROR, null, "Array.UnsetStringOffset", null);
                break;

            // Unset on any other type is ignored without a diagnostic.
            default:
                break;
        }
    }

    /**
     * Compute value of isset or empty expression.
     *
     * @param runtime
     *            ({@link RuntimeInterpreter}) execution context
     * @param indexable
     *            ({@link PHPValue}) object which may be subject to array indexing
     * @param key
     *            ({@link PHPValue}) array element index
     * @param ensureTrue
     *            ({@link boolean}) if true, compute the result of empty() instead of isset()
     * @return ({@link boolean}) result of isset(indexable{key}), or of empty(indexable{key}) if ensureTrue
     */
    public static boolean isSet(RuntimeInterpreter runtime, PHPValue indexable, PHPValue key, boolean ensureTrue)
    {
        boolean result = false;
        // For empty(), each branch below computes "set and truthy" and the XOR before the return
        // negates it. For example, an element holding 0 gives false, and false ^ true = true, so
        // empty() is true. A missing element under isset gives false ^ false = false.
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                PHPValue value = ArrayFacade.get(indexable.castToArray(), key, false, false, false);
                if (ensureTrue == false) // isset
                {
                    // A NULL element counts as not set, the same as a missing one.
                    result = (value.getType() != PHPValue.Types.PHPTYPE_NULL);
                }
                else // empty
                {
                    if (value.getType() == PHPValue.Types.PHPTYPE_NULL)
                    {
                        // A missing or NULL element counts as empty once the result is negated below
                        result = false;
                    }
                    else
                    {
                        result = value.getBoolean();
                    }
                }
                break;

            // Only the offset's bounds are checked and the byte itself is not inspected, so for
            // empty() every in-range offset gives false. For "abc", offset 1 is set and offset 5
            // is not. No key-type warning is raised here, unlike the read paths.
            case PHPTYPE_STRING:
                // Handle read edge case
                byte[] contents = indexable.getByteArray();

                // Get offset into the string
                long index = key.getInt();

                // Array index is inside the array boundaries?
                result = (index >= 0 && index < contents.length);
                break;

            // The handler's answer is also negated by the XOR below when ensureTrue is set.
            case PHPTYPE_OBJECT:
                // Let ArrayAccess handle test
                result = ObjectFacade.hasDimension(runtime, indexable, key, ensureTrue);
                break;

            default:
                // Non-indexable types are never set, so isset gives false and empty gives true.
                result = false;
                break;
        }

        // If we are called from 'empty', negate result
        result = result ^ ensureTrue;

        return result;
    }

    /**
     * Appends a value to an indexable, as in $a[] = $value.
     *
     * @param indexable
     *            ({@link PHPValue}) object which may be subject to array indexing
     * @param newValue
     *            ({@link PHPValue}) array element value
     */
    public static void assignValueNoKey(PHPValue indexable, PHPValue newValue)
    {
        // Sanity check
        assert implicitArrayInitOK(indexable) : "Indexable part of assignee should have been "
            + "implicitly initialized because of PREPARING_WRITE context.";

        // Evaluate index based on the indexable's type
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                // Append the value at the end of the array
                ArrayFacade.putAtTail(indexable, newValue, false);
                break;

            case PHPTYPE_STRING:
            {
                ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Array.EmptyKeyOnString", null);
                break;
            }

            case PHPTYPE_OBJECT:
            {
                // Let ArrayAccess handle assignment
                ObjectFacade.writeDimension(indexable, PHPNull.NULL, newValue);
                break;
            }

            case PHPTYPE_BOOLEAN:
            case PHPTYPE_DOUBLE:
            case PHPTYPE_INT:
            case PHPTYPE_RESOURCE:
                // Attempt to create a new element in a scalar - raise a warning
                ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Variables.ScalarAsArray", null);
                break;

            default:
                // With assertions disabled, unexpected types such as NULL are ignored without an
                // error.
                assert false : "unexpected PHPValue" + indexable.getType();
                break;
        }
    }

    /**
     * Appends a reference to an indexable, as in $a[] =& $ref.
     *
     * @param indexable
     *            ({@link PHPValue}) object which may be subject to array indexing
     * @param newValue
     *            ({@link PHPValue}) array element value
     */
    public static void assignReferenceNoKey(PHPValue indexable, PHPValue newValue)
    {
        // Sanity check, as this call follows a getReadingPrepWrite which might have
        // initialized an array in its suboperation (if not a string)
        assert implicitArrayInitOK(indexable) : "Indexable part of assignee should have been "
            + "implicitly initialized because of PREPARING_WRITE context.";

        // Evaluate index based on the indexable's type
        switch (indexable.getType())
        {
            case PHPTYPE_ARRAY:
                // Append the reference at the end of the array
                ArrayFacade.putAtTail(indexable, newValue, true);
                break;

            case PHPTYPE_STRING:
            {
                ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Variables.InvalidReferenceAssignment",
                                         null);
                break;
            }

            case PHPTYPE_OBJECT:
            {
                // In case we execute with non-fatal error levels, assignment is emulated using a
                // read followed by a write

                // Evaluate assignment target
                RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
                PHPValue key = PHPNull.NULL;
                // Same read, notice and fatal-error sequence as assignReference, using NULL as the
                // offset as for [].
                ObjectFacade.readDimension(runtime, indexable, key, false);

                // Log "can no readWrite edge case" diagnostics
                Object[] inserts = new Object[1];
                inserts[0] = ObjectFacade.getPHPClass(indexable).getName();
                runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.ElementModificationHasNoEffect", inserts);
                runtime.raiseExecError(ErrorType.E_ERROR, null, "Object.OverloadedReferenceAssignment", null);

                // Let PHPClass handle assignment ArrayAccess interface
                ObjectFacade.writeDimension(runtime, indexable, key, newValue);
                break;
            }

            case PHPTYPE_BOOLEAN:
            case PHPTYPE_DOUBLE:
            case PHPTYPE_INT:
            case PHPTYPE_RESOURCE:
                // Attempt to create a new element in a scalar - raise a warning
                ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_WARNING, null, "Variables.ScalarAsArray", null);
                break;

            default:
                assert false : "unexpected PHPValue" + indexable.getType();
                break;
        }
    }

    /**
     * Utility method for implicitArrayInit.
     *
     * @param indexable
     *            ({@link PHPValue}) variable which may be subject to array indexing
     * @return ({@link boolean}) true if indexable is an appropriate state to hold an array.
     */
    private static boolean implicitArrayInitOK(PHPValue indexable)
    {
        // True unless the indexable is NULL, false or the empty string, which are the values the
        // preparing-write step is expected to have replaced with an array. For example, true, 0
        // and "a" pass, while null, false and "" fail. Scalars that pass reach the ScalarAsArray
        // branches instead.
        return indexable.getType() != PHPValue.Types.PHPTYPE_NULL &&
               !(indexable.getType() == PHPValue.Types.PHPTYPE_BOOLEAN && !indexable.getBoolean()) &&
               !(indexable.getType() == PHPValue.Types.PHPTYPE_STRING && StringFacade.strlen(indexable) == 0);
    }

}
