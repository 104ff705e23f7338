/*
 * Records, by identity, which source values and objects already have an immutable copy, so that a
 * copy of a nested structure makes one copy per source. Each put marks its copy as single, and a
 * later get for the same source removes that mark, showing the source was met twice.
 */
package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.array.ArrayNodeT;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * This class is used to create a consistent copy of a complex structure containing PHPReferences and PHPObjects
 */
public class ReferenceMap {

	private final Map<PHPValue, PHPReferenceImmutable>      referenceMap      = new IdentityHashMap<PHPValue, PHPReferenceImmutable>();
	private final Map<PHPReferenceImmutable, ArrayNodeT> singleReferences  = new IdentityHashMap<PHPReferenceImmutable, ArrayNodeT>();
	private final Map<PHPObject, PHPObjectImmutable>          objectMap         = new IdentityHashMap<PHPObject, PHPObjectImmutable>();
	private final Map<PHPObjectImmutable, PHPObjectImmutable> singleObjects     = new IdentityHashMap<PHPObjectImmutable, PHPObjectImmutable>();
	
	
	public PHPReferenceImmutable getReference(PHPValue value) {
		final PHPReferenceImmutable reference = referenceMap.get(value);
		if (reference != null) {
			singleReferences.remove(reference);
		}
		return reference;
	}
	
	public void putReference(PHPValue key, PHPReferenceImmutable reference, ArrayNodeT node) {
		referenceMap.put(key, reference);
		singleReferences.put(reference, node);
	}
	
	/**
	 * Only references never looked up again are still marked single, so each is replaced in its
	 * array node by the value it points to.
	 */
	public void compactSingleReferences() {
		for ( ArrayNodeT node : singleReferences.values() ) {
			// collapse
			final PHPReferenceImmutable reference = (PHPReferenceImmutable) node.getValueContent();
			assert( reference.getReferences() == 1 );
			node.setValue( reference.deref() );
		}
	}
	
	public PHPObjectImmutable getObject(PHPObject object) {
		final PHPObjectImmutable result = objectMap.get(object);
		if (result != null) {
			singleObjects.remove(result);
		}
		return result;		
	}
	
	public void putObject(PHPObject object, PHPObjectImmutable value) {
		// The asserts require each source object to be put at most once, with a distinct copy.
		PHPObjectImmutable old = objectMap.put(object, value);
		assert(old == null);
		old = singleObjects.put(value, value);
		assert(old == null);
	}
	
	/**
	 * Example: two references put and one of them looked up again leaves sizes 2 and 1, so the
	 * result is true.
	 */
	public boolean isDeepCopyRequired() {
		return referenceMap.size() > singleReferences.size() ||
			   objectMap.size()    > singleObjects.size();
	}
}
