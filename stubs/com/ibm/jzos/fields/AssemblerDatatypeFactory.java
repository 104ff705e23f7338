/*
 * Stand-in for com.ibm.jzos.fields.AssemblerDatatypeFactory of the JZOS host library, written for
 * this project: makes fields for assembler data types; lengths are in bytes.
 */
package com.ibm.jzos.fields;

public class AssemblerDatatypeFactory extends DatatypeFactory {

    /**
     * A binary field read as an int when its value fits one (up to 3 bytes, or 4 signed), else as
     * a long (up to 7 bytes, or 8 signed), else as a BigInteger.
     */
    public Field getBinaryField(int length, boolean signed) {
        if (length < 4 || (length == 4 && signed)) {
            return getBinaryAsIntField(length, signed);
        }
        if (length < 8 || (length == 8 && signed)) {
            return getBinaryAsLongField(length, signed);
        }
        return new BinaryAsBigIntegerField(allocate(length), length, 0, 0, signed, false, false, false);
    }

    public BinaryAsIntField getBinaryAsIntField(int length, boolean signed) {
        return new BinaryAsIntField(allocate(length), length, signed);
    }

    public BinaryAsLongField getBinaryAsLongField(int length, boolean signed) {
        return new BinaryAsLongField(allocate(length), length, 0, 0, signed, false, false, false);
    }

    /** A packed field of length bytes holds 2 * length - 1 digits. */
    public PackedDecimalAsIntField getPackedDecimalAsIntField(int length, boolean signed) {
        return new PackedDecimalAsIntField(allocate(length), length, 2 * length - 1, 0, signed, false, false, false);
    }

    public PackedDecimalAsLongField getPackedDecimalAsLongField(int length, boolean signed) {
        return new PackedDecimalAsLongField(allocate(length), length, 2 * length - 1, 0, signed, false, false, false);
    }
}
