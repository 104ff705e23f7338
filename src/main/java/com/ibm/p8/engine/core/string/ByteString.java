package com.ibm.p8.engine.core.string;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.util.NameString;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * An immutable object wrapping an array of bytes.
 * 
 * Methods that don't take a RuntimeInterpreter use the active encoder of the current thread.
 * 
 * For creation of Byte String from another String instance use an encoder like:
 * 
 * encoder.encode(string.getJavaString())
 * 
 * 
 */
public class ByteString implements Cloneable, Comparable<ByteString> {
    /*
     * Empty string
     */
    public static final ByteString EMPTY = new ByteString(new byte[0]);

    /*
     * Array of bytes
     */
    private final byte[] byteValue;

    /*
     * Computed hash value if needed
     */
    private int hashCode;

    /*
     * Map of interned strings. Keys are weakly held, so entries will be purged from the map as soon as
     * they are no longer reachable. Each value refers weakly to its own key.
     */
    private static final Map<ByteString, WeakReference<ByteString>> INTERNED_BYTE_STRINGS = new WeakHashMap<ByteString, WeakReference<ByteString>>();

    /**
     * Create a ByteString from array of bytes.
     * 
     * @param init
     *            - array of bytes
     */
    public ByteString(byte[] init) {
        // Checked only when assertions are enabled.
        assert init != null;

        // The array is wrapped, not copied. The caller must not change it afterwards, or equals,
        // compareTo and the cached hash stop matching the contents. EMPTY and valueOf also go
        // through this constructor.
        this.byteValue = init;
    }

    /**
     * Creates a ByteString from a subset of supplied array of bytes.
     * 
     * @param init
     *            - Array of bytes
     * @param offset
     *            - Offset from the beginning of the passed array of bytes.
     */
    public ByteString(byte[] init, int offset) {
        // Takes everything from offset to the end, so offset 2 of a 5-byte array gives 3 bytes. An
        // offset past the end makes the length negative, and allocating the copy throws.
        this(init, offset, init.length - offset);
    }

    /**
     * Creates a ByteString from a subset of supplied array of bytes.
     * 
     * @param init
     *            - Array of bytes
     * @param offset
     *            - Offset from the start of the array.
     * @param length
     *            - Desired length.
     */
    public ByteString(byte[] init, int offset, int length) {
        // Allocate a new array and copy contents
        this.byteValue = new byte[length];
        // This copy belongs to the instance alone, so later changes to init do not reach it.
        System.arraycopy(init, offset, this.byteValue, 0, length);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(ByteString that) {
        // Bytes compare as unsigned values 0-255, so 0x80 sorts after 0x7F (128 - 127 = 1). Read
        // as signed bytes, it would sort before.
        byte[] thisBytes = getBytes();
        byte[] thatBytes = that.getBytes();
        // The same instance, or two instances sharing one array, must have equal content, so no
        // scan is needed.
        if (this == that || thisBytes == thatBytes) {
            return 0; // Peforming pointer check for total equality of ByteArrays
        }
        int minLength = (thisBytes.length < thatBytes.length)
                ? thisBytes.length
                : thatBytes.length;
        for (int i = 0; i < minLength; i++) {
            int result = ((int) thisBytes[i] & 0xff) - ((int) thatBytes[i] & 0xff);
            if (result != 0) {
                return result;
            }
        }

        // When all shared bytes match, the shorter string sorts first, so "ab" < "abc". Results
        // are differences, not just -1/0/1.
        return thisBytes.length - thatBytes.length;
    }

    /**
     * Compute a hash value for the ByteString from its length and at most its first 50 bytes.
     * The value is cached once computed.
     */
    @Override
    public int hashCode() {
        final int MULTIPLY = 13;
        final int SIGNIFICANT = 50;
        // 0 means "not yet computed". Content whose hash really is 0 is recomputed on every call
        // and gives the same value each time. Every thread computes the same value from the same
        // bytes.
        if (this.hashCode == 0) {
            byte[] bytes = this.byteValue;
            // Seeded with length + 1. Example: {1, 2} starts at 3, then 3*13+1 = 40, then 40*13+2
            // = 522.
            int hash = bytes.length + 1;
            // Only the first 50 bytes are mixed in. Strings of equal length that differ only after
            // byte 50 always collide.
            int significant = (bytes.length > SIGNIFICANT)
                    ? SIGNIFICANT
                    : bytes.length;
            for (int index = 0; index < significant; index++) {
                hash *= MULTIPLY;
                // Bytes are added as signed values, so 0x80-0xFF lower the hash. Overflow wraps as
                // plain int arithmetic.
                hash += bytes[index];
            }
            this.hashCode = hash;
        }
        return this.hashCode;
    }

    /**
     * Check equality between this ByteString and the specified object.
     */
    @Override
    public boolean equals(Object that) {

        if (that == this) {
            return true;
        }
        if (!(that instanceof ByteString)) {
            return false;
        }
        /*
         * Equality performed as follows:
         * 1. If array addresses are same, return success.
         * 2. If lengths are different, fail the test
         * 3. Array equality has to be true.
         */
        ByteString thatString = (ByteString) that;
        byte[] thisBytes = getBytes();
        byte[] thatBytes = thatString.getBytes();
        // Equal contents always give equal hashCode values, because the hash reads only the length
        // and the bytes.
        if (thisBytes == thatBytes) {
            return true;
        }
        if (thisBytes.length != thatBytes.length) {
            return false;
        }
        return Arrays.equals(thisBytes, thatBytes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public ByteString clone() {
        // Return the string itself, since immutable
        return this;
    }

    /**
     * @return Return the array of bytes associated with the ByteString object.
     */
    public byte[] getBytes() {
        // Returns the internal array itself. Callers must treat it as read-only to keep the
        // instance immutable.
        return this.byteValue;
    }

    /**
     * Returns a sub array of bytes from start to end-1.
     * A new array is created and then populated with the designated sub array of bytes.
     * 
     * @param start
     * @param end
     * @return the array of bytes.
     */
    public byte[] getBytes(int start, int end) {
        assert (start >= 0 && end >= start && end <= this.byteValue.length);

        // end is exclusive: start 1, end 4 copies 3 bytes.
        int length = end - start;
        byte[] result = new byte[length];
        System.arraycopy(this.byteValue, start, result, 0, length);
        return result;
    }

    /*
     * Invoked to ensure that a given string is printable. This is required as we cannot convert a ByteArray reliably
     * into a String when we don't know its encoding. Non-printable values are displayed by toString() as a hex dump.
     */
    private boolean isPrintable(String test) {
        /*
         * Compare characters to see if they are printable
         */
        for (int i = 0; i < test.length(); i++) {
            char ch = test.charAt(i);
            /*
             * If any of the characters are isISOControl(), then we cant possibly be a printable. We can terminate
             * immediately.
             */
            if (Character.isISOControl(ch)) {
                return false;
            }
            /*
             * Also need to ensure that the newly created String has valid code points
             */
            if (!Character.isValidCodePoint(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Create a legible string representation of the ByteString object.
     * We return one of two possible representations:
     * ByteString[text] or:
     * ByteString[0xhh hh hh ..]
     * 
     * If the list of bytes is longer than about 50 bytes, we simply terminate the list with "..." to
     * indicate "this is only part of the String".
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder("ByteString[");
        appendName(str);
        str.append(']');
        return str.toString();
    }

    /**
     * Append the text of the string to the StringBuilder. If the string contents are
     * characters appends the string contents if printable, otherwise appends a hex dump of the string.
     * 
     * @param str - the string to which the textual representation of the string should be appended.
     */
    public void appendName(StringBuilder str) {
        StringEncoder encoder = ThreadLocalRuntime.getActiveEncoder();
        // Decoding uses the current thread's active encoder. The same bytes may print as text
        // under one encoder and as hex under another.
        String decode = encoder.decode(this.byteValue);
        if (!this.isPrintable(decode)) {
            str.append("0x");
            for (int i = 0; i < this.byteValue.length; i++) {
                if (i > 0) {
                    str.append(' ');
                }
                // Each byte is printed unsigned and without zero padding: 0x05 appears as "5",
                // 0xff as "ff".
                str.append(Integer.toHexString((int) this.byteValue[i] & 0xff));
                // This is checked after the byte is appended, so bytes 0-51 (52 bytes) are printed
                // before "...".
                if (i > 50) {
                    str.append("...");
                    break;
                }
            }
        }
        else {
            str.append(decode);
        }
    }

    /**
     * If an equal ByteString was previously interned, returns the interned instance, otherwise records and returns
     * this instance. Interned ByteStrings are held in a weak map, so they can be reclaimed once no longer referenced
     * elsewhere.
     * 
     * @return This instance, or an existing interned ByteString with the same content
     */
    public ByteString intern() {
        // WeakHashMap is not thread-safe. The lookup and the insert happen under one lock, so two
        // threads interning equal content get the same instance.
        synchronized (ByteString.INTERNED_BYTE_STRINGS) {
            WeakReference<ByteString> ref = INTERNED_BYTE_STRINGS.get(this);
            ByteString intern = (ref != null) ? ref.get() : null;
            if (intern != null) {
                return intern;
            }

            // The value refers weakly to the key, so later callers get back the very instance first
            // interned.
            INTERNED_BYTE_STRINGS.put(this, new WeakReference<ByteString>(this));
            return this;
        }
    }

    /**
     * Creates a ByteString wrapping the result of encoding str using the ActiveEncoder. This
     * must only be used when the String is a U+0000-U+00FF - i.e. when it contains USASCII and
     * other characters with only one byte in the ActiveEncoder.
     * 
     * @param str The String to encode.
     * 
     * @return the ByteString instance of the provided String.
     */
    public static ByteString createRuntimeEncoded(String str) {
        return new ByteString(ThreadLocalRuntime.getActiveEncoder().encode(str));
    }

    /**
     * Creates a ByteString wrapping the result of encoding str using the passed runtimes Runtime
     * Encoder. This must only be used when the String is a U+0000-U+00FF - i.e. when it contains
     * USASCII and other characters with only one byte in the RuntimeEncoder.
     * 
     * @param runtime The RuntimeInterpreter to use for its Runtime Encoder.
     * @param str The String to encode.
     * 
     * @return the ByteString instance of the provided String.
     */
    public static ByteString createRuntimeEncoded(RuntimeInterpreter runtime, String str) {
        return new ByteString(runtime.getRuntimeEncoder().encode(str));
    }

    /**
     * Get a Java String decoded from the passed RuntimeInterpreter's Runtime Encoder.
     * 
     * @param runtime - The RuntimeInterpreter to use for its Runtime Encoder.
     * 
     * @return the Java String.
     */
    public String getJavaString(RuntimeInterpreter runtime) {
        // Use the passed runtime's Encoder
        return runtime.getRuntimeEncoder().decode(this.byteValue);
    }

    /**
     * Get a Java String decoded with the active encoder.
     * 
     * @return the Java String.
     */
    public String getJavaString() {
        // Use the active Encoder
        return ThreadLocalRuntime.getActiveEncoder().decode(this.byteValue);
    }

    /**
     * @return the name (case-insensitive) that these bytes spell, decoded with the active encoder
     */
    public NameString toNameString() {
        return new NameString(getJavaString());
    }

    /**
     * Simple wrapper method so that a ByteString can be constructed from a byte[] using valueOf().
     * 
     * @param bytes The byte array to be wrapped by the new ByteString.
     * @return The new ByteString.
     */
    public static ByteString valueOf(byte[] bytes) {
        // Wraps without copying, like the one-argument constructor.
        return new ByteString(bytes);
    }

}
