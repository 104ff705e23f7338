/*
 * Stand-in for com.ibm.jzos.fields.CobolDatatypeFactory of the JZOS host library, written for this
 * project: makes fields for COBOL data items from their number of digits (precision) and scale.
 * Binary items take 2 bytes up to 4 digits, 4 up to 9 and 8 beyond; packed items precision / 2 + 1
 * bytes; external decimal items a byte a digit, plus one for a separate sign.
 */
package com.ibm.jzos.fields;

public class CobolDatatypeFactory extends DatatypeFactory {

    private static int binaryLength(int precision) {
        return precision <= 4 ? 2 : (precision <= 9 ? 4 : 8);
    }

    public BinaryAsIntField getBinaryAsIntField(int precision, boolean signed) {
        int len = binaryLength(precision);
        return new BinaryAsIntField(allocate(len), len, precision, 0, signed, false, false, false);
    }

    public BinaryAsLongField getBinaryAsLongField(int precision, boolean signed) {
        int len = binaryLength(precision);
        return new BinaryAsLongField(allocate(len), len, precision, 0, signed, false, false, false);
    }

    public BinaryAsBigIntegerField getBinaryAsBigIntegerField(int precision, int scale, boolean signed) {
        int len = binaryLength(precision);
        return new BinaryAsBigIntegerField(allocate(len), len, precision, scale, signed, false, false, false);
    }

    public BinaryAsBigDecimalField getBinaryAsBigDecimalField(int precision, int scale, boolean signed) {
        int len = binaryLength(precision);
        return new BinaryAsBigDecimalField(allocate(len), len, precision, scale, signed, false, false, false);
    }

    public PackedDecimalAsIntField getPackedDecimalAsIntField(int precision, boolean signed) {
        int len = precision / 2 + 1;
        return new PackedDecimalAsIntField(allocate(len), len, precision, 0, signed, false, false, false);
    }

    public PackedDecimalAsLongField getPackedDecimalAsLongField(int precision, boolean signed) {
        int len = precision / 2 + 1;
        return new PackedDecimalAsLongField(allocate(len), len, precision, 0, signed, false, false, false);
    }

    public PackedDecimalAsBigIntegerField getPackedDecimalAsBigIntegerField(int precision, int scale, boolean signed) {
        int len = precision / 2 + 1;
        return new PackedDecimalAsBigIntegerField(allocate(len), len, precision, scale, signed, false, false, false);
    }

    public PackedDecimalAsBigDecimalField getPackedDecimalAsBigDecimalField(int precision, int scale, boolean signed) {
        int len = precision / 2 + 1;
        return new PackedDecimalAsBigDecimalField(allocate(len), len, precision, scale, signed, false, false, false);
    }

    public ExternalDecimalAsIntField getExternalDecimalAsIntField(int precision, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        int len = precision + (signed && signExternal ? 1 : 0);
        return new ExternalDecimalAsIntField(allocate(len), len, precision, 0, signed, signTrailing, signExternal, blankWhenZero);
    }

    public ExternalDecimalAsLongField getExternalDecimalAsLongField(int precision, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        int len = precision + (signed && signExternal ? 1 : 0);
        return new ExternalDecimalAsLongField(allocate(len), len, precision, 0, signed, signTrailing, signExternal, blankWhenZero);
    }

    public ExternalDecimalAsBigIntegerField getExternalDecimalAsBigIntegerField(int precision, int scale,
            boolean signed, boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        int len = precision + (signed && signExternal ? 1 : 0);
        return new ExternalDecimalAsBigIntegerField(allocate(len), len, precision, scale, signed, signTrailing, signExternal, blankWhenZero);
    }

    public ExternalDecimalAsBigDecimalField getExternalDecimalAsBigDecimalField(int precision, int scale,
            boolean signed, boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        int len = precision + (signed && signExternal ? 1 : 0);
        return new ExternalDecimalAsBigDecimalField(allocate(len), len, precision, scale, signed, signTrailing, signExternal, blankWhenZero);
    }

    public ExternalFloatField getExternalFloatField(int precision, int scale, boolean showMantissaPlusSign,
            boolean showExponentPlusSign, boolean impliedDecimal) {
        ExternalFloatField field = new ExternalFloatField(getOffset(), precision, scale, showMantissaPlusSign,
                showExponentPlusSign, impliedDecimal);
        allocate(field.getByteLength());
        return field;
    }
}
