/*
 * Stand-in for com.ibm.jzos.fields.ExternalFloatField of the JZOS host library, written for this
 * project: a COBOL external floating-point item (e.g. PICTURE +99.99E+99) in EBCDIC characters:
 * mantissa sign, precision digits with scale of them after an explicit '.' (or an implied point),
 * 'E', exponent sign and two exponent digits. A plus sign shows as '+' or as a blank.
 */
package com.ibm.jzos.fields;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class ExternalFloatField extends AbstractField implements DoubleAccessor {

    private final int precision;
    private final int scale;
    private final boolean showMantissaPlusSign;
    private final boolean showExponentPlusSign;
    private final boolean impliedDecimal;

    /**
     * This constructor is package-private, so only the factory in this package makes these fields
     * in this stub, unlike JZOS, whose field classes have public constructors.
     */
    ExternalFloatField(int offset, int precision, int scale, boolean showMantissaPlusSign,
            boolean showExponentPlusSign, boolean impliedDecimal) {
        super(offset, precision + (impliedDecimal ? 5 : 6));
        this.precision = precision;
        this.scale = scale;
        this.showMantissaPlusSign = showMantissaPlusSign;
        this.showExponentPlusSign = showExponentPlusSign;
        this.impliedDecimal = impliedDecimal;
    }

    public int getScale() {
        return scale;
    }

    public boolean isShowMantissaPlusSign() {
        return showMantissaPlusSign;
    }

    public boolean isShowExponentPlusSign() {
        return showExponentPlusSign;
    }

    public boolean isImpliedDecimal() {
        return impliedDecimal;
    }

    public double getDouble(byte[] buffer) {
        return getDouble(buffer, 0);
    }

    public double getDouble(byte[] buffer, int bufOffset) {
        String s = new String(buffer, offset + bufOffset, length, ENCODING);
        int e = s.indexOf('E');
        String digits = s.substring(1, e).replace(".", "");
        if (e != length - 4 || digits.length() != precision || !digits.matches("[0-9]+")
                || !s.substring(e + 2).matches("[0-9]{2}")) {
            throw new IllegalArgumentException("Invalid external float \"" + s + "\"");
        }
        BigDecimal v = new BigDecimal(new BigInteger(digits), scale);
        int exp = Integer.parseInt(s.substring(e + 2));
        v = v.scaleByPowerOfTen(s.charAt(e + 1) == '-' ? -exp : exp);
        return s.charAt(0) == '-' ? -v.doubleValue() : v.doubleValue();
    }

    public void putDouble(double value, byte[] buffer) {
        putDouble(value, buffer, 0);
    }

    /**
     * The mantissa keeps precision - scale integer digits; the value is rounded half-even to fit.
     */
    public void putDouble(double value, byte[] buffer, int bufOffset) {
        BigDecimal v = new BigDecimal(Math.abs(value));
        int intDigits = precision - scale;
        int exp = 0;
        BigDecimal m = BigDecimal.ZERO.setScale(scale);
        if (v.signum() != 0) {
            exp = v.precision() - v.scale() - intDigits;
            m = v.scaleByPowerOfTen(-exp).setScale(scale, RoundingMode.HALF_EVEN);
            if (m.precision() - m.scale() > intDigits) {
                exp++;
                m = v.scaleByPowerOfTen(-exp).setScale(scale, RoundingMode.HALF_EVEN);
            }
        }
        if (Math.abs(exp) > 99) {
            throw new IllegalArgumentException("Exponent of " + value + " out of range");
        }
        String digits = m.unscaledValue().toString();
        while (digits.length() < precision) {
            digits = "0" + digits;
        }
        StringBuilder sb = new StringBuilder(length);
        sb.append(value < 0 ? '-' : (showMantissaPlusSign ? '+' : ' '));
        sb.append(digits, 0, intDigits);
        if (!impliedDecimal) {
            sb.append('.');
        }
        sb.append(digits.substring(intDigits)).append('E');
        sb.append(exp < 0 ? '-' : (showExponentPlusSign ? '+' : ' '));
        sb.append(Math.abs(exp) < 10 ? "0" : "").append(Math.abs(exp));
        System.arraycopy(sb.toString().getBytes(ENCODING), 0, buffer, offset + bufOffset, length);
    }

    public boolean equals(Double cached, double value) {
        return cached != null && cached.doubleValue() == value;
    }
}
