package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.AbstractDirectPHPValue;
import com.ibm.p8.engine.core.types.InReferenceMap;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPValue;

import java.io.ByteArrayOutputStream;

/**
 * Dynamic implementation of {@link ArrayNode}. This node holds a volatile value that can be modified anytime.
 *
 */
public final class ArrayNodeV extends ArrayNode implements Cloneable {

    /**
     * Property descriptor describes visibility of class members.
     */
    private PHPPropertyDescriptor propertyDescriptor;

    /**
     * Storage of array element. This could be subtype of {@link PHPReference}, or 
     * a direct value of possibly {@link PHPValue.Types#PHPTYPE_UNRESOLVED}.
     * Use {@link PHPReference#getReference()}, {@link PHPValue#deref()}, {@link #getValue()}, 
     * {@link #setValue(PHPValue)} to access this.
     */
    private PHPValue nodeValue;

    /**
     * Constructs new {@link ArrayNodeV} with specified <code>key</code> and <code>value</code>.
     * @param key  key to be stored in node, must be instance of {@link ByteString} or {@link Long}.
     * @param value  value to be stored in node.
     */
    ArrayNodeV(Object key, PHPValue value) {
        // assert that key is not a byte[] to avoid surprises with hash codes and equals methods
        assert key instanceof ByteString || key instanceof Long;
        setKey(key);
        this.nodeValue = value;
    }

    /**
     * Clones the node. User references are shared with the new node, any other content is dereferenced.
     */
    @Override
    public ArrayNodeV clone() {
        PHPValue copy;
        // User references stay shared, so the clone and the original remain bound. Other content
        // is dereferenced.
        if ( this.nodeValue.isUserRef() ) {
            copy = this.nodeValue;
        }
        else {
            copy = this.nodeValue.deref();
        }
        copy.incReferences();
        ArrayNodeV newNode = new ArrayNodeV(getKey(), copy);
        // The descriptor object is shared with the clone, not copied.
        newNode.setPropertyDescriptor( getPropertyDescriptor() );
        return newNode;
    }

    /**
     * Clones the node by value. Direct content and user references to objects or arrays are shared, 
     * other references are dereferenced.
     */
    @Override
    public ArrayNodeV cloneByValue() {
        PHPValue value = this.nodeValue;
        PHPValue copy;
        if (!value.isRef()) 
            copy = value;
        else if (value.isUserRef() && ((value.getType() == PHPValue.Types.PHPTYPE_OBJECT) || (value.getType() == PHPValue.Types.PHPTYPE_ARRAY)))
            copy = value;
        else
            copy = value.deref();
        copy.incReferences();
        ArrayNodeV newNode = new ArrayNodeV(getKey(), copy);
        newNode.setPropertyDescriptor( getPropertyDescriptor() );
        return newNode;
    }

    /**
     * Gets the content of a volatile array.
     * @return a mutable value, direct or a reference.
     */
    @Override
    public PHPValue getValue() {
        PHPValue retval = this.nodeValue;
        assert retval != null;
        if ( retval.getType() == PHPValue.Types.PHPTYPE_UNRESOLVED )
        {
            // Resolution happens once: the resolved value replaces the unresolved one, either
            // inside the reference or in the node itself.
            PHPValue resolved = retval.resolve( ArrayKey.getByteString( getKey() ) );
            if ( retval.isRef() )
            {
                // Inside a reference the old content loses its count before it is replaced, and
                // the reference itself stays linked.
                retval.deref().decReferences();
                retval.set( resolved );
                resolved.incReferences();
            }
            else
            {
                this.nodeValue = resolved;
                resolved.incReferences();
                retval = resolved;
            }
        }
        return retval;
    }

    /**
     * Gets the content of a volatile array, possibly unresolved.
     * @return a mutable value, direct or a reference.
     */
    @Override
    public PHPValue getValueUnresolved() {
        return this.nodeValue;
    }

    @Override
    public void setValue(PHPValue value) {
        this.nodeValue = value;
    }

    @Override
    public void serialize(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData) {
        ArrayKey.serialize(runtime, getKey(), baos);
        this.nodeValue.serialize(runtime, baos, serializedData);
    }

    /** 
     * Returns the content of the storage converted into writable reference by performing Copy on write.
     * Direct content is wrapped in a new reference that replaces it in the node.
     * 
     * @return a reference on success.
     */
    @Override
    public PHPReference getWritableValue() {
        PHPValue value = getValue(); 		//returns mutable value.        
        if (!value.isWritable()) {
            // Copy on write: shared content is cloned before it is handed out for writing.
            AbstractDirectPHPValue cloned = value.clone();
            assert (cloned.isWritable());
            if ( value.isRef() ) {
                // Value's references count hasn't changed
                PHPReference ref = (PHPReference)value;
                ref.setReference(cloned);
                return ref;
            } else {
                // Value is shared and is not a reference, replace it with a reference to the copy.
                PHPReference ref = cloned.newReference();
                // The node drops its count on the shared value and holds the new reference alone,
                // so its count is exactly 1.
                value.decReferences();
                ref.incReferences();
                assert(ref.getReferences() == 1);
                setValue(ref);
                return ref;
            }
        } else if (! value.isRef()) {		
            // Value is writable direct, let's wrap it in reference.
            assert (value instanceof AbstractDirectPHPValue);
            // A writable direct value is still wrapped, so after this call the node always holds a
            // reference.
            PHPReference ref = value.newReference();
            value.decReferences();
            ref.incReferences();
            assert(ref.getReferences() == 1);
            setValue(ref);
            return ref;
        } else {			
            // Value is writable reference, let's return it.					
            return value.castToReference();
        }
    }

    /**
     * Stores the dereferenced value. If the node holds a reference, the value is copied into that reference.
     * @param value
     */
    @Override
    public void putValue(PHPValue value) {
        // Deref value that will be saved.
        value = value.deref();
        PHPValue oldValue = getValueUnresolved();
        // Storing the object the node already holds is a no-op, so no count changes.
        if ( oldValue == value )
        {
            return;
        }
        if (oldValue.isRef()) {
            PHPReference ref = (PHPReference) oldValue;
            /*
             *  We won't alter reference link.
             *  Instead we simply copy content of new value to the content of array node.
             *  
             *  Since we do not replace the content, we won't call decReferences(). 
             */
            ref.copyContentToReference(value);
            return;
        } 
        // The new value is counted before the old one is released.
        value.incReferences();
        oldValue.decReferences();
        setValue(value);		
    }

    /**
     * Stores a writable reference in the node.
     * @param newValue  Writable {@link PHPReference} to be stored in node.
     */
    @Override
    public void putReference(PHPValue newValue) {
        assert(newValue.isWritable()) : "new value has " + newValue.getReferences() + " CoW references";
        assert(newValue.isRef());
        PHPValue oldValue = getValueUnresolved();
        if ( oldValue == newValue )
        {
            return;
        }
        newValue.incReferences();
        oldValue.decReferences(); // Will try to deallocate old content.
        setValue(newValue);
    }

    /**
     * Stores the value as it is, unless a direct value is put into a node holding a reference, 
     * in which case the value is copied into that reference.
     */
    @Override
    public void putAsIs(PHPValue value) {
        // getValue resolves unresolved content first, so the old value compared and released here
        // is the resolved one.
        PHPValue oldValue = getValue();
        if ( oldValue == value )
            return;
        // A direct value written into a node holding a reference is copied into that reference,
        // which keeps the binding. A reference replaces the old content.
        if ( ! value.isRef() && oldValue.isRef() )
        {
            PHPReference ref = (PHPReference)oldValue;
            ref.copyContentToReference(value);
        }
        else
        {
            oldValue.decReferences();
            value.incReferences();
            setValue(value);
        }
    }

    // Returns the dereferenced content without resolving it.
    @Override
    public PHPValue getValueContent() {
        return this.nodeValue.deref();
    }

    @Override
    public ArrayNode mutable(InReferenceMap inRefMap) {
        // This node is already mutable, so it is returned as is and inRefMap is not used.
        return this;
    }

    @Override
    public PHPPropertyDescriptor getPropertyDescriptor() {
        return this.propertyDescriptor;
    }

    @Override
    public void setPropertyDescriptor(PHPPropertyDescriptor descriptor) {
        this.propertyDescriptor = descriptor;
    }

    @Override
    public PHPClass getDeclaringPHPClass() {
        return getPropertyDescriptor() != null ? getPropertyDescriptor().getDeclaringPHPClass() : null; 
    }

    @Override
    public Visibility getVisibility() {
        // A node without a descriptor is treated as public, visible from anywhere, and raises no
        // access error.
        return getPropertyDescriptor() != null ? getPropertyDescriptor().getVisibility() : Visibility.PUBLIC;
    }

    /**
     * See getVisibility().
     * @param runtime Interpreter.
     */
    @Override
    public boolean isVisible(RuntimeInterpreter runtime) {
        return getPropertyDescriptor() != null ? getPropertyDescriptor().isVisible(runtime) : true;
    }

    @Override
    public void raiseAccessError(RuntimeInterpreter runtime) {
        if (getPropertyDescriptor() != null) {
            getPropertyDescriptor().raiseAccessError(runtime);
        }
    }
}
