/*
 * Builds a constant pool in which certain slot indexes already belong to items held by a
 * ConstantPoolReservation. The constructor registers every reserved item with the superclass. Each
 * register override first places any reserved items due at the current index, so new constants
 * only take slots nobody reserved. Before serialising, toByteArray adds entries every class needs
 * and pads the rest of the reserved range with empty Utf8 entries. Every reserved item therefore
 * ends up at its own index.
 */
package com.ibm.p8.engine.bytecode;

import p8.org.objectweb.asm.ClassWriter;
import p8.org.objectweb.asm.Item;

/*****************************************************************************
 * Implementation of a ClassWriter that reserves CP slots for CP entries that
 * will be used later - see {@link ConstantPoolReservation}.
 *****************************************************************************/
public final class ReservedCPClassWriter extends ClassWriter {

    private final ConstantPoolReservation reservation;

    /*************************************************************************
     * Creates a new instance
     * 
     * @param flags
     *            the {@link ClassWriter} flags
     * @param reservation
     *            the {@link ConstantPoolReservation} to reserve slots in the CP
     *************************************************************************/
    public ReservedCPClassWriter(int flags, ConstantPoolReservation reservation) {
        super(flags);
        this.reservation = reservation;

        // Constant pool indexes start at 1. A long or double reserved at slot i also occupies i+1,
        // so the loop skips that slot; a long at slot 3 means slot 5 is checked next.
        for (int i = 1, size = reservation.getSparseSpaceSize(); i <= size; ++i) {
            Item item = reservation.entryAt(i);
            if (item != null) {
                super.reserveEntry(item);
                if (item.isDoubleOrLong()) {
                    ++i;
                }
            }
        }
    }

    /*************************************************************************
     * Skip all reserved entries.
     *************************************************************************/
    public void skipReserved() {
        // Keeps placing reserved items while one is due at the current index, so a run of
        // consecutive reserved slots is used up before the caller's new entry is added.
        for (Item item = reservation.entryAt(index); item != null; item = reservation
            .entryAt(index)) {
            super.stickReservedItem(item);
        }
    }

    /*************************************************************************
     * Skip reserved entries for Long or Double constants.
     *************************************************************************/
    public void skip2Reserved() {
        // A long or double needs two free adjacent slots. If the current slot is free but the next
        // is reserved, a dummy fills the current slot and the check repeats. For example, with
        // index 7 free and 8 reserved, 7 gets a dummy and 8 its item.
        Item item1 = reservation.entryAt(index);
        Item item2 = reservation.entryAt(index + 1);
        while (item1 != null || item2 != null) {
            if (item1 != null) {
                super.stickReservedItem(item1);
            }
            else {
                fillDummy();
            }
            item1 = reservation.entryAt(index);
            item2 = reservation.entryAt(index + 1);
        }
    }

    /*************************************************************************
     * Fill any remaining non-reserved entries of the reserved space with
     * dummy entries.
     *************************************************************************/
    public void fillGapWithDummy() {
        // Places reserved items and adds dummies for free slots until the index passes the
        // reserved range.
        int cp_size = reservation.getSparseSpaceSize();
        for (int i = 1; i <= cp_size; i++) {
            Item item = reservation.entryAt(i);
            satisfyMethodRequirements(item);
        }

        while (index <= cp_size) {
            Item item = reservation.entryAt(index);
            if (item == null) {
                fillDummy();
            }
            else {
                skipReserved();
            }
        }
    }

    /*************************************************************************
     * Insert an empty Utf8 entry to the CP (that is only done as placeholder for
     * empty entries).
     *************************************************************************/
    public void fillDummy() {
        registerUTF8("");
    }

    /**
     * Each single-slot register override first places any reserved items due at the current index.
     * registerDouble and registerLong instead use the two-slot check.
     */
    @Override
    protected Item registerClass(String value) {
        skipReserved();
        return super.registerClass(value);
    }

    @Override
    protected Item registerDouble(double value) {
        skip2Reserved();
        return super.registerDouble(value);
    }

    @Override
    protected Item registerField(String owner, String name, String desc) {
        skipReserved();
        return super.registerField(owner, name, desc);
    }

    @Override
    protected Item registerFloat(float value) {
        skipReserved();
        return super.registerFloat(value);
    }

    @Override
    protected Item registerInteger(int value) {
        skipReserved();
        return super.registerInteger(value);
    }

    @Override
    protected Item registerLong(long value) {
        skip2Reserved();
        return super.registerLong(value);
    }

    @Override
    protected Item registerMethod(String owner, String name, String desc,
        int type) {
        skipReserved();
        return super.registerMethod(owner, name, desc, type);
    }

    @Override
    protected Item registerNameAndType(String name, String desc) {
        skipReserved();
        return super.registerNameAndType(name, desc);
    }

    @Override
    protected Item registerString(String value) {
        skipReserved();
        return super.registerString(value);
    }

    @Override
    protected Item registerUTF8(String value) {
        skipReserved();
        return super.registerUTF8(value);
    }

    @Override
    public byte[] toByteArray() {
        // Adds the constructor names, the Object constructor reference and the attribute names
        // before padding, so they can take free slots inside the reserved range.
        newUTF8("<init>");//$NON-NLS-1$
        newUTF8("<clinit>");//$NON-NLS-1$
        newMethod("java/lang/Object", "<init>", "()V", false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        newUTF8("Code");//$NON-NLS-1$
        newUTF8("LineNumberTable");//$NON-NLS-1$
        newUTF8("SourceFile");//$NON-NLS-1$
        fillGapWithDummy();
        return super.toByteArray();
    }

}
