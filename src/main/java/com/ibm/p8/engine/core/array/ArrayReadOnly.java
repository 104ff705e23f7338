/*
 * Builds a read-only snapshot of another store and serves reads from it. The constructor walks the
 * source nodes in order, turns each into an ArrayNodeT through toNew and newNode, indexes it by
 * key in a hash map and links it after the previous node. Lookups go through the map, while
 * ordering and positions come from walking the linked list from the head. Methods that would
 * change the array throw FatalError. mutable() rebuilds an editable ArrayLinkedList by converting
 * the nodes one by one.
 */
package com.ibm.p8.engine.core.array;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.AbstractDirectPHPValue;
import com.ibm.p8.engine.core.types.InReferenceMap;
import com.ibm.p8.engine.core.types.PHPReferenceImmutable;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.types.ReferenceMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements an immutable array.
 * 
 */
public final class ArrayReadOnly extends ArrayStore implements Cloneable {

	/**
	 * Next free integer index, taken from the source store.
	 */
	private final long nextIntegerIndex;
	/**
	 * Fixed at construction; both stay null when the source store is empty.
	 */
	private final ArrayNodeT headNode;
	private final ArrayNodeT tailNode;
	/**
	 * Holds the same nodes as the linked list, keyed by node key, so its size is the element
	 * count.
	 */
	private final Map<Object, ArrayNode> arrayMap;

	/**
	 * Copy constructor to create a new immutable array from {@link ArrayStore}.
	 * 
	 * <p>
	 * If refMap is not <code>null</code>, references found in the source store are recorded in it, 
	 * so that nodes sharing a reference share the same immutable reference.
	 *
	 * @param arrayStore
	 * @param refMap
	 */
	public ArrayReadOnly(ArrayStore arrayStore, ReferenceMap refMap) {
		this.arrayMap = new HashMap<Object, ArrayNode>(arrayStore.count());
		ArrayNode oldNode = arrayStore.getHeadNode();
		ArrayNodeT lastNewNode = null;
		// The first node is handled apart because insertAfter needs a predecessor and the head has
		// none.
		if (oldNode != null) {
			ArrayNodeT newNode = toNew(oldNode, refMap);
			indexInsert(newNode);
			this.headNode = newNode;
			lastNewNode = newNode;
			oldNode = oldNode.getNextNode();
		} else {
			this.headNode = null;
		}
		while(oldNode!=null) {
			ArrayNodeT newNode = toNew(oldNode, refMap);
			indexInsert(newNode);
			// Appending after the last new node keeps the source order, so source keys 3, "a", 0
			// come out in that same order.
			newNode.insertAfter(lastNewNode);
			oldNode = oldNode.getNextNode();
			lastNewNode = newNode;
		}
		this.tailNode = lastNewNode;
		// Copied so that the snapshot reports the same next free integer index as the source.
		this.nextIntegerIndex = arrayStore.getNextIndex();
	}

	/**
	 * Constructs new node for immutable array.<br>
	 * Relationship between key and value is not changed.
	 * <p>References in the original node are not altered; an immutable copy is put into the new node.
	 * <p>If refMap is not null it records the mapping (old Value reference) -> (new Value reference).
	 * @param oldNode Node to convert to static node, using immutable copies of reference contents.
	 */
	private ArrayNodeT toNew(ArrayNode oldNode, ReferenceMap refMap) {
		// getValue resolves unresolved content before it is copied.
		PHPValue oldValue = oldNode.getValue();
		// With a null refMap, references are not shared: each node gets an immutable copy of the
		// dereferenced content.
		if (refMap != null && (oldValue.isRef())) {
			PHPReferenceImmutable newReference = refMap.getReference(oldValue);
			// The mapping is recorded before the content is converted, so a conversion that
			// reaches the same reference through refMap finds the entry that already exists.
			if (newReference == null) {
				newReference= new PHPReferenceImmutable();
				ArrayNodeT newNode = newNode(oldNode, newReference, refMap);
				refMap.putReference(oldValue, newReference, newNode);
				AbstractDirectPHPValue content = oldValue.deref();
				newReference.setReference(content.immutable(refMap));
				assert(newNode.getValueContent() instanceof PHPReferenceImmutable);
				assert(((PHPReferenceImmutable)newNode.getValueContent()).deref() != null);
				return newNode;
			} else {
				// A later node holding the same source reference shares the one immutable
				// reference, which counts the extra holder.
				newReference.incReferences();
				return newNode(oldNode, newReference, refMap);
			}
		} else {
			return newNode(oldNode, oldValue.deref().immutable(refMap), refMap);
		}		
	}	

	private ArrayNodeT newNode(ArrayNode oldNode, PHPValue newContent, ReferenceMap refMap) {
		ArrayNodeT newNode = new ArrayNodeT(oldNode.getKey(), newContent);
		// Only the class name is kept; ArrayNodeT looks the class up by that name in the runtime
		// when it is asked for it.
		if (oldNode.getDeclaringPHPClass() != null) {
			assert oldNode.getPropertyDescriptor() != null;
			newNode.setDeclaringClassName(oldNode.getDeclaringPHPClass().getName());
		}
		return newNode;
	}

	@Deprecated
	protected ArrayReadOnly() {
		this.arrayMap = null;
		this.headNode = null;
		this.tailNode = null;
		this.nextIntegerIndex = 0;
	}

	@Override
	public int count() {
		return this.arrayMap.size();
	}

	@Override
	public ArrayNode[] getNodes() {
		// Sized from the map, which relies on the list and the map holding exactly the same nodes.
		ArrayNode result[] = new ArrayNode[this.arrayMap.size()];

		ArrayNode node = this.headNode;
		int index = 0;

		while(node != null) {
			result[index] = node;
			node = node.getNextNode();
			index++;
		}

		return result;
	}

	@Override
	public void clear() {
		throw new FatalError("attempt to clear() read only array");
	}

	@Override
	public void reorder(ArrayNode[] order) {
		throw new FatalError("attempt to reorder() read only array");
	}

	@Override
	public void incrementNextIndex() {
		throw new FatalError("attempt to incrementNextIndex() on read only array");
	}

	@Override
	public long getNextIndex() {
		return this.nextIntegerIndex;
	}

	@Override
	public void decrementNextIndex() {
		throw new FatalError("attempt to decrementNextIndex() on read only array");
	}

	@Override
	public ArrayNode getHeadNode() {
		return this.headNode;
	}

	@Override
	public boolean isHeadNode(ArrayNode node) {
		return this.headNode == node;
	}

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
		throw new FatalError("attempt to renumberAllNodes() on read only array");
	}

	@Override
	public void renumberIntegerNodes() {
		throw new FatalError("attempt to renumberIntegerNodes() on read only array");
	}

	@Override
	public void removeNode(ArrayNode node) {
		throw new FatalError("attempt to renumberIntegerNodes() on read only array");
	}

	private void indexInsert(ArrayNode node) {
		Object insertKey = node.getKey();
		assert insertKey != null;  
		// byte[] keys are wrapped so that hashing and equality in the map compare content rather
		// than array identity.
		if (insertKey instanceof byte[]) {
			insertKey = new ByteString((byte[]) insertKey); // keys must be ByteStrings in the arrayMap
		}
		// Each key may occur once; a duplicate would silently replace an indexed node that is
		// still linked.
		assert !this.arrayMap.containsKey(insertKey);
		this.arrayMap.put(insertKey, node);
	}

	@Override
	public void insertAtHead(ArrayNode node) {
		throw new FatalError("attempt to insertAtHead() into read only array");
	}

	@Override
	public void insertAtTail(ArrayNode node) {
		throw new FatalError("attempt to insertAtTail() into read only array");
	}

	@Override
	public ArrayNode findNode(Object key) {
		// The key must be in the stored form, a ByteString or a Long, to match.
		return this.arrayMap.get(key);
	}

	@Override
	public long getNodeIndex(ArrayNode node) {		
		// A linear walk from the head, so the cost grows with the position of the node.
		ArrayNode currentNode = this.headNode;		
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

		if (!foundNode) {
			// Reached when the node does not belong to this array, for example a node of the
			// source store.
			throw new FatalError("Array node should be present..!");
		}	
		return currentIndex;
	}

	@Override
	public Map<ArrayNode, Long> getOrdinalNodeMap() {
		// Numbers every node in a single pass instead of calling getNodeIndex once per node.
		Map<ArrayNode, Long> map = new HashMap<ArrayNode, Long>();		
		ArrayNode currentNode = this.headNode;
		int currentIndex = 0;
		while (currentNode != null) {		
			map.put(currentNode, (long)currentIndex);			
			currentNode = currentNode.getNextNode();
			currentIndex++;
		}
		return map;
	}

	@Override
	public ArrayNode updateKey(ArrayNode node, ByteString key) {
		throw new FatalError("attempt to updateKey() on read only array");
	}

	@Override
	public ArrayLinkedList mutable(InReferenceMap inRefMap) {
		ArrayLinkedList newStore = new ArrayLinkedList(count());
		// The same inRefMap is passed for every node, so nodes that share an immutable reference
		// end up sharing one mutable reference in the new store.
		for (ArrayNode node = getHeadNode(); node != null; node = node.getNextNode()) {
			ArrayNode newNode = node.mutable(inRefMap);
			newStore.insertAtTail(newNode);
		}
		return newStore;
	}
}
