/*
 * Builds two lookup tables, once when the class is initialized, that turn an enum constant's
 * ordinal into a small case number. opcodesSwitchMap gives each Op.Opcodes constant listed below
 * its own number from 1 to 167, in the order of the assignments. localModeSwitchMap gives the
 * three LocalMode constants the numbers 1 to 3. A reader looks up table[constant.ordinal()] and
 * branches on the result, so the branch chosen depends on these numbers and not on the enum's
 * declaration order. Any ordinal not assigned here keeps Java's default value of 0.
 */
package com.ibm.p8.engine.bytecode.level2;

import com.ibm.p8.engine.opcode.Op;

/**
 * Holds only static state and has no methods. Loading the class runs the field initializer and the
 * static block once, so both tables are filled before any code can read them through this class.
 */
class CodeTranslatorLevel2SwitchMaps
{
    // Case numbers indexed by enum ordinal, used by the level 2 translator's switches
    static final int[] localModeSwitchMap;
    /**
     * Sized by values().length, so every Opcodes ordinal from 0 to the constant count minus one is
     * a valid index. This initializer runs before the static block because static initializers
     * execute in textual order, so the array already exists when the assignments start.
     */
    static final int[] opcodesSwitchMap = new int[Op.Opcodes.values().length];

    /**
     * Each assignment reads the constant's ordinal at run time rather than using a fixed index.
     * The table therefore stays correct if Op.Opcodes is reordered, as long as the numbers here
     * still match the case labels tested against the table.
     */
    static
    {
        // Example: if REVERSE were the first constant in Op.Opcodes, its ordinal would be 0. This
        // line would set opcodesSwitchMap[0] = 1, so a lookup with REVERSE.ordinal() yields case
        // 1. The number 0 is never assigned, which keeps every listed opcode distinct from the
        // default slot value.
        opcodesSwitchMap[Op.Opcodes.REVERSE.ordinal()] = 1;
        opcodesSwitchMap[Op.Opcodes.LOCAL_R.ordinal()] = 2;
        opcodesSwitchMap[Op.Opcodes.LOCAL_U.ordinal()] = 3;
        opcodesSwitchMap[Op.Opcodes.LOCAL_W.ordinal()] = 4;
        opcodesSwitchMap[Op.Opcodes.LOCAL_RW.ordinal()] = 5;
        opcodesSwitchMap[Op.Opcodes.LOCAL_I.ordinal()] = 6;
        opcodesSwitchMap[Op.Opcodes.LOCAL_FE.ordinal()] = 7;
        opcodesSwitchMap[Op.Opcodes.INDIRECT.ordinal()] = 8;
        opcodesSwitchMap[Op.Opcodes.INDIRECT_W.ordinal()] = 9;
        opcodesSwitchMap[Op.Opcodes.ISSET_LOCAL.ordinal()] = 10;
        opcodesSwitchMap[Op.Opcodes.UNSET_LOCAL.ordinal()] = 11;
        opcodesSwitchMap[Op.Opcodes.GLOBAL_R.ordinal()] = 12;
        opcodesSwitchMap[Op.Opcodes.GLOBAL_U.ordinal()] = 13;
        opcodesSwitchMap[Op.Opcodes.GLOBAL_W.ordinal()] = 14;
        opcodesSwitchMap[Op.Opcodes.GLOBAL_RW.ordinal()] = 15;
        opcodesSwitchMap[Op.Opcodes.GLOBAL_I.ordinal()] = 16;
        opcodesSwitchMap[Op.Opcodes.GLOBAL_FE.ordinal()] = 17;
        opcodesSwitchMap[Op.Opcodes.ISSET_GLOBAL.ordinal()] = 18;
        opcodesSwitchMap[Op.Opcodes.UNSET_GLOBAL.ordinal()] = 19;
        // The numbers run without gaps. PUSH takes 20 because exactly nineteen assignments come
        // before it, so this listing order, not the enum order, decides which number each opcode
        // gets.
        opcodesSwitchMap[Op.Opcodes.PUSH.ordinal()] = 20;
        opcodesSwitchMap[Op.Opcodes.PUSHTEMP.ordinal()] = 21;
        opcodesSwitchMap[Op.Opcodes.RETURN.ordinal()] = 22;
        opcodesSwitchMap[Op.Opcodes.BRANCH.ordinal()] = 23;
        opcodesSwitchMap[Op.Opcodes.BRTRUE.ordinal()] = 24;
        opcodesSwitchMap[Op.Opcodes.BRFALSE.ordinal()] = 25;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_LOCAL.ordinal()] = 26;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_LOCAL.ordinal()] = 27;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_GLOBAL.ordinal()] = 28;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_GLOBAL.ordinal()] = 29;
        opcodesSwitchMap[Op.Opcodes.SWAP.ordinal()] = 30;
        opcodesSwitchMap[Op.Opcodes.CMPLT.ordinal()] = 31;
        opcodesSwitchMap[Op.Opcodes.CMPLE.ordinal()] = 32;
        opcodesSwitchMap[Op.Opcodes.CMPGT.ordinal()] = 33;
        opcodesSwitchMap[Op.Opcodes.CMPGE.ordinal()] = 34;
        opcodesSwitchMap[Op.Opcodes.CMPID.ordinal()] = 35;
        opcodesSwitchMap[Op.Opcodes.CMPEQ.ordinal()] = 36;
        opcodesSwitchMap[Op.Opcodes.CMPNE.ordinal()] = 37;
        opcodesSwitchMap[Op.Opcodes.CMPNI.ordinal()] = 38;
        // ADD through DIV take 39 to 43 in the order written here. If two numbers are swapped, the
        // two opcodes trade branches in any switch that reads this table.
        opcodesSwitchMap[Op.Opcodes.ADD.ordinal()] = 39;
        opcodesSwitchMap[Op.Opcodes.SUB.ordinal()] = 40;
        opcodesSwitchMap[Op.Opcodes.REM.ordinal()] = 41;
        opcodesSwitchMap[Op.Opcodes.MUL.ordinal()] = 42;
        opcodesSwitchMap[Op.Opcodes.DIV.ordinal()] = 43;
        opcodesSwitchMap[Op.Opcodes.CASTARRY.ordinal()] = 44;
        opcodesSwitchMap[Op.Opcodes.CASTBOOL.ordinal()] = 45;
        opcodesSwitchMap[Op.Opcodes.CASTDOUB.ordinal()] = 46;
        opcodesSwitchMap[Op.Opcodes.CASTINT.ordinal()] = 47;
        opcodesSwitchMap[Op.Opcodes.CASTOBJ.ordinal()] = 48;
        opcodesSwitchMap[Op.Opcodes.CASTSTR.ordinal()] = 49;
        opcodesSwitchMap[Op.Opcodes.BITAND.ordinal()] = 50;
        opcodesSwitchMap[Op.Opcodes.BITNOT.ordinal()] = 51;
        opcodesSwitchMap[Op.Opcodes.BITOR.ordinal()] = 52;
        opcodesSwitchMap[Op.Opcodes.BITSLEFT.ordinal()] = 53;
        opcodesSwitchMap[Op.Opcodes.BITSRIGHT.ordinal()] = 54;
        opcodesSwitchMap[Op.Opcodes.BITXOR.ordinal()] = 55;
        opcodesSwitchMap[Op.Opcodes.CONCAT.ordinal()] = 56;
        opcodesSwitchMap[Op.Opcodes.CONCAT_ASBUF.ordinal()] = 57;
        opcodesSwitchMap[Op.Opcodes.PREDEC.ordinal()] = 58;
        opcodesSwitchMap[Op.Opcodes.PREINC.ordinal()] = 59;
        opcodesSwitchMap[Op.Opcodes.POSTDEC.ordinal()] = 60;
        opcodesSwitchMap[Op.Opcodes.POSTINC.ordinal()] = 61;
        opcodesSwitchMap[Op.Opcodes.LOGAND.ordinal()] = 62;
        opcodesSwitchMap[Op.Opcodes.LOGOR.ordinal()] = 63;
        opcodesSwitchMap[Op.Opcodes.LOGXOR.ordinal()] = 64;
        opcodesSwitchMap[Op.Opcodes.LOGNOT.ordinal()] = 65;
        opcodesSwitchMap[Op.Opcodes.NEG.ordinal()] = 66;
        opcodesSwitchMap[Op.Opcodes.PLUS.ordinal()] = 67;
        opcodesSwitchMap[Op.Opcodes.MULTI_CONCAT.ordinal()] = 68;
        opcodesSwitchMap[Op.Opcodes.CALL.ordinal()] = 69;
        opcodesSwitchMap[Op.Opcodes.ECHO.ordinal()] = 70;
        opcodesSwitchMap[Op.Opcodes.DROP.ordinal()] = 71;
        opcodesSwitchMap[Op.Opcodes.DUP.ordinal()] = 72;
        opcodesSwitchMap[Op.Opcodes.DUP_W_TO_RW.ordinal()] = 73;
        opcodesSwitchMap[Op.Opcodes.BREAK.ordinal()] = 74;
        opcodesSwitchMap[Op.Opcodes.FE_INIT.ordinal()] = 75;
        opcodesSwitchMap[Op.Opcodes.FE_NEXT.ordinal()] = 76;
        opcodesSwitchMap[Op.Opcodes.FE_FREE.ordinal()] = 77;
        // The numbering is consecutive, so the table uses each value from 1 to 167 exactly once. A
        // new opcode can take 168 at the end without renumbering any of the existing entries.
        opcodesSwitchMap[Op.Opcodes.ERROR.ordinal()] = 78;
        opcodesSwitchMap[Op.Opcodes.SILENCE.ordinal()] = 79;
        opcodesSwitchMap[Op.Opcodes.ADDFUNC.ordinal()] = 80;
        opcodesSwitchMap[Op.Opcodes.ADDCLASS.ordinal()] = 81;
        opcodesSwitchMap[Op.Opcodes.CHKCLASS.ordinal()] = 82;
        opcodesSwitchMap[Op.Opcodes.INSTANCEOF.ordinal()] = 83;
        opcodesSwitchMap[Op.Opcodes.THROW.ordinal()] = 84;
        opcodesSwitchMap[Op.Opcodes.TRY_ENTER.ordinal()] = 85;
        opcodesSwitchMap[Op.Opcodes.CATCH_ENTER.ordinal()] = 86;
        opcodesSwitchMap[Op.Opcodes.TRY_EXIT.ordinal()] = 87;
        opcodesSwitchMap[Op.Opcodes.ARG_CONTEXT.ordinal()] = 88;
        opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_BY_VALUE.ordinal()] = 89;
        opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_BY_TEMPREF.ordinal()] = 90;
        opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_BY_REFERENCE.ordinal()] = 91;
        opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_PREFER_REFERENCE.ordinal()] = 92;
        opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET.ordinal()] = 93;
        opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE.ordinal()] = 94;
        opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE.ordinal()] = 95;
        opcodesSwitchMap[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE.ordinal()] = 96;
        opcodesSwitchMap[Op.Opcodes.PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET.ordinal()] = 97;
        opcodesSwitchMap[Op.Opcodes.FIND_FUNCTION.ordinal()] = 98;
        opcodesSwitchMap[Op.Opcodes.FIND_VAR_FUNCTION.ordinal()] = 99;
        opcodesSwitchMap[Op.Opcodes.FIND_METHOD.ordinal()] = 100;
        opcodesSwitchMap[Op.Opcodes.FIND_VAR_METHOD.ordinal()] = 101;
        opcodesSwitchMap[Op.Opcodes.FIND_STATIC_METHOD.ordinal()] = 102;
        opcodesSwitchMap[Op.Opcodes.FIND_STATIC_VAR_METHOD.ordinal()] = 103;
        opcodesSwitchMap[Op.Opcodes.INVOKE_METHOD.ordinal()] = 104;
        opcodesSwitchMap[Op.Opcodes.INVOKE_CONSTRUCTOR.ordinal()] = 105;
        opcodesSwitchMap[Op.Opcodes.INVOKE_FUNCTION.ordinal()] = 106;
        opcodesSwitchMap[Op.Opcodes.INVOKE_STATIC_METHOD.ordinal()] = 107;
        opcodesSwitchMap[Op.Opcodes.PREPARE_CALL.ordinal()] = 108;
        // As with every entry, the slot is chosen by ordinal. If an opcode were assigned twice,
        // the later line would overwrite the earlier number, and the first case number would then
        // be unreachable through this table.
        opcodesSwitchMap[Op.Opcodes.NEW_ARRAY.ordinal()] = 109;
        opcodesSwitchMap[Op.Opcodes.ARRAY_CONSTANT.ordinal()] = 110;
        opcodesSwitchMap[Op.Opcodes.ARRAY_CONSTANT_W.ordinal()] = 111;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_ARRAY.ordinal()] = 112;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_ARRAY.ordinal()] = 113;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_INDEX.ordinal()] = 114;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_INDEX.ordinal()] = 115;
        opcodesSwitchMap[Op.Opcodes.ARRAY_APPEND.ordinal()] = 116;
        opcodesSwitchMap[Op.Opcodes.ARRAY_INSERT.ordinal()] = 117;
        opcodesSwitchMap[Op.Opcodes.INDEX_R.ordinal()] = 118;
        opcodesSwitchMap[Op.Opcodes.INDEX_FE.ordinal()] = 119;
        opcodesSwitchMap[Op.Opcodes.INDEX_W.ordinal()] = 120;
        opcodesSwitchMap[Op.Opcodes.INDEX_RW.ordinal()] = 121;
        opcodesSwitchMap[Op.Opcodes.INDEX_RW_OPASSIGN.ordinal()] = 122;
        opcodesSwitchMap[Op.Opcodes.INDEX_U.ordinal()] = 123;
        opcodesSwitchMap[Op.Opcodes.INDEX_I.ordinal()] = 124;
        opcodesSwitchMap[Op.Opcodes.ISSET_INDEX.ordinal()] = 125;
        opcodesSwitchMap[Op.Opcodes.UNSET_INDEX.ordinal()] = 126;
        opcodesSwitchMap[Op.Opcodes.ARRAY_INIT_CHECK.ordinal()] = 127;
        opcodesSwitchMap[Op.Opcodes.STATIC_PROPERTY.ordinal()] = 128;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_PROPERTY.ordinal()] = 129;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_PROPERTY.ordinal()] = 130;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_PROPERTY_INPLACE.ordinal()] = 131;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_PROP_INDEXED.ordinal()] = 132;
        opcodesSwitchMap[Op.Opcodes.ISSET_PROPERTY.ordinal()] = 133;
        opcodesSwitchMap[Op.Opcodes.UNSET_PROPERTY.ordinal()] = 134;
        opcodesSwitchMap[Op.Opcodes.PROPERTY_R.ordinal()] = 135;
        opcodesSwitchMap[Op.Opcodes.PROPERTY_I.ordinal()] = 136;
        opcodesSwitchMap[Op.Opcodes.PROPERTY_U.ordinal()] = 137;
        opcodesSwitchMap[Op.Opcodes.PROPERTY_RW.ordinal()] = 138;
        opcodesSwitchMap[Op.Opcodes.PROPERTY_FE.ordinal()] = 139;
        opcodesSwitchMap[Op.Opcodes.PROPERTY_INCDEC.ordinal()] = 140;
        opcodesSwitchMap[Op.Opcodes.PROPERTY_RW_INPLACE.ordinal()] = 141;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_REF_STATIC_PROPERTY.ordinal()] = 142;
        opcodesSwitchMap[Op.Opcodes.ASSIGN_VAL_STATIC_PROPERTY.ordinal()] = 143;
        opcodesSwitchMap[Op.Opcodes.OBJECT_INIT_CHECK.ordinal()] = 144;
        opcodesSwitchMap[Op.Opcodes.UNSET_STATIC_PROPERTY_ERROR.ordinal()] = 145;
        opcodesSwitchMap[Op.Opcodes.ISSET_STATIC_PROPERTY.ordinal()] = 146;
        opcodesSwitchMap[Op.Opcodes.CLASS_CONSTANT.ordinal()] = 147;
        opcodesSwitchMap[Op.Opcodes.STATIC_PROPERTY_INCDEC.ordinal()] = 148;
        opcodesSwitchMap[Op.Opcodes.LOAD_STATIC.ordinal()] = 149;
        opcodesSwitchMap[Op.Opcodes.MAKE_GLOBAL.ordinal()] = 150;
        opcodesSwitchMap[Op.Opcodes.INCLUDE.ordinal()] = 151;
        opcodesSwitchMap[Op.Opcodes.EVAL.ordinal()] = 152;
        opcodesSwitchMap[Op.Opcodes.INDEX_ENCAPS.ordinal()] = 153;
        opcodesSwitchMap[Op.Opcodes.CLASS_CLONE.ordinal()] = 154;
        opcodesSwitchMap[Op.Opcodes.PREP_RET_BY_REF_CHECK.ordinal()] = 155;
        opcodesSwitchMap[Op.Opcodes.NEW_CLASS.ordinal()] = 156;
        opcodesSwitchMap[Op.Opcodes.NEW_CLASS_CONST.ordinal()] = 157;
        opcodesSwitchMap[Op.Opcodes.PREP_NEW_BY_REF.ordinal()] = 158;
        opcodesSwitchMap[Op.Opcodes.PREP_RET_BY_REF.ordinal()] = 159;
        opcodesSwitchMap[Op.Opcodes.PREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE.ordinal()] = 160;
        opcodesSwitchMap[Op.Opcodes.PREPARE_RETURN_BY_VALUE.ordinal()] = 161;
        opcodesSwitchMap[Op.Opcodes.CONSTANT.ordinal()] = 162;
        opcodesSwitchMap[Op.Opcodes.EXIT.ordinal()] = 163;
        opcodesSwitchMap[Op.Opcodes.LIST_INIT.ordinal()] = 164;
        opcodesSwitchMap[Op.Opcodes.LIST_NEXT.ordinal()] = 165;
        opcodesSwitchMap[Op.Opcodes.LIST_FREE.ordinal()] = 166;
        // TICKER takes the last value, 167. An Opcodes constant that is added to the enum but not
        // listed here still gets a slot, because the array is sized from values(), but that slot
        // holds 0 and so matches none of the numbers from 1 to 167.
        opcodesSwitchMap[Op.Opcodes.TICKER.ordinal()] = 167;

        // Created inside the static block, after the opcode table is filled, and sized by
        // LocalMode.values().length so that every LocalMode ordinal is in range. This is the
        // single assignment that the blank final field requires.
        localModeSwitchMap = new int[LocalMode.values().length];
        // The mode numbers start again at 1 because this table is separate from the opcode table.
        // Case 1 here and case 1 for REVERSE never clash, since each lookup reads its own array.
        localModeSwitchMap[LocalMode.MAIN.ordinal()] = 1;
        localModeSwitchMap[LocalMode.COOL.ordinal()] = 2;
        // MAIN, COOL and UNCOOL get 1, 2 and 3 in the order written, so a lookup with
        // UNCOOL.ordinal() returns 3 wherever UNCOOL sits in the enum. Any other LocalMode
        // constant would read 0.
        localModeSwitchMap[LocalMode.UNCOOL.ordinal()] = 3;
    }
}
