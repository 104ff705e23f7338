/*
 * Abstract entry of a PHP array or property table: each node holds a key, asserted to be a Long or
 * ByteString, plus previous and next links. Through those links nodes form the ordered list that a
 * store such as ArrayLinkedList keeps next to its key map. Subclasses, created through createV and
 * createT, supply value storage, cloning, serialization and property visibility. Name and static
 * queries go to the property descriptor when a subclass returns one and fall back to the key
 * otherwise. The linking methods only rewire neighbours, so keeping the store's head, tail and map
 * in step is up to the caller.
 */
package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPPropertyDescriptor;
import com.ibm.p8.engine.core.object.Visibility;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.InReferenceMap;
import com.ibm.p8.engine.core.types.PHPValue;

import java.io.ByteArrayOutputStream;

public abstract class ArrayNode {
	// array node properties
	private ArrayNode previousNode;
	private ArrayNode nextNode; // used for inserting this node in a linked list
	/**
	 * Must stay equal to the key the owning store uses in its map, so changing it with setKey
	 * needs the store to re-index the node.
	 */
	private Object arrayKey; // Object that maps to the ArrayNode key in the hash map.

	public static ArrayNode createV(Object key, PHPValue value) {
		return new ArrayNodeV(key, value);
	}
	
	public static ArrayNode createT(Object key, PHPValue value) {
		return new ArrayNodeT(key, value);
	}
	
	@Override
	public abstract ArrayNode clone();

	public abstract ArrayNode cloneByValue();
	
	/**
	 * @return whether node is currently part of the linked list or not
	 */
	public boolean isLinked() {
		// A lone node that is both head and tail has neither link, so it reports false even while
		// it sits in a one-element list.
		return nextNode != null || previousNode != null;
	}
	
	public void insertAfter(ArrayNode afterNode) {	
		// The node must be detached first; otherwise its old neighbours would keep pointing at it.
		assert !isLinked();
		// For list A-B, inserting X after A sets B.previous to X, X.next to B, A.next to X and
		// X.previous to A, in that order.
		if (afterNode.nextNode != null) {
			afterNode.nextNode.previousNode = this;
		}
		this.nextNode = afterNode.nextNode;
		afterNode.nextNode = this;
		this.previousNode = afterNode;
	}

	public void insertBefore(ArrayNode beforeNode) {
		assert !isLinked();
		// The old predecessor, if any, is relinked to this node before beforeNode's previous
		// pointer is overwritten; reversing these steps would lose the predecessor.
		if (beforeNode.previousNode != null) {
			beforeNode.previousNode.nextNode = this;
		}
		this.nextNode = beforeNode;
		this.previousNode = beforeNode.previousNode;
		beforeNode.previousNode = this;
	}
	
	public void removeNode() {	
		// Joins the neighbours to each other and clears this node's links so it can be inserted
		// again; the owning store's head and tail are not updated here.
		if(this.nextNode != null) {
			this.nextNode.previousNode = this.previousNode;
		}
		if(this.previousNode != null) {
			this.previousNode.nextNode = this.nextNode;
		}
		this.nextNode = null;
		this.previousNode = null;
	}

	public Object getKey() {
		assert arrayKey instanceof ByteString || arrayKey instanceof Long;
		return this.arrayKey;
	}
	
	public void setKey(Object key) {
		assert key instanceof ByteString || key instanceof Long;
		this.arrayKey = key;
	}

	public abstract void setValue(PHPValue value);
	
	public boolean isStringKey() {
		return this.arrayKey instanceof ByteString;
	}

	public abstract PHPValue getValue();
	
	public abstract PHPValue getValueUnresolved();

	public boolean isIntegerKey() {
		return this.arrayKey instanceof Long;
	}

	public ArrayNode getNextNode() {
		return this.nextNode;
	}
	
	public ArrayNode getPreviousNode() {
		return this.previousNode;
	}

	public PHPValue getBoxedKey() {
		return ArrayKey.getBoxedKey(this.arrayKey);
	}
	
	public byte[] keyToByteArray(OutputFormat format, StringEncoder encoder) {
		return ArrayKey.toByteArray(arrayKey, format, encoder);
	}

	public abstract void serialize(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serData);

	public abstract PHPValue getWritableValue();

	public abstract void putValue(PHPValue value);
	
	public abstract void putReference(PHPValue value);

	public abstract void putAsIs(PHPValue value);
	
	public abstract void setPropertyDescriptor(PHPPropertyDescriptor descriptor);
	
	public abstract PHPPropertyDescriptor getPropertyDescriptor();
	
	/**
	 * Gets mangled name of given node. This is necessary to support private members of this class.
	 * The string key of a node is always the mangled key. The value can be arbitrary.
	 */
	public ByteString getMangledName() {
		// Nodes with a property descriptor return its mangled name; plain array nodes use the key
		// text, so integer key 3 gives 3.
		if (this.getPropertyDescriptor() != null) {
			return this.getPropertyDescriptor().getMangledName();
		} else {
			return ArrayKey.getByteString(this.getKey());
		}
	}
	
	public ByteString getPlainName() {
		// Uses the same fallback as getMangledName, but takes the descriptor's unmangled name.
		if (this.getPropertyDescriptor() != null) {
			return this.getPropertyDescriptor().getName();
		} else {
			return ArrayKey.getByteString(this.getKey());
		}
	}

	public abstract Visibility getVisibility();
	
	public abstract PHPClass getDeclaringPHPClass();

	public abstract boolean isVisible(RuntimeInterpreter interpreter);
	
	public abstract void raiseAccessError(RuntimeInterpreter interpreter);
	
	public boolean isStatic() {
		// Nodes without a descriptor are never static.
		if (this.getPropertyDescriptor() != null) {
			return this.getPropertyDescriptor().isStatic();
		} else {
			return false;
		}
	}

	public void assertVisible(RuntimeInterpreter interpreter) {
		// Without a descriptor there is no visibility rule, so the check passes without any
		// action.
		if (this.getPropertyDescriptor() != null) {
			this.getPropertyDescriptor().assertVisible(interpreter);
		}
	}
	
	public abstract PHPValue getValueContent();
	
	public abstract ArrayNode mutable(InReferenceMap inRefMap);
}
