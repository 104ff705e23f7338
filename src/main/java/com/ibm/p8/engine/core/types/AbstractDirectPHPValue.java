/*
 * Base for PHP values held directly rather than through a reference, such as PHPBoolean and
 * PHPArrayImmutable. Each such value stands for itself: clone, both immutable forms and both
 * mutable forms return the same object, deref returns it, isRef is false, and reference counting
 * is a no-op that reports one reference. The castTo methods do a plain Java cast, so calling one
 * on the wrong subtype throws ClassCastException instead of converting. Subclasses supply the
 * type, the output formatting and the Java, integer, boolean, double and byte-string views.
 */
package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.operators.IncDecOperation;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.types.XAPIValueCallback;

import java.io.ByteArrayOutputStream;

/**
 * This AbstractDirectPHPValue class represents a PHP value.
 */
public abstract class AbstractDirectPHPValue extends PHPValue
{
    /** {@inheritDoc} */
    public abstract PHPValue.Types getType();

    /**
     * Clone via cast to this class
     */
    public AbstractDirectPHPValue clone()
    {
        // Returning this instead of a copy relies on the value not changing; PHPArrayImmutable
        // overrides it to return a new PHPArray.
        return this;
    }

    /** {@inheritDoc} */
    public boolean isNumber()
    {
        return false;
    }

    /** {@inheritDoc} */
    public boolean isObject()
    {
        return false;
    }

    /** {@inheritDoc} */
    public PHPArray castToArray()
    {
        // No conversion happens in any castTo method: a value of another subtype throws
        // ClassCastException, so the caller must already know the type.
        return (PHPArray) this;
    }

    /** {@inheritDoc} */
    public PHPObject castToObject()
    {
        return (PHPObject) this;
    }

    /** {@inheritDoc} */
    public final PHPDouble castToDouble()
    {
        // Final, like the other scalar casts, so a subclass cannot turn it into a conversion;
        // castToDouble on a PHPBoolean throws.
        return (PHPDouble) this;
    }

    /** {@inheritDoc} */
    public final PHPInteger castToInteger()
    {
        return (PHPInteger) this;
    }

    /** {@inheritDoc} */
    public final PHPBoolean castToBoolean()
    {
        return (PHPBoolean) this;
    }

    /** {@inheritDoc} */
    public final PHPString castToString()
    {
        return (PHPString) this;
    }

    /** {@inheritDoc} */
    public final PHPResource castToResource()
    {
        return (PHPResource) this;
    }

    // ******************************************************************
    // creates a formatted output for the value
    //     level:  nesting level of nested structures
    //     isRef:  is it a reference value
    //     refcount: the reference count (used for debug_zval_dump)
    //     recursionCounter: holds the recursion count
    // ******************************************************************
    /** {@inheritDoc} */
    public abstract void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
                                         boolean isRef, int refcount, RecursionCounter recursionCounter);

    /** {@inheritDoc} */
    public abstract void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level,
                                         boolean isRef, int refcount);

    /** {@inheritDoc} */
    public abstract String getJavaString();

    /** {@inheritDoc} */
    public abstract String getJavaStringForOutput();

    /** {@inheritDoc} */
    public abstract long getInt();

    /** {@inheritDoc} */
    public abstract boolean getBoolean();

    /** {@inheritDoc} */
    public abstract double getDouble();

    /** {@inheritDoc} */
    public PHPString getPHPString()
    {
        // Uses the output form, not getJavaString, so an array raises no Array.Conversion notice
        // here; a PHPBoolean gives "1" for true and an empty string for false.
        return new PHPStringImmutable(getJavaStringForOutput());
    }

    /** {@inheritDoc} */
    public Resource getResource()
    {
        // With assertions disabled the caller receives null and must handle it; getCallback
        // behaves the same way.
        assert false : "illegal cast";
        return null;
    }

    /** {@inheritDoc} */
    public abstract AbstractDirectPHPValue getNumber(boolean force);

    /** {@inheritDoc} */
    public PHPValue.Types getNumericType(boolean partial)
    {
        // Reaching this base version is treated as an engine fault: it logs at SEVERE when that
        // level is enabled and then always throws FatalError.
        if (AbstractDirectPHPValue.LOGGER.isLoggable(SAPILevel.SEVERE))
        {
            AbstractDirectPHPValue.LOGGER.log(SAPILevel.SEVERE, "522");
        }
        throw new FatalError("unknown type");
    }

    /** {@inheritDoc} */
    public XAPIValueCallback getCallback()
    {
        assert false : "illegal cast";
        return null;
    }

    /** {@inheritDoc} */
    public AbstractDirectPHPValue immutable(boolean maintainReferenceSets)
    {
        // Direct values have no reference sets to keep, so the flag and the maps are ignored and
        // this instance comes back unchanged.
        return this;
    }

    /** {@inheritDoc} */
    public AbstractDirectPHPValue immutable(ReferenceMap refMap)
    {
        return this;
    }

    /** {@inheritDoc} */
    public AbstractDirectPHPValue mutable()
    {
        return this;
    }

    /** {@inheritDoc} */
    public AbstractDirectPHPValue mutable(InReferenceMap inRefMap)
    {
        return this;
    }

    /** {@inheritDoc} */
    public abstract ByteString getByteString();

    /** {@inheritDoc} */
    public PHPStringMutable concatenateInPlace(PHPString catString)
    {
        // The receiver is not a string, so a string is made from its output form and concatenate
        // builds the result; this object is left unchanged.
        PHPString phpString = getPHPString();
        return phpString.concatenate(catString);
    }

    /** {@inheritDoc} */
    public int getReferences()
    {
        // A fixed count of one, with no-op inc and dec, keeps direct values outside reference
        // counting.
        return 1;
    }
    /** {@inheritDoc} */
    public void incReferences()
    {
    }

    /** {@inheritDoc} */
    public void decReferences()
    {
    }

    /** {@inheritDoc} */
    public boolean isReferenced()
    {
        return false;
    }

    /** {@inheritDoc} */
    public boolean isTemporary()
    {
        return false;
    }

    /** {@inheritDoc} */
    public boolean isWritable()
    {
        return true;
    }

    /** {@inheritDoc} */
    public final boolean isRef()
    {
        // Final so no direct value can claim to be a reference; deref therefore returns this.
        return false;
    }

    /** {@inheritDoc} */
    public final AbstractDirectPHPValue deref()
    {
        return this;
    }

    /** {@inheritDoc} */
    public <T extends PHPValue> T acceptUpdate(IncDecOperation<T> op, PHPReference ref)
    {
        // Raises an E_ERROR. If raiseExecError returns, the caller receives null and must
        // cope with it.
        ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_ERROR, null, "Math.UnsupportedOp", null);
        return null;
    }
}
