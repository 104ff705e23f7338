/*
 * Holds a growable byte builder seeded with the bytes of two strings and appends further strings
 * to it in place, returning itself so repeated concatenation reuses one buffer. Reads go through a
 * ByteString snapshot of the builder that is cached until a non-empty append clears it. clone and
 * immutable both wrap that snapshot in a new PHPStringImmutable. A reference count kept here
 * drives isReferenced, and through it the inherited isTemporary, and isWritable.
 */
package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.string.BAOSByteBuilder;
import com.ibm.p8.engine.core.string.ByteBuilder;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.phpj.xapi.types.XAPIString;

/**
 * A mutable PHPString is used for efficiency in concatenation. A PHPStringMutable
 * contains a ByteBuilder which holds the data and can be appended to in place.
 * Cloning or making it immutable yields a PHPStringImmutable.
 */
public final class PHPStringMutable extends PHPString implements Cloneable, XAPIString {

    private final ByteBuilder byteBuffer;
    /**
     * Snapshot of the builder's bytes; null means getByteString must rebuild it from byteBuffer.
     */
    private ByteString byteStringCache;

    protected PHPStringMutable(final PHPString phpString1, final PHPString phpString2) {
        super();
        // Create a BAOS..
        this.byteBuffer = new BAOSByteBuilder(phpString1.getByteArray(), phpString2.getByteArray());
    }

    @Override
    protected void clearCaches() {
        super.clearCaches();
        // The snapshot must go too, or readers would keep seeing the bytes from before an append.
        byteStringCache = null;
    }

    @Override
    final public PHPString clone() {
        // Returns an immutable string over the current snapshot rather than this mutable object.
        return new PHPStringImmutable(getByteString());
    }

    final public int compareTo(final PHPStringMutable that) {
        // shortcut for checking ourself
        if( that == this ) {
            return 0;
        }
        return this.getByteString().compareTo(that.getByteString());
    }

    @Override
    public PHPStringMutable concatenateInPlace(PHPString catString) {
        // triggers clearing of caches
        if( catString.getByteLength() != 0 ) {
            clearCaches();
            byteStringCache = null;
        }
        // Exact class test: a mutable argument's builder is appended directly instead of first
        // building a byte[] through getByteArray.
        if( catString.getClass() == PHPStringMutable.class ) {
            PHPStringMutable storeMe = (PHPStringMutable)catString;
            this.byteBuffer.append(storeMe.byteBuffer);
        }
        else {
            this.byteBuffer.append(catString.getByteArray());
        }
        return this;
    }

    @Override
    final public PHPStringImmutable immutable(boolean maintainReferenceSets) {
        return new PHPStringImmutable(this.getByteString());
    }

    @Override
    final public int getByteLength() {
        // Read from the builder, so asking the length never creates the snapshot.
        return byteBuffer.getByteArrayLength();
    }

    @Override
    final public ByteString getByteString() {
        if( byteStringCache == null ) {
            byteStringCache = new ByteString(this.byteBuffer.toByteArray());
        }
        return byteStringCache;
    }

    /**
     * Starts at 0, so a new mutable string is unreferenced and temporary.
     */
    private int references = 0;

    /*
     * XAPI
     */

    @Override
    final public int getReferences() {
        return this.references;
    }

    @Override
    final public void incReferences() {
        references++;
    }

    @Override
    final public void decReferences() {
        assert getReferences() > 0: "references " + this.getReferences() + " in decReferences";
        references--;
    }

    @Override
    final public boolean isReferenced() {
        return getReferences() > 0;
    }

    @Override
    final public boolean isWritable() {
        // True while there are zero or one references; with 2 it is false.
        return this.getReferences() < 2;
    }
}
