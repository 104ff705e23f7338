package com.ibm.p8.engine.core.util;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Identity hash map with ordered (FIFO) iteration over its keys.
 * 
 * Remove operations are not supported, unless they don't change the map.
 * 
 * <p>
 * This implementation provides <i>constant-time</i> performance for the basic
 * operations (get and put), assuming the system disperses the elements properly
 * among the buckets.
 * </p>
 * 
 * <p>
 * Note that this implementation is not synchronized. If multiple threads access
 * a map at the same time, and at least one of the threads modifies the map, it
 * <b>must</b> be synchronized externally.
 * </p>
 * 
 * @see IdentityHashMap
 */
public class IterableIdentityHashMap<Key, Value> extends IdentityHashMap<Key, Value> implements Iterable<Key>
{
    private static final long serialVersionUID = 729371293712L;

    private final LinkedList<Key> list;

    public IterableIdentityHashMap(final int expectedSize, final float loadFactor)
    {
        super(expectedSize);
        list = new LinkedList<Key>();
    }

    public IterableIdentityHashMap(final int expectedSize)
    {
        super(expectedSize);
        list = new LinkedList<Key>();
    }

    public IterableIdentityHashMap()
    {
        list = new LinkedList<Key>();
    }

    public IterableIdentityHashMap(final IterableIdentityHashMap<Key, Value> map)
    {
        super(map.size());
        // The order list is copied, so later puts on either map leave the other's iteration order
        // unchanged.
        list = new LinkedList<Key>(map.list);
        for (final Key key : list)
        {
            super.put(key, map.get(key));
        }
    }

    @Override
    public Value put(final Key key, final Value value)
    {
        // Keys are compared by identity, so only interned strings let a lookup with equal text
        // find the same entry.
        assert key instanceof String && (String) key == ((String) key).intern() : "key not intern'd";
        assert value != null;
        final Value res = super.put(key, value);
        // Values must not be null, so a null result means the key was new and is appended.
        // Replacing a value keeps the key's first position, so the list holds no duplicates.
        if (res == null)
        {
            list.add(key);
        }
        return res;
    }

    public Iterator<Key> iterator()
    {
        return list.iterator();
    }

    @Override
    public Value remove(final Object key)
    {
        assert false : "remove not implemented";
        return super.remove(key);
    }

    @Override
    public Set<Key> keySet()
    {
        assert false : "Ordered keyset not implemented. Iterate over the map.";
        return null;
    }
}
