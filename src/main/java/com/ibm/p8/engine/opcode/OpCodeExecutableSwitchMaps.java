/*
 * Builds two lookup tables, filled once when the class is initialised, that turn an enum
 * constant's ordinal into a small fixed integer. opcodesSwitchMap gives each Op.Opcodes constant
 * named below a value from 1 to 163. stackFrameTypeSwitchMap gives four StackFrame.StackFrameType
 * constants the values 1 to 4. Each entry is written inside its own try block, so a constant that
 * the loaded enum lacks raises NoSuchFieldError, is caught, and leaves only its own slot unset
 * while the rest are still filled. Any ordinal not written keeps the array default of 0, which no
 * listed constant receives, so 0 always means "not mapped".
 */
package com.ibm.p8.engine.opcode;

import com.ibm.p8.engine.core.StackFrame;

/**
 * Maps enum ordinals to the case indices used by the switches in OpCodeExecutable.
 * Constants missing from the running enum version are skipped.
 */
class OpCodeExecutableSwitchMaps {
    /**
     * This static final has no initializer, so Java requires exactly one assignment before the
     * static block ends; that assignment comes after the whole opcode table is filled. Until then
     * the field is null, so nothing earlier in the block may read it. The JVM runs the static
     * block once, under its class-initialisation lock, so other threads see both tables only after
     * every store below has run.
     */
    static final int[] stackFrameTypeSwitchMap;
    /**
     * The array is sized from the running enum's values(), so every ordinal of the loaded
     * Op.Opcodes is a valid index, including constants not named below; those read 0. Static field
     * initializers and static blocks run in textual order, so this allocation happens before the
     * block writes into it. Calling values() here also forces Op.Opcodes to be initialised first.
     */
    static final int[] opcodesSwitchMap = new int[Op.Opcodes.values().length];

    static {
        // Every entry follows the same pattern. Reading Op.Opcodes.REVERSE links against that enum
        // field, and if the loaded enum has no such constant the JVM throws NoSuchFieldError
        // before the store happens. The empty catch swallows that error and the slot stays 0. An
        // ArrayIndexOutOfBoundsException cannot arise, because an ordinal is always below
        // values().length, which sized the array.
        try {
            // Worked example: if REVERSE is the enum's first constant, its ordinal is 0 and
            // opcodesSwitchMap[0] becomes 1. A lookup opcodesSwitchMap[op.ordinal()] for REVERSE
            // yields 1 wherever REVERSE sits in the enum, so reordering the enum's constants does
            // not change any value read from this table.
            opcodesSwitchMap[Op.Opcodes.REVERSE.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            // Values 2 to 7 go to the six LOCAL_ constants in the order R, FE, U, W, RW, I. No
            // value is reused, so a reader of the array can tell all six apart; giving two
            // constants the same number would make them read identically.
            opcodesSwitchMap[Op.Opcodes.LOCAL_R.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LOCAL_FE.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LOCAL_U.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LOCAL_W.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LOCAL_RW.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LOCAL_I.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {}
        try {
            // INDIRECT and INDIRECT_W take 8 and 9, and ISSET_LOCAL and UNSET_LOCAL follow at 10
            // and 11.
            opcodesSwitchMap[Op.Opcodes.INDIRECT.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INDIRECT_W.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ISSET_LOCAL.ordinal()] = 10;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.UNSET_LOCAL.ordinal()] = 11;
        } catch (NoSuchFieldError ex) {}
        try {
            // Values 12 to 17 give the GLOBAL_ constants the same suffix order used for LOCAL_.
            // ISSET_GLOBAL and UNSET_GLOBAL follow at 18 and 19, but the offset from the local
            // group is not the same throughout.
            opcodesSwitchMap[Op.Opcodes.GLOBAL_R.ordinal()] = 12;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.GLOBAL_FE.ordinal()] = 13;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.GLOBAL_U.ordinal()] = 14;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.GLOBAL_W.ordinal()] = 15;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.GLOBAL_RW.ordinal()] = 16;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.GLOBAL_I.ordinal()] = 17;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ISSET_GLOBAL.ordinal()] = 18;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.UNSET_GLOBAL.ordinal()] = 19;
        } catch (NoSuchFieldError ex) {}
        try {
            // The numbering has no gaps: values run consecutively from 1 to 163 across the table.
            // The highest value is therefore the count of constants named here, not the array
            // length, which follows the running enum.
            opcodesSwitchMap[Op.Opcodes.PUSH.ordinal()] = 20;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PUSHTEMP.ordinal()] = 21;
        } catch (NoSuchFieldError ex) {}
        try {
            // PREP_RET_BY_REF_CHECK sits at 22 among unrelated names, while PREP_RET_BY_REF and
            // PREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE come far later at 149 and 150. Position in
            // this list, not name, decides the number.
            opcodesSwitchMap[Op.Opcodes.PREP_RET_BY_REF_CHECK.ordinal()] = 22;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.RETURN.ordinal()] = 23;
        } catch (NoSuchFieldError ex) {}
        try {
            // BRANCH, CATCH_ENTER, BRTRUE and BRFALSE take 24 to 27.
            opcodesSwitchMap[Op.Opcodes.BRANCH.ordinal()] = 24;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CATCH_ENTER.ordinal()] = 25;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.BRTRUE.ordinal()] = 26;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.BRFALSE.ordinal()] = 27;
        } catch (NoSuchFieldError ex) {}
        try {
            // Assignments for locals and globals occupy 28 to 31, with REF before VAL in each
            // pair. The same REF-then-VAL order recurs for the array, index, property and
            // static-property pairs further down.
            opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_LOCAL.ordinal()] = 28;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_LOCAL.ordinal()] = 29;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_GLOBAL.ordinal()] = 30;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_GLOBAL.ordinal()] = 31;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.SWAP.ordinal()] = 32;
        } catch (NoSuchFieldError ex) {}
        try {
            // The eight CMP constants take 33 to 40 as one unbroken run.
            opcodesSwitchMap[Op.Opcodes.CMPLT.ordinal()] = 33;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CMPLE.ordinal()] = 34;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CMPGT.ordinal()] = 35;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CMPGE.ordinal()] = 36;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CMPID.ordinal()] = 37;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CMPEQ.ordinal()] = 38;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CMPNE.ordinal()] = 39;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CMPNI.ordinal()] = 40;
        } catch (NoSuchFieldError ex) {}
        try {
            // ADD, SUB, REM, MUL and DIV take 41 to 45, in this list's order rather than
            // alphabetical order.
            opcodesSwitchMap[Op.Opcodes.ADD.ordinal()] = 41;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.SUB.ordinal()] = 42;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.REM.ordinal()] = 43;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.MUL.ordinal()] = 44;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.DIV.ordinal()] = 45;
        } catch (NoSuchFieldError ex) {}
        try {
            // The six CAST constants take 46 to 51. A name missing from the enum when this class
            // is compiled is a compile error; only a constant removed after compilation reaches
            // the catch at run time.
            opcodesSwitchMap[Op.Opcodes.CASTARRY.ordinal()] = 46;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CASTBOOL.ordinal()] = 47;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CASTDOUB.ordinal()] = 48;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CASTINT.ordinal()] = 49;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CASTOBJ.ordinal()] = 50;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CASTSTR.ordinal()] = 51;
        } catch (NoSuchFieldError ex) {}
        try {
            // The six BIT constants take 52 to 57, and CONCAT takes 58.
            opcodesSwitchMap[Op.Opcodes.BITAND.ordinal()] = 52;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.BITNOT.ordinal()] = 53;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.BITOR.ordinal()] = 54;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.BITSLEFT.ordinal()] = 55;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.BITSRIGHT.ordinal()] = 56;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.BITXOR.ordinal()] = 57;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CONCAT.ordinal()] = 58;
        } catch (NoSuchFieldError ex) {}
        try {
            // PREDEC, PREINC, POSTDEC and POSTINC take 59 to 62.
            opcodesSwitchMap[Op.Opcodes.PREDEC.ordinal()] = 59;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREINC.ordinal()] = 60;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.POSTDEC.ordinal()] = 61;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.POSTINC.ordinal()] = 62;
        } catch (NoSuchFieldError ex) {}
        try {
            // LOGAND, LOGOR, LOGXOR and LOGNOT take 63 to 66, followed by NEG at 67 and PLUS at
            // 68.
            opcodesSwitchMap[Op.Opcodes.LOGAND.ordinal()] = 63;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LOGOR.ordinal()] = 64;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LOGXOR.ordinal()] = 65;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LOGNOT.ordinal()] = 66;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.NEG.ordinal()] = 67;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PLUS.ordinal()] = 68;
        } catch (NoSuchFieldError ex) {}
        try {
            // CALL through SILENCE take 69 to 79, with DUP_W_TO_RW at 73 between DUP and BREAK.
            opcodesSwitchMap[Op.Opcodes.CALL.ordinal()] = 69;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ECHO.ordinal()] = 70;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.DROP.ordinal()] = 71;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.DUP.ordinal()] = 72;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.DUP_W_TO_RW.ordinal()] = 73;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.BREAK.ordinal()] = 74;
        } catch (NoSuchFieldError ex) {}
        try {
            // FE_INIT, FE_NEXT and FE_FREE take 75 to 77. LIST_INIT, LIST_NEXT and LIST_FREE later
            // take 156 to 158 in the same INIT, NEXT, FREE order.
            opcodesSwitchMap[Op.Opcodes.FE_INIT.ordinal()] = 75;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.FE_NEXT.ordinal()] = 76;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.FE_FREE.ordinal()] = 77;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ERROR.ordinal()] = 78;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.SILENCE.ordinal()] = 79;
        } catch (NoSuchFieldError ex) {}
        try {
            // ADDFUNC, ADDCLASS, CHKCLASS and INSTANCEOF take 80 to 83, and THROW, TRY_ENTER and
            // TRY_EXIT take 84 to 86.
            opcodesSwitchMap[Op.Opcodes.ADDFUNC.ordinal()] = 80;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ADDCLASS.ordinal()] = 81;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CHKCLASS.ordinal()] = 82;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INSTANCEOF.ordinal()] = 83;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.THROW.ordinal()] = 84;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.TRY_ENTER.ordinal()] = 85;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.TRY_EXIT.ordinal()] = 86;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ARG_CONTEXT.ordinal()] = 87;
        } catch (NoSuchFieldError ex) {}
        try {
            // The eight PREPARE_ARG_ constants take 88 to 95. Because each has its own try block,
            // a missing one leaves a 0 at its own ordinal and does not shift the numbers of the
            // others.
            opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_BY_VALUE.ordinal()] = 88;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_BY_TEMPREF.ordinal()] = 89;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_BY_REFERENCE.ordinal()] = 90;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_PREFER_REFERENCE.ordinal()] = 91;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET.ordinal()] = 92;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE.ordinal()] = 93;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE.ordinal()] = 94;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE.ordinal()] = 95;
        } catch (NoSuchFieldError ex) {}
        try {
            // The FIND_ and INVOKE_ constants take 96 to 102. Their STATIC counterparts are placed
            // separately at 151 to 153.
            opcodesSwitchMap[Op.Opcodes.FIND_FUNCTION.ordinal()] = 96;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.FIND_VAR_FUNCTION.ordinal()] = 97;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.FIND_METHOD.ordinal()] = 98;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.FIND_VAR_METHOD.ordinal()] = 99;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INVOKE_METHOD.ordinal()] = 100;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INVOKE_CONSTRUCTOR.ordinal()] = 101;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INVOKE_FUNCTION.ordinal()] = 102;
        } catch (NoSuchFieldError ex) {}
        try {
            // NEWARRAY takes 103. The REF/VAL pairs for ARRAY and INDEX follow at 104 to 107, then
            // ARRAY_CONSTANT, ARRAY_CONSTANT_W, ARRAY_APPEND and ARRAY_INSERT at 108 to 111.
            opcodesSwitchMap[Op.Opcodes.NEWARRAY.ordinal()] = 103;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_ARRAY.ordinal()] = 104;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_ARRAY.ordinal()] = 105;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_INDEX.ordinal()] = 106;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_INDEX.ordinal()] = 107;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ARRAY_CONSTANT.ordinal()] = 108;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ARRAY_CONSTANT_W.ordinal()] = 109;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ARRAY_APPEND.ordinal()] = 110;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ARRAY_INSERT.ordinal()] = 111;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INDEX_R.ordinal()] = 112;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INDEX_FE.ordinal()] = 113;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INDEX_W.ordinal()] = 114;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INDEX_RW.ordinal()] = 115;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INDEX_U.ordinal()] = 116;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INDEX_I.ordinal()] = 117;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ISSET_INDEX.ordinal()] = 118;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.UNSET_INDEX.ordinal()] = 119;
        } catch (NoSuchFieldError ex) {}
        try {
            // STATIC_PROPERTY, STATIC_PROPERTY_INCDEC and ARRAY_INIT_CHECK take 120 to 122, before
            // the property assignments.
            opcodesSwitchMap[Op.Opcodes.STATIC_PROPERTY.ordinal()] = 120;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.STATIC_PROPERTY_INCDEC.ordinal()] = 121;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ARRAY_INIT_CHECK.ordinal()] = 122;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_PROPERTY.ordinal()] = 123;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_PROPERTY.ordinal()] = 124;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_PROPERTY_INPLACE.ordinal()] = 125;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ISSET_PROPERTY.ordinal()] = 126;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.UNSET_PROPERTY.ordinal()] = 127;
        } catch (NoSuchFieldError ex) {}
        try {
            // PROPERTY_ uses yet another suffix order, R, FE, I, U, RW, at 128 to 132, and this
            // table names no PROPERTY_W. Each group's numbers have to be read entry by entry.
            opcodesSwitchMap[Op.Opcodes.PROPERTY_R.ordinal()] = 128;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PROPERTY_FE.ordinal()] = 129;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PROPERTY_I.ordinal()] = 130;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PROPERTY_U.ordinal()] = 131;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PROPERTY_RW.ordinal()] = 132;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PROPERTY_INCDEC.ordinal()] = 133;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PROPERTY_RW_INPLACE.ordinal()] = 134;
        } catch (NoSuchFieldError ex) {}
        try {
            // LOAD_STATIC through CLASS_CONSTANT take 135 to 141, with the static-property REF/VAL
            // pair at 136 and 137.
            opcodesSwitchMap[Op.Opcodes.LOAD_STATIC.ordinal()] = 135;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_STATIC_PROPERTY.ordinal()] = 136;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_STATIC_PROPERTY.ordinal()] = 137;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.OBJECT_INIT_CHECK.ordinal()] = 138;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.UNSET_STATIC_PROPERTY_ERROR.ordinal()] = 139;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ISSET_STATIC_PROPERTY.ordinal()] = 140;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CLASS_CONSTANT.ordinal()] = 141;
        } catch (NoSuchFieldError ex) {}
        try {
            // MAKE_GLOBAL, INCLUDE, EVAL, INDEX_ENCAPS, CLASS_CLONE and CLASS_NEW take 142 to 147.
            // INCLUDE here is an Op.Opcodes constant, separate from the StackFrameType INCLUDE
            // mapped at the end.
            opcodesSwitchMap[Op.Opcodes.MAKE_GLOBAL.ordinal()] = 142;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INCLUDE.ordinal()] = 143;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.EVAL.ordinal()] = 144;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INDEX_ENCAPS.ordinal()] = 145;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CLASS_CLONE.ordinal()] = 146;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CLASS_NEW.ordinal()] = 147;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREP_NEW_BY_REF.ordinal()] = 148;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREP_RET_BY_REF.ordinal()] = 149;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.PREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE.ordinal()] = 150;
        } catch (NoSuchFieldError ex) {}
        try {
            // FIND_STATIC_VAR_METHOD comes before FIND_STATIC_METHOD here (151, 152), the reverse
            // of the earlier non-static FIND_METHOD and FIND_VAR_METHOD order.
            opcodesSwitchMap[Op.Opcodes.FIND_STATIC_VAR_METHOD.ordinal()] = 151;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.FIND_STATIC_METHOD.ordinal()] = 152;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INVOKE_STATIC_METHOD.ordinal()] = 153;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.CONSTANT.ordinal()] = 154;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.EXIT.ordinal()] = 155;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LIST_INIT.ordinal()] = 156;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LIST_NEXT.ordinal()] = 157;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.LIST_FREE.ordinal()] = 158;
        } catch (NoSuchFieldError ex) {}
        try {
            // TICKER, MULTI_CONCAT, ASSIGN_VAL_PROP_INDEXED and INDEX_RW_OPASSIGN take 159 to 162.
            opcodesSwitchMap[Op.Opcodes.TICKER.ordinal()] = 159;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.MULTI_CONCAT.ordinal()] = 160;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_PROP_INDEXED.ordinal()] = 161;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodesSwitchMap[Op.Opcodes.INDEX_RW_OPASSIGN.ordinal()] = 162;
        } catch (NoSuchFieldError ex) {}
        try {
            // PREPARE_CALL takes 163, the highest opcode value. A new entry needs a number not
            // used above, because a duplicate would make two constants read the same.
            opcodesSwitchMap[Op.Opcodes.PREPARE_CALL.ordinal()] = 163;
        } catch (NoSuchFieldError ex) {}
        // This array is allocated only after the opcode table is complete, still inside the same
        // static block, which gives the final field declared above its single assignment. Like the
        // opcode table, it is sized from the running enum's values(), so every
        // StackFrame.StackFrameType ordinal is in range.
        stackFrameTypeSwitchMap = new int[StackFrame.StackFrameType.values().length];
        try {
            // INCLUDE, INCLUDE_ONCE, REQUIRE and REQUIRE_ONCE get 1 to 4, and any other
            // StackFrameType constant reads 0. Numbering restarts at 1 because this is a separate
            // table: value 1 here has no link to value 1 for REVERSE.
            stackFrameTypeSwitchMap[StackFrame.StackFrameType.INCLUDE.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            stackFrameTypeSwitchMap[StackFrame.StackFrameType.INCLUDE_ONCE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            stackFrameTypeSwitchMap[StackFrame.StackFrameType.REQUIRE.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            // Only NoSuchFieldError is caught. Any other error raised in this block would abort
            // class initialisation with ExceptionInInitializerError, and later uses of the class
            // would then fail with NoClassDefFoundError.
            stackFrameTypeSwitchMap[StackFrame.StackFrameType.REQUIRE_ONCE.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
    }
}
