/*
 * Static entry points the engine uses to act on PHP objects. Each method checks or asserts that a
 * value holds an object, looks up that object's ObjectHandlers and forwards the call, so the
 * behaviour for each kind of object lives in its handler. Overloads that take a bare PHPObject
 * wrap it with PHPValue.create before delegating. Property reads, writes and isset/unset tolerate
 * non-objects by raising a notice or warning, returning null or false, or doing nothing, while
 * most other calls assert an object first. Methods without a runtime parameter fetch the current
 * thread's interpreter from ThreadLocalRuntime.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.CompareType;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.object.ObjectHandlers.CheckType;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue.Types;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.logging.Logger;

/**
 * Facade for PHP Objects
 */
public final class ObjectFacade {

    /**
     * Used for a debug entry when a handler lookup meets a non-object, and for severe entries
     * before the custom data errors.
     */
    private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

    /**
     * Only static members, so no instances are made.
     */
    private ObjectFacade() {}

    /**
     * Returns the handlers of the object inside a PHPValue, or null after a debug log entry when
     * the value holds any other type; callers that accept non-objects test for that null. The
     * assert only checks that an object has handlers when assertions are enabled.
     */
    private static ObjectHandlers getObjectHandler(final PHPValue objectContainer) {
        if (objectContainer.getType() == Types.PHPTYPE_OBJECT) {
            PHPObject internalObject = (PHPObject)objectContainer.getContent();
            ObjectHandlers objectHandlers = internalObject.getObjectHandlers();
            assert objectHandlers != null : "Object handler has not been defined for this object: "+objectContainer;
            return objectHandlers;
        }
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object inserts[] = {objectContainer};
            LOGGER.log(SAPILevel.DEBUG, "3000", inserts);
        }

        return null;
    }

    /**
     * The argument is already an object, so no type test is made and the result is whatever the
     * object reports.
     */
    private static ObjectHandlers getObjectHandler(final PHPObject internalObject) {
        ObjectHandlers objectHandlers = internalObject.getObjectHandlers();
        assert objectHandlers != null : "Object handler has not been defined for this object: "+internalObject;
        return objectHandlers;
    }

    /**
     * Plain read: no property is created, a non-object raises a notice, and the result need not be
     * writable.
     */
    public static PHPValue getPropertyValue(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final ByteString propName) {
        return getPropertyValue(runtime, objectContainer, propName, false, true, false);
    }

    /**
     * Checks run in order: a non-object yields a null value, with a notice only when verboseError
     * is set; an empty name also yields null; otherwise the handler reads the property with all
     * three flags passed through unchanged.
     */
    public static PHPValue getPropertyValue(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final ByteString propName, final boolean createPropertyIfNone, final boolean verboseError,
            final boolean requireWritable) {
        ObjectHandlers objectHandlers = getObjectHandler(objectContainer);
        if (objectHandlers == null) {
            if (verboseError) {
                runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.ReadPropertyOnNonObject", null);
            }
            return PHPValue.createNull();
        }
        // An empty name is rejected before the handler sees it, and E_ERROR is raised even when
        // verboseError is false, e.g. a zero-byte propName on a real object.
        if (propName.getBytes().length == 0) {
            runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.PropertyNameEmpty", null);
            return PHPValue.createNull();
        }
        return objectHandlers.readProperty(runtime, new PHPPropertyref(propName), objectContainer, createPropertyIfNone,
                verboseError, requireWritable);
    }

    /**
     * Writes by value; on a non-object a warning is raised and nothing is written. Unlike the read
     * path, an empty name is not rejected here and goes on to the handler.
     */
    public static void assignPropertyValue(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final ByteString propName, final PHPValue valueToAssign) {
        ObjectHandlers objectHandlers = getObjectHandler(objectContainer);
        if (objectHandlers == null) {
            runtime.raiseExecError(ErrorType.E_WARNING, null, "Object.AssignPropertyOnNonObject", null);
            return;
        }
        objectHandlers.writeProperty(runtime, new PHPPropertyref(propName), objectContainer, valueToAssign);
    }

    /**
     * Binds the property by reference through writePropertyReference, with the same non-object
     * warning as assignPropertyValue.
     */
    public static void assignPropertyReference(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final ByteString propName, final PHPValue valueToAssign) {
        ObjectHandlers objectHandlers = getObjectHandler(objectContainer);
        if (objectHandlers == null) {
            runtime.raiseExecError(ErrorType.E_WARNING, null, "Object.AssignPropertyOnNonObject", null);
            return;
        }
        objectHandlers.writePropertyReference(runtime, new PHPPropertyref(propName), objectContainer, valueToAssign);
    }

    /**
     * Wraps the bare object so it takes the same path as the PHPValue overload.
     */
    public static void assignPropertyReference(final RuntimeInterpreter runtime, final PHPObject objectContainer,
            final ByteString propName, final PHPValue valueToAssign) {
        assignPropertyReference(runtime, PHPValue.create(objectContainer), propName, valueToAssign);
    }

    /**
     * Answers by asking the object's class isDerivedFrom(classToMatch); the value must hold an
     * object, since getPHPClass asserts it.
     */
    public static boolean instanceOf(final RuntimeInterpreter runtime, final PHPValue object,
            final PHPClass classToMatch) {
        return getPHPClass(object).isDerivedFrom(classToMatch);
    }

    /**
     * An undefined class name gives false without raising an error, and only a defined name is
     * looked up and matched.
     */
    public static boolean instanceOf(final RuntimeInterpreter runtime, final PHPValue object,
            final NameString nameOfClassToMatch) {
        if (!runtime.getClasses().isClassDefined(nameOfClassToMatch, false)) {
            return false;
        }
        PHPClass classToMatch = runtime.getClasses().getPHPClass(nameOfClassToMatch);
        return instanceOf(runtime, object, classToMatch);
    }

    /**
     * Identity comparison needs no handler: 0 when both values hold the same PHPObject instance
     * and 1 otherwise, so it signals equal or not, never an order. Every other comparison type
     * goes to the handlers of val1, which decide how the two objects compare.
     */
    public static int compareObjects(final PHPValue val1, final PHPValue val2, final CompareType compType) {
        if (compType == CompareType.COMPARE_IDENTICAL) {
            assert (val1.getType() == Types.PHPTYPE_OBJECT && val2
                    .getType() == Types.PHPTYPE_OBJECT) : "Attempting object comparison on non object";

            return (val1.getContent() == val2.getContent()) ? 0 : 1;
        }

        return getObjectHandler(val1).compareObjects(val1, val2);
    }

    /**
     * The handler does the conversion, using the current thread's interpreter.
     */
    public static PHPValue castObject(final PHPValue objectContainer, final Types type) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to cast non-object using object facade.";
        return getObjectHandler(objectContainer).castObject(ThreadLocalRuntime.getRuntimeInterpreter(),
                objectContainer, type);
    }

    /**
     * The handler decides the count, using the current thread's interpreter.
     */
    public static long countElements(final PHPValue objectContainer) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to count elements of non-object using object facade.";
        return getObjectHandler(objectContainer).countElements(ThreadLocalRuntime.getRuntimeInterpreter(),
                objectContainer);
    }

    /**
     * Objects with a native backing object get first chance through castObject to PHPTYPE_ARRAY.
     * That result is used only when it is not null-typed and is not the very PHPValue passed in. A
     * handler that returns either falls back, like objects with no native object, to an array
     * built from getProperties.
     */
    public static PHPValue castObjectToArray(final PHPValue objectContainer) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to cast non-object using object facade.";

        PHPObject object = objectContainer.getObject();
        
        if (object.getNativeObject() != null) {
            /* native objects may supply their own array form */
            ObjectHandlers objectHandlers = getObjectHandler(objectContainer);
            PHPValue result = objectHandlers.castObject(ThreadLocalRuntime.getRuntimeInterpreter(), objectContainer,
                    Types.PHPTYPE_ARRAY);
            if (result.getType() != Types.PHPTYPE_NULL && result != objectContainer) {
                return result;
            }
            return PHPValue.createArray(getProperties(objectContainer));
        }
        return PHPValue.createArray(getProperties(objectContainer));
    }

    /**
     * The handler makes the copy; the content is handed over as a PHPObject via castToObject.
     */
    public static PHPValue cloneObject(final RuntimeInterpreter runtime, final PHPValue objectToClone) {
        assert objectToClone.getType() == Types.PHPTYPE_OBJECT : "Attempting to clone non-object.";

        return getObjectHandler(objectToClone).cloneObj(runtime, objectToClone.castToObject());
    }

    /**
     * A non-object is ignored silently, unlike assignment, which warns.
     */
    public static void unsetProperty(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final ByteString propName) {
        ObjectHandlers objectHandlers = getObjectHandler(objectContainer);
        if (objectHandlers == null) {
            return;
        }
        objectHandlers.unsetProperty(runtime, objectContainer, new PHPPropertyref(propName));
    }

    /**
     * Returns false for a non-object; otherwise checkType is passed unchanged to the handler,
     * which decides how strict the test is.
     */
    public static boolean isPropertySet(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final ByteString propName, final CheckType checkType) {
        ObjectHandlers objectHandlers = getObjectHandler(objectContainer);
        if (objectHandlers == null) {
            return false;
        }
        return objectHandlers.hasProperty(runtime, objectContainer, new PHPPropertyref(propName), checkType);
    }

    /**
     * The class comes from the handler rather than from the object, so each handler kind reports
     * the class itself.
     */
    public static PHPClass getPHPClass(final PHPValue objectContainer) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to get class of non-object.";
        return getObjectHandler(objectContainer).getClassEntry(objectContainer);
    }

    public static PHPClass getPHPClass(final PHPObject objectContainer) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to get class of non-object.";
        return getObjectHandler(objectContainer).getClassEntry(PHPValue.create(objectContainer));
    }

    /**
     * Non-asserting form: returns null for any non-object instead of reaching the assertion in
     * getPHPClass.
     */
    public static PHPClass getPHPClassSafe(final PHPValue objectContainer) {
        if (objectContainer.getType() == Types.PHPTYPE_OBJECT) {
            return getPHPClass(objectContainer);
        }
        return null;
    }

    /**
     * Returns the property table as the handler presents it; castObjectToArray builds its fallback
     * array from this.
     */
    public static PHPArray getProperties(final PHPValue objectContainer) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to get properties of non-object.";
        return getObjectHandler(objectContainer).getProperties(objectContainer);
    }

    public static PHPArray getProperties(final PHPObject objectContainer) {
        return getObjectHandler(objectContainer).getProperties(PHPValue.create(objectContainer));
    }

    /**
     * assertVisible is passed unchanged to the handler's method lookup.
     */
    public static XAPIMethodImpl getMethod(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final NameString methodName, final boolean assertVisible) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to get method of non-object.";
        return getObjectHandler(objectContainer).getMethod(runtime, objectContainer, methodName, assertVisible);
    }

    public static PHPMethod getConstructor(final RuntimeInterpreter runtime, final PHPValue objectContainer) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to get constructor of non-object.";
        return getObjectHandler(objectContainer).getConstructor(runtime, objectContainer);
    }

    /**
     * Unlike the handler-based methods, a wrong type is checked here whatever the assertion
     * setting: a severe log entry with the actual type, then a FatalError. The data is stored on
     * the PHPObject itself, not on its handler.
     */
    public static void setCustomData(final PHPValue objectContainer, final CustomClassData customData) {
        if (objectContainer.getType() != Types.PHPTYPE_OBJECT) {
            if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                Object inserts[] = {objectContainer.getType()};
                LOGGER.log(SAPILevel.SEVERE, "2516", inserts);
            }
            throw new FatalError("Attempt to set custom data on non-object.");
        }
        PHPObject object = (PHPObject)objectContainer.getContent();
        object.setCustomData(customData);
    }

    /**
     * Same run-time check, log entry and FatalError as setCustomData; returns what is stored on
     * the PHPObject.
     */
    public static CustomClassData getCustomData(final PHPValue objectContainer) {
        if (objectContainer.getType() != Types.PHPTYPE_OBJECT) {
            if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                Object inserts[] = {objectContainer.getType()};
                LOGGER.log(SAPILevel.SEVERE, "2517", inserts);
            }
            throw new FatalError("Attempt to retrieve custom data from a non-object.");
        }
        PHPObject object = (PHPObject)objectContainer.getContent();
        return object.getCustomData();
    }

    /**
     * Array-style read of index on an object, done by the handler; requireWritable is forwarded
     * unchanged.
     */
    public static PHPValue readDimension(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final PHPValue index, final boolean requireWritable) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to read dimension of non-object using object facade.";

        return getObjectHandler(objectContainer).readDimension(runtime, objectContainer, index,
                requireWritable);
    }

    /**
     * For callers without an interpreter at hand; uses the current thread's one.
     */
    public static void writeDimension(final PHPValue objectContainer, final PHPValue index,
            final PHPValue valueToAssign) {
        writeDimension(ThreadLocalRuntime.getRuntimeInterpreter(), objectContainer, index, valueToAssign);
    }

    public static void writeDimension(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final PHPValue index, final PHPValue valueToAssign) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to write dimension of non-object using object facade.";
        getObjectHandler(objectContainer).writeDimension(runtime, objectContainer, index, valueToAssign);
    }

    public static void unsetDimension(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final PHPValue index) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to unset dimension of non-object using object facade.";
        getObjectHandler(objectContainer).unsetDimension(runtime, objectContainer, index);
    }

    /**
     * ensureTrue is forwarded unchanged to the handler's hasDimension.
     */
    public static boolean hasDimension(final RuntimeInterpreter runtime, final PHPValue objectContainer,
            final PHPValue index, final boolean ensureTrue) {
        assert objectContainer.getType() == Types.PHPTYPE_OBJECT : "Attempting to isset dimension of non-object using object facade.";
        return getObjectHandler(objectContainer).hasDimension(runtime, objectContainer, index, ensureTrue);
    }

    /**
     * Wraps the object and asks its handler's get for a value, using the current thread's
     * interpreter.
     */
    public static PHPValue get(final PHPObject object) {
        return getObjectHandler(object).get(ThreadLocalRuntime.getRuntimeInterpreter(), PHPValue.create(object));
    }
}
