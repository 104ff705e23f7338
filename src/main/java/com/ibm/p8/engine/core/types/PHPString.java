package com.ibm.p8.engine.core.types;

import com.ibm.p8.engine.core.OutputFormat;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.SerializationData;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.array.ArrayKey;
import com.ibm.p8.engine.core.operators.BinaryOperation;
import com.ibm.p8.engine.core.operators.IncDecOperation;
import com.ibm.p8.engine.core.operators.UnaryOperation;
import com.ibm.p8.engine.core.string.ByteArrayCore;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.string.ByteStringCore;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.phpj.xapi.types.XAPIString;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Base for PHP string values. The content is bytes held as a ByteString. The decoded Java string,
 * NameString, array key and string type are derived from those bytes and cached lazily, so any
 * subclass that changes the bytes must call clearCaches.
 */
public abstract class PHPString extends AbstractDirectPHPValue implements
        Cloneable, Comparable<PHPString>, XAPIString {

    // Shared static value.
    public static final PHPStringImmutable EMPTY = PHPString.createShared((byte[])null);
    public static final PHPStringImmutable SCALAR = PHPString.createShared("scalar");

    /**
     * Create a deeply immutable string from a Java string, for use as a
     * compile-time constant.
     *
     * @param javaString
     * @return shared immutable string with interned content.
     */
    public static final PHPStringImmutable createShared(final String javaString) {
        final PHPStringImmutable str = new PHPStringImmutable(javaString);
        // Forces the byte form to exist before interning. shareImmutableContent interns byteString
        // only when it is non-null. Its own hashCode call would create byteString afterwards,
        // uninterned.
        str.getByteArray(); // prime byte[] processing so it is shared as well
        str.shareImmutableContent();
        return str;
    }

    /**
     * Create a deeply immutable string from a byte[], for use as a
     * compile-time constant.
     *
     * @param bytes
     * @return shared immutable string with interned content.
     */
    public static final PHPStringImmutable createShared(final byte[] bytes) {
        final PHPStringImmutable str = new PHPStringImmutable(bytes);
        str.shareImmutableContent();
        return str;
    }

    /**
     * Create an immutable PHPString from a Java String. The bytes are
     * encoded on demand using the runtime encoding.
     *
     * @param javaString Java string content.
     * @return immutable string holding the Java string.
     */
    public static final PHPStringImmutable create(String javaString) {
        return new PHPStringImmutable(javaString);
    }

    /**
     * Create an immutable PHPString from a byte[]. Takes direct ownership
     * of the provided byte[] - so the byte[] passed in must never subsequently
     * be changed else the PHPString's contents will also be changed.
     *
     * @param bytes Bytes to own - must not be subsequently changed.
     * @return immutable string, with as-is bytes content.
     */
    public static final PHPStringImmutable create(byte[] bytes) {
        return new PHPStringImmutable(bytes);
    }

    /**
     * A PHPString is seen as temporary while it is not referenced.
     * @return true if no references are held on this string.
     */
    @Override
    public boolean isTemporary() {
        // Immutable strings override this and always return false.
        return !isReferenced();
    }

    /**
     * Create a PHPString using a ByteString instance that the caller
     * wishes to own. The ByteString instance will be owned by the PHPString.
     * @param byteString
     * @return new PHPString
     */
    public static final PHPStringImmutable create(ByteString byteString) {
        return new PHPStringImmutable(byteString);
    }

    /**
     * Create a PHPString from given byte[] information. The array passed in may be
     * directly referenced by this object, so it must not be changed afterwards.
     * USE WITH CARE !
     * @param val
     * @param offset
     * @param length
     * @return PHPString instance created.
     */
    public static final PHPStringImmutable create(byte[] val, int offset, int length) {
        return new PHPStringImmutable(val, offset, length);
    }

    /**
     * Create a PHPStringMutable holding the concatenation of two strings.
     * @return PHPStringMutable.
     */
    public static final PHPStringMutable createMutable(PHPString phpString1, PHPString phpString2) {
        return new PHPStringMutable(phpString1, phpString2);
    }

    @Override
    public final PHPValue.Types getType() {
        return PHPValue.Types.PHPTYPE_STRING;
    }

    @Override
    public final void serializeImpl(RuntimeInterpreter runtime, ByteArrayOutputStream baos, SerializationData serializedData) {
        // Uses the bytes, not the decoded Java string, so the length written is a byte count.
        serialize(getByteArray(), baos);
    }

    // XXX - depends on ASCII encoding
    public static final void serialize(byte[] str, ByteArrayOutputStream baos) {
        // PHP serialize format s:<length>:"<bytes>"; for example "abc" gives s:3:"abc";. The bytes
        // are written unescaped, so a reader finds the closing quote only through the length
        // prefix.
        baos.write('s');
        baos.write(':');
        byte[] bytes = ByteArrayCore.arrayFromLong(str.length);
        baos.write(bytes, 0, bytes.length);
        baos.write(':');
        baos.write('"');
        baos.write(str, 0, str.length);
        baos.write('"');
        baos.write(';');
    }

    @Override
    public final void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount, RecursionCounter recursionCounter) {
        formatForOutput(encoder, baos, format, level, isRef, refcount);
    }

    @Override
    public final void formatForOutput(StringEncoder encoder, ByteArrayOutputStream baos, OutputFormat format, int level, boolean isRef, int refcount) {
        // The indent and reference marker for the nesting level are written first, whatever the
        // format.
        byte[] bytes = encoder.encode(format.getValueIndentAndReferenceMarker(level, isRef));
        baos.write(bytes, 0, bytes.length);
        switch( format ) {
            case VAR_DUMP:
            case DEBUG_ZVAL_DUMP: {
                StringBuffer rb = new StringBuffer();
                rb.append("string(");
                // The length is in bytes but the text shown is the decoded Java string. Content
                // with a two-byte character therefore shows string(2) around a single character.
                rb.append(String.valueOf(getByteArray().length));
                rb.append(") \"");
                rb.append(getJavaStringForOutput());
                rb.append("\"");
                // A value that is not a reference always reports refcount(1). Only references show
                // the refcount passed in.
                if( format == OutputFormat.DEBUG_ZVAL_DUMP ) {
                    if( !isRef ) {
                        rb.append(" refcount(1)");
                    }
                    else {
                        rb.append(" refcount(");
                        rb.append(String.valueOf(refcount));
                        rb.append(")");
                    }
                }
                bytes = encoder.encode(rb.toString());
                baos.write(bytes, 0, bytes.length);
            }
            break;
            case DEBUG_PRINT_BACKTRACE:
            case PRINT_R:
                // print_r and backtrace output is the raw bytes, with no quotes and no
                // re-encoding.
                baos.write(getByteArray(), 0, getByteArray().length);
            break;
            case VAR_EXPORT:
                bytes = encoder.encode("'");
                baos.write(bytes, 0, bytes.length);
                // Escaping works per character of the decoded string, and each character is
                // re-encoded alone. For example a'b gives 'a\'b', and a NUL between a and b gives
                // 'a' . "\0" . 'b'.
                String str = getJavaString();
                for( int i = 0; i < str.length(); i++ ) {
                    char c = str.charAt(i);
                    switch( c ) {
                        case '\'':
                            bytes = encoder.encode("\\'");
                            baos.write(bytes, 0, bytes.length);
                        break;
                        case '\\':
                            bytes = encoder.encode("\\\\");
                            baos.write(bytes, 0, bytes.length);
                        break;
                        case '\0':
                            bytes = encoder.encode("' . \"\\0\" . '");
                            baos.write(bytes, 0, bytes.length);
                        break;
                        default:
                            char[] temp = { c };
                            bytes = encoder.encode(new String(temp));
                            baos.write(bytes, 0, bytes.length);
                    }
                }
                bytes = encoder.encode("'");
                baos.write(bytes, 0, bytes.length);
            break;
            default:
                // Only the formats above are handled. With assertions off, any other format writes
                // just the indent.
                assert false;
                // unsupported
        }
    }

    @Override
    final public byte[] getByteArrayForOutput() {
        return getByteArray();
    }

    @Override
    public final AbstractNumberPHPValue getNumber(boolean force) {
        return ByteStringCore.convertToPHPNumber(this, true);
    }

    @Override
    public final Types getNumericType(boolean partial) {
        return ByteStringCore.getNumericType(this, partial);
    }

    @Override
    public final boolean getBoolean() {
        return ByteStringCore.convertToBoolean(getByteString());
    }

    @Override
    public final double getDouble() {
        return ByteArrayCore.convertToDouble(getByteArray(), false);
    }

    @Override
    public final long getInt() {
        return ByteArrayCore.convertToInt(getByteArray(), false);
    }

    @Override
    public final String getJavaStringForOutput() {
        return getJavaString();
    }

    @Override
    public abstract PHPString clone();

    /**
     * Convert to a number (String version). Finds any numeric type.
     */
    public final Object castToNumber() {
        // Returns a Long when the double has no fractional part and fits in a long, otherwise a
        // Double. "12" gives 12L and "1.5" gives 1.5. With 1e19, the cast saturates, the
        // comparison fails and a Double is returned. NaN also stays a Double.
        double firstTry = getDouble();
        if( firstTry == (long)firstTry ) {
            return (long)firstTry;
        }
        return firstTry;
    }

    /**
     * Decoded once with the encoder active at the first request, then reused until clearCaches.
     */
    private String stringCache = null;

    /**
     * Compare with another string to allow ordering - lexical order.
     * <P>
     * Shortcuts in the case where we check against ourselves.
     */
    public final int compareTo(PHPString that) {
        // shortcut for checking ourself
        if( that == this ) {
            return 0;
        }
        return getByteString().compareTo(that.getByteString());
    }

    /**
     * Concatenate with a String. The result is a new String.
     */
    public final PHPStringMutable concatenate(PHPString catString) {
        return new PHPStringMutable(this, catString);
    }

    /**
     * Hash code.
     */
    @Override
    public final int hashCode() {
        // Derived from the bytes, so mutable and immutable strings with the same content hash
        // alike, in line with equals.
        return getByteString().hashCode();
    }

    /**
     * Equals. Easy comparison.
     */
    @Override
    public final boolean equals(Object that) {
        // Shortcut for checking to self
        if( that == this ) {
            return true;
        }
        // Only equal to a String
        if( !(that instanceof PHPString) ) {
            return false;
        }

        PHPString thatString = (PHPString)that;

        // For a mutable string the length comes from its builder without materialising a
        // ByteString, so strings of different lengths are rejected cheaply.
        if( getByteLength() != thatString.getByteLength() ) {
            return false;
        }

        // Compare the byte strings
        return getByteString().equals(thatString.getByteString());
    }

    @Override
    public final PHPString getPHPString() {
        return this;
    }

    @Override
    public final AbstractDirectPHPValue immutable(ReferenceMap refMap) {
        // The reference map is not used; this delegates to immutable(false).
        return immutable(false);
    }

    public abstract int getByteLength();

    public abstract ByteString getByteString();

    public final void copyTo(ByteBuffer buffer) {
        // Writes every byte at the buffer's position. The buffer needs at least getByteLength()
        // bytes remaining, or ByteBuffer.put throws BufferOverflowException.
        buffer.put(getByteArray());
    }
    // XAPI type translation.
    public final int getBinaryLength() { return getByteLength(); }

    public final byte[] getBinaryString() {
        return getByteString().getBytes();
    }

    public final String getString() {
        return getJavaString();
    }



    /**
     * Every cache cleared here is derived from the content, so this must follow any change to the
     * bytes.
     */
    protected void clearCaches() {
        this.stringCache = null;
        this.nameStringCache = null;
        this.coercedArrayKeyCache = null;
        this.stringType = null;
    }

    final public String getJavaString() {
        if( stringCache == null ) {
            // Later calls return the cached value even if the thread's active encoder has since
            // changed.
            stringCache = ThreadLocalRuntime.getActiveEncoder().decode(getByteArray());
        }
        return stringCache;
    }

    /**
     * Cached coercion of this string to an array key.
     */
    private Object coercedArrayKeyCache = null;

    /**
     * Coerce the string content to an array key according to PHP conventions,
     * caching the result.
     *
     * @return Object - the array key for this string.
     */
    final public Object coerceToArrayKey() {
        // Returned as Object because the coerced key need not be a string. It is cached until
        // clearCaches.
        if( coercedArrayKeyCache == null ) {
            coercedArrayKeyCache = ArrayKey.coerceByteStringToArrayKey(getByteString());
        }
        return coercedArrayKeyCache;
    }

    private NameString nameStringCache = null;

    /**
     * Special String used when the String content is to be
     * used for identifier (PHP) symbol matching.
     *
     */
    final public NameString toNameString() {
        if( nameStringCache == null ) {
            // Built from the cached Java string, so it reflects the encoder used for that
            // decoding.
            nameStringCache = new NameString(getJavaString());
        }
        return nameStringCache;
    }

    private ByteStringCore.StringType stringType = null;

    /**
     * The string type is expensive to compute. It should be cached
     * @return String type of this string
     */
    final public ByteStringCore.StringType getStringType() {
        if( stringType == null ) {
            stringType = ByteStringCore.getStringType(this);
        }
        return stringType;
    }


    protected final String getStringCache() {
        return stringCache;
    }

    /**
     * Lets a subclass supply the Java form directly, so it is never decoded from bytes.
     */
    protected final void setStringCache(String stringCache) {
        this.stringCache = stringCache;
    }

    @Override
    final public <T extends PHPValue> T acceptOperator(UnaryOperation<T> op) {
        return op.operateOn(this);
    }

    @Override
    final public <T extends PHPValue> T acceptUpdate(IncDecOperation<T> op, PHPReference ref) {
        return op.update(ref, this);
    }

    @Override
    final public <T extends PHPValue> T acceptOperatorAsFirstArg(BinaryOperation<T> op, PHPValue v2) {
        // Double dispatch: the second operand picks its overload with this string as the
        // statically typed first argument.
        return v2.acceptOperatorAsSecondArg(op, this);
    }

    @Override
    final public <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPArray v1) {
        // Operand order is kept: v1 first, this string second.
        return op.operateOn(v1, this);
    }

    @Override
    final public <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPBoolean v1) {
        return op.operateOn(v1, this);
    }

    @Override
    final public <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPDouble v1) {
        return op.operateOn(v1, this);
    }

    @Override
    final public <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPInteger v1) {
        return op.operateOn(v1, this);
    }

    @Override
    final public <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPNull v1) {
        return op.operateOn(v1, this);
    }

    @Override
    final public <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPObject v1) {
        return op.operateOn(v1, this);
    }

    @Override
    final public <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPResource v1) {
        return op.operateOn(v1, this);
    }

    @Override
    final public <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPString v1) {
        return op.operateOn(v1, this);
    }

    @Override
    final public <T extends PHPValue> T acceptOperatorAsSecondArg(BinaryOperation<T> op, PHPUnresolved v1) {
        return op.operateOn(v1, this);
    }
}
