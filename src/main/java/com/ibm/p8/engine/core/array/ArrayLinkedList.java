package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.InReferenceMap;
import com.ibm.p8.engine.core.types.PHPInteger;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic array common implementation.
 *
 * The representation has index and linked list. It is efficient to both access
 * by key and by ordinal position.
 */
public final class ArrayLinkedList extends ArrayStore implements Cloneable {	
	/**
	 * Key the next append gets: one past the highest integer key inserted at the tail.
	 */
	private long nextIntegerIndex;
	
	private ArrayNode headNode; // to maintain insertion order in array
	private ArrayNode tailNode;
	/**
	 * Keyed by the Long or ByteString form, so equal keys share one entry.
	 */
	private final Map<Object, ArrayNode> arrayMap;

	public ArrayLinkedList() {
		super();
		arrayMap = new HashMap<Object, ArrayNode>();
	}

	public ArrayLinkedList(int size) {
		super();
		arrayMap = new HashMap<Object, ArrayNode>(size);
	}

	/**
	 * Needed after setKey on nodes, because the map still holds their old keys. A byte[] is
	 * wrapped so it hashes by content rather than by identity.
	 */
	private void rebuildMap() {
		arrayMap.clear();
		ArrayNode currentNode = headNode;
		while (currentNode != null) {
			Object currentKey = currentNode.getKey();
			if (currentKey instanceof byte[]) {
				currentKey = new ByteString((byte[])currentKey);
			}
			this.arrayMap.put(currentKey, currentNode);
			currentNode = currentNode.getNextNode();
		}
	}
	
	/**
	 * Wrapper implementation of count method of Map
	 */
	@Override
	public int count() {
		return this.arrayMap.size();
	}

	@Override
	public ArrayNode[] getNodes() {
		// Sized from the map, so the list and the map must hold the same nodes.
		ArrayNode[] result = new ArrayNode[this.arrayMap.size()];
		ArrayNode node = headNode;
		int index = 0;
		while (node != null) {
			result[index] = node;
			node = node.getNextNode();
			index++;
		}
		return result;
	}

	@Override
	public void clear() {
		ArrayNode currentNode = headNode;
		while ( currentNode != null) {
			// The successor is saved first because removeNode nulls the node's links.
			ArrayNode nextNode = currentNode.getNextNode();
			removeNode(currentNode);
			currentNode = nextNode;
		}
		this.arrayMap.clear();
		
		assert arrayMap.size() == 0;
		assert headNode == null;
		assert tailNode == null;
	}
	
	@Override
	public void reorder(ArrayNode[] order) {
		// clear() unlinks every node, so insertAtTail's not-linked check holds. nextIntegerIndex
		// is not reset here. The order must not repeat a key.
		clear();
		if (order.length > 0) {
			for (int index = 0; index < order.length; index++) {
				this.insertAtTail(order[index]);
			}
			assert arrayMap.size() > 0;
			assert headNode != null;
			assert arrayMap.size() > 0;
			assert tailNode != null;
		}
	}

	/**
     * Increments next array index.
     */
	@Override
	public void incrementNextIndex() {
		assert nextIntegerIndex <= PHPInteger.MAX_INT_VALUE : "Next array index is out of range: " + nextIntegerIndex;
		// Saturates at MAX_INT_VALUE instead of overflowing.
		if (nextIntegerIndex == PHPInteger.MAX_INT_VALUE) {
    		nextIntegerIndex = PHPInteger.MAX_INT_VALUE;
    	} else {
    		nextIntegerIndex++;
    	}	
    }

    @Override
	public long getNextIndex() {
		return nextIntegerIndex;
	}

	/**
     * Decrements next array index.
     */
    @Override
	public void decrementNextIndex() {
		assert nextIntegerIndex >= PHPInteger.MIN_INT_VALUE : "Next array index is out of range: " + nextIntegerIndex;
		// Saturates at MIN_INT_VALUE instead of underflowing.
		if (nextIntegerIndex == PHPInteger.MIN_INT_VALUE) {
    		nextIntegerIndex = PHPInteger.MIN_INT_VALUE;
    	} else {
    		nextIntegerIndex--;
    	}	
    }

	/**
	 * @return the first node in the internal linked list
	 */
	@Override
	public ArrayNode getHeadNode() {
		return this.headNode;
	}

	@Override
	public boolean isHeadNode(ArrayNode node) {
		return this.headNode == node;
	}

	/**
	 * @return the last node in the internal linked list
	 */
	@Override
	public ArrayNode getTailNode() {
		return this.tailNode;
	}

	@Override
	public boolean isTailNode(ArrayNode node) {
		return this.tailNode == node;
	}

    @Override
	public void renumberAllNodes() {
        // Every key, strings included, becomes 0..n-1, so keys a, 5 become 0, 1 and the next index
        // is 2.
        this.nextIntegerIndex = 0L;
		ArrayNode currentNode = headNode; 
		while (currentNode != null) {
			currentNode.setKey(nextIntegerIndex);
			incrementNextIndex();
			currentNode = currentNode.getNextNode();
		} 
		rebuildMap();
    }

    @Override
	public void renumberIntegerNodes() {
        // String keys are kept. Keys a, 5, 9 become a, 0, 1 with next index 2.
        this.nextIntegerIndex = 0L;
		ArrayNode currentNode = headNode; 
		while (currentNode != null) {
			if (!currentNode.isStringKey()) {
				currentNode.setKey(nextIntegerIndex);
				incrementNextIndex();
			}
			currentNode = currentNode.getNextNode();
		} 
		rebuildMap();
    }

	/**
	 * Remove node from the data structure
	 * @param node
	 * 
	 */
    @Override
	public void removeNode(ArrayNode node) {
		Object nodeKey = node.getKey();
		// Wrapped the same way as in rebuildMap, so the lookup matches.
		if (nodeKey instanceof byte[]) {
			nodeKey = new ByteString((byte[]) nodeKey);
		}		
		assert this.arrayMap.containsKey(nodeKey);
		
		this.arrayMap.remove(nodeKey);		
		// Head and tail are moved before node.removeNode() clears the links they are read from.
		if (this.headNode == node) { 
			this.headNode = node.getNextNode();
		}
		if (this.tailNode == node) { 
			this.tailNode = node.getPreviousNode();
		} 
		
		node.removeNode();
	}

	private void indexInsert(ArrayNode node) {
	    Object insertKey = node.getKey();
	    assert insertKey != null;
	    assert!(insertKey instanceof byte[]);
	    // Duplicate keys are not allowed, so callers check findNode first.
	    assert!this.arrayMap.containsKey(insertKey);
	    
	    this.arrayMap.put(insertKey, node);
	}

	private void linkedListInsertAtHead(ArrayNode node) {
		if (this.headNode != null) {
			assert this.tailNode != null;
			node.insertBefore(this.headNode);
			this.headNode = node;
		} else {
			assert this.tailNode == null;
			this.headNode = node;
			this.tailNode = node;
		}
	}
	
	private void linkedListInsertAtTail(ArrayNode node) {		
		if (this.tailNode != null) {
			assert this.headNode != null;
			node.insertAfter(this.tailNode);
			this.tailNode = node;
		} else {
			assert this.headNode == null;
			this.headNode = node;
			this.tailNode = node;
		}
	}

	/**
	 * Inserts given node at the head in PHP semantics (renumbers all int keys). Do not use unless you really understand.
	 */
	@Override
	public void insertAtHead(ArrayNode node) {
		// Not indexed here; renumberIntegerNodes rebuilds the map, which indexes it. Keys 3, 4
		// behind a new head with key 7 become 0, 1, 2.
		linkedListInsertAtHead(node);		
		renumberIntegerNodes();
	}
		
	/**
	 * Insert the new node at the tail. If key is int and is >= next array index,
	 * set next array index to key + 1 
	 */
	@Override
	public void insertAtTail(ArrayNode node) {
		indexInsert(node);
		linkedListInsertAtTail(node);
		
		// Appending key 10 when the next index is 3 sets it to 11. Appending key 2 leaves it at 3.
		if(node.isIntegerKey() && ((Long)node.getKey()) >= this.nextIntegerIndex) {
			this.nextIntegerIndex = ((Long)node.getKey());
			assert PHPInteger.isValidPHPInteger(nextIntegerIndex) : "Array index out of bounds: " + nextIntegerIndex;
			
			incrementNextIndex();
		}
	}
	
	/**
	 * Finds node with given arrayKey
	 */
	@Override
	public ArrayNode findNode(Object key) {
		// returns null if not found
		return this.arrayMap.get(key);
	}

	/**
	 * Gets index of node to node position
	 * @param node
	 * @return the ordinal position of the node in the list
	 */
	@Override
	public long getNodeIndex(ArrayNode node) {
		// O(n) walk that fails fatally if the node is not in this list.
		ArrayNode currentNode = headNode;
		int currentIndex = 0;
		
		boolean foundNode = false;		
		while (currentNode != null) {
			if (currentNode == node) {
				foundNode = true;
				break;
			}			
			currentNode = currentNode.getNextNode();
			currentIndex++;
		}

		if( !foundNode) {
			throw new FatalError("Array node should be present..!");
		}
 
		return currentIndex;
	}
	
	/**
	 * Gets map of all nodex to their numeric positions from 0 to N-1
	 */
	@Override
	public Map<ArrayNode, Long> getOrdinalNodeMap() {
		Map<ArrayNode, Long> map = new HashMap<ArrayNode, Long>();
		
		ArrayNode currentNode = headNode;
		int currentIndex = 0;
		while (currentNode != null) {
			map.put(currentNode, Long.valueOf(currentIndex));
			currentNode = currentNode.getNextNode();
			currentIndex++;
		}
		return map;
	}

	/**
	 * The node keeps its list position; only its map entry moves.
	 */
	private ArrayNode updateKeyInNode(ArrayNode node, ByteString key) {
		Object existingKey = node.getKey();
		this.arrayMap.remove(existingKey);
		node.setKey(key);
		this.arrayMap.put(key, node);
		return node;		
	}
	
	private ArrayNode updateKey(ArrayNode node, ArrayNode existingNode, ByteString key) {
		if (existingNode == null) {
			return updateKeyInNode(node, key);
		}
		
		// The earlier of the two nodes survives with the new key and the later node's value. For
		// k=>1 followed by x=>2, renaming k to x leaves k's slot with key x and value 2.
		long nodePosition = getNodeIndex(node);
		long searchPosition = getNodeIndex(existingNode);
		
		if (nodePosition < searchPosition) {
			node.setValue(existingNode.getValue());
			removeNode(existingNode);
			return updateKeyInNode(node, key);
		} else {
			existingNode.setValue(node.getValue());			
			// The node after the removed one is returned so iteration can go on; it is null at the
			// tail.
			ArrayNode returnValue = node.getNextNode();
			removeNode(node);
			return returnValue;
		}
	}
		

	/**
	 * Updates key of node to given ByteString key
	 * @param node the node whose key should be updated
	 * @param key
	 * @return null if the node was removed; otherwise a node which can be safely used to continue iteration. The node
	 * might not be the same passed as parameter if there was an already existing node with key
	 */	
    @Override
    public ArrayNode updateKey(ArrayNode node, ByteString key) {
		ArrayNode searchNode = findNode(key);
		// This node already holds the key, so nothing changes.
		if (searchNode == node) {
			return node;
		} else {
			return updateKey(node, searchNode, key);
		}
    }
    
	@Override
	public ArrayLinkedList mutable(InReferenceMap inRefMap) {
		// No copy is made; the store itself is returned.
		return this;
	}
	
}
