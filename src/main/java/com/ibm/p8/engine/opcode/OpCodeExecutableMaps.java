/*
 * Builds two lookup tables that turn an enum constant's ordinal into a small fixed integer:
 * opcodeSwitchMap for Op.Opcodes and stackFrameTypeSwitchMap for StackFrame.StackFrameType. Both
 * tables are filled once, by the static initializer, when the class is first initialized. A lookup
 * has the form map[constant.ordinal()] and yields a number from 1 upward for each listed constant,
 * or 0 for a constant that has no entry. The numbers come from this file rather than from
 * declaration order, so reordering either enum changes the ordinals but not the numbers the tables
 * return. The JVM runs class initialization once and makes other threads wait until it finishes,
 * so code that reads these fields sees the tables already filled.
 */
package com.ibm.p8.engine.opcode;

import com.ibm.p8.engine.core.StackFrame;

/**
 * Maps enum ordinals to switch case indexes for opcode and stack frame type dispatch.
 */
class OpCodeExecutableMaps {
    /**
     * Declared without an initializer, so Java's rule for static finals requires exactly one
     * assignment in the static block. That assignment comes after all opcode entries, and it must
     * remain the only one or the class will not compile.
     */
    static final int[] stackFrameTypeSwitchMap;
    /**
     * Sized by Op.Opcodes.values().length, so every ordinal of that enum is a valid index and a
     * lookup can never go out of bounds. Slots not set below keep Java's default of 0. This
     * initializer runs before the static block because it comes first in the text, and it has to.
     * The block writes into this array, and using the field by simple name before its declaration
     * would be rejected as an illegal forward reference.
     */
    static final int[] opcodeSwitchMap = new int[Op.Opcodes.values().length];

    static {
        // Each entry has its own try, so a failure skips only that entry. Reading
        // Op.Opcodes.REVERSE throws NoSuchFieldError if the Op.Opcodes class loaded at run time
        // has no such constant. The catch swallows that error, the slot stays 0, and filling
        // continues with the next entry. Any other exception thrown here would abort the whole
        // block, and class initialization would fail with ExceptionInInitializerError.
        try {
            // Example: if REVERSE were declared third in Op.Opcodes, its ordinal would be 2. This
            // line would then store 1 at index 2, and
            // opcodeSwitchMap[Op.Opcodes.REVERSE.ordinal()] would return 1 from then on.
            opcodeSwitchMap[Op.Opcodes.REVERSE.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            // The assigned numbers run 1, 2, 3 and onward without gaps up to 167, and each is used
            // once. A duplicate would make two opcodes indistinguishable through this table. Never
            // assign 0, because 0 already means the constant is missing or has no entry.
            opcodeSwitchMap[Op.Opcodes.LOCAL_R.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LOCAL_FE.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LOCAL_U.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LOCAL_W.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LOCAL_RW.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LOCAL_I.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INDIRECT.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INDIRECT_W.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ISSET_LOCAL.ordinal()] = 10;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.UNSET_LOCAL.ordinal()] = 11;
        } catch (NoSuchFieldError ex) {}
        try {
            // Numbering continues straight from the LOCAL_ entries into the GLOBAL_ entries. The
            // GLOBAL_ constants therefore take 12 through 19, whatever their ordinals in
            // Op.Opcodes are.
            opcodeSwitchMap[Op.Opcodes.GLOBAL_R.ordinal()] = 12;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.GLOBAL_FE.ordinal()] = 13;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.GLOBAL_U.ordinal()] = 14;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.GLOBAL_W.ordinal()] = 15;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.GLOBAL_RW.ordinal()] = 16;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.GLOBAL_I.ordinal()] = 17;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ISSET_GLOBAL.ordinal()] = 18;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.UNSET_GLOBAL.ordinal()] = 19;
        } catch (NoSuchFieldError ex) {}
        try {
            // PUSH gets 20 here. The value is fixed by this line, not by where PUSH is declared,
            // so moving PUSH within Op.Opcodes leaves its lookup result unchanged.
            opcodeSwitchMap[Op.Opcodes.PUSH.ordinal()] = 20;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PUSHTEMP.ordinal()] = 21;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREP_RET_BY_REF_CHECK.ordinal()] = 22;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.RETURN.ordinal()] = 23;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.BRANCH.ordinal()] = 24;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CATCH_ENTER.ordinal()] = 25;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.BRTRUE.ordinal()] = 26;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.BRFALSE.ordinal()] = 27;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_REF_LOCAL.ordinal()] = 28;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_VAL_LOCAL.ordinal()] = 29;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_REF_GLOBAL.ordinal()] = 30;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_VAL_GLOBAL.ordinal()] = 31;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.SWAP.ordinal()] = 32;
        } catch (NoSuchFieldError ex) {}
        try {
            // The eight CMP entries, CMPLT through CMPNI, take the consecutive values 33 to 40.
            opcodeSwitchMap[Op.Opcodes.CMPLT.ordinal()] = 33;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CMPLE.ordinal()] = 34;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CMPGT.ordinal()] = 35;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CMPGE.ordinal()] = 36;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CMPID.ordinal()] = 37;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CMPEQ.ordinal()] = 38;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CMPNE.ordinal()] = 39;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CMPNI.ordinal()] = 40;
        } catch (NoSuchFieldError ex) {}
        try {
            // ADD gets 41 and SUB gets 42. Swapping two numbers in this file swaps what those two
            // opcodes map to, while editing Op.Opcodes alone never changes any number.
            opcodeSwitchMap[Op.Opcodes.ADD.ordinal()] = 41;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.SUB.ordinal()] = 42;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.REM.ordinal()] = 43;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.MUL.ordinal()] = 44;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.DIV.ordinal()] = 45;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CASTARRY.ordinal()] = 46;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CASTBOOL.ordinal()] = 47;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CASTDOUB.ordinal()] = 48;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CASTINT.ordinal()] = 49;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CASTOBJ.ordinal()] = 50;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CASTSTR.ordinal()] = 51;
        } catch (NoSuchFieldError ex) {}
        try {
            // Each entry writes a different index, because distinct constants have distinct
            // ordinals. The order of the entries therefore has no effect on the final contents of
            // the table; only the number paired with each constant matters.
            opcodeSwitchMap[Op.Opcodes.BITAND.ordinal()] = 52;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.BITNOT.ordinal()] = 53;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.BITOR.ordinal()] = 54;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.BITSLEFT.ordinal()] = 55;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.BITSRIGHT.ordinal()] = 56;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.BITXOR.ordinal()] = 57;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CONCAT.ordinal()] = 58;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CONCAT_ASBUF.ordinal()] = 59;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREDEC.ordinal()] = 60;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREINC.ordinal()] = 61;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.POSTDEC.ordinal()] = 62;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.POSTINC.ordinal()] = 63;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LOGAND.ordinal()] = 64;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LOGOR.ordinal()] = 65;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LOGXOR.ordinal()] = 66;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LOGNOT.ordinal()] = 67;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.NEG.ordinal()] = 68;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PLUS.ordinal()] = 69;
        } catch (NoSuchFieldError ex) {}
        try {
            // CALL maps to 70. If a constant listed here were removed from Op.Opcodes, this source
            // would no longer compile against it. The NoSuchFieldError catch only comes into play
            // when an already built copy of this class runs against an Op.Opcodes that lacks the
            // constant.
            opcodeSwitchMap[Op.Opcodes.CALL.ordinal()] = 70;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ECHO.ordinal()] = 71;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.DROP.ordinal()] = 72;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.DUP.ordinal()] = 73;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.DUP_W_TO_RW.ordinal()] = 74;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.BREAK.ordinal()] = 75;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.FE_INIT.ordinal()] = 76;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.FE_NEXT.ordinal()] = 77;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.FE_FREE.ordinal()] = 78;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ERROR.ordinal()] = 79;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.SILENCE.ordinal()] = 80;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ADDFUNC.ordinal()] = 81;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ADDCLASS.ordinal()] = 82;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CHKCLASS.ordinal()] = 83;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INSTANCEOF.ordinal()] = 84;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.THROW.ordinal()] = 85;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.TRY_ENTER.ordinal()] = 86;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.TRY_EXIT.ordinal()] = 87;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ARG_CONTEXT.ordinal()] = 88;
        } catch (NoSuchFieldError ex) {}
        try {
            // The PREPARE_ARG_ entries take 89 through 96, and
            // PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET follows with 97.
            opcodeSwitchMap[Op.Opcodes.PREPARE_ARG_BY_VALUE.ordinal()] = 89;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREPARE_ARG_BY_TEMPREF.ordinal()] = 90;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREPARE_ARG_BY_REFERENCE.ordinal()] = 91;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREPARE_ARG_PREFER_REFERENCE.ordinal()] = 92;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET.ordinal()] = 93;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE.ordinal()] = 94;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE.ordinal()] = 95;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE.ordinal()] = 96;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET.ordinal()] = 97;
        } catch (NoSuchFieldError ex) {}
        try {
            // FIND_FUNCTION, FIND_VAR_FUNCTION, FIND_METHOD and FIND_VAR_METHOD take 98 to 101.
            // FIND_STATIC_VAR_METHOD and FIND_STATIC_METHOD come much later, as 155 and 156.
            opcodeSwitchMap[Op.Opcodes.FIND_FUNCTION.ordinal()] = 98;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.FIND_VAR_FUNCTION.ordinal()] = 99;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.FIND_METHOD.ordinal()] = 100;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.FIND_VAR_METHOD.ordinal()] = 101;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INVOKE_METHOD.ordinal()] = 102;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INVOKE_CONSTRUCTOR.ordinal()] = 103;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INVOKE_FUNCTION.ordinal()] = 104;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.NEW_ARRAY.ordinal()] = 105;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_REF_ARRAY.ordinal()] = 106;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_VAL_ARRAY.ordinal()] = 107;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_REF_INDEX.ordinal()] = 108;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_VAL_INDEX.ordinal()] = 109;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ARRAY_CONSTANT.ordinal()] = 110;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ARRAY_CONSTANT_W.ordinal()] = 111;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ARRAY_APPEND.ordinal()] = 112;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ARRAY_INSERT.ordinal()] = 113;
        } catch (NoSuchFieldError ex) {}
        try {
            // The INDEX_ entries take 114 to 119, followed by ISSET_INDEX at 120 and UNSET_INDEX
            // at 121.
            opcodeSwitchMap[Op.Opcodes.INDEX_R.ordinal()] = 114;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INDEX_FE.ordinal()] = 115;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INDEX_W.ordinal()] = 116;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INDEX_RW.ordinal()] = 117;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INDEX_U.ordinal()] = 118;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INDEX_I.ordinal()] = 119;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ISSET_INDEX.ordinal()] = 120;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.UNSET_INDEX.ordinal()] = 121;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.STATIC_PROPERTY.ordinal()] = 122;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.STATIC_PROPERTY_INCDEC.ordinal()] = 123;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ARRAY_INIT_CHECK.ordinal()] = 124;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_REF_PROPERTY.ordinal()] = 125;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_VAL_PROPERTY.ordinal()] = 126;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_VAL_PROPERTY_INPLACE.ordinal()] = 127;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ISSET_PROPERTY.ordinal()] = 128;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.UNSET_PROPERTY.ordinal()] = 129;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PROPERTY_R.ordinal()] = 130;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PROPERTY_FE.ordinal()] = 131;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PROPERTY_I.ordinal()] = 132;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PROPERTY_U.ordinal()] = 133;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PROPERTY_RW.ordinal()] = 134;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PROPERTY_INCDEC.ordinal()] = 135;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PROPERTY_RW_INPLACE.ordinal()] = 136;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LOAD_STATIC.ordinal()] = 137;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_REF_STATIC_PROPERTY.ordinal()] = 138;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_VAL_STATIC_PROPERTY.ordinal()] = 139;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.OBJECT_INIT_CHECK.ordinal()] = 140;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.UNSET_STATIC_PROPERTY_ERROR.ordinal()] = 141;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ISSET_STATIC_PROPERTY.ordinal()] = 142;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CLASS_CONSTANT.ordinal()] = 143;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.MAKE_GLOBAL.ordinal()] = 144;
        } catch (NoSuchFieldError ex) {}
        try {
            // This INCLUDE is the Op.Opcodes constant and maps to 145. It is unrelated to
            // StackFrame.StackFrameType.INCLUDE further down, which has its own table.
            opcodeSwitchMap[Op.Opcodes.INCLUDE.ordinal()] = 145;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.EVAL.ordinal()] = 146;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INDEX_ENCAPS.ordinal()] = 147;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CLASS_CLONE.ordinal()] = 148;
        } catch (NoSuchFieldError ex) {}
        try {
            // NEW_CLASS and NEW_CLASS_CONST take the adjacent values 149 and 150.
            opcodeSwitchMap[Op.Opcodes.NEW_CLASS.ordinal()] = 149;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.NEW_CLASS_CONST.ordinal()] = 150;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREP_NEW_BY_REF.ordinal()] = 151;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREP_RET_BY_REF.ordinal()] = 152;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE.ordinal()] = 153;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.PREPARE_RETURN_BY_VALUE.ordinal()] = 154;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.FIND_STATIC_VAR_METHOD.ordinal()] = 155;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.FIND_STATIC_METHOD.ordinal()] = 156;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INVOKE_STATIC_METHOD.ordinal()] = 157;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.CONSTANT.ordinal()] = 158;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.EXIT.ordinal()] = 159;
        } catch (NoSuchFieldError ex) {}
        try {
            // LIST_INIT, LIST_NEXT and LIST_FREE take 160 to 162, in the same init, next, free
            // order that FE_INIT, FE_NEXT and FE_FREE take at 76 to 78.
            opcodeSwitchMap[Op.Opcodes.LIST_INIT.ordinal()] = 160;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LIST_NEXT.ordinal()] = 161;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.LIST_FREE.ordinal()] = 162;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.TICKER.ordinal()] = 163;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.MULTI_CONCAT.ordinal()] = 164;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.ASSIGN_VAL_PROP_INDEXED.ordinal()] = 165;
        } catch (NoSuchFieldError ex) {}
        try {
            opcodeSwitchMap[Op.Opcodes.INDEX_RW_OPASSIGN.ordinal()] = 166;
        } catch (NoSuchFieldError ex) {}
        try {
            // PREPARE_CALL holds the highest opcode number, 167. A constant added to Op.Opcodes
            // returns a nonzero value only after an entry is written for it. Appending that entry
            // here as 168 leaves every existing number unchanged, whereas inserting it mid-list
            // and renumbering shifts every later value.
            opcodeSwitchMap[Op.Opcodes.PREPARE_CALL.ordinal()] = 167;
        } catch (NoSuchFieldError ex) {}
        // Assigned only after every opcode entry has been attempted. It is sized by
        // StackFrame.StackFrameType.values().length, so any ordinal of that enum is a valid index.
        // Its numbering restarts at 1 and is independent of opcodeSwitchMap: the value 1 here and
        // the value 1 there stand for different constants.
        stackFrameTypeSwitchMap = new int[StackFrame.StackFrameType.values().length];
        try {
            // Same per-entry guard as above. If StackFrameType has no INCLUDE at run time, the
            // slot stays 0 and the remaining entries are still filled.
            stackFrameTypeSwitchMap[StackFrame.StackFrameType.INCLUDE.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            stackFrameTypeSwitchMap[StackFrame.StackFrameType.INCLUDE_ONCE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            // Example: opcodeSwitchMap[Op.Opcodes.INCLUDE.ordinal()] gives 145, while
            // stackFrameTypeSwitchMap[StackFrame.StackFrameType.INCLUDE.ordinal()] gives 1. The
            // two enums have separate INCLUDE constants, and each is looked up only in its own
            // table.
            stackFrameTypeSwitchMap[StackFrame.StackFrameType.REQUIRE.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            // REQUIRE_ONCE takes 4, the highest stack frame number. Any StackFrameType constant
            // without an entry reads as 0.
            stackFrameTypeSwitchMap[StackFrame.StackFrameType.REQUIRE_ONCE.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
    }
}
