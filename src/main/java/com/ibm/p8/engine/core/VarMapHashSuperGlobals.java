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
 * Variable map for super globals with on-demand resolution.
 * <p>
 * All variables are stored as {@link PHPReference}s. A reference whose type is
 * {@link PHPValue.Types#PHPTYPE_UNRESOLVED} is resolved through {@link PHPReference#resolve(ByteString)} the first
 * time it is read (e.g. via {@link #getUnchecked(ByteString)}, {@link #get(ByteString)}).
 *
 * @see PHPReference#resolve(ByteString)
 * @see PHPValue.Types#PHPTYPE_UNRESOLVED
 */
public class VarMapHashSuperGlobals extends VarMap
{
    /**
     * The p8 java UID.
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
    private final Map<ByteString, PHPReference> variables;

    /**
     * Initializes using the default initial capacity and load factor.
     *
     * @see VarMapHashSuperGlobals#INITIAL_CAPACITY
     * @see VarMapHashSuperGlobals#LOAD_FACTOR
     */
    public VarMapHashSuperGlobals() {
        // Values are typed PHPReference: every stored entry is a reference, which assignValue and
        // getWritableReference keep true.
        this.variables = new LinkedHashMap<ByteString, PHPReference>(INITIAL_CAPACITY, LOAD_FACTOR);
    }

    /** {@inheritDoc} */
    @Override
    public void unset(ByteString variableName) {
        // check if the variable actually exists
        PHPValue oldValue = this.variables.get(variableName);
        if (oldValue != null) {
            // Releases the held count before removal; a missing name does nothing.
            oldValue.decReferences(); // decrement reference count of existing var
        }

        this.variables.remove(variableName);
    }

    /** {@inheritDoc} */
    @Override
    public void assignValue(ByteString variableName, PHPValue newValue) {

        PHPReference oldValue = this.variables.get(variableName);

        // check if the variable on the left-hand side of the assignment exists
        if (oldValue == null) {

            // The value is wrapped so the slot holds a reference of its own; a reference passed
            // in is dereferenced first, so the name is not bound to it.
            newValue = newValue.deref().newReference();
            newValue.incReferences();
            // put the newValue into the map as a reference
            this.variables.put(variableName, (PHPReference) newValue);
            return;
        }

        // The existing reference keeps its identity, so any name bound to it sees the new
        // contents.
        assert (oldValue.isRef());

        // the same variable reference will now have another value.
        oldValue.copyContentToReference(newValue);
    }

    /** {@inheritDoc} */
    @Override
    public void assignRef(ByteString variableName, PHPReference newValue) {
        assert (newValue.isWritable()) : "newValue has " + newValue.deref().getReferences() + " CoW references";

        PHPValue oldValue = this.variables.get(variableName);

        if (oldValue == newValue) {
            return; // do not do any ref manipulation since the input parameter is the output parameter
        }
        if (oldValue != null) {
            oldValue.decReferences(); // decrement reference count of existing var
        }
        newValue.incReferences(); // increment reference count of the new reference before storing it

        assert (newValue.isRef());

        this.variables.put(variableName, newValue);
    }

    /** {@inheritDoc} */
    @Override
    public PHPReference getWritableReference(ByteString variableName) {
        // Unresolved entries are resolved before the writability checks, so those checks apply to
        // the resolved value.
        PHPValue value = this.resolveVariable(variableName);

        // does the variable exist?
        if (value == null) {
            // doesn't exist in the map, create a new one and add it to the map as a reference
            PHPReference ref = PHPNull.NULL.newReference();
            ref.incReferences();
            assert (ref.getReferences() == 1);
            this.variables.put(variableName, ref);
            return ref;
        }

        // check if the value is writable
        if (!value.isWritable()) {
            // not writable: clone it
            AbstractDirectPHPValue cloned = value.clone();
            assert (cloned.isWritable());

            // Retargeting the existing reference keeps every holder pointing at the same object.
            if (value.isRef()) {
                // is already reference, re-use the reference
                PHPReference ref = (PHPReference) value;
                ref.setReference(cloned);
                return ref;
            }

            // was a direct value: we need to make a new reference
            PHPReference ref = cloned.newReference();

            // The direct value's count is released only after the new reference has been built
            // around the clone.
            value.decReferences();
            ref.incReferences();
            assert (ref.getReferences() == 1);
            // store the reference in the map
            this.variables.put(variableName, ref);
            return ref;
        } else {

            // writable; if the value is not yet a reference, wrap it in a new reference
            if (!value.isRef()) {
                assert (value instanceof AbstractDirectPHPValue);
                PHPReference ref = value.newReference();

                value.decReferences();
                ref.incReferences();
                assert (ref.getReferences() == 1);

                // store the reference in the map
                this.variables.put(variableName, ref);
                return ref;
            }

            // the value is writable and it's also a reference, so it will be returned as is
            return value.castToReference();
        }
    }

    /** {@inheritDoc} */
    @Override
    public PHPValue getWritableUnchecked(ByteString variableName) {
        PHPValue value = this.resolveVariable(variableName);
        if (value == null) {
            // Returns null for a missing name; no entry is created.
            return null;
        }

        // check if the value is writable
        if (value != null && !value.isWritable()) {
            // not writable: the stored reference is re-pointed at a clone, so writes stay in the map
            value.castToReference().setReference(value.clone());
        }

        return value;
    }

    /** {@inheritDoc} */
    @Override
    public PHPReference getWritableReferenceUnchecked(ByteString variableName) {
        PHPValue value = this.getWritableUnchecked(variableName);
        if (value == null) {
            return null;
        }

        if (!value.isRef()) {
            assert (value instanceof AbstractDirectPHPValue);
            PHPReference ref = value.newReference();
            value.decReferences();
            ref.incReferences();
            ref.incReferences();
            this.variables.put(variableName, ref);
            return ref;
        }

        // the value is writable and it's also a reference, so it will be returned as is
        return value.castToReference();
    }

    /** {@inheritDoc} */
    @Override
    public PHPValue get(ByteString variableName) {
        assert (variableName.getBytes()[0] != '$');
        PHPValue varContent = this.resolveVariable(variableName);
        if (varContent == null) {
            varContent = PHPNull.NULL;
        }

        return varContent;
    }

    /** {@inheritDoc} */
    @Override
    public PHPValue getUnchecked(ByteString variableName) {
        assert (variableName.getBytes()[0] != '$');
        return this.resolveVariable(variableName);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isVariable(ByteString variableName) {
        // Does not resolve, so an entry that is still unresolved already counts as defined.
        return this.variables.containsKey(variableName);
    }

    /**
     * Gets an immutable view of the set of variable names.
     *
     * @return the set of variable names.
     */
    @Override
    public Set<ByteString> getNames() {
        return Collections.unmodifiableSet(this.variables.keySet());
    }

    /**
     * Releases the reference on each value of this scope, then clears the table.
     */
    @Override
    public void decReferencesAllValues() {
        Collection<PHPReference> values = this.variables.values();
        for (PHPReference value : values) {
            value.decReferences();
        }
        this.variables.clear();
    }

    /**
     * Resolves a variable through PHPReference.resolve as needed.
     *
     * @param name
     *            the variable name.
     * @return
     *         the reference associated with the variable, or null if not present.
     */
    protected PHPReference resolveVariable(ByteString name) {
        PHPReference retval;

        retval = this.variables.get(name);
        // Resolution happens once per entry: after set, the reference's type is no longer
        // unresolved.
        if (retval != null && retval.getType() == PHPValue.Types.PHPTYPE_UNRESOLVED) {
            PHPValue resolved = retval.resolve(name);
            // The placeholder's count is released before it is replaced, and the resolved value
            // gains the count the reference now holds.
            retval.deref().decReferences();
            retval.set(resolved);
            resolved.incReferences();
        }

        return retval;
    }

    /**
     * Clear.
     *
     * @see java.util.Map#clear()
     */
    @Override
    public void clear() {
        // Clears without releasing any reference counts.
        this.variables.clear();
    }

    /**
     * Get the inner map.
     *
     * @return
     *         the map.
     */
    public Map<ByteString, PHPReference> getMap() {
        // Returns the live map; changes made through it bypass the reference counting in this
        // class.
        return this.variables;
    }
}
