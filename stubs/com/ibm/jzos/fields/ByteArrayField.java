/*
 * Stand-in for com.ibm.jzos.fields.ByteArrayField of the JZOS host library, written for this project:
 * raw bytes, copied in and out; a shorter value is padded with zero bytes.
 */
package com.ibm.jzos.fields;

import java.util.Arrays;

public class ByteArrayField extends AbstractField {

    ByteArrayField(int offset, int length) {
        super(offset, length);
    }

    public byte[] getByteArray(byte[] buffer) {
        return getByteArray(buffer, 0);
    }

    public byte[] getByteArray(byte[] buffer, int bufOffset) {
        int start = offset + bufOffset;
        return Arrays.copyOfRange(buffer, start, start + length);
    }

    public void putByteArray(byte[] value, byte[] buffer) {
        putByteArray(value, buffer, 0);
    }

    public void putByteArray(byte[] value, byte[] buffer, int bufOffset) {
        if (value.length > length) {
            throw new IllegalArgumentException("byte[" + value.length + "] too long for field of " + length);
        }
        int start = offset + bufOffset;
        System.arraycopy(value, 0, buffer, start, value.length);
        Arrays.fill(buffer, start + value.length, start + length, (byte) 0);
    }

    public boolean equals(byte[] cached, byte[] value) {
        return cached != null && Arrays.equals(cached, value);
    }
}
