/*
 * Stand-in for com.ibm.jzos.fields numeric fields of the JZOS host library, written for this
 * project: the common part of the binary, packed decimal and external (zoned) decimal fields.
 * A value is an unscaled integer in the bytes, with scale digits after the implied point.
 * Binary: big-endian two's complement (signed) or unsigned. Packed: two digits a byte, the last
 * nibble the sign (C or F plus, D or B minus). External decimal: one EBCDIC digit a byte, the sign
 * in the zone of the first or last digit, or a separate leading or trailing '+'/'-' byte.
 */
package com.ibm.jzos.fields;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Arrays;

abstract class NumericField extends AbstractField {

    static final int BINARY = 0;
    static final int PACKED = 1;
    static final int EXTERNAL = 2;

    private static final byte PLUS = "+".getBytes(ENCODING)[0];
    private static final byte MINUS = "-".getBytes(ENCODING)[0];

    private final int kind;
    protected final int precision;
    protected final int scale;
    protected final boolean signed;
    protected final boolean signTrailing;
    protected final boolean signExternal;
    protected final boolean blankWhenZero;

    NumericField(int kind, int offset, int length, int precision, int scale, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        super(offset, length);
        this.kind = kind;
        this.precision = precision;
        this.scale = scale;
        this.signed = signed;
        this.signTrailing = signTrailing;
        this.signExternal = signExternal;
        this.blankWhenZero = blankWhenZero;
    }

    public boolean isSigned() {
        return signed;
    }

    public int getScale() {
        return scale;
    }

    /** The unscaled value at bufOffset + offset. */
    BigInteger get(byte[] b, int bufOffset) {
        int at = offset + bufOffset;
        switch (kind) {
        case BINARY:
            byte[] slice = Arrays.copyOfRange(b, at, at + length);
            return signed ? new BigInteger(slice) : new BigInteger(1, slice);
        case PACKED:
            return getPacked(b, at);
        default:
            return getExternal(b, at);
        }
    }

    void put(BigInteger v, byte[] b, int bufOffset) {
        int at = offset + bufOffset;
        if (v.signum() < 0 && !signed) {
            throw new IllegalArgumentException("Negative value " + v + " for unsigned field");
        }
        if (kind == BINARY) {
            if (v.bitLength() > length * 8 - (signed ? 1 : 0)) {
                throw new IllegalArgumentException("Value " + v + " does not fit in " + length + " binary bytes");
            }
            byte[] two = v.toByteArray();
            Arrays.fill(b, at, at + length, (byte) (v.signum() < 0 ? 0xFF : 0));
            int n = Math.min(two.length, length);
            System.arraycopy(two, two.length - n, b, at + length - n, n);
            return;
        }
        String digits = v.abs().toString();
        if (digits.length() > precision) {
            throw new IllegalArgumentException("Value " + v + " has more than " + precision + " digits");
        }
        if (kind == PACKED) {
            putPacked(v.signum() < 0, digits, b, at);
        } else {
            putExternal(v.signum() < 0, digits, b, at);
        }
    }

    BigDecimal getDecimal(byte[] b, int bufOffset) {
        return new BigDecimal(get(b, bufOffset), scale);
    }

    /** Digits past the field's scale are cut off, as a COBOL MOVE does. */
    void putDecimal(BigDecimal v, byte[] b, int bufOffset) {
        put(v.setScale(scale, RoundingMode.DOWN).unscaledValue(), b, bufOffset);
    }

    private BigInteger getPacked(byte[] b, int at) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length * 2 - 1; i++) {
            int nibble = (b[at + i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0xF;
            if (nibble > 9) {
                throw new IllegalArgumentException("Invalid packed decimal digit at offset " + (at + i / 2));
            }
            sb.append((char) ('0' + nibble));
        }
        int sign = b[at + length - 1] & 0xF;
        if (sign < 0xA) {
            throw new IllegalArgumentException("Invalid packed decimal sign at offset " + (at + length - 1));
        }
        BigInteger v = new BigInteger(sb.toString());
        return (sign == 0xD || sign == 0xB) ? v.negate() : v;
    }

    private void putPacked(boolean negative, String digits, byte[] b, int at) {
        int nibbles = length * 2 - 1;
        Arrays.fill(b, at, at + length, (byte) 0);
        for (int i = 0; i < digits.length(); i++) {
            int pos = nibbles - digits.length() + i;
            b[at + pos / 2] |= (digits.charAt(i) - '0') << (pos % 2 == 0 ? 4 : 0);
        }
        b[at + length - 1] |= signed ? (negative ? 0xD : 0xC) : 0xF;
    }

    private BigInteger getExternal(byte[] b, int at) {
        boolean separate = signed && signExternal;
        int first = (separate && !signTrailing) ? at + 1 : at;
        int last = (separate && signTrailing) ? at + length - 2 : at + length - 1;
        if (blankWhenZero) {
            int i = at;
            while (i < at + length && b[i] == BLANK) {
                i++;
            }
            if (i == at + length) {
                return BigInteger.ZERO;
            }
        }
        StringBuilder sb = new StringBuilder(length);
        for (int i = first; i <= last; i++) {
            int digit = b[i] & 0xF;
            if (digit > 9) {
                throw new IllegalArgumentException("Invalid external decimal digit at offset " + i);
            }
            sb.append((char) ('0' + digit));
        }
        BigInteger v = new BigInteger(sb.toString());
        boolean negative = false;
        if (separate) {
            negative = b[signTrailing ? at + length - 1 : at] == MINUS;
        } else if (signed) {
            int zone = (b[signTrailing ? last : first] >> 4) & 0xF;
            negative = zone == 0xD || zone == 0xB;
        }
        return negative ? v.negate() : v;
    }

    private void putExternal(boolean negative, String digits, byte[] b, int at) {
        if (blankWhenZero && digits.equals("0")) {
            Arrays.fill(b, at, at + length, BLANK);
            return;
        }
        boolean separate = signed && signExternal;
        int first = (separate && !signTrailing) ? at + 1 : at;
        int last = first + precision - 1;
        for (int i = first; i <= last; i++) {
            int d = i - (last + 1 - digits.length());
            b[i] = (byte) (0xF0 | (d < 0 ? 0 : digits.charAt(d) - '0'));
        }
        if (separate) {
            b[signTrailing ? at + length - 1 : at] = negative ? MINUS : PLUS;
        } else if (signed) {
            int i = signTrailing ? last : first;
            b[i] = (byte) ((negative ? 0xD0 : 0xC0) | (b[i] & 0xF));
        }
    }
}
