package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.array.ArrayIterator;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;

import java.util.Set;
import java.util.TreeSet;

/**
 * Facade for PHPArray implementing the VarMap interface.
 * <p>
 * VarMapPHPArray stores variables in a PHP array, which may be newly created or an existing array passed to the
 * constructor.
 *
 * @see PHPArray
 */
public class VarMapPHPArray extends VarMap
{
    /**
     * The underlying array.
     */
    private final PHPArray array;

    /**
     * Prepare the VarMap to use the specified array.
     *
     * @param variableContainer
     *            the variable container, to be taken over.
     */
    public VarMapPHPArray(PHPArray variableContainer) {
        assert (variableContainer.getType() == PHPValue.Types.PHPTYPE_ARRAY);

        // The array is taken over, not copied, so changes through this map are visible to every
        // other holder of the array.
        this.array = variableContainer;
    }

    /**
     * Prepare a VarMap stored in a new PHPArray.
     */
    public VarMapPHPArray() {
        this.array = new PHPArray();
    }

    /**
     * {@inheritDoc}
     *
     * @see com.ibm.p8.engine.core.VarMap#unset(com.ibm.p8.engine.core.string.ByteString)
     */
    @Override
    public void unset(ByteString variableName) {
        // All storage and counting are delegated to the array; this class keeps no state of its
        // own.
        this.array.remove(variableName);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.ibm.p8.engine.core.VarMap#assignValue(com.ibm.p8.engine.core.string.ByteString,
     *      com.ibm.p8.engine.core.types.PHPValue)
     */
    @Override
    public void assignValue(ByteString variableName, PHPValue newValue) {
        this.array.putValue(variableName, newValue);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.ibm.p8.engine.core.VarMap#assignRef(com.ibm.p8.engine.core.string.ByteString,com.ibm.p8.engine.core.types.PHPReference)
     */
    @Override
    public void assignRef(ByteString variableName, PHPReference newValue) {
        this.array.putReference(variableName, newValue);
    }

    /** {@inheritDoc} */
    @Override
    public PHPReference getWritableReference(ByteString variableName) {
        // The cast assumes the array returned a reference; any other value throws
        // ClassCastException.
        return (PHPReference) this.array.get(variableName, true, true);
    }

    /** {@inheritDoc} */
    @Override
    public PHPValue getWritableUnchecked(ByteString variableName) {
        // Flags are passed through unchanged; their meaning belongs to PHPArray.get.
        return this.array.get(variableName, false, true);
    }

    /** {@inheritDoc} */
    @Override
    public PHPReference getWritableReferenceUnchecked(ByteString variableName) {
        return (PHPReference) this.array.get(variableName, false, true);
    }

    /**
     * {@inheritDoc} The returned value should not be used to manipulate the variable's contents; it should only be dereferenced.
     */
    @Override
    public PHPValue get(ByteString variableName) {
        PHPValue result = this.array.get(variableName, false, false);
        if (result == null) {
            // A missing variable reads as PHPNull.NULL, never null.
            return PHPNull.NULL;
        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public PHPValue getUnchecked(ByteString variableName) {
        return this.array.get(variableName, false, false);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isVariable(ByteString variableName) {
        // Defined means the key exists in the array, even when it holds NULL.
        return this.array.keyExists(variableName);
    }

    /**
     * Collects the string keys of the underlying array.
     *
     * @return the set of variable names.
     */
    @Override
    public Set<ByteString> getNames() {
        // A TreeSet sorts the keys and drops duplicates; each element contributes its string form
        // of the key.
        Set<ByteString> names = new TreeSet<ByteString>();
        final ArrayIterator iterator = this.array.iterator();
        while (iterator.hasCurrent()) {
            names.add(iterator.getStringKey());
            iterator.next();
        }

        return names;
    }

    /**
     * Releases the reference on each element of the underlying array.
     */
    @Override
    public void decReferencesAllValues() {
        this.array.decReferencesAllValues();
    }

    /**
     * Get the wrapped PHPArray.
     *
     * @return
     *         the array.
     */
    public PHPValue getAsPHPArray() {
        // Returns the live array, not a copy.
        return this.array;
    }

    /**
     * Clear.
     *
     * @see java.util.Map#clear()
     */
    @Override
    public void clear() {
        // Delegates to the array's clear; any counting there belongs to PHPArray.
        this.array.clear();
    }
}
