package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.InReferenceMap;

import java.util.Map;

/**
 * Storage of array elements as a linked list of nodes with lookup by key. Read only stores raise
 * FatalError from every modifying method.
 */
public abstract class ArrayStore {

	/**
	 * Returns the number of elements in this store.
	 */
	public abstract int count();

	/**
	 * Returns every node of this store, one per element.
	 */
	public abstract ArrayNode[] getNodes();

	/**
	 * Removes all the elements from this store.
	 */
	public abstract void clear();
	
	public abstract void reorder(ArrayNode[] order);

	/**
	 * Increments the array next index by 1.
	 */
	public abstract void incrementNextIndex();
	
	/**
	 * Returns the next free integer index kept by the store.
	 */
	public abstract long getNextIndex();
	
	/**
	 * Decrements the array next index by 1.
	 */
	public abstract void decrementNextIndex();
	
	/**
	 * Returns the head node of the hash-table.
	 */
	public abstract ArrayNode getHeadNode();
	/**
	 * Returns true,when ArrayNode is head node
	 */
	public abstract boolean isHeadNode(ArrayNode node);
	
	/**
	 * Adjust all elements keys integers to be consecutive up to next PHP 'free' index.<br>
	 * If element is not integer indexed, it is not affected by this method.
	 */
	public abstract void renumberAllNodes();
	
	/**
	 * Adjust integer keys in all nodes to be consecutive from 0 up to next PHP 'free' index.<br>
	 * String keys are not affected by this method.
	 */
	public abstract void renumberIntegerNodes();

	/**
	 * Removes the specified node from the store.
	 * @param node to be removed.
	 */
	public abstract void removeNode(ArrayNode node);
	
	/**
	 * Insert specified node at the head of the hash-table and adjusts references.
	 * @param node to insert.
	 */
	public abstract void insertAtHead(ArrayNode node);
	
	/**
	 * Returns the last node, or null when the store is empty.
	 */
	public abstract ArrayNode getTailNode();

	public abstract boolean isTailNode(ArrayNode node);

	/**
	 * Insert specified node at the tail of the has-table, and adjusts references.
	 * @param node to insert.
	 */
	public abstract void insertAtTail(ArrayNode node);
	
	/**
	 * Finds a node with specified key in this store.
	 * @param key to find.
	 * @return found instance of {@link ArrayNode} or <code>null</code> if key not found.
	 */
	public abstract ArrayNode findNode(Object key);
	
	/**
	 * Returns an 0 based ordinal number of the given array node in the store.
	 * @param arrayNode
	 */
	public abstract long getNodeIndex(ArrayNode arrayNode);

	/**
	 * Returns a map from each node in the store to its 0 based ordinal number.
	 */
	public abstract Map<ArrayNode, Long> getOrdinalNodeMap();

	/**
	 * Updates key of specific array linked list node in this store. Key for the specified node must 
	 * exist before the call. <b>Note: New key must not exist in this array prior to this operation.</b> 
	 * @param node  {@link ArrayNode} to update key for.
	 * @param key  new key.
	 * @return new {@link ArrayNode} have been created if key needs to be rehashed. 
	 * Otherwise the same node is returned back.
	 */
	public abstract ArrayNode updateKey(ArrayNode node, ByteString key);

	/**
	 * Returns a modifiable copy of this store. inRefMap lets nodes that shared a reference here
	 * share one reference in the copy.
	 */
	public abstract ArrayLinkedList mutable(InReferenceMap inRefMap);
}
