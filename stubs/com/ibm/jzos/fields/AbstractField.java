/*
 * Stand-in for com.ibm.jzos.fields.fields (the common part of the field classes) of the JZOS host library, written for this project:
 * offset and length of a field, and the one EBCDIC charset all fields use: the system
 * property com.ibm.jzos.encoding, default IBM1047.
 */
package com.ibm.jzos.fields;

import java.nio.charset.Charset;

abstract class AbstractField implements Field {

    static final Charset ENCODING = Charset.forName(System.getProperty("com.ibm.jzos.encoding", "IBM1047"));
    static final byte BLANK = " ".getBytes(ENCODING)[0];

    protected final int offset;
    protected final int length;

    AbstractField(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public int getByteLength() {
        return length;
    }
}
