/*
 * Collects bytes from arrays and other builders into one in-memory buffer, keeping its own running
 * count of bytes appended; each constructor joins two pieces in order.
 */
package com.ibm.p8.engine.core.string;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * PHP String builder backed by a {@link ByteArrayOutputStream}.
 *
 */
public class BAOSByteBuilder extends ByteArrayOutputStream implements ByteBuilder {

    private static final long serialVersionUID = 1L;

    /**
     * Running total, raised by every append before its bytes are written.
     */
    private int byteArrayLength = 0;

    public BAOSByteBuilder(byte[] first, byte[] second) {
        this.append(first);
        this.append(second);
    }

    public BAOSByteBuilder(byte[] first, ByteBuilder followings) {
        this.append(first);
        this.append(followings);
    }

    public void append(byte[] component) {
        byteArrayLength += component.length;

        try {
            super.write(component);
        } catch (IOException ex) {
            // Writing to an in-memory stream does not raise IOException here, so this catch only
            // asserts.
            assert false;
        }
    }

    @Override
    public void append(ByteBuilder followings) {
        // Precondition: followings must be a BAOSByteBuilder, or this cast throws
        // ClassCastException.
        append((BAOSByteBuilder) followings);
    }

    public void append(BAOSByteBuilder followings) {
        byteArrayLength += followings.getByteArrayLength();

        try {
            // Copies every byte buffered in followings onto the end of this buffer.
            followings.writeTo(this);
        } catch (IOException ex) {
            assert false;
        }
    }

    @Override
    public int getByteArrayLength() {
        return byteArrayLength;
    }

    @Override
    public byte[] toByteArray() {
        return super.toByteArray();
    }
}
