/*
 * Abstract table of variables keyed by ByteString names. It supports value and reference
 * assignment, checked and unchecked reads, and bulk clearing. Unchecked reads can return null for
 * a name that is not set.
 */
package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;

import java.util.Set;

public abstract class VarMap {
    public abstract void unset(ByteString name);
    public abstract void assignValue(ByteString name, PHPValue newValue);
    public abstract void assignRef(ByteString name, PHPReference newReference);

    public abstract PHPReference getWritableReference(ByteString name);
    public abstract PHPValue getWritableUnchecked(ByteString name);
    public abstract PHPReference getWritableReferenceUnchecked(ByteString name);

    /**
     * Like getWritableUnchecked, but a name that is not set gives PHPNull.NULL, as get does.
     */
    public PHPValue getWritable(ByteString name) {
        PHPValue value = getWritableUnchecked(name);
        // Only a Java null is replaced; a stored PHP null value is returned unchanged.
        return (value != null) ? value : PHPNull.NULL;
    }

    public abstract PHPValue get(ByteString name);
    public abstract PHPValue getUnchecked(ByteString name);

    public abstract boolean isVariable(ByteString name);
    
    public abstract Set<ByteString> getNames();

    public abstract void decReferencesAllValues();

    public abstract void clear();
}
