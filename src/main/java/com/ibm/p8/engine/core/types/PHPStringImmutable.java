package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.phpj.xapi.types.XAPIString;

/**
 * Immutable type for PHPStrings.
 * <P>
 * New PHPStrings should default to this type unless the creator knows that
 * this is very inefficient for the designed use.
 * <P>
 * An immutable string holds either the Java String or the byteString content
 * (encoded from the Java String on demand), or both once both are accessed.
 *
 */
public final class PHPStringImmutable extends PHPString implements
        Cloneable, XAPIString {

    /**
     * Null until first needed when built from a Java string; getByteString then encodes it.
     */
    private ByteString byteString;

    /**
     * Don't create a lot of empty strings!
     */
    private static final String EMPTY_STRING = "";

    protected PHPStringImmutable(String javaString) {
        // Empty or null input gets the shared ByteString.EMPTY and "" together, so neither form is
        // ever computed.
        if( javaString == null || javaString.length() == 0 ) {
            this.byteString = ByteString.EMPTY;
            this.setStringCache(EMPTY_STRING);
        }
        else {
            this.setStringCache(javaString);
        }
    }

    protected PHPStringImmutable(byte[] val) {
        if( val == null || val.length == 0 ) {
            this.byteString = ByteString.EMPTY;
            this.setStringCache(EMPTY_STRING);
        }
        else {
            this.byteString = new ByteString(val);
        }
    }

    protected PHPStringImmutable(ByteString val) {
        if( val == null || val.getBytes().length == 0 ) {
            this.byteString = ByteString.EMPTY;
            this.setStringCache(EMPTY_STRING);
        }
        else {
            this.byteString = val;
        }
    }


    @Override
    public boolean isTemporary() {
        // Never temporary, whatever references are held.
        return false;
    }

    protected PHPStringImmutable(byte[] val, int offset, int length) {
        // There is no empty-input shortcut here, so the Java string is decoded on demand even for
        // length zero.
        this.byteString = new ByteString(val, offset, length);
    }

    @Override
    final public PHPStringImmutable clone() {
        // The content cannot change, so the same instance serves as its own clone.
        return this; // already immutable
    }

    /**
     * This is used to set up string constants that are shared between threads,
     * interning the content.
     *
     */
    public void shareImmutableContent() {
        if( this.getStringCache() != null ) {
            this.setStringCache(this.getStringCache().intern());
        }
        if( this.byteString != null ) {
            this.byteString = this.byteString.intern();
        }
        this.hashCode(); /// precalculate and share hashcode
    }

    @Override
    final public int getByteLength() {
        return getByteString().getBytes().length;
    }

    @Override
    final public ByteString getByteString() {
        if( byteString == null ) {
            // Encoded with the runtime encoding active at the first request.
            byteString = ByteString.createRuntimeEncoded(this.getStringCache());
        }
        return byteString;
    }
}
