/*
 * Wraps an XAPIValueCallback as a placeholder value of type PHPTYPE_UNRESOLVED, made by
 * createUnresolved and handed back by getCallback. Serialization, output formatting and each
 * boolean, double, integer, string and number conversion log a SEVERE message code when that level
 * is loggable, then throw FatalError. The callback therefore has to be used to obtain a real value
 * before any of these is called. clone returns the same instance, and immutable returns
 * PHPNull.NULL after an assert that only fires when assertions are enabled.
 */
package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

public final class PHPUnresolved extends AbstractDirectPHPValue implements Cloneable {
    /**
     * Messages are logged by numeric code rather than by text.
     */
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

    /**
     * Set only by the constructor and read only by getCallback.
     */
    private XAPIValueCallback callback;

    /**
     * Private, so every instance comes from createUnresolved.
     */
    private PHPUnresolved(XAPIValueCallback cb) {
        callback = cb;
    }

    @Override
    final public PHPValue.Types getType() {
        return PHPValue.Types.PHPTYPE_UNRESOLVED;
    }

    final static public PHPUnresolved createUnresolved(XAPIValueCallback cb) {
        return new PHPUnresolved(cb);
    }

    @Override
    final public void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData) {
        // The level check skips the log call when SEVERE is not enabled; the FatalError is thrown
        // either way.
        if( LOGGER.isLoggable(SAPILevel.SEVERE) ) {
            LOGGER.log(SAPILevel.SEVERE, "511");
        }
        throw new FatalError("Unexpected method call on unresolved PHPValue - serialize");
    }

    final public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount, RecursionCounter recursionCounter) {
        // The recursion counter is ignored; delegating means this variant fails with the same
        // FatalError.
        formatForOutput(encoder, baos, format, level, isRef, refcount);
    }

    @Override
    final public void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount) {
        if( LOGGER.isLoggable(SAPILevel.SEVERE) ) {
            LOGGER.log(SAPILevel.SEVERE, "512");
        }
        throw new FatalError("Unexpected method call on unresolved PHPValue - formatForOutput");
    }

    @Override
    final public boolean getBoolean() {
        if( LOGGER.isLoggable(SAPILevel.SEVERE) ) {
            LOGGER.log(SAPILevel.SEVERE, "513");
        }
        throw new FatalError("Unexpected method call on unresolved PHPValue - getBoolean");
    }

    @Override
    final public double getDouble() {
        if( LOGGER.isLoggable(SAPILevel.SEVERE) ) {
            LOGGER.log(SAPILevel.SEVERE, "514");
        }
        throw new FatalError("Unexpected method call on unresolved PHPValue - getDouble");
    }

    @Override
    final public long getInt() {
        if( LOGGER.isLoggable(SAPILevel.SEVERE) ) {
            LOGGER.log(SAPILevel.SEVERE, "515");
        }
        throw new FatalError("Unexpected method call on unresolved PHPValue - getInt");
    }

    @Override
    final public String getJavaString() {
        if( LOGGER.isLoggable(SAPILevel.SEVERE) ) {
            LOGGER.log(SAPILevel.SEVERE, "516");
        }
        throw new FatalError("Unexpected method call on unresolved PHPValue - getJavaString");
    }

    @Override
    final public String getJavaStringForOutput() {
        // Delegates, so asking for output text fails with the getJavaString FatalError.
        return getJavaString();
    }

    @Override
    final public PHPInteger getNumber(boolean force) {
        // Coercion to a number
        if( LOGGER.isLoggable(SAPILevel.SEVERE) ) {
            LOGGER.log(SAPILevel.SEVERE, "519");
        }
        // Unlike the other failing methods, the message here is only "Unknown type".
        throw new FatalError("Unknown type");
    }

    @Override
    final public AbstractDirectPHPValue clone() {
        // Returning this is enough because the only field is set at construction and never
        // reassigned.
        return this; // already immutable
    }

    @Override
    final public XAPIValueCallback getCallback() {
        return callback;
    }

    @Override
    final public PHPNull immutable(boolean maintainReferenceSets) {
        assert false: "immutable() not implemented for unresolved";
        return PHPNull.NULL;
    }

    @Override
    final public PHPNull immutable(ReferenceMap refMap) {
        assert false: "immutable() not implemented for unresolved";
        return PHPNull.NULL;
    }

    @Override
    final public ByteString getByteString() {
        // getJavaString throws first, so the FatalError surfaces before any encoding happens.
        return ByteString.createRuntimeEncoded(this.getJavaString());
    }

    @Override
    public String toString() {
        // Fixed text that does not touch the callback.
        return "<Unresolved>";
    }
}
