package com.ibm.p8.engine.core;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.AbstractDirectPHPValue;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hash table map implementation for a mutable variable scope.
 * <p>
 * {@link VarMapHash} implements a variable table on top of a {@link Map}. It has the following properties:
 * <ul>
 * <li>Variables are tracked as {@link ByteString} -> {@link PHPValue} entries in a Java {@link LinkedHashMap}.
 * <li>PHP values are dereferenced upon unset or assignment, and {@link #decReferencesAllValues()} may be used to
 * unset everything.
 * <li>Names are not checked for compliance to any pre-defined format.
 * </ul>
 *
 * @see VarMapHashSuperGlobals
 */
public class VarMapHash extends VarMap
{
    /**
     * The java UIDs.
     */
    private static final long serialVersionUID = 7994291378332474225L;

    /**
     * The initial capacity of the variable table.
     */
    private static final int INITIAL_CAPACITY = 24;

    /**
     * The load factor of the variable table.
     */
    private static final float LOAD_FACTOR = 0.5F;

    /**
     * Internal variable table.
     */
    private final Map<ByteString, PHPValue> variables;

    /**
     * Initializes using the default initial capacity and load factor.
     * @see VarMapHash#INITIAL_CAPACITY
     * @see VarMapHash#LOAD_FACTOR
     */
    public VarMapHash() {
        // LinkedHashMap keeps insertion order, so getNames and decReferencesAllValues visit
        // variables in definition order; capacity 24 rounds up to 32 and, with load factor 0.5,
        // the first resize comes after 16 entries.
        variables = new LinkedHashMap<ByteString, PHPValue>(INITIAL_CAPACITY, LOAD_FACTOR);
    }

    /**
     * Initializes the internal map using the specified initial capacity.
     *
     * @param size
     *            the initial capacity of the map.
     */
    public VarMapHash(int size) {
        variables = new LinkedHashMap<ByteString, PHPValue>(size, LOAD_FACTOR);
    }

    /** {@inheritDoc} */
    @Override
    public void unset(ByteString variableName) {
        // check if the variable actually exists
        PHPValue oldValue = variables.get(variableName);
        if (oldValue != null) {
            // The held count is released before removal; unsetting a missing name does nothing.
            oldValue.decReferences(); // decrement reference count of existing var
        }

        variables.remove(variableName);
    }

    /** {@inheritDoc} */
    @Override
    public void assignValue(ByteString variableName, PHPValue newValue) {
        PHPValue oldValue = variables.get(variableName);

        // check if the variable on the left-hand side of the assignment exists
        if (oldValue != null) {
            if (newValue == oldValue) {
                // When the same object is assigned to itself, skipping avoids a decrement that
                // could release it before the matching increment.
                return; // do not do any memory manipulation since the input parameter is the output parameter
            }

            // check if the value of the old variable is a reference
            if (oldValue.isRef()) {
                // reference: keep the same reference, copy the new contents into it
                PHPReference ref = (PHPReference) oldValue;
                // An existing reference keeps its identity, so every other name bound to it sees
                // the new contents.
                ref.copyContentToReference(newValue);
                return;
            }

            // not a reference.
            oldValue.decReferences(); // decrement reference count of existing var
        }

        // variable does not exist or was not a reference.
        newValue = newValue.deref(); // dereference the new value
        newValue.incReferences(); // increment reference count of the new value before storing it
        variables.put(variableName, newValue);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.ibm.p8.engine.core.VarMap#assignRef(com.ibm.p8.engine.core.string.ByteString,
     *      com.ibm.p8.engine.core.types.PHPReference)
     */
    @Override
    public void assignRef(ByteString variableName, PHPReference newValue) {
        assert newValue.isWritable() : "newValue has " + newValue.deref().getReferences() + " CoW references";

        PHPValue oldValue = variables.get(variableName);

        // Rebinding to the same reference is a no-op, avoiding a decrement and increment on the
        // same object.
        if (oldValue == newValue) {
            return; // do not do any ref manipulation since the input parameter is the output parameter
        }
        if (oldValue != null) {
            oldValue.decReferences(); // decrement reference count of existing var
        }
        newValue.incReferences(); // increment reference count of the new reference before storing it

        assert newValue.isRef();

        variables.put(variableName, newValue);
    }

    /** {@inheritDoc} */
    @Override
    public PHPReference getWritableReference(ByteString variableName) {
        PHPValue value = variables.get(variableName);
        if (value == null) {
            // A missing name is created as a NULL reference whose only holder is this map, so its
            // count is 1.
            PHPReference ref = PHPNull.NULL.newReference();
            ref.incReferences();
            assert ref.getReferences() == 1;
            variables.put(variableName, ref);
            return ref;
        }

        // check if the value is writable
        if (!value.isWritable()) {
            // not writable: clone it
            AbstractDirectPHPValue cloned = value.clone();
            assert (cloned.isWritable());

            if (value.isRef()) {
                // is already reference, re-use the reference
                PHPReference ref = (PHPReference) value;
                // The existing reference is pointed at the clone, so every name sharing the
                // reference sees the private copy.
                ref.setReference(cloned);
                return ref;
            }

            // was a direct value: release it
            value.decReferences();

            // we need to make a new one
            PHPReference ref = cloned.newReference();
            // The new reference replaces the released direct value and is held only by this map.
            ref.incReferences();
            assert ref.getReferences() == 1;
            // store the reference in the map
            variables.put(variableName, ref);
            return ref;
        } else {

            // writable; if the value is not yet a reference, wrap it in a new reference
            if (!value.isRef()) {
                assert (value instanceof AbstractDirectPHPValue);
                // A writable direct value is wrapped in a new reference and swapped in; the map
                // then holds the single count on the reference.
                PHPReference ref = value.newReference();
                value.decReferences();
                ref.incReferences();
                assert ref.getReferences() == 1;
                variables.put(variableName, ref);
                return ref;
            }

            // the value is writable and it's also a reference, so it will be returned as is
            return value.castToReference();
        }
    }

    /** {@inheritDoc} */
    @Override
    public PHPValue getWritableUnchecked(ByteString variableName) {
        PHPValue value = variables.get(variableName);

        // check if the value is writable
        if (value != null && !value.isWritable()) {
            // not writable
            if (value.isRef()) {
                AbstractDirectPHPValue cloned = value.clone();
                assert (cloned.isWritable());

                // re-use the existing reference
                PHPReference ref = (PHPReference) value;
                ref.setReference(cloned);
                return ref;
            }

            // it's not a reference => just dereference-clone it
            value.decReferences();

            // The shared value's count is released, and a private clone with its own count is
            // stored in its place.
            value = value.clone();
            assert (value.isWritable());
            value.incReferences();
            variables.put(variableName, value);
        }
        // Returns null for a missing name; unlike getWritableReference, no entry is created.
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public PHPReference getWritableReferenceUnchecked(ByteString variableName) {
        PHPValue value = getWritableUnchecked(variableName);
        if (value == null) {
            return null;
        }

        if (!value.isRef()) {
            // A direct value is replaced by a reference wrapping it; the map's count moves from
            // the value to the reference.
            value.decReferences();
            // we need to make a new one
            PHPReference ref = value.newReference();
            ref.incReferences();
            variables.put(variableName, ref);
            return ref;
        }

        // the value is writable and it's also a reference, so it will be returned as is
        return value.castToReference();
    }

    /**
     * {@inheritDoc} The returned value should not be used to manipulate the variable's contents; it should only be
     * dereferenced.
     */
    @Override
    public PHPValue get(ByteString variableName) {
        // Names are stored without a leading '$'.
        assert (variableName.getBytes()[0] != '$');
        PHPValue varContent = variables.get(variableName);
        if (varContent == null) {
            // A missing variable reads as PHPNull.NULL, never null.
            varContent = PHPNull.NULL;
        }
        return varContent;
    }

    /** {@inheritDoc} */
    @Override
    public PHPValue getUnchecked(ByteString variableName) {
        assert (variableName.getBytes()[0] != '$');
        return variables.get(variableName);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isVariable(ByteString variableName) {
        return this.variables.containsKey(variableName);
    }

    /**
     * Gets an immutable view of the set of variable names.
     *
     * @return the set of variable names.
     */
    @Override
    public Set<ByteString> getNames() {
        // The view is backed by the map, so it reflects later additions and removals.
        return Collections.unmodifiableSet(variables.keySet());
    }

    /**
     * Releases the reference on each value of this scope, then clears the table.
     */
    @Override
    public void decReferencesAllValues() {
        Collection<PHPValue> values = variables.values();
        for (PHPValue value : values) {
            value.decReferences();
        }
        // Every value is released before the table is cleared, so none is released twice or left
        // counted.
        variables.clear();
    }

    /**
     * Clears, without dereferencing.
     *
     * @see java.util.Map#clear()
     */
    @Override
    public void clear() {
        // No reference counts are released.
        variables.clear();
    }
}
