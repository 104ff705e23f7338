/*
 * Builds lookup tables that turn an enum constant's ordinal into a small fixed case number, so a
 * switch can branch on that number rather than on the ordinal itself. Each table is an int array
 * sized from its enum's values() during class initialization, which runs once, on first use of
 * SwitchMaps, and every slot starts at zero. The static initializer then writes one case number
 * per listed constant, each in its own try block. A constant absent from the loaded enum raises
 * NoSuchFieldError, which is caught, so only its own slot stays zero while the rest are still
 * filled. A switch that reads zero therefore matches no numbered case and falls to its default.
 */
package com.ibm.p8.engine.opcode;

import com.ibm.p8.engine.core.types.PHPType;
import com.ibm.phpj.reflection.XAPIPassSemantics;

/**
 * Maps enum ordinals to switch case numbers for the switches in Op.
 * Constants missing at runtime are skipped.
 */
class SwitchMaps {
    /**
     * Indexed by Op.Opcodes ordinal. Listed opcodes hold the numbers 1 through 159, and any other
     * constant holds 0. Being final and not set at its declaration, it must be assigned exactly
     * once, which the allocation in the static block does.
     */
    static final int[] OPCODES;
    /**
     * Only two constants get nonzero numbers: PHPTYPE_OBJECT maps to 1 and PHPTYPE_STRING to 2.
     * Every other PHPType.Types constant reads 0, so a switch driven by this table can tell only
     * those two apart from the rest.
     */
    static final int[] PHP_TYPES;
    /**
     * ByValue maps to 1, ByReference to 2 and PreferByReference to 3. Any other XAPIPassSemantics
     * constant reads 0.
     */
    static final int[] PASS_SEMANTICS;
    /**
     * Allocated in its declaration, unlike the other three tables. Field initializers and static
     * blocks run in textual order, so this array already exists when the block below first writes
     * into it.
     */
    static final int[] IMPLICIT_CALL_TYPES = new int[InvocableStackEntry.ImplicitCallType.values().length];

    static {
        // Naming an enum constant resolves that field by name when this statement first runs. If
        // the loaded enum no longer has the constant, NoSuchFieldError is thrown here and
        // swallowed. Wrapping each assignment separately means one missing constant skips only its
        // own slot instead of every assignment after it.
        try {
            // Whatever ordinal NotImplicit has at runtime, that slot receives 1. Case 1 therefore
            // keeps meaning NotImplicit even if the enum's constants are reordered, because both
            // ordinal() and values().length come from the same loaded enum.
            IMPLICIT_CALL_TYPES[InvocableStackEntry.ImplicitCallType.NotImplicit.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            IMPLICIT_CALL_TYPES[InvocableStackEntry.ImplicitCallType.__Call.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            IMPLICIT_CALL_TYPES[InvocableStackEntry.ImplicitCallType.__CallStatic.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // The array must be allocated before the writes below, or they would hit a null array. Its
        // length comes from values() at runtime, so every ordinal() lookup below stays in range.
        PASS_SEMANTICS = new int[XAPIPassSemantics.values().length];
        try {
            PASS_SEMANTICS[XAPIPassSemantics.ByValue.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            PASS_SEMANTICS[XAPIPassSemantics.ByReference.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            PASS_SEMANTICS[XAPIPassSemantics.PreferByReference.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // Sized from the full PHPType.Types enum although only two slots are written. Every other
        // slot stays 0, so a lookup by any constant's ordinal never goes out of bounds.
        PHP_TYPES = new int[PHPType.Types.values().length];
        try {
            PHP_TYPES[PHPType.Types.PHPTYPE_OBJECT.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            PHP_TYPES[PHPType.Types.PHPTYPE_STRING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        // One slot per Op.Opcodes constant present at runtime. Opcodes not listed below keep 0, so
        // the table covers the whole enum even where a switch handles only some opcodes.
        OPCODES = new int[Op.Opcodes.values().length];
        try {
            // Case numbers follow the order of these statements, not the order of the enum.
            // RETURN_BY_REF_CHECK gets 1 even if it is not the first Op.Opcodes constant. A switch
            // must use the same number for the same constant, so renumbering here means changing
            // the switch too.
            OPCODES[Op.Opcodes.RETURN_BY_REF_CHECK.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            // CMPLT through CMPNI take consecutive numbers 2 through 9, one per statement. The
            // numbering continues without gaps across the whole table.
            OPCODES[Op.Opcodes.CMPLT.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CMPLE.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CMPGT.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CMPGE.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CMPID.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CMPEQ.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CMPNE.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CMPNI.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {}
        try {
            // SWAP sits between the compare group and the arithmetic group. It takes 10, and ADD
            // begins the next run at 11.
            OPCODES[Op.Opcodes.SWAP.ordinal()] = 10;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ADD.ordinal()] = 11;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.SUB.ordinal()] = 12;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.REM.ordinal()] = 13;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.MUL.ordinal()] = 14;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.DIV.ordinal()] = 15;
        } catch (NoSuchFieldError ex) {}
        try {
            // CASTARRY through CASTSTR hold 16 through 21. The numbers don't depend on how far
            // apart these constants sit in the enum.
            OPCODES[Op.Opcodes.CASTARRY.ordinal()] = 16;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CASTBOOL.ordinal()] = 17;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CASTDOUB.ordinal()] = 18;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CASTINT.ordinal()] = 19;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CASTOBJ.ordinal()] = 20;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CASTSTR.ordinal()] = 21;
        } catch (NoSuchFieldError ex) {}
        try {
            // The BIT group runs from 22 to 27 in the order written here: AND, NOT, OR, SLEFT,
            // SRIGHT, XOR.
            OPCODES[Op.Opcodes.BITAND.ordinal()] = 22;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.BITNOT.ordinal()] = 23;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.BITOR.ordinal()] = 24;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.BITSLEFT.ordinal()] = 25;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.BITSRIGHT.ordinal()] = 26;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.BITXOR.ordinal()] = 27;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CONCAT.ordinal()] = 28;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LOGAND.ordinal()] = 29;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LOGOR.ordinal()] = 30;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LOGXOR.ordinal()] = 31;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.NEG.ordinal()] = 32;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PLUS.ordinal()] = 33;
        } catch (NoSuchFieldError ex) {}
        try {
            // Worked example: suppose CALL had ordinal 40 in the loaded enum. This statement
            // stores 34 at index 40, so reading OPCODES[40] yields 34 and selects case 34.
            OPCODES[Op.Opcodes.CALL.ordinal()] = 34;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ECHO.ordinal()] = 35;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.DROP.ordinal()] = 36;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.DUP.ordinal()] = 37;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LOGNOT.ordinal()] = 38;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.FE_FREE.ordinal()] = 39;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.TRY_EXIT.ordinal()] = 40;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.THROW.ordinal()] = 41;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INDIRECT.ordinal()] = 42;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INDIRECT_W.ordinal()] = 43;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.NEWARRAY.ordinal()] = 44;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INDEX_R.ordinal()] = 45;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INDEX_FE.ordinal()] = 46;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INDEX_U.ordinal()] = 47;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INDEX_I.ordinal()] = 48;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.UNSET_INDEX.ordinal()] = 49;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.UNSET_PROPERTY.ordinal()] = 50;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.UNSET_LOCAL.ordinal()] = 51;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ARRAY_INIT_CHECK.ordinal()] = 52;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_VAL_LOCAL.ordinal()] = 53;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_REF_LOCAL.ordinal()] = 54;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.OBJECT_INIT_CHECK.ordinal()] = 55;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CLASS_CLONE.ordinal()] = 56;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INSTANCEOF.ordinal()] = 57;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREP_NEW_BY_REF.ordinal()] = 58;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREP_RET_BY_REF.ordinal()] = 59;
        } catch (NoSuchFieldError ex) {}
        try {
            // The LOCAL group holds 60 to 65 and the GLOBAL group below holds 66 to 71. Both use
            // the same suffix order: R, FE, U, W, RW, I.
            OPCODES[Op.Opcodes.LOCAL_R.ordinal()] = 60;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LOCAL_FE.ordinal()] = 61;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LOCAL_U.ordinal()] = 62;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LOCAL_W.ordinal()] = 63;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LOCAL_RW.ordinal()] = 64;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LOCAL_I.ordinal()] = 65;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.GLOBAL_R.ordinal()] = 66;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.GLOBAL_FE.ordinal()] = 67;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.GLOBAL_U.ordinal()] = 68;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.GLOBAL_W.ordinal()] = 69;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.GLOBAL_RW.ordinal()] = 70;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.GLOBAL_I.ordinal()] = 71;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ISSET_GLOBAL.ordinal()] = 72;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.UNSET_GLOBAL.ordinal()] = 73;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_REF_GLOBAL.ordinal()] = 74;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LOAD_STATIC.ordinal()] = 75;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.MAKE_GLOBAL.ordinal()] = 76;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CONSTANT.ordinal()] = 77;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PROPERTY_R.ordinal()] = 78;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PROPERTY_FE.ordinal()] = 79;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PROPERTY_I.ordinal()] = 80;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PROPERTY_U.ordinal()] = 81;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.EVAL.ordinal()] = 82;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.FIND_METHOD.ordinal()] = 83;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.FIND_STATIC_VAR_METHOD.ordinal()] = 84;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.FIND_FUNCTION.ordinal()] = 85;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.FIND_STATIC_METHOD.ordinal()] = 86;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CLASS_CONSTANT.ordinal()] = 87;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CHKCLASS.ordinal()] = 88;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.UNSET_STATIC_PROPERTY_ERROR.ordinal()] = 89;
        } catch (NoSuchFieldError ex) {}
        try {
            // BRANCH, BRFALSE and BRTRUE take 90, 91 and 92. BREAK follows at 93.
            OPCODES[Op.Opcodes.BRANCH.ordinal()] = 90;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.BRFALSE.ordinal()] = 91;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.BRTRUE.ordinal()] = 92;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.BREAK.ordinal()] = 93;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.FE_NEXT.ordinal()] = 94;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.TRY_ENTER.ordinal()] = 95;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREPARE_CALL.ordinal()] = 96;
        } catch (NoSuchFieldError ex) {}
        try {
            // The PREPARE_ARG statements fill 97 through 103 without gaps, starting right after
            // PREPARE_CALL at 96.
            OPCODES[Op.Opcodes.PREPARE_ARG_BY_VALUE.ordinal()] = 97;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREPARE_ARG_BY_REFERENCE.ordinal()] = 98;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREPARE_ARG_PREFER_REFERENCE.ordinal()] = 99;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET.ordinal()] = 100;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE.ordinal()] = 101;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE.ordinal()] = 102;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE.ordinal()] = 103;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INCLUDE.ordinal()] = 104;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.REVERSE.ordinal()] = 105;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.MULTI_CONCAT.ordinal()] = 106;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.FIND_VAR_METHOD.ordinal()] = 107;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.FIND_VAR_FUNCTION.ordinal()] = 108;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ADDFUNC.ordinal()] = 109;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ADDCLASS.ordinal()] = 110;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CLASS_NEW.ordinal()] = 111;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LIST_INIT.ordinal()] = 112;
        } catch (NoSuchFieldError ex) {}
        // INVOKE_FUNCTION, INVOKE_METHOD and INVOKE_STATIC_METHOD hold 113, 114 and 115.
        try {
            OPCODES[Op.Opcodes.INVOKE_FUNCTION.ordinal()] = 113;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INVOKE_METHOD.ordinal()] = 114;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INVOKE_STATIC_METHOD.ordinal()] = 115;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.RETURN.ordinal()] = 116;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_REF_INDEX.ordinal()] = 117;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_VAL_INDEX.ordinal()] = 118;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_REF_ARRAY.ordinal()] = 119;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_VAL_ARRAY.ordinal()] = 120;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_VAL_PROPERTY2.ordinal()] = 121;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_VAL_PROP_INDEXED.ordinal()] = 122;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ISSET_PROPERTY.ordinal()] = 123;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.SILENCE.ordinal()] = 124;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ISSET_INDEX.ordinal()] = 125;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.EXIT.ordinal()] = 126;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LIST_FREE.ordinal()] = 127;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.TICKER.ordinal()] = 128;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ARRAY_INSERT.ordinal()] = 129;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ARRAY_APPEND.ordinal()] = 130;
        } catch (NoSuchFieldError ex) {}
        try {
            // INDEX_W and INDEX_RW get 131 and 132, far from the other INDEX entries at 45 to 48.
            // Grouping by name is therefore no guide to a case number, and each must be read from
            // its own statement.
            OPCODES[Op.Opcodes.INDEX_W.ordinal()] = 131;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INDEX_RW.ordinal()] = 132;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INDEX_RW_OPASSIGN.ordinal()] = 133;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.LIST_NEXT.ordinal()] = 134;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREDEC.ordinal()] = 135;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PREINC.ordinal()] = 136;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.POSTDEC.ordinal()] = 137;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.POSTINC.ordinal()] = 138;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PROPERTY_RW_INCDEC.ordinal()] = 139;
        } catch (NoSuchFieldError ex) {}
        try {
            // PUSH is 140 and PUSHTEMP is 141.
            OPCODES[Op.Opcodes.PUSH.ordinal()] = 140;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PUSHTEMP.ordinal()] = 141;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ARRAY_CONSTANT.ordinal()] = 142;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ARRAY_CONSTANT_W.ordinal()] = 143;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.INDEX_ENCAPS.ordinal()] = 144;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ARG_CONTEXT.ordinal()] = 145;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.FE_INIT.ordinal()] = 146;
        } catch (NoSuchFieldError ex) {}
        try {
            // ERROR holds 147 like any other constant. Its NoSuchFieldError guard works the same
            // way as every other entry's.
            OPCODES[Op.Opcodes.ERROR.ordinal()] = 147;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.CATCH_ENTER.ordinal()] = 148;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_VAL_GLOBAL.ordinal()] = 149;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_REF_PROPERTY.ordinal()] = 150;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_VAL_PROPERTY.ordinal()] = 151;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ISSET_LOCAL.ordinal()] = 152;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PROPERTY_RW.ordinal()] = 153;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.PROPERTY_RW_OPASSIGN.ordinal()] = 154;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_REF_STATIC_PROPERTY.ordinal()] = 155;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ASSIGN_VAL_STATIC_PROPERTY.ordinal()] = 156;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.STATIC_PROPERTY.ordinal()] = 157;
        } catch (NoSuchFieldError ex) {}
        try {
            OPCODES[Op.Opcodes.ISSET_STATIC_PROPERTY.ordinal()] = 158;
        } catch (NoSuchFieldError ex) {}
        try {
            // This is the highest number written. The values 1 through 159 each appear once in
            // OPCODES, so no two opcodes share a case number. Giving a second opcode the same
            // number would make a switch treat the two constants as the same case.
            OPCODES[Op.Opcodes.STATIC_PROPERTY_RW_INCDEC.ordinal()] = 159;
        } catch (NoSuchFieldError ex) {}
    }
}
