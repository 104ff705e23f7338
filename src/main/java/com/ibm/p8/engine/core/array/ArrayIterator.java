/*
 * Walks an ArrayStore's doubly linked node list with one cursor node that starts at the head and
 * moves with next and prev. A null cursor means iteration has run off either end. The key and
 * value accessors read through the cursor and return null, false or 0 when it is null, except
 * getBoxedKey, which throws a FatalError. internalUpdateKey rewrites the current key through the
 * store and may move the cursor. isCurrentValid rescans from the head to confirm the cursor is
 * still linked into the store.
 */
package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;

public class ArrayIterator {
	private ArrayStore arrayLinkedList;
	private ArrayNode currentNode;

	private static final int DEFAULT_INTEGER_KEY = 0;
	
	public ArrayIterator(ArrayStore linkedList){
		this.arrayLinkedList = linkedList;
		currentNode = this.arrayLinkedList.getHeadNode();
	}
	
	public void reset() {
		currentNode = this.arrayLinkedList.getHeadNode();
	}
	
	public int count() {
		return arrayLinkedList.count();
	}
	
	public boolean next() {
		// Stepping from a null cursor leaves it null, so after running past an end both next and
		// prev keep returning false until reset or setCurrentNodeToTail.
		if(currentNode != null) currentNode = currentNode.getNextNode();
		return currentNode != null;
	}
	
	public boolean prev() {
		if(currentNode != null) currentNode = currentNode.getPreviousNode();
		return currentNode != null;
	}
	
	public boolean hasCurrent() {
		return currentNode != null; 
	}
	
	public ArrayNode getCurrentNode() {
		return currentNode;
	}
	
	// moves to the tail only when the iteration has run past the end
	public void setCurrentNodeToTail() {
		if(currentNode == null) {
			currentNode = this.arrayLinkedList.getTailNode();
		}
	}
	
	public boolean hasNext() {
		if(hasCurrent() && currentNode.getNextNode()!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hasPrevious() {
		if(hasCurrent() && currentNode.getPreviousNode() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isStringKey() {
		if(currentNode != null) {
			return currentNode.isStringKey();
		} else {
			return false;
		}
	}
	
	public ByteString getStringKey() { 
		if(isStringKey()) {
			return ArrayKey.getByteString(currentNode.getKey());
		} else {
			return null;
		}
	}
	
	public boolean isIntegerKey() {
		if(currentNode != null) {
			return currentNode.isIntegerKey();
		} else {
			return false;
		}
	}
	
	public long getIntegerKey() { 
		if(isIntegerKey()) {
			// Integer keys are stored as Long, so the cast unboxes them. The 0 returned otherwise
			// can't be told apart from a real key 0 without calling isIntegerKey first.
			return (Long)currentNode.getKey();
		} else {
			return 0;
		}
	}
	
	public PHPValue getValue() {
		if (currentNode == null) {
			return null; // reached end of iteration
		} else {
			return currentNode.getValue();
		}
	}
	
	public Object getKey() { 
		if(currentNode == null) return null;
		return currentNode.getKey();
	}
	
	public PHPValue getBoxedKey() {
		if(currentNode == null) throw new FatalError("No current node available!");
		return currentNode.getBoxedKey();
	}
	
	protected boolean internalUpdateKey(ByteString key) {
		ArrayNode beforeNode = currentNode;
		// The store can hand back a different node than the one passed in, so a true result tells
		// the caller the cursor has moved.
		currentNode = arrayLinkedList.updateKey(currentNode, key);
		
		return (beforeNode != currentNode);
	}

	public boolean isCurrentValid() {
		if(currentNode == null) {
			// A null cursor counts as valid; otherwise the list is scanned from the head, linear
			// in its length, and the check fails if the node was unlinked during iteration.
			return true;
		}
		ArrayNode nodeTocheck = arrayLinkedList.getHeadNode();
		while (nodeTocheck != null) {
			if (currentNode == nodeTocheck) {
				return true;
			}
			nodeTocheck = nodeTocheck.getNextNode();
		}
		return false;
	}
}
