/*
 * Exposes the runtime's superglobal table through the ScriptVariables interface. Reads encode the
 * name as a runtime ByteString, look it up in the superglobal VarMap and hand the PHPValue to
 * TypeConvertor for conversion to a native type. The writable read variants use getWritable
 * instead of get. Writes convert the native object to a runtime value and store it in the
 * superglobals. While a request is active, writes are also mirrored into the globals table, so
 * both tables hold the same value or reference. Each method that touches the tables first asserts
 * that it is running on the runtime's own thread.
 */
package com.ibm.p8.engine.xapi.impl;

import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadCheck;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.xapi.types.impl.TypeConvertor;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIReference;
import com.ibm.phpj.xapi.types.XAPIValueCallback;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.util.Set;
import java.util.logging.Logger;

public final class ScriptVariablesSuperGlobalsImpl extends ScriptVariablesBase implements ScriptVariables {

    // Tracks the calling thread
    private ThreadCheck threadCheck;

    // The runtime environment
    private RuntimeInterpreter runtimeInterpreter;

    // Create log
    private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);

    /**
     * The thread check is taken from the interpreter here, so a null interpreter fails at
     * construction rather than on first use.
     */
    public ScriptVariablesSuperGlobalsImpl(RuntimeInterpreter _runtimeInterpreter) {
        threadCheck = _runtimeInterpreter.getThreadCheck();
        runtimeInterpreter = _runtimeInterpreter;
    }

    @Override
    protected Object getVariableValue(String name, XAPIValueType type) {
        // This check only runs when assertions are enabled. With assertions off, no thread check
        // happens at all.
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        checkVariableName(name);
        // Reading as Reference is excluded only by this assertion, so callers must not ask for
        // that type through this path.
        assert (type != XAPIValueType.Reference);

        VarMap varMapVariables = runtimeInterpreter.getSuperGlobals();
        PHPValue variableValue = varMapVariables.get(ByteString.createRuntimeEncoded(runtimeInterpreter, name));

        return TypeConvertor.convertToNativeType(variableValue, type);
    }

    @Override
    protected Object getVariableValue2(String name, XAPIValueType type) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        checkVariableName(name);
        assert (type != XAPIValueType.Reference);

        VarMap varMapVariables = runtimeInterpreter.getSuperGlobals();
        PHPValue variableValue = varMapVariables.get(ByteString.createRuntimeEncoded(runtimeInterpreter, name));

        // The lookup is identical to getVariableValue. Only the conversion differs, using
        // convertToNativeType2.
        return TypeConvertor.convertToNativeType2(variableValue, type);
    }

    @Override
    protected Object getWriteableVariableValue(String name, XAPIValueType type) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        checkVariableName(name);

        VarMap varMapVariables = runtimeInterpreter.getSuperGlobals();
        // getWritable replaces get, so the value comes from the VarMap's writable lookup.
        // Conversion is the same as in getVariableValue.
        PHPValue variableValue = varMapVariables.getWritable(ByteString.createRuntimeEncoded(runtimeInterpreter, name));

        return TypeConvertor.convertToNativeType(variableValue, type);
    }

    @Override
    protected Object getWriteableVariableValue2(String name, XAPIValueType type) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        checkVariableName(name);

        VarMap varMapVariables = runtimeInterpreter.getSuperGlobals();
        PHPValue variableValue = varMapVariables.getWritable(ByteString.createRuntimeEncoded(runtimeInterpreter, name));

        return TypeConvertor.convertToNativeType2(variableValue, type);
    }

    @Override
    protected void setVariableValue(String name, Object object, boolean ignoreCase, int hashNumber) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        checkVariableName(name);

        // Conversion runs before the ignoreCase test, so a conversion failure surfaces ahead of
        // CaseInsensitiveNotSupported.
        PHPValue variableValue = TypeConvertor.convertToRuntimeType(object);
        // Case-insensitive names are rejected before either table is touched.
        if (ignoreCase) {
            throw new XAPIException(XAPIExceptionCode.CaseInsensitiveNotSupported, name);
        }

        VarMap superGlobals = runtimeInterpreter.getSuperGlobals();

        // if the value being set up is not already a reference then clone it if the symbol table isn't the only
        // current referee.
        if (object instanceof XAPIReference) {
            // A reference object must convert to a writable runtime value, which is then cast to
            // PHPReference and bound by reference. Otherwise NotPassByReference is thrown and
            // nothing is stored.
            if (!variableValue.isWritable()) {
                throw new XAPIException(XAPIExceptionCode.NotPassByReference, name);
            }

            superGlobals.assignRef(ByteString.createRuntimeEncoded(runtimeInterpreter, name), (PHPReference) variableValue);
        } else {
            // Unless the value is supplied by a callback, clone it in case the value being inserted is a reference
            if (!(object instanceof XAPIValueCallback)) {
                // cloneIfReferenced gives the superglobal its own copy when the converted value is
                // shared. Values supplied by a callback are stored without this step.
                variableValue = variableValue.cloneIfReferenced();
            }

            superGlobals.assignValue(ByteString.createRuntimeEncoded(runtimeInterpreter, name), variableValue);
        }

        // Outside an active request, only the superglobals table changes and globals is left as it
        // was.
        if (runtimeInterpreter.isRequestActive()) {
            VarMap globals = runtimeInterpreter.getGlobals();

            // The globals entry follows what was just stored. A reference is shared through
            // assignRef so both tables point at it, and anything else is assigned by value.
            if (!variableValue.isRef()) {
                // nobody else is pointing to the value we are about to write to the global table so we copy the
                // reference
                globals.assignValue(ByteString.createRuntimeEncoded(runtimeInterpreter, name), variableValue);
            } else {
                // the value we are about to write into the symbol table is a reference so we copy and increment the
                // reference count
                globals.assignRef(ByteString.createRuntimeEncoded(runtimeInterpreter, name), (PHPReference) variableValue);
            }
        }

        // This guard avoids building the inserts array when debug logging is off.
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = {name, object};

            LOGGER.log(SAPILevel.DEBUG, "4027", inserts);
        }
    }

    public Set<String> getNames() {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());

        VarMap superGlobals = runtimeInterpreter.getSuperGlobals();

        // Table names are ByteStrings, so toStringSet converts them to Java strings using the
        // interpreter's runtime encoding.
        return toStringSet(runtimeInterpreter, superGlobals.getNames());
    }

    public boolean isVariable(String name) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        VarMap superGlobals = runtimeInterpreter.getSuperGlobals();

        // Unlike the lookups above, the name is not passed through checkVariableName before being
        // encoded.
        return superGlobals.isVariable(ByteString.createRuntimeEncoded(runtimeInterpreter, name));
    }

    public ScriptVariables unsetVariable(String name) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        checkVariableName(name);

        VarMap superGlobals = runtimeInterpreter.getSuperGlobals();

        // Only the superglobals entry is removed. A copy placed in globals by setVariableValue
        // remains there.
        superGlobals.unset(ByteString.createRuntimeEncoded(runtimeInterpreter, name));

        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = {name};

            LOGGER.log(SAPILevel.DEBUG, "4026", inserts);
        }
        // Returning this lets callers chain further calls on the same object.
        return this;
    }

    @Override
    public Integer getExtensionId(String name) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        // Extension lookups are not supported on superglobals. This method and getNamesByExtension
        // always throw NotImplemented after the thread assertion.
        throw new XAPIException(XAPIExceptionCode.NotImplemented, name);
    }

    @Override
    public Set<String> getNamesByExtension(int id) {
        assert (threadCheck.assertableCheckCallingThreadAndRuntime());
        throw new XAPIException(XAPIExceptionCode.NotImplemented);
    }

}
