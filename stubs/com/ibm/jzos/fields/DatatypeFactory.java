/*
 * Stand-in for the common part of the field factories of the JZOS host library, written for this
 * project: each get...Field call makes a field at the current offset and moves the offset past it,
 * so the order of the calls lays out a record. Offsets can be saved and restored on a stack.
 */
package com.ibm.jzos.fields;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class DatatypeFactory {

    private int offset;
    private int maximumOffset;
    private final Deque<Integer> offsets = new ArrayDeque<Integer>();
    private boolean stringTrimDefault;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int value) {
        offset = value;
        maximumOffset = Math.max(maximumOffset, offset);
    }

    public void incrementOffset(int delta) {
        setOffset(offset + delta);
    }

    /** The largest offset reached so far: the length of the record laid out. */
    public int getMaximumOffset() {
        return maximumOffset;
    }

    public void pushOffset() {
        offsets.push(offset);
    }

    public void popOffset() {
        setOffset(offsets.pop());
    }

    /** Whether fields from getStringField(length) drop trailing blanks when read. */
    public void setStringTrimDefault(boolean value) {
        stringTrimDefault = value;
    }

    public StringField getStringField(int length) {
        return getStringField(length, stringTrimDefault);
    }

    public StringField getStringField(int length, boolean trim) {
        return new StringField(allocate(length), length, trim);
    }

    public ByteArrayField getByteArrayField(int length) {
        return new ByteArrayField(allocate(length), length);
    }

    /** Returns the current offset and moves it past length bytes. */
    int allocate(int length) {
        int at = offset;
        setOffset(offset + length);
        return at;
    }
}
