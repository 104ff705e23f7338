/*
 * Yields the values of a member map by walking its keys and looking each key up in that map; the
 * identity-map constructor takes its keys from that map's own iterator instead of its key set.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.util.IterableIdentityHashMap;

import java.util.Iterator;
import java.util.Map;

class PHPClassMemberMapIterator<K, T extends PHPClassMember>	implements Iterator<T>
{
	private Map<K, T> members;
	private Iterator<K> keySetIterator;
	
	PHPClassMemberMapIterator(Map<K, T> inMembers)
	{
		members = inMembers;
		keySetIterator = members.keySet().iterator();
	}
		
	PHPClassMemberMapIterator(IterableIdentityHashMap<K, T> inMembers)
	{
		members = inMembers;
		keySetIterator = inMembers.iterator();
	}
		
	@Override
	public boolean hasNext()
	{
		return keySetIterator.hasNext();
	}
	
	@Override
	public void remove()
	{
		assert false : "remove() not available for PHPClassMemberIterator";
	}

	@Override
	public T next()
	{
		// Each value is read from the map by key when next() is called, not captured when the
		// iterator was built.
		K propName = keySetIterator.next();
		return members.get(propName);
	}
}
