/*
 * Lets a caller look up the mutable reference or object already produced from a given immutable
 * one, for example during PHPArrayImmutable's deep copy.
 */
package com.ibm.p8.engine.core.types;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Maps immutable references and objects to the mutable instances made from them.
 */
public class InReferenceMap {

    /**
     * Identity maps: two distinct but equal immutable instances get separate entries.
     */
    private Map<PHPReferenceImmutable, PHPReference> referenceMap;
    private Map<PHPObjectImmutable, PHPObject> objectMap;

    public InReferenceMap() {
        referenceMap = new IdentityHashMap<PHPReferenceImmutable, PHPReference>();
        objectMap = new IdentityHashMap<PHPObjectImmutable, PHPObject>();
    }

    /**
     * Returns null when nothing was registered for this instance.
     */
    public PHPReference getReference(PHPReferenceImmutable reference) {
        return referenceMap.get(reference);
    }

    public void putReference(PHPReferenceImmutable reference, PHPReference value)
    {
        referenceMap.put(reference, value);
    }

    public PHPObject getObject(PHPObjectImmutable immutable) {
        return objectMap.get(immutable);
    }

    public void putObject(PHPObjectImmutable immutable, PHPObject phpObject) {
        PHPObject ret = objectMap.put(immutable, phpObject);
        // Each immutable object should be registered once; a second put replaces the entry and
        // trips this assert when assertions are on, while putReference replaces silently.
        assert ret == null;
    }
}
