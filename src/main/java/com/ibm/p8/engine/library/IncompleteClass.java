package com.ibm.p8.engine.library;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.array.ArrayNode;
import com.ibm.p8.engine.core.object.InternalPHPClassDescriptor;
import com.ibm.p8.engine.core.object.ObjectHandlers;
import com.ibm.p8.engine.core.object.StandardObjectHandlersProxy;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.PHPPropertyref;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;
import com.ibm.phpj.xapi.annotations.XAPIClass;

/**
 * Descriptor for the __PHP_Incomplete_Class class. Accessing methods or properties
 * on it raises an error.
 */
@XAPIClass(name=IncompleteClass.PHP_CLASS_NAME)
public final class IncompleteClass extends InternalPHPClassDescriptor {
    /** PHP name of this class */
    public static final String PHP_CLASS_NAME = "__PHP_Incomplete_Class";
    /** Namestring for class name */
    public static final NameString PHP_CLASS_NAMESTRING = new NameString(PHP_CLASS_NAME);
    /** The property which holds the class we were trying to instantiate */
    public static final String REPRESENTED_CLASS_PROPERTY_NAME = "__PHP_Incomplete_Class_Name";

    /** Singleton for the class */
    private static InternalPHPClassDescriptor instance = new IncompleteClass();

    /** Object handlers, used to provide custom handling when some operation is done on this class */
    private ObjectHandlers objectHandlers = IncompleteClassObjectHandlers.getHandlers();

    /**
     * Constructor
     */
    private IncompleteClass() {
    }

    /** @return singleton for this class */
    public static InternalPHPClassDescriptor getInstance() {
        // The single descriptor is created when the class is loaded.
        return instance;
    }

    /**
     * @param runtime the runtime
     * @param instantiatedObject the runtime PHPObject
     * @param userData user data added to the instantiated object
     */
    @Override
    public void onInstantiation(RuntimeInterpreter runtime, PHPValue instantiatedObject, Object userData) {
        // The handlers are attached to each new instance, so every method or property operation on
        // it goes through IncompleteClassObjectHandlers.
        if (objectHandlers != null) {
            PHPObject runtimeObject = instantiatedObject.castToObject();
            runtimeObject.setObjectHandlers(objectHandlers);
        }
    }

    /**
     * Custom StandardObjectHandlers which exist in order to fail if any of these
     * operations occur on __PHP_Incomplete_Class.
     */
    public static class IncompleteClassObjectHandlers extends StandardObjectHandlersProxy {
        /** Singleton */
        private static IncompleteClassObjectHandlers singleton = new IncompleteClassObjectHandlers();
        /**
         * Constructor
         */
        private IncompleteClassObjectHandlers() {
        }
        /** @return singleton instance */
        public static IncompleteClassObjectHandlers getHandlers() {
            return singleton;
        }
        /**
         * Helper method to raise the correct error
         * @param runtime
         * @param object
         * @param errorType
         */
        private void raiseError(RuntimeInterpreter runtime, PHPValue object, int errorType) {
            // The cast assumes the dereferenced value is a PHPObject.
            PHPObject internalObject = (PHPObject) object.deref();
            // The name is encoded with the runtime's common encoding before lookup. If the
            // property is missing, the message names "unknown".
            ArrayNode classNameProp = internalObject.getProperty(runtime, runtime.getCommonEncode(REPRESENTED_CLASS_PROPERTY_NAME));
            String className = (classNameProp == null) ? "unknown" : classNameProp.getValue().getJavaString();

            Object[] inserts = {className};
            // errorType is passed through unchanged: E_ERROR for method lookups, E_NOTICE for property
            // operations.
            runtime.raiseDocRefError(null, null, null, errorType, null, "Class.Incomplete", inserts);
        }
        @Override
        /**
         * {@inheritDoc}
         *
         * Prevent method calls from succeeding as there is no method to call
         */
        public XAPIMethodImpl getMethod(RuntimeInterpreter runtime, PHPValue object, NameString methodName, boolean assertVisible) {
            raiseError(runtime, object, ErrorType.E_ERROR);
            // The E_ERROR is expected not to return here. With assertions disabled, null is
            // returned.
            assert(false) : "Should not be here, should have thrown an error.";
            return null;
        }
        @Override
        /**
         * {@inheritDoc}
         *
         * Prevent property checks from succeeding
         */
        public boolean hasProperty(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propName, ObjectHandlers.CheckType checkType) {
            // Property operations raise E_NOTICE and then continue. Checks report false, reads give
            // NULL, and writes and unsets are dropped.
            raiseError(runtime, object, ErrorType.E_NOTICE);
            return false;
        }
        @Override
        public PHPValue readProperty(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue object, boolean createPropertyIfNone,
                boolean verboseError, boolean requireWritable) {
            raiseError(runtime, object, ErrorType.E_NOTICE);
            // The caller gets NULL in place of any property value.
            return PHPNull.NULL;
        }
        @Override
        /**
         * {@inheritDoc}
         *
         * Prevent property unsets from succeeding
         */
        public void unsetProperty(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propName) {
            raiseError(runtime, object, ErrorType.E_NOTICE);
        }
        @Override
        /**
         * {@inheritDoc}
         *
         * Prevent property writes from succeeding
         */
        public void writeProperty(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue object, PHPValue valueToAssign) {
            // The assigned value is discarded and the object stays unchanged.
            raiseError(runtime, object, ErrorType.E_NOTICE);
        }
        @Override
        /**
         * {@inheritDoc}
         *
         * Prevent reference to property from being taken
         */
        public void writePropertyReference(RuntimeInterpreter runtime, PHPPropertyref propName, PHPValue object, PHPValue valueToAssign) {
            raiseError(runtime, object, ErrorType.E_NOTICE);
        }
    }
}
