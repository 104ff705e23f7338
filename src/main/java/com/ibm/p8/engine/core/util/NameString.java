package com.ibm.p8.engine.core.util;

import com.ibm.p8.engine.core.ThreadLocalRuntime;

/**
 * A value class used for storing case insensitive strings.
 * This class is immutable once created.
 */
public final class NameString {
    private final String mixed; // mixed case string
    private final String lower; // mixed case translated to lower case
    private byte[] mixedBytes;

    /**
     * NameString instances are normally created from a string which is considered to be in a case-insensitive context.
     *
     * @param inStr the case-insensitive string
     */
    public NameString(String inStr) {
        if (inStr == null) {
            mixed = null;
            lower = null;
        } else {
            mixed = inStr;
            lower = inStr.toLowerCase().intern();
        }
    }

    public String lowerCase() {
        return lower;
    }

    public String mixedCase() {
        return mixed;
    }

    /*
     * Returns the mixed case string for use as key names in user facing calls.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return mixed;
    }

    /**
     * Reference comparison is enough because lower is interned. Two instances built from null also
     * match. A null argument throws NullPointerException.
     */
    public boolean sameAs(NameString other) {
        return lower == other.lower; // intern match fine
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        assert (false) : "you probably wanted to use NameString.sameAs(NameString)";
        return false; // prevent matching against String objects
    }

    /**
     * Encoded once, with the thread's active encoder at the first call, then cached. Later calls
     * return that same array even if the active encoder changes. Returns null when built from
     * null.
     */
    public byte[] getMixedBytes() {
        if (mixedBytes == null && mixed != null) {
            mixedBytes = ThreadLocalRuntime.getActiveEncoder().encode(mixed);
        }
        return mixedBytes;
    }
}
