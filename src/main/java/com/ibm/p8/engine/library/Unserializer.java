package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.Classes;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.PHPCallback;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.MagicMethodInfo;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.string.StringCore;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.spl.Serializable;
import com.ibm.p8.engine.opcode.InvocableStackEntry;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

/*
 * Implementation of unserialize function which returns a PHPValue
 * from a serialised code.
 */
public final class Unserializer {
	// logger
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.CoreLibrary);
    // Interpreter for the thread that is handling this unserialise request.
    private final RuntimeInterpreter runtime;
    // original buffer passed for parsing
    private final byte[] buffer;
    // Current position in *buffer* to unserialize from
    private int pos;
    // Array of unserialized 'top level' values, used for reference lookup.
    private UnserializedData values;

    /**
     * Constructor that initializes unserializer object with passed (serialized) buffer.
     * @param interpreter Current interpreter.
     * @param bytes Serialized value.
     */
    public Unserializer(RuntimeInterpreter interpreter, byte[] bytes) {
        this.values = null;
        this.runtime = interpreter;
        this.buffer = bytes;
        this.pos = 0;
	    values = new UnserializedData();
    }

    /**
     * Constructor that initializes unserializer object with passed (serialized) buffer. When
     * previously unserialized data is passed via unserializedData argument it's assumed that we handle
     * initial part (already unserialized) of the same buffer. Thanks to this Unserializer doesn't
     * have to be reinitialized, we only need to handle the rest of the buffer with previously
     * unserialized data.
     * @param interpreter Current interpreter.
     * @param bytes Serialized value.
     * @param startingFrom Position in the buffer from which we want to unserialize data from.
     * @param unserializedData Instance of <code>UnserializedData</code> containing data previously
     *  unserialized.
     */
    public Unserializer(RuntimeInterpreter interpreter, byte[] bytes, int startingFrom, 
    		UnserializedData unserializedData) {
	    runtime = interpreter;
	    buffer = bytes;
	    pos = startingFrom;
	    values = unserializedData;
    }

    /**
     * Returns the current position of cursor within buffer that was passed to this Unserializer.
     * @return Position of the cursor in the buffer.
     */
    public int getCurrentPosition() {
    	return pos;
    }
    
    /**
     * Unserialize the next data in the buffer into a PHP value.
     *
     * @return PHP Value.
     */
    public PHPValue unserializeNext() throws UnserializerException {
        return unserializeNextInto(null, null);
    }

    /**
     * Unserialize the next data in the buffer into the specified PHP value/key within <code>container
     *</code>.
     *
     * @param container Container to add to.
     * @param key ArrayNode or property key to add under.
     * @return Value.
     */
    private PHPValue unserializeNextInto(PHPValue container, PHPValue key) throws
            UnserializerException {
        byte nextByte = getByteAt(pos);
        PHPValue retVal;
        if (78 == nextByte) {
            retVal = unserialiseNull();
            // add to container
            addToContainer(container, key, retVal, false);

        } else if (98 == nextByte) {
            retVal = unserialiseBool();
            // add to container
            addToContainer(container, key, retVal, false);
        } else if (105 == nextByte) {
            retVal = unserialiseInteger();
            // add to container
            addToContainer(container, key, retVal, false);
        } else if (100 == nextByte) {
            retVal = unserialiseDouble();
            // add to container
            addToContainer(container, key, retVal, false);
        } else if (115 == nextByte) {
            retVal = unserialiseString();
            // add to container
            addToContainer(container, key, retVal, false);
        } else if (83 == nextByte) {
            retVal = unserialiseString();
            // add to container
            addToContainer(container, key, retVal, false);
        } else if (97 == nextByte) {
            PHPValue newArray = PHPArray.createArray();
            PHPValue realVal = addToContainer(container, key, newArray, false);
            unserialiseArrayElements(newArray);
            return realVal;
        } else if (79 == nextByte) {
            retVal = unserialiseObject(false);
            // add to container
            retVal = addToContainer(container, key, retVal, false);
            unserialiseObjectProperties(retVal);
        } else if (67 == nextByte) {
            retVal = unserialiseObject(true);
            retVal = addToContainer(container, key, retVal, false);
            unserializeCustomObjetBody(retVal);
        } else if (114 == nextByte) {
            retVal = unserialiseExistingObject();
            // add to container
            retVal = addToContainer(container, key, retVal, false);
        } else if (82 == nextByte) {
            retVal = unserialiseReference();
            // add reference to container
            addToContainer(container, key, retVal, true);
        } else {
            throw new UnserializerException(pos);
        }

        return retVal;
    }

    /**
     * Add the value to the specified container under 'key'. Note that key may just be an int,
     * if the container is a non-associative array. If assignByRef is true the
     * resulting value will be of PHPTYPE_REFERENCE.
     *
     * @param container The array/object to add to.
     * @param key The key to assign under.
     * @param value The value to add.
     * @param assignByRef true if assigning by reference, false otherwise.
     * @return The actual value after assigning (usually a reference for easy chained adding).
     */
    private PHPValue addToContainer
    		(PHPValue container, PHPValue key, PHPValue value, boolean assignByRef) {
        if (!value.isRef() && assignByRef) {
            value = value.newUnwritableReference();
        }

        if (container == null) {
            // top-level value
            if (!value.isRef()) {
                value = value.newReference();
            }

            values.add(value);
            return value;
        } else if (container.getType() == PHPValue.Types.PHPTYPE_OBJECT) {
            // object property
            // assume non-public properties are already mangled
            PHPArray properties = ObjectFacade.getProperties(container);
            ByteString mangledName = key.getByteString();
            ArrayNode prop = properties.findNode(mangledName);

            if (prop == null) {
                // not part of object already
                // compute property visibility from mangled name
                ByteString publicName = publicName(mangledName);

                Visibility visibility = visibility(mangledName);
                // add new property to the object
                prop = ((PHPObject)container.deref()).addProperty(publicName, runtime);
                assert (prop != null);
                prop.getPropertyDescriptor().setVisibility(visibility); // set new visibility for this property
            }

            if (assignByRef) {
                prop.putReference(value);
                return value;
            } else {
                prop.putValue(value);
                PHPValue realVal = prop.getWritableValue();
                values.add(realVal);
                return realVal;
            }
        } else if (container.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
            // array element
            if (assignByRef) {
                ArrayFacade.assignReference(container, key, value);
                return value;
            } else {
                ArrayFacade.assignValue(container, key, value);
                PHPValue realVal = ArrayFacade.get(container, key, false, true, false);
                if (!realVal.isRef()) {
                    realVal = realVal.newReference();
                }

                values.add(realVal);
                return realVal;
            }
        } else {
            assert (false);
        }

        return value;
    }

    /**
     * Get the visibility from a mangled ByteString.
     *
     * @param mangledName The mangled name.
     * @return The visibility of the property.
     */
    private Visibility visibility(ByteString mangledName) {
        byte[] mangledBytes = mangledName.getBytes();
        if ((mangledBytes.length > 3) && (mangledBytes[0] == 0)) {
            if (mangledBytes[1] == '*') {
                return Visibility.PROTECTED;
            }
            return Visibility.PRIVATE;
        }
        return Visibility.PUBLIC;
    }

    /**
     * Get the 'public' name from a mangled name. For non-public values this strips the
     * prepended zeros/* or class because SPL does this. A straight var_dump will show the names
     * including the zeros/* or class. getProperties() will return stripped keys.
     *
     * @param mangledName The name to strip.
     * @return The stripped name.
     */
    private ByteString publicName(ByteString mangledName) {
        byte[] mangledBytes = mangledName.getBytes();
        if ((mangledBytes.length > 3) && (mangledBytes[0] == 0)) {
            int ni = 1;
            while (ni < mangledBytes.length) {
                if (mangledBytes[ni] == 0) {
                    return new ByteString(mangledBytes, ni + 1, mangledBytes.length - (ni + 1));
                }
                ++ni;
            }
        }
        return mangledName;
    }

    /**
     * Returns the byte (ASCII code) of the character in 'buffer' at position 'offset'.
     *
     * @param offset The position to read from.
     * @return The byte at that position.
     * @throws UnserializerException if offset lies outside the buffer.
     */
    private byte getByteAt(int offset) throws UnserializerException {
        if (offset >= 0 && offset < buffer.length) {
            return buffer[offset];
        }
        throw new UnserializerException(buffer.length);
    }

    /**
     * Simple convenience function that ensures the byte 'b' is at position i in buffer, failing
     * with UnserializerException otherwise.
     *
     * @param offsetToCheck The position to retrieve the byte from.
     * @param b The expected byte.
     * @throws UnserializerException If the byte at offsetToCheck is not equal to 'b'.
     */
    private void confirm(int offsetToCheck, byte b) throws UnserializerException {
        if (getByteAt(offsetToCheck) != b) {
            throw new UnserializerException(offsetToCheck);
        }
    }

    /**
     * N;
     *
     * @return PHPNull value
     */
    private PHPValue unserialiseNull() throws UnserializerException {
        confirm(pos++, (byte)'N');
        confirm(pos++, (byte)';');
        return PHPNull.NULL;
    }

    /**
     * b:1; or b:0;
     *
     * @return PHP Boolean Value
     */
    private PHPValue unserialiseBool() throws UnserializerException {
        confirm(pos++, (byte)'b');
        confirm(pos++, (byte)':');
        byte asByte = getByteAt(pos++);
        boolean value;

        if ('0' == asByte) {
            value = false;
        } else if ('1' == asByte) {
            value = true;
        } else {
            throw new UnserializerException(pos);
        }
        confirm(pos++, (byte)';');
        return PHPBoolean.createBool(value);
    }

    /**
     * i:([-])[0-9]+;
     *
     * @return PHP long value.
     */
    private PHPValue unserialiseInteger() throws UnserializerException {
        confirm(pos++, (byte)'i');
        confirm(pos++, (byte)':');
        long value = unserializeRawLong(false);
        confirm(pos++, (byte)';');
        return PHPValue.boxLong(value);
    }

    /**
     * Scan up to the semicolon followed by confirming and reading a double from a byte
     * array substring.
     *
     * @return PHP Double Value.
     */
    private PHPValue unserialiseDouble() throws UnserializerException {
        confirm(pos++, (byte)'d');
        confirm(pos++, (byte)':');
        int start = pos;
        int digits = 0;
        do {
            ++digits;
            pos++;
        } while (getByteAt(pos) != ';');

        String asString = null;
        String runtimeEncoding;
		try {
			runtimeEncoding = runtime.getRuntimeEncoder().getEncoding();

	        asString = new String(buffer, start, digits, runtimeEncoding);
		} catch (UnsupportedEncodingException e) {
			// print severe error message to error log
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				LOGGER.log(SAPILevel.SEVERE, "3096");
			}
			// throw unrecoverable (server) error
			throw new FatalError("Unsupported runtime encoding!");
		}

        double value = 0.0;

        if (asString.equals("INF")) {
            value = Double.POSITIVE_INFINITY;
        } else if (asString.equals("-INF")) {
            value = Double.NEGATIVE_INFINITY;
        } else if (asString.equals("NAN")) {
            value = Double.NaN;
        } else {
            value = StringCore.convertStringToDouble(asString, false);
        }

        confirm(pos++, (byte)';');

        return PHPDouble.createDouble(value);
    }

    /**
     * s:length:"..."; - reads a string of the given length from the byte array.
     *
     * @return PHP String Value.
     */
    private PHPValue unserialiseString() throws UnserializerException {
        confirm(pos++, (byte)'s');
        confirm(pos++, (byte)':');
        int length = unserializeRawInt(true);
        confirm(pos++, (byte)':');
        confirm(pos++, (byte)'"');
        int stringStart = pos;
        // Simply add the length to make sure we get to the correct position
        // despite null's etc.
        pos += length;
        confirm(pos++, (byte)'"');
        // If there are no more bytes in the stream there must be no semicolon.
        if (1 + stringStart + length < buffer.length) {
            confirm(pos++, (byte)';');
        }
        // Now create the PHP String from the buffer.
        return PHPString.create(buffer, stringStart, length);
    }

    /**
     * Get all the elements in an array from the serialised form.
     *
     * @param array The array to add to.
     */
    private void unserialiseArrayElements(PHPValue array) throws UnserializerException {
        confirm(pos++, (byte)'a');
        confirm(pos++, (byte)':');
        int elements = unserializeRawInt(true);
        confirm(pos++, (byte)':');
        confirm(pos++, (byte)'{');
        while (elements > 0) {
            PHPValue key = unserializeKey();
            unserializeNextInto(array, key);
            --elements;
        }
        confirm(pos++, (byte)'}');
    }

    /**
     * Returns a new instance of class with the name of the serialised object. If the class is not
     * defined a IncompleteClass instance is created.
     *
     * @param isCustom true if the object is serialised as a custom object.
     * @return A PHPObject of the appropriate class (or IncompleteClass).
     * @throws UnserializerException.
     */
    private PHPValue unserialiseObject(boolean isCustom) throws UnserializerException {
        if (isCustom) {
            confirm(pos++, (byte)'C');
        } else {
            confirm(pos++, (byte)'O');
        }
        confirm(pos++, (byte)':');
        int classNameLength = unserializeRawInt(true);
        confirm(pos++, (byte)':');
        confirm(pos++, (byte)'"');
        int classNameStart = pos;
        // Simply add the length to make sure we get to the correct position
        // despite null's etc.
        pos += classNameLength;
        confirm(pos, (byte)'"');

        String className = null;
        String runtimeEncoding;
        try {
        	runtimeEncoding = runtime.getRuntimeEncoder().getEncoding();

        	className = new String(buffer, classNameStart, classNameLength, runtimeEncoding);
        }
        catch (UnsupportedEncodingException e) {
        	// print severe error message to error log
        	if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
        		LOGGER.log(SAPILevel.SEVERE, "3097");
        	}
        	// throw unrecoverable (server) error
        	throw new FatalError("Unsupported runtime encoding!");

        }

        Classes classes = runtime.getClasses();
        NameString classNameString = new NameString(className);
        if (classes.isClassDefined(classNameString, true)) {
            PHPClass classToInstantiate = classes.getPHPClass(classNameString);
            return PHPObject.createObject(classToInstantiate);
        }
        String unserializeCallBack = runtime.getOptions().getUnserializeCallback();

        if (unserializeCallBack != null &&
            !(unserializeCallBack.trim().equals(""))) {
            PHPCallback callback = new PHPCallback(PHPString.create(unserializeCallBack), runtime);

            if (callback.isInvocable(false, true, true)) {
                PHPValue className_ph = PHPString.create(className);
                callback.invoke(new PHPValue[]{ className_ph });
                if (classes.isClassDefined(classNameString, true)) {
                    PHPClass classToInstantiate = classes.getPHPClass(classNameString);
                    return PHPObject.createObject(classToInstantiate);
                }
                Object[] inserts = new Object[] {unserializeCallBack};
                runtime.raiseDocRefError(null, null, null, ErrorType.E_WARNING,
                        null, "Unserialize.CallbackDidntWork", inserts);
            }
            else {
                Object[] inserts = new Object[] {unserializeCallBack};
                runtime.raiseDocRefError(null, null, null, ErrorType.E_WARNING,
                        null, "Unserialize.BadCallback", inserts);
            }
        }

        PHPClass classToInstantiate = classes.getPHPClass(IncompleteClass.PHP_CLASS_NAMESTRING);
        PHPValue object = PHPObject.createObject(classToInstantiate);
        PHPObject internalObject = (PHPObject)object.deref();
        ArrayNode prop = internalObject.addProperty(runtime.getCommonEncode("__PHP_Incomplete_Class_Name"), runtime);
        prop.putValue(PHPString.create(className));
        return object;
    }

    /**
     * Unserialise all of the properties from the current cursor, then call __wakeup if the
     * object's class provides it.
     *
     * @param object The object to add the properties to.
     * @throws UnserializerException
     */
    private void unserialiseObjectProperties(PHPValue object) throws
            UnserializerException {
        confirm(pos++, (byte)'"');
        confirm(pos++, (byte)':');
        int elements = unserializeRawInt(true);
        confirm(pos++, (byte)':');
        confirm(pos++, (byte)'{');
        while (elements > 0) {
            // Get the property name
            PHPValue key = unserializeKey();

            // Get the value
            unserializeNextInto(object, key);
            --elements;
        }
        confirm(pos++, (byte)'}');

        //if the object's of incomplete class type we don't call __wakeup
        if (ObjectFacade.instanceOf(runtime, object, IncompleteClass.PHP_CLASS_NAMESTRING) == false) {
            //for each object (of class type) being unserialized we check for implementation of __wakeup method
            XAPIMethodImpl wakeUpMethod = ObjectFacade.getMethod(runtime, object, MagicMethodInfo.WAKEUP.getName(), true);
            if (wakeUpMethod != null && wakeUpMethod.getImplicitCallType() == InvocableStackEntry.ImplicitCallType.NotImplicit) {
                wakeUpMethod.getMethod().invokeVoid(runtime, object);
            }
        }
    }

    /**
     * Unserialize custom object - parsing and calling it's unserialize method.
     *
     * @param object Object to be unserialized.
     * @throws UnserializerException
     */
    private void unserializeCustomObjetBody(PHPValue object) throws
            UnserializerException {
        PHPClass theClass = ObjectFacade.getPHPClass(object);
        if (theClass.implementsInterface(Serializable.PHP_CLASS_NAMESTRING)) {
            confirm(pos++, (byte)'"');
            confirm(pos++, (byte)':');
            int length = unserializeRawInt(true);
            confirm(pos++, (byte)':');
            confirm(pos++, (byte)'{');
            int stringStart = pos;
            // Simply add the length to make sure we get to the correct position
            // despite null's etc.
            pos += length;
            confirm(pos++, (byte)'}');
            PHPValue customData = PHPString.create(buffer, stringStart, length);
            PHPMethod unserialize = ObjectFacade.getMethod
            		(runtime, object, Serializable.UNSERIALIZE_METHOD_NAMESTRING, true).getMethod();
            PHPValue arg = ArgumentSemantics.passSemanticsWarn(customData,
                unserialize.getMethodBody().getParameterPassSemantics(0));
            unserialize.invokeVoid(runtime, object, arg);
        } else {
        	if (runtime.getErrorHandler().isErrorActive(ErrorType.E_WARNING)) {
        		Object[] inserts = new Object[] { theClass.getName() };
        		runtime.raiseExecError(ErrorType.E_WARNING, null, "Unserialize.NoCustomUnserializer", inserts);
        	}
            throw new UnserializerException(pos);
        }
    }

    /**
     * Get a reference to a written value (return the actual reference to the value added).
     *
     * @return PHP Reference.
     */
    private PHPValue unserialiseReference() throws UnserializerException {
        confirm(pos++, (byte)'R');
        confirm(pos++, (byte)':');
        int position = unserializeRawInt(true);
        PHPValue toBeReferenced = values.get(position);
        if (toBeReferenced == null) {
            /* failed to get the reference from the array */
            throw new UnserializerException(pos);
        }
        confirm(pos++, (byte)';');
        if (!toBeReferenced.isRef()) {
            toBeReferenced = toBeReferenced.newReference();
            toBeReferenced.incReferences();
        }
        return toBeReferenced;
    }

    /**
     * Get a reference to a previously written object's value.
     *
     * @return PHP Object.
     */
    private PHPValue unserialiseExistingObject() throws UnserializerException {
        confirm(pos++, (byte)'r');
        confirm(pos++, (byte)':');
        int position = unserializeRawInt(true);
        PHPValue toBeReferenced = values.get(position);
        if (toBeReferenced == null || toBeReferenced.getType() != PHPValue.Types
                            .PHPTYPE_OBJECT) {
            throw new UnserializerException(pos);
        }
        confirm(pos++, (byte)';');
        return toBeReferenced;
    }

    /**
     * Read in the next raw long from the buffer (up to the end of an integer). Optionally check
     * to ensure everything parse was positive.
     *
     * @param requirePositive true if the integer must be postive.
     * @return The integer read
     * @throws UnserializerException if the integer wasn't terminated, or the sign wasn't positive
     *                               when expected.
     */
    private long unserializeRawLong(boolean requirePositive) throws UnserializerException {
		int start = pos;
		int digits = 0;
		do {
			++digits;
			++pos;
		} while (getByteAt(pos) != ':' && getByteAt(pos) != ';');

        String intAsString = null;
		String runtimeEncoding;
		try {
			runtimeEncoding = runtime.getRuntimeEncoder().getEncoding();

	        intAsString = new String(buffer, start, digits, runtimeEncoding);
		}
		catch (UnsupportedEncodingException e) {
			// print severe error message to error log
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				LOGGER.log(SAPILevel.SEVERE, "3098");
			}
			// throw unrecoverable (server) error
			throw new FatalError("Unsupported runtime encoding!");
		}

        long value;
        try {
            value = Long.parseLong(intAsString);
        } catch (NumberFormatException e) {
            throw new UnserializerException(start);
        }

        if (requirePositive && value < 0) {
            throw new UnserializerException(start);
        }

        return value;
    }

    /**
     * Read in the next raw int from the buffer (up to the end of an integer). Optionally check
     * to ensure everything parse was positive.
     *
     * @param requirePositive true if the integer must be postive.
     * @return The integer read
     * @throws UnserializerException if the integer wasn't terminated, or the sign wasn't positive
     *                               when expected.
     */
    private int unserializeRawInt(boolean requirePositive) throws UnserializerException {
		int start = pos;
		int digits = 0;
		do {
			++digits;
			++pos;
		} while (getByteAt(pos) != ':' && getByteAt(pos) != ';');

        String intAsString = null;
		String scriptEncoding;
		try {
			scriptEncoding = runtime.getRuntimeEncoder().getEncoding();

	        intAsString = new String(buffer, start, digits, scriptEncoding);
		}
		catch (UnsupportedEncodingException e) {
			// print severe error message to error log
			if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
				LOGGER.log(SAPILevel.SEVERE, "3098");
			}
			// throw unrecoverable (server) error
			throw new FatalError("Unsupported script encoding!");
		}

        int value;
        try {
            value = Integer.parseInt(intAsString);
        } catch (NumberFormatException e) {
            throw new UnserializerException(start);
        }

		if (requirePositive && value < 0) {
			throw new UnserializerException(start);
		}

		return value;

    }

    /**
     * Unserialize a key. Assumes that 'pos' is at the start of a key type character.
     *
     * @return The key.
     */
    private PHPValue unserializeKey() throws UnserializerException {
        byte key = getByteAt(pos);
        if ('i' == key) {
            return unserialiseInteger();
        } else if ('s' == key) {
            return unserialiseString();
        } else {
            throw new UnserializerException(pos);
        }
    }
}
