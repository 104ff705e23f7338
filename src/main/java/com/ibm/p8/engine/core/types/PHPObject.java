package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.CustomClassData;
import com.ibm.p8.engine.core.object.ExceptionFacade;
import com.ibm.p8.engine.core.object.MagicMethodInfo;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.ObjectHandlers;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.PHPPropertyHelpers;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.operators.BinaryOperation;
import com.ibm.p8.engine.core.operators.IncDecOperation;
import com.ibm.p8.engine.core.operators.UnaryOperation;
import com.ibm.p8.engine.core.string.ByteArrayCore;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.library.IncompleteClass;
import com.ibm.p8.engine.library.StandardClasses;
import com.ibm.p8.engine.library.spl.Serializable;
import com.ibm.p8.engine.opcode.PHPPropertyref;

import java.io.ByteArrayOutputStream;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The implementation of a PHP Object. In PHP this implements the corresponding
 * ZVAL, along with aspecting the corresponding ZOBJ structure that is in Zend.
 *
 * PHPObjects are mutable as the name suggests, however it borrows from the
 * mutable/immutable pairs to guard illegal objects (e.g. thread local) from
 * being put into an immutable structures, rather than treating references etc.
 */
public class PHPObject extends AbstractDirectPHPValue implements Cloneable {
    /**
     * Kinds of magic accessor guarded against re-entry. The ordinal is the bit index in each
     * property's guard BitSet, so the constant order is part of that layout.
     */
    public static enum GuardType {
        GET,
        SET,
        UNSET,
        ISSET;

        /**
         * Initial size for each guard BitSet. It should match the number of constants, though
         * BitSet grows on demand.
         */
        public static final int TOTAL_GUARDS = 4;
    }

    /**
     * PHPObjects are represented within the compiler as a set of handlers
     * operating on a pointer to an object. Since these differ according to
     * whether the object implements a PHPClass or is an internal or extension
     * class, the appropriate handler is called via this object.
     */
    private ObjectHandlers objectHandlers;
    /**
     * Indicate whether __get, __set etc are in use.
     */
    private Map<ByteString, BitSet> magicMethodGuards = new HashMap<ByteString, BitSet>();
    /**
     * Fixed at construction, since no setter exists. objectHandlers starts from this class but can
     * be replaced independently.
     */
    private PHPClass phpclass;
    /**
     * A php object wraps an object from the native host system that may be
     * accessed in the context of php object handlers.
     */
    private Object nativeObject;
    /**
     * The properties associated to the object, maps property names to
     * potentially arbitrary values.
     */
    private PHPArray properties;
    /**
     * The instance ID is a long value given when the object is created, that
     * identifies it.
     */
    private long instanceID;
    /**
     * Holders counted by incReferences/decReferences; getReferences stays 1, objects are never
     * copied on write.
     */
    private int references;
    private CustomClassData customData;
    /**
     * XAPIC Session objects need a token associated with the session, which
     * is held in a PHPObject. This enables retrieval of that token.
     */
    private Object xapicToken;

    /**
     * Fallback text for an object that cannot be converted to a string.
     */
    private static final String S_OBJECT = "Object";

    /**
     * Creates a new empty object.
     *
     * @param inPhpClass
     * @param inInstanceID
     */
    public PHPObject(PHPClass inPhpClass, long inInstanceID) {
        super();

        objectHandlers = inPhpClass.getObjectHandlers();
        phpclass = inPhpClass;
        // Initial property values come from the class's declared property descriptors.
        properties = PHPPropertyHelpers.initPropertyValues(phpclass.getPropertyDescriptors());
        instanceID = inInstanceID;
        xapicToken = null;
    }

    /**
     * Create a new object of the provided class type.
     *
     * @param phpclass
     * @return
     */
    public static PHPObject createObject(PHPClass phpclass) {
        // Instances are built by the class, so the class decides how construction is done for it.
        return phpclass.createInstance();
    }

    /**
     * Creates a new object of the provided class type. The native object may be
     * tracked by the PHPObject, and may be retrieved via handler functions.
     *
     * @param phpclass
     * @param userData
     * @return
     */
    public static PHPObject createObject(PHPClass phpclass, Object userData) {
        return phpclass.createInstance(userData);
    }

    @Override
    public Types getType() {
        return Types.PHPTYPE_OBJECT;
    }

    @Override
    public boolean isObject() {
        return true;
    }

    /**
     * Convert to the given type according the engine rules if there's no cast handling defined.
     *
     * @param targetType One of {@link Types#PHPTYPE_BOOLEAN}, {@link Types#PHPTYPE_DOUBLE},
     *                   {@link Types#PHPTYPE_INT} or {@link Types#PHPTYPE_STRING}.
     * @return The result value. May return null in case of error.
     */
    private PHPValue getAsType(Types targetType) {
        // Precondition: only scalar targets. Any other type fails the assertion when assertions
        // are on.
        assert(targetType == Types.PHPTYPE_BOOLEAN || targetType == Types.PHPTYPE_DOUBLE ||
               targetType == Types.PHPTYPE_INT || targetType == Types.PHPTYPE_STRING) :
               "this conversion method should only be used to convert to bool, double, int or string";

        PHPValue originalValue = this;

        // A cast handler takes precedence over a get handler. Once a cast handler exists, the get
        // handler is never consulted, even if the cast fails.
        if (getObjectHandlers().hasCastHandler(originalValue)) {
            PHPValue convertedValue = ObjectFacade.castObject(originalValue, targetType);
            // Failure is signalled by castObject handing back the very same instance, so this is
            // an identity comparison, not equals.
            if (convertedValue == originalValue) {
                // Couldn't cast to the requested type. Give up.
                RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();

                if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE)) {
                    runtime.raiseExecError(
                            ErrorType.E_NOTICE,
                            null,
                            "Object.Conversion",
                            new Object[]{ObjectFacade.getPHPClass(this).getName(), PHPValue.getTypeName(targetType)});
                }

                return null;
            }

            return convertedValue;
        }
        else if (getObjectHandlers().hasGetHandler(originalValue)) {
            PHPValue convertedValue = getObjectHandlers().get(ThreadLocalRuntime.getRuntimeInterpreter(), originalValue);
            if (convertedValue.getType() != Types.PHPTYPE_OBJECT) {
                return convertedValue;
            }
        }

        // Null here means no conversion was possible. No error is raised on this path, so each
        // caller chooses its own fallback.
        return null;
    }

    @Override
    public double getDouble() {
        PHPValue d = getAsType(Types.PHPTYPE_DOUBLE);
        if (d != null) {
            return d.getDouble();
        }
        else {
            RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
            if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE))
            runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.Conversion", new Object[]{ObjectFacade.getPHPClass(this).getName(), "double"});
        }

        // An object that cannot be converted yields 1 as its number.
        return 1;
    }

    @Override
    public long getInt() {
        PHPValue i = getAsType(Types.PHPTYPE_INT);
        if (i != null) {
            return i.getInt();
        }
        else {
            RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
            if (runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE))
            runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.Conversion", new Object[]{ObjectFacade.getPHPClass(this).getName(), "int"});
        }

        // Same fallback as getDouble: an unconvertible object reads as int 1.
        return 1;
    }

    @Override
    public String getJavaString() {
        RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
        PHPValue toCast = this;
        // Unlike getAsType, this calls the handler's castObject directly and tests the result
        // type, not identity. Keep in step with getByteString, which repeats this logic.
        PHPValue castResult = getObjectHandlers().castObject(runtime, toCast, PHPValue.Types.PHPTYPE_STRING);
        if(castResult.getType() == Types.PHPTYPE_STRING){
            return castResult.getJavaString();
        }else {
            // __toString is tried only when the handler cast did not give a string.
            if (this.hasMagicMethod(MagicMethodInfo.TOSTRING)) {
                PHPValue toStringRetVal = invokeToString(runtime);
                return toStringRetVal.getJavaString();
            }
        }
        // Reaching here raises two errors in this order, E_RECOVERABLE_ERROR then E_NOTICE, and the result
        // is the literal "Object".
        Object [] inserts = {this.phpclass.getName(), "string"};
        runtime.raiseExecError(ErrorType.E_RECOVERABLE_ERROR, null, "Object.Conversion", inserts);
        runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.ForcedConversion", inserts);
        return S_OBJECT;
    }

    @Override
    public String getJavaStringForOutput() {
        PHPValue toCast = this;
        PHPValue casted = ObjectFacade.castObject(toCast, PHPValue.Types.PHPTYPE_STRING);
        // On failure, output conversion raises only the E_RECOVERABLE_ERROR and prints nothing,
        // instead of the "Object" text used by getJavaString.
        if(casted == toCast) {
            final Object [] inserts = {this.phpclass.getName(), "string"};
            ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_RECOVERABLE_ERROR, null, "Object.Conversion", inserts);
            return "";
        }
        else {
            return casted.getJavaString();
        }
    }

    @Override
    public byte[] getByteArrayForOutput() {
        PHPValue toCast = this;
        PHPValue casted = ObjectFacade.castObject(toCast, PHPValue.Types.PHPTYPE_STRING);
        // Byte form of getJavaStringForOutput, with the same failure rule yielding an empty array.
        if(casted == toCast) {
            final Object [] inserts = {this.phpclass.getName(), "string"};
            ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_RECOVERABLE_ERROR, null, "Object.Conversion", inserts);
            return ByteString.EMPTY.getBytes();
        }
        else {
            return casted.getByteArray();
        }
    }

    @Override
    public PHPInteger getNumber(boolean force) {
        // FIXME could throw and exception if allowed to be forced
        return PHPInteger.createInt(getInt());
    }

    /**
     * Objects never count as numeric, so callers see the NULL type here.
     */
    @Override
    public Types getNumericType(boolean partial) {
        // not a number by default
        return Types.PHPTYPE_NULL;
    }

    @Override
    public boolean getBoolean() {
        PHPValue b = getAsType(Types.PHPTYPE_BOOLEAN);
        if (b != null) {
            return b.getBoolean();
        }
        else {
            // An object with no usable conversion is always truthy.
            return true;
        }
    }

    /**
     * Returns this, not a copy, so copying the value keeps object identity and all holders share
     * one object.
     */
    @Override
    public AbstractDirectPHPValue clone() {
        // PHPObjects in PHP only clone the container, so the API is quite different to
        // a PHPValue
        return this;
    }


    /**
     * An extension point that allows extension writers to track an underlying
     * native object.
     *
     * @return the underlying native object.
     */
    public Object getNativeObject() {
        return nativeObject;
    }

    /**
     * An extension point that allows extension writers to set an underlying
     * native object.
     */
    public void setNativeObject(Object nativeObject) {
        this.nativeObject = nativeObject;
    }

    /**
     * Returns the various function handlers for the object. The object knows
     * how to deal with itself.
     *
     * @return
     */
    public ObjectHandlers getObjectHandlers() {
        return objectHandlers;
    }

    /**
     * Sets the various function handlers for the object. The object knows
     * how to deal with itself.
     *
     * @param objectHandlers
     */
    public void setObjectHandlers(ObjectHandlers objectHandlers) {
        this.objectHandlers = objectHandlers;
    }

    public PHPClass getPHPSuperClass() {
        return phpclass.getSuperClass();
    }

    /**
     * @param methodName
     * @return true if there is a method that could be invoked with that name in the object.
     */
    public boolean hasMethod(NameString methodName) {
        return phpclass.hasMethod(methodName);
    }

    /**
     * @param magicMethod
     * @return true if there is a magic method that could be invoked with that name on this object.
     */
    public boolean hasMagicMethod(MagicMethodInfo magicMethod) {
        return phpclass.hasMagicMethod(magicMethod);
    }

    public PHPArray getProperties() {
        return properties;
    }

    public void setProperties(PHPArray inProperties) {
        properties = inProperties;
    }

    /**
     * Outputs the data type in a human readable form.
     *
     * @param encoder      The {@link StringEncoder} to use when encoding the value.
     * @param baos         The stream that is used to collect the output.
     * @param format       One of the {@link OutputFormat} values.
     * @param level        The indention stops of the value.
     * @param isRef        Whether the value is a reference or not.
     * @param refcount     The reference count of the value, not including any reference itself. Only used by the
     *                     {@link OutputFormat#DEBUG_ZVAL_DUMP} format.
     *
     */
    @Override
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount) {
        formatForOutput(encoder, baos, format, level, isRef, refcount, new RecursionCounter());
    }

    /**
     * Outputs the data type in a human readable form.
     *
     * @param encoder          The {@link StringEncoder} to use when encoding the value.
     * @param baos             The stream that is used to collect the output.
     * @param format           One of the {@link OutputFormat} values.
     * @param level            The indention stops of the value.
     * @param isRef            Whether the value is a reference or not.
     * @param refcount         The reference count of the value, not including any reference itself. Only used by the
     *                         {@link OutputFormat#DEBUG_ZVAL_DUMP} format.
     * @param recursionCounter The recursion counter.
     */
    @Override
    public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
                                boolean isRef, int refcount, RecursionCounter recursionCounter) {
        String objStr = null;

        // The recursion test applies only to nested values in formats that opt in. A top-level
        // object is always printed in full.
        if (level > 0 && format.preventRecursion()) {
            PHPArray container = getProperties();
            // The count on the properties array is raised around each property loop below. An
            // object reached again while its own properties are being printed exceeds the
            // threshold and gets the marker instead.
            boolean recursion = container.getRecursionCount() > format.getRecursionThreshold();

            if (recursion) {
                String indent = format.getIndent(level);
                String recursionMarker = format.getRecursionMarker(this, indent);

                byte[] bytes = encoder.encode(recursionMarker);
                baos.write(bytes, 0, bytes.length);

                return;
            }
        }

        // The reference marker belongs to the reference itself.
        byte[] bytes = encoder.encode(format.getValueIndentAndReferenceMarker(level, isRef));
        baos.write(bytes, 0, bytes.length);

        PHPArray propertyValues = ObjectFacade.getProperties((PHPValue) this);
        ArrayIterator propertyValueIterator = propertyValues.iterator();

        switch (format) {
            case DEBUG_PRINT_BACKTRACE:
                objStr = phpclass.getName() + " Object (";
                bytes = encoder.encode(objStr);
                baos.write(bytes, 0, bytes.length);

                // Incremented before printing the children and decremented after, so the count is
                // back at its previous value once this object is done.
                propertyValues.incrementRecursionCount(null);

                while (propertyValueIterator.hasCurrent()) {
                    ArrayNode prop = propertyValueIterator.getCurrentNode();

                    if (prop != null) {
                        PHPPropertyDescriptor.formatForOutput(prop, encoder, baos, format, level + 1, recursionCounter);
                    }

                    propertyValueIterator.next();
                }

                propertyValues.decrementRecursionCount();

                bytes = encoder.encode(")");
                baos.write(bytes, 0, bytes.length);

                break;

            case VAR_DUMP:
            case DEBUG_ZVAL_DUMP:
                // The reference marker has been printed above. The dump below may also have a reference counter,
                // this is introduced with the is refcount(n) marker.
                objStr = "object(" + phpclass.getName() + ")#" + String.valueOf(instanceID) +
                         " (" + String.valueOf(propertyValues.count()) + ") ";

                if (format == OutputFormat.DEBUG_ZVAL_DUMP) {
                    // A non-reference always shows refcount(1). A reference shows the refcount
                    // passed in, e.g. 2 gives "refcount(2)".
                    if (!isRef) {
                        // There is the reference to the value and that's all  here.
                        objStr += "refcount(1)";
                    } else {
                        // There is the reference to the value and and a reference(s) from the outside.
                        StringBuffer ref = new StringBuffer("refcount(");
                        ref.append(String.valueOf(refcount));
                        ref.append(")");
                        objStr += ref.toString();
                    }
                }

                objStr += "{\n";
                bytes = encoder.encode(objStr);
                baos.write(bytes, 0, bytes.length);

                propertyValues.incrementRecursionCount(null);

                while (propertyValueIterator.hasCurrent()) {
                    ArrayNode prop = propertyValueIterator.getCurrentNode();

                    if (prop != null) {
                        PHPPropertyDescriptor.formatForOutput(prop, encoder, baos, format, level + 1, recursionCounter);
                    }

                    propertyValueIterator.next();
                }

                propertyValues.decrementRecursionCount();

                bytes = encoder.encode(format.getIndent(level) + "}");
                baos.write(bytes, 0, bytes.length);

                break;

            case PRINT_R:
                objStr = phpclass.getName() + " Object\n";
                bytes = encoder.encode(objStr);
                baos.write(bytes, 0, bytes.length);

                // A nested print_r object indents its parentheses one stop deeper than its header
                // line. At level 0 there is no extra stop.
                if (level > 0) { level++; }

                bytes = encoder.encode(format.getIndent(level) + "(\n");
                baos.write(bytes, 0, bytes.length);

                propertyValues.incrementRecursionCount(null);

                while (propertyValueIterator.hasCurrent()) {
                    ArrayNode prop = propertyValueIterator.getCurrentNode();

                    if (prop != null) {
                        PHPPropertyDescriptor.formatForOutput(prop, encoder, baos, format, level + 1, recursionCounter);
                    }

                    propertyValueIterator.next();
                }

                propertyValues.decrementRecursionCount();

                bytes = encoder.encode(format.getIndent(level) + ")\n");
                baos.write(bytes, 0, bytes.length);

                break;

            case VAR_EXPORT:
                objStr = phpclass.getName() + "::__set_state(array(\n";

                // A nested var_export object starts on a new, indented line. The top level starts
                // where the output currently is.
                if (level > 0) {
                    objStr = "\n" + format.getIndent(level) + objStr;
                }

                bytes = encoder.encode(objStr);
                baos.write(bytes, 0, bytes.length);

                // VAR_EXPORT is the only format that hands the output stream to
                // incrementRecursionCount; the others pass null.
                propertyValues.incrementRecursionCount(baos);

                while (propertyValueIterator.hasCurrent()) {
                    ArrayNode prop = propertyValueIterator.getCurrentNode();

                    if (prop != null) {
                        PHPPropertyDescriptor.formatForOutput(prop, encoder, baos, format, level + 1, recursionCounter);
                    }

                    propertyValueIterator.next();
                }

                propertyValues.decrementRecursionCount();

                bytes = encoder.encode(format.getIndent(level) + "))");
                baos.write(bytes, 0, bytes.length);

                break;

            default:
                // Only the four formats above are handled. With assertions off, any other format
                // writes nothing after the indent and marker.
                assert(false);
                break;
        }
    }

    @Override
    public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData) {
        // Objects are a bit more involved for serialization. They either:
        //  - implement the Serializable interface, in which case call this
        //    function then prepend with the class name
        //  - implement the __sleep function, in which case only the
        //    properties it returns are serialized
        //- otherwise, serialize everything as is.
        if(getPHPClass().implementsInterface(Serializable.PHP_CLASS_NAMESTRING)) {
            // get the serialize method from the object interface requirement.
            PHPMethod serialize = phpclass.getMethod(runtime, Serializable.SERIALIZE_METHOD_NAMESTRING);
            // Visibility is checked before serialize() is invoked.
            serialize.assertVisible(runtime);
            PHPValue serializedForm = serialize.invoke(runtime, this);
            switch(serializedForm.getType()) {
                // A null result is written as a plain null, with no class name header at all.
                case PHPTYPE_NULL:
                    // Just serialize null as normal.
                    serializedForm.serialize(runtime, baos, serializedData);
                    break;
                case PHPTYPE_STRING: {
                    // Example: class Foo whose serialize() returns "abc" writes C:3:"Foo":3:{abc}.
                    // The inner length is the byte count of the returned string.
                    serializeClassName(runtime, baos, true);
                    // The data is a string, wrap with {}'s
                    byte [] content = serializedForm.getByteArray();
                    byte [] head = ByteArrayCore.arrayFromLong(content.length);
                    baos.write(head, 0, head.length);
                    baos.write(':');
                    baos.write('{');
                    baos.write(content, 0, content.length);
                    baos.write('}');
                    break;
                }
                // Any result other than null or string makes serialization throw a PHP Exception
                // whose message names the class.
                default: {
                    String message;
                    Object [] inserts = {this.phpclass.getName()};
                    message = runtime.getErrorHandler().getFormattedMsg(null, "Class.SerializeReturnType", inserts);
                    // An error occurred in serialisation, so throw
                    ExceptionFacade.throwException(runtime, StandardClasses.PHPException.PHP_CLASS_NAMESTRING, message, 0);
                    break;
                }
            }
        }else {
            // Map each property, by default all
            if(hasMagicMethod(MagicMethodInfo.SLEEP)) {
                PHPValue propertiesToSerialise = invokeSleep(runtime);
                PHPValue nullValue = PHPNull.NULL;
                // A non-array __sleep result raises an E_NOTICE and writes null in place of
                // the whole object, with no O: header.
                if(propertiesToSerialise.getType() != Types.PHPTYPE_ARRAY) {
                    // An error is emitted, but not an exception
                    runtime.raiseDocRefError(null, null, null, ErrorType.E_NOTICE, null, "Class.SleepShouldReturnArray", null);
                    nullValue.serialize(runtime, baos, serializedData);
                    return;
                }
                serializeClassName(runtime, baos, false);
                // The header count is the number of entries __sleep returned, whatever their type.
                int propCount = ArrayFacade.count(runtime, propertiesToSerialise);
                byte [] head = ByteArrayCore.arrayFromLong(propCount);
                baos.write(head, 0, head.length);
                baos.write(':');
                baos.write('{');
                ArrayIterator iterator = ArrayFacade.iterator(runtime, propertiesToSerialise);
                for(;iterator.hasCurrent();iterator.next()) {
                    PHPValue propName = iterator.getValue();
                    if(propName.getType() != Types.PHPTYPE_STRING) {
                        runtime.raiseDocRefError(null, null, null, ErrorType.E_NOTICE, null, "Class.SleepShouldReturnArray", null);
                        nullValue.serialize(runtime, baos, serializedData);
                    }else {
                        ByteString propNameStr = propName.getByteString();
                        // Try to locate the property from the array.
                        ArrayNode prop = getProperty(runtime, propNameStr);
                        // A missing property is still written as its name plus a null value. The
                        // notice is raised only when E_NOTICE is active.
                        if(prop == null) {
                            if(runtime.getErrorHandler().isErrorActive(ErrorType.E_NOTICE)) {
                                // Emit a notice, then serialize the name with a null value.
                                Object [] inserts = {propNameStr.getJavaString(runtime)};
                                runtime.raiseDocRefError(null, null, null, ErrorType.E_NOTICE, null, "Class.SleepPropertyDoesNotExist", inserts);
                            }
                            propName.serialize(runtime, baos, serializedData);
                            nullValue.serialize(runtime, baos, serializedData);
                        }else {
                            // Serialize the mangled name correctly, then serialise the value.
                            PHPValue mangledPropName = PHPString.create(prop.getMangledName());
                            mangledPropName.serialize(runtime, baos, serializedData);
                            prop.getValue().serialize(runtime, baos, serializedData);
                        }
                    }
                }
                baos.write('}');
            }else {
                serializeClassName(runtime, baos, false);
                int propCount = properties.count();

                // If this is an incomplete class, then the __PHP_Incomplete_Class_Name
                // property is excluded from the total. The property was given a value
                // by the unserialize method, but this additional property must not
                // be propagated.
                if(isIncompleteClass(runtime) && getProperty(runtime, runtime.getCommonEncode("__PHP_Incomplete_Class_Name")) != null) {
                    --propCount;
                }

                byte [] head = ByteArrayCore.arrayFromLong(propCount);
                baos.write(head, 0, head.length);
                baos.write(':');
                baos.write('{');
                // With no properties the body is just "{}".
                if(propCount > 0) {
                    // Iterate to serialize each property value.
                    ArrayIterator iterator = properties.iterator();
                    for(;iterator.hasCurrent();iterator.next()) {
                        ArrayNode currentNode = iterator.getCurrentNode();

                        // This is re-evaluated on every entry. A continue in this for loop still
                        // runs iterator.next(), so skipping the marker does not stall the loop.
                        if(isIncompleteClass(runtime)) {
                            // If this is an incomplete class, exclude the
                            // __PHP_Incomplete_Class_Name serialization.
                            Object key = currentNode.getKey();
                            // The skip relies on the key's string form exactly matching the marker
                            // name.
                            String propName = key.toString();
                            if(propName.equals("__PHP_Incomplete_Class_Name")) {
                                continue;
                            }
                        }

                        currentNode.serialize(runtime, baos, serializedData);
                    }
                }
                baos.write('}');
            }
        }
    }

    /**
     * Serialize the class name based on whether the class implements the
     * Serializable interface or not. There are formatting differences.
     *
     * @param baos
     * @param implementsSerializable
     */
    private void serializeClassName(RuntimeInterpreter runtime, ByteArrayOutputStream baos, boolean implementsSerializable) {
        String className;
        // For an incomplete class, the name stored at unserialize time is written back. If that
        // property is gone, the incomplete class's own name is used.
        if(isIncompleteClass(runtime)) {
            ArrayNode classNameProp = getProperty(runtime, runtime.getCommonEncode("__PHP_Incomplete_Class_Name"));
            if(classNameProp == null) {
                className = IncompleteClass.PHP_CLASS_NAMESTRING.mixedCase();
            }else {
                className = classNameProp.getValue().getJavaString();
            }
        }else {
            // The handler's answer is used only as a null test. When it is non-null, the name
            // written is the class's own mixed-case name.
            className = getObjectHandlers().getClassName(runtime, this, false);

            // A null name gives an empty class name, e.g. O:0:"":.
            if(className == null) {
                className = "";
            }else {
                // class names are case insensitive.
                className = getPHPClass().getName().mixedCase();
            }
        }
        // 'C' marks the custom Serializable layout and 'O' the property-list layout. Both are
        // followed by the same length and quoted name.
        if (implementsSerializable) {
            baos.write('C');
        } else {
            baos.write('O');
        }
        baos.write(':');
        // The length is the byte count of the encoded name. Example: "Foo" gives
        // O:3:"Foo":.
        byte [] nameBytes = ByteString.createRuntimeEncoded(runtime, className).getBytes();
        byte [] bytes = ByteArrayCore.arrayFromLong(nameBytes.length);
        baos.write(bytes, 0, bytes.length);
        baos.write(':');
        baos.write('"');
        baos.write(nameBytes, 0, nameBytes.length);
        baos.write('"');
        baos.write(':');
    }

    private boolean isIncompleteClass(RuntimeInterpreter runtime) {
        // Identity comparison against the class registered under the incomplete class name in this
        // runtime.
        return getPHPClass() == runtime.getClasses().getPHPClass(IncompleteClass.PHP_CLASS_NAMESTRING);
    }

    /**
     * @return the phpclass
     */
    public PHPClass getPHPClass() {
        return phpclass;
    }

    /**
     * @param runtime the runtime interpreter to use.
     * @param propName a propName to use.
     * @return the property with the given name, as seen from the active class.
     */
    public ArrayNode getProperty(RuntimeInterpreter runtime, ByteString propName) {
        // If there is no stack frame, then there is no calling class.
        PHPClass currentScopeClass = runtime.getStackFrame().getActiveClass();
        return getProperty(runtime, new PHPPropertyref(currentScopeClass, propName, false));
    }

    /**
     * @param runtime the runtime interpreter to use.
     * @param propName a propName to use.  The ref must not be canonical.
     * @return the property with the given name.
     */
    public ArrayNode getProperty(RuntimeInterpreter runtime, PHPPropertyref propName) {
        // Picks the entry for this name that the reference's scope can see, among entries that may
        // share the same bare name.
        return PHPPropertyHelpers.getBestForScope(runtime, properties, phpclass, propName);
    }

    /**
     * Add a property with the given name.  It is asserted that a property with the same name must not already exist.
     *
     * This method returns the added property.
     *
     * @param runtime the runtime interpreter to use.
     * @param propName a propName to use.
     * @return the added property.
     */
    public ArrayNode addProperty(ByteString propName, RuntimeInterpreter runtime) {
        // The duplicate check exists only as an assertion, so it runs only when assertions are
        // enabled.
        assert(getProperty(runtime, propName) == null) : "Tried to add a property to an object which already has that property.";
        // If there is no stack frame, then there is no calling class.
        PHPClass currentScopeClass = runtime.getStackFrame().getActiveClass();
        return addProperty(new PHPPropertyref(currentScopeClass, propName, false), runtime);
    }

    /**
     * Add a property with the given name.  It is asserted that a property with the same name must not already exist.
     *
     * This method returns the added property.
     *
     * @param runtime the runtime interpreter to use.
     * @param propName a propName to use.  The ref must not be canonical.
     * @return the added property.
     */
    public ArrayNode addProperty(PHPPropertyref propName, RuntimeInterpreter runtime) {
        assert(getProperty(runtime, propName) == null) : "Tried to add a property to an object which already has that property.";
        // A declared property reuses its descriptor after a visibility check. An undeclared name
        // gets a new public descriptor declared on this object's class.
        PHPPropertyDescriptor descriptor = phpclass.getPropertyDescriptors().getBestPropertyForScope(runtime, propName);
        if(descriptor != null) {
            descriptor.assertVisible(runtime);
        }else {
            descriptor = new PHPPropertyDescriptor();
            descriptor.setVisibility(Visibility.PUBLIC);
            descriptor.setName(propName.getPublicPropertyKey());
            descriptor.setDeclaringPHPClass(phpclass);
        }
        // The new entry is stored under the descriptor's mangled name with NULL. The descriptor is
        // attached so later scope lookups find it.
        ArrayNode prop = properties.putValue(descriptor.getMangledName(), PHPNull.NULL);
        prop.setPropertyDescriptor(descriptor);
        return prop;
    }

    /**
     * @param guardType indicates which magic method should be reported
     * @param propName
     * @return a boolean indicating whether the __get, __set etc magic method
     *         are guarded by prevent recursion.
     */
    public boolean isGuarded(GuardType guardType, PHPPropertyref propName) {
        // Guards are keyed by bare name only, so the same name accessed from different scopes
        // shares one guard entry.
        BitSet activeGuardMask = magicMethodGuards.get(propName.getName());
        if (activeGuardMask == null) {
            return false;
        } else {
            // One bit per GuardType. An active GET guard does not block SET, UNSET or ISSET for
            // the same name.
            return activeGuardMask.get(guardType.ordinal());
        }
    }

    private void setGuard(PHPPropertyref propName, GuardType guardType, boolean isActive) {
        // Entries are created on first use and never removed; ending a call only clears the bit.
        // The map grows with each distinct guarded name.
        if (!magicMethodGuards.containsKey(propName.getName())) {
            magicMethodGuards.put(propName.getName(), new BitSet(GuardType.TOTAL_GUARDS));
        }
        BitSet activeGuardMask = magicMethodGuards.get(propName.getName());
        activeGuardMask.set(guardType.ordinal(), isActive);
    }

    /**
     * Calls the user defined __get() function associated with the object.
     *
     * @param runtime the runtime interpreter to use.
     * @param propName
     * @return the return value of the user function.
     */
    public PHPValue invokeGetter(RuntimeInterpreter runtime, PHPPropertyref propName) {
        assert(hasMagicMethod(MagicMethodInfo.GET));
        PHPValue objectContainer = this;
        PHPMethod getter = phpclass.getMagicMethod(MagicMethodInfo.GET);

        // The name is passed according to the declared passing mode of __get's first parameter.
        PHPValue arg = ArgumentSemantics.passSemanticsWarn(PHPString.create(propName.getName()), getter.getMethodBody().getParameterPassSemantics(0));
        // The guard is raised before the call and cleared in finally, so an exception from __get
        // cannot leave the property guarded.
        setGuard(propName, GuardType.GET, true);
        PHPValue rvalue = PHPNull.NULL;
        try {
            rvalue = getter.getMethodBody().getExecutable(runtime).executeMethod(runtime, objectContainer, new PHPValue[]{arg});
        } finally {
            setGuard(propName, GuardType.GET, false);
        }
        return rvalue;
    }

    /**
     * Calls the user defined __set() function associated with the object.
     *
     * @param runtime the runtime interpreter to use.
     * @param propName
     * @param valueToAssign the value to assign to the property
     */
    public void invokeSetter(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue valueToAssign) {
        assert(hasMagicMethod(MagicMethodInfo.SET));
        PHPValue objectContainer = this;

        PHPMethod setter = phpclass.getMagicMethod(MagicMethodInfo.SET);
        PHPValue propNameArg = ArgumentSemantics.passSemanticsWarn(PHPString.create(propName.getName()), setter.getMethodBody().getParameterPassSemantics(0));
        // The value follows the passing mode of __set's second parameter.
        PHPValue valueArg = ArgumentSemantics.passSemanticsWarn(valueToAssign, setter.getMethodBody().getParameterPassSemantics(1));
        // Same raise-then-finally pattern as invokeGetter, for the SET bit.
        setGuard(propName, GuardType.SET, true);
        try {
            setter.invokeVoid(runtime, objectContainer, propNameArg, valueArg);
        } finally {
            setGuard(propName, GuardType.SET, false);
        }
    }

    /**
     * Calls the user defined __unset() function for this object.
     *
     * @param runtime the runtime interpreter to use.
     * @param propName
     */
    public void invokeUnsetter(RuntimeInterpreter runtime, PHPPropertyref propName) {
        assert(hasMagicMethod(MagicMethodInfo.UNSET));
        PHPValue objectContainer = this;

        PHPMethod unsetter = phpclass.getMagicMethod(MagicMethodInfo.UNSET);
        PHPValue arg = ArgumentSemantics.passSemanticsWarn(PHPString.create(propName.getName()), unsetter.getMethodBody().getParameterPassSemantics(0));
        // Same guard pattern for the UNSET bit.
        setGuard(propName, GuardType.UNSET, true);
        try {
            unsetter.invokeVoid(runtime, objectContainer, arg);
        } finally {
            setGuard(propName, GuardType.UNSET, false);
        }
    }

    /**
     * Calls the user defined __clone() function for this object.
     *
     * @param runtime the runtime interpreter to use.
     */
    public void invokeClone(RuntimeInterpreter runtime) {
        // __clone runs without any guard.
        assert(hasMagicMethod(MagicMethodInfo.CLONE));
        PHPValue objectContainer = this;
        phpclass.getMagicMethod(MagicMethodInfo.CLONE).invokeVoid(runtime, objectContainer);
    }

    /**
     * Calls the user defined __destruct() function for this object, once.
     *
     * @param runtime the runtime interpreter to use.
     */
    public void invokeDestruct(RuntimeInterpreter runtime) {
        if (runtime.getClasses().removeDestructible(this)) {
            phpclass.getMagicMethod(MagicMethodInfo.DESTRUCT).invokeVoid(runtime, this);
        }
    }

    /** True if one counted holder alone holds the object. */
    public boolean isHeldOnce() {
        return references == 1;
    }

    /** {@inheritDoc} */
    @Override
    public void incReferences() {
        references++;
    }

    /**
     * The destructor runs when the last counted holder (variable, array element, reference)
     * lets go; objects still held at script end are destructed then. When the $this of the frame
     * being left is the last holder, the object is the uncounted result of a new expression (a
     * constructor returning) and lives on.
     */
    @Override
    public void decReferences() {
        if (--references == 0 && hasMagicMethod(MagicMethodInfo.DESTRUCT)) {
            RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
            PHPValue frameObject = (runtime.getStackFrame() == null) ? null : runtime.getStackFrame().getActiveObject();
            if (frameObject == null || frameObject.deref() != this) {
                invokeDestruct(runtime);
            }
        }
    }

    /**
     * Calls the user defined __isset() function associated with the given
     * property.
     *
     * @param runtime the runtime interpreter to use.
     * @param propName
     * @return return value of the user defined __isset.
     */
    public PHPValue invokeIssetter(RuntimeInterpreter runtime, PHPPropertyref propName) {
        assert(hasMagicMethod(MagicMethodInfo.ISSET));
        PHPValue objectContainer = this;

        PHPMethod issetter = phpclass.getMagicMethod(MagicMethodInfo.ISSET);
        PHPValue arg = ArgumentSemantics.passSemanticsWarn(PHPString.create(propName.getName()), issetter.getMethodBody().getParameterPassSemantics(0));
        PHPValue rvalue = null;
        // Same guard pattern for the ISSET bit. If invoke throws, the exception propagates and
        // rvalue is never returned.
        setGuard(propName, GuardType.ISSET, true);
        try {
            rvalue = issetter.invoke(runtime, objectContainer, arg);
        } finally {
            setGuard(propName, GuardType.ISSET, false);
        }
        return rvalue;
    }

    /**
     * Calls the user defined __toString() function associated with the object.
     *
     * @param runtime the runtime interpreter to use.
     * @return return value of the user defined __toString, or an empty string if
     *         it did not return a string.
     */
    public PHPValue invokeToString(RuntimeInterpreter runtime) {
        assert(hasMagicMethod(MagicMethodInfo.TOSTRING));
        PHPValue objectContainer = this;
        PHPValue rvalue = PHPNull.NULL;
        // A PHP exception from __toString becomes an E_ERROR. If execution continues, rvalue
        // is still NULL, so the check below also reports it.
        try {
            rvalue = phpclass.getMagicMethod(MagicMethodInfo.TOSTRING).invoke(runtime, objectContainer);
        } catch (ExceptionWrapper phpException) {
            Object [] inserts = {this.phpclass.getName()};
            runtime.raiseExecError(ErrorType.E_ERROR, null, "Object.ToStringException", inserts);
        }

        // A non-string result raises an E_RECOVERABLE_ERROR and becomes an empty string, so callers
        // always receive a string.
        if(rvalue.getType() != Types.PHPTYPE_STRING) {
            Object [] inserts = {this.phpclass.getName()};
            runtime.raiseExecError(ErrorType.E_RECOVERABLE_ERROR, null, "Object.ToStringReturnValue", inserts);
            return PHPString.create("");
        }
        return rvalue;
    }

    /**
     * Calls the user defined __sleep method if defined. If not defined, then
     * typically all properties will be added to the resulting set for
     * serializing.
     *
     * @return
     */
    private PHPValue invokeSleep(RuntimeInterpreter runtime) {
        assert(hasMagicMethod(MagicMethodInfo.SLEEP));
        PHPValue objectContainer = this;
        // The definition in the class signature of the sleep method must match
        // the methodname defined in the method model to ensure consistency.
        PHPMethod sleepMethod = phpclass.getMethod(runtime, MagicMethodInfo.SLEEP.getName());
        sleepMethod.assertVisible(runtime);
        return sleepMethod.invoke(runtime, objectContainer);
    }

    public void unsetProperty(ArrayNode prop) {
        // Removal is by mangled name, so the node must come from this object's own properties.
        properties.remove(prop.getMangledName());
    }

    /**
     * Decrements reference counts on all values inside the object.
     */
    public void decReferencesAllValues() {
        properties.decReferencesAllValues();
    }

    public CustomClassData getCustomData() {
        return customData;
    }

    public void setCustomData(CustomClassData customDataToStore) {
        this.customData = customDataToStore;
    }

    /**
     * @return the token associated with the XAPIC session object.
     */
    public Object getXAPICToken() {
        return xapicToken;
    }

    /**
     * @param xapicToken the token value to associate with the XAPIC session
     *                   object.
     */
    public void setXAPICToken(Object xapicToken) {
        this.xapicToken = xapicToken;
    }

    @Override
    public PHPObjectImmutable immutable(boolean maintainReferenceSets) {
        if (maintainReferenceSets) {
            // A fresh map per top-level call tracks objects and reference sets met during this one
            // conversion. compactSingleReferences runs only after the whole graph is built.
            ReferenceMap refMap = new ReferenceMap();
            PHPObjectImmutable immutable = immutable(refMap);
            refMap.compactSingleReferences();
            return immutable;
        }
        return new PHPObjectImmutable(phpclass, properties.immutable(maintainReferenceSets));
    }

    @Override
    public PHPObjectImmutable immutable(ReferenceMap refMap) {
        // Memoised per ReferenceMap, so an object reached twice in one conversion maps to the same
        // immutable instance and shared identity is kept.
        PHPObjectImmutable immutable = refMap.getObject(this);
        if (immutable == null) {
            // The immutable copy is registered with an empty property placeholder before the
            // properties are converted. A property that leads back to this object then finds this
            // entry instead of recursing forever, and the real properties are filled in
            // afterwards.
            immutable = new PHPObjectImmutable(phpclass, PHPArrayImmutable.NULL);
            refMap.putObject(this, immutable);
            immutable.setProperties(properties.immutable(refMap));
        }
        return immutable;
    }

    @Override
    public ByteString getByteString() {
        RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
        PHPValue toCast = this;
        // Mirrors getJavaString, but the fallback is "Object" encoded through the runtime's common
        // encoding.
        PHPValue castResult = getObjectHandlers().castObject(runtime, toCast, PHPValue.Types.PHPTYPE_STRING);
        if(castResult.getType() == Types.PHPTYPE_STRING){
            return castResult.getByteString();
        }else {
            if (this.hasMagicMethod(MagicMethodInfo.TOSTRING)) {
                PHPValue toStringRetVal = invokeToString(runtime);
                return toStringRetVal.getByteString();
            }
        }
        Object [] inserts = {this.phpclass.getName(), "string"};
        runtime.raiseExecError(ErrorType.E_RECOVERABLE_ERROR, null, "Object.Conversion", inserts);
        runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.ForcedConversion", inserts);
        return runtime.getCommonEncode(S_OBJECT);
    }

    public void beWritable() {
        properties.beWriteable();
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
        // Double dispatch: v2 selects the overload that takes a PHPObject as the first operand.
        return v2.acceptOperatorAsSecondArg(op, this);
    }

    @Override
    public final <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPArray v1) {
        // In these overloads this object is always the second operand.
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
