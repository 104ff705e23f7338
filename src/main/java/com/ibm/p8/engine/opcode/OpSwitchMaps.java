/*
 * Builds five integer tables, each indexed by an enum constant's ordinal, that turn a constant of
 * PHPValue.Types, Op.IncDecOperation, InvocableStackEntry.ImplicitCallType, XAPIPassSemantics or
 * Op.Opcodes into a small positive case number. A caller reads a table with constant.ordinal() as
 * the index and branches on the number it gets back, so the result depends on these fixed numbers
 * and not on the order in which the enum declares its constants. All tables are filled once,
 * during class initialization, by the static block. PHP_VALUE_TYPES is allocated at its
 * declaration, and the other four are allocated inside the block just before their entries are
 * written. Any constant not listed keeps the default value 0, which no assignment here uses.
 */
package com.ibm.p8.engine.opcode;

import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.phpj.reflection.XAPIPassSemantics;

/**
 * Lookup tables mapping enum ordinals to the case numbers used by the
 * switch statements in {@link Op}.
 */
class OpSwitchMaps {
	/**
	 * Indexed by Op.Opcodes ordinal and holds 1 through 169, each number used once, so every
	 * listed opcode selects its own case. Its length equals Op.Opcodes.values().length, so any
	 * ordinal of that enum is in bounds, and a constant added to the enum later reads 0 until a
	 * line is added for it here.
	 */
	static final int[] OPCODES;
	/**
	 * Indexed by XAPIPassSemantics ordinal: ByValue gives 1, ByReference 2, PreferByReference 3,
	 * and any other constant 0.
	 */
	static final int[] PASS_SEMANTICS;
	/**
	 * Indexed by InvocableStackEntry.ImplicitCallType ordinal: NotImplicit gives 1, __Call 2,
	 * __CallStatic 3, and any other constant 0.
	 */
	static final int[] IMPLICIT_CALL_TYPE;
	/**
	 * Indexed by Op.IncDecOperation ordinal with numbers 1 to 4. These numbers are independent of
	 * OPCODES even where names match: PREDEC reads 3 here but 140 in OPCODES, so a value from one
	 * table must never be used to branch on the other.
	 */
	static final int[] INC_DEC_OPERATION;
	/**
	 * Allocated at its declaration, so it already exists when the static block starts writing to
	 * it, because Java runs static field initializers and static blocks in textual order. Only
	 * PHPTYPE_OBJECT (1) and PHPTYPE_STRING (2) are mapped, and every other type reads 0, so a
	 * branch on this table can only tell object, string and everything else apart.
	 */
	static final int[] PHP_VALUE_TYPES = new int[PHPValue.Types.values().length];

	// Each entry is guarded so that a missing enum constant leaves its slot at 0.
	static {
		// The first two writes need no allocation step because PHP_VALUE_TYPES was created above.
		// Each of the four blank final arrays below is assigned exactly once before its own
		// entries, as the language requires of a static final field without an initializer.
		try {
			PHP_VALUE_TYPES[PHPValue.Types.PHPTYPE_OBJECT.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {}
		try {
			PHP_VALUE_TYPES[PHPValue.Types.PHPTYPE_STRING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {}
		// Allocation must come before the entry writes that follow, since writing an element of a
		// still-null array throws NullPointerException, and inside a static block that fails
		// initialization of the whole class.
		INC_DEC_OPERATION = new int[Op.IncDecOperation.values().length];
		try {
			INC_DEC_OPERATION[Op.IncDecOperation.POSTDEC.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {}
		try {
			INC_DEC_OPERATION[Op.IncDecOperation.POSTINC.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {}
		try {
			INC_DEC_OPERATION[Op.IncDecOperation.PREDEC.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {}
		try {
			INC_DEC_OPERATION[Op.IncDecOperation.PREINC.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {}
		// Sized from the enum's own values() so the table covers every ordinal, including
		// constants that get no entry below.
		IMPLICIT_CALL_TYPE = new int[InvocableStackEntry.ImplicitCallType.values().length];
		try {
			IMPLICIT_CALL_TYPE[InvocableStackEntry.ImplicitCallType.NotImplicit.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {}
		try {
			IMPLICIT_CALL_TYPE[InvocableStackEntry.ImplicitCallType.__Call.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {}
		try {
			IMPLICIT_CALL_TYPE[InvocableStackEntry.ImplicitCallType.__CallStatic.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {}
		// Numbers follow the order of these assignments, not the enum's ordinals; for example, if
		// XAPIPassSemantics declared ByReference first, PASS_SEMANTICS[0] would hold 2.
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
		// The largest table; its numbers run from 1 here up to 169 in the last entry of the block.
		OPCODES = new int[Op.Opcodes.values().length];
		try {
			// PREP_RET_BY_REF_CHECK takes 1 even though the related PREP_RET_BY_REF entries get 57
			// and 58 further down. Where a number sits in this list has no effect on lookup; only
			// the value stored for each ordinal matters.
			OPCODES[Op.Opcodes.PREP_RET_BY_REF_CHECK.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {}
		try {
			// CMPLT through CMPNI take 2 to 9 consecutively. Putting a new opcode between existing
			// numbers would mean renumbering every later entry to keep each number unique, whereas
			// giving it the next number after 169 needs no other change.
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
			OPCODES[Op.Opcodes.SWAP.ordinal()] = 10;
		} catch (NoSuchFieldError ex) {}
		try {
			// Worked lookup: OPCODES[Op.Opcodes.ADD.ordinal()] yields 11 wherever ADD sits in the
			// enum, because the index is computed from the constant itself at run time.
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
			// The six cast opcodes take 16 to 21, in alphabetical order of their names.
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
			OPCODES[Op.Opcodes.ECHO.ordinal()] = 34;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.DROP.ordinal()] = 35;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.DUP.ordinal()] = 36;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.DUP_W_TO_RW.ordinal()] = 37;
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
			OPCODES[Op.Opcodes.NEW_ARRAY.ordinal()] = 44;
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
			OPCODES[Op.Opcodes.OBJECT_INIT_CHECK.ordinal()] = 53;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.CLASS_CLONE.ordinal()] = 54;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.INSTANCEOF.ordinal()] = 55;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREP_NEW_BY_REF.ordinal()] = 56;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREP_RET_BY_REF.ordinal()] = 57;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE.ordinal()] = 58;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREPARE_RETURN_BY_VALUE.ordinal()] = 59;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.CONCAT_ASBUF.ordinal()] = 60;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.LOCAL_R.ordinal()] = 61;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.LOCAL_FE.ordinal()] = 62;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.LOCAL_U.ordinal()] = 63;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.LOCAL_W.ordinal()] = 64;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.LOCAL_RW.ordinal()] = 65;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.LOCAL_I.ordinal()] = 66;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_VAL_LOCAL.ordinal()] = 67;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.GLOBAL_R.ordinal()] = 68;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.GLOBAL_FE.ordinal()] = 69;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.GLOBAL_U.ordinal()] = 70;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.GLOBAL_W.ordinal()] = 71;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.GLOBAL_RW.ordinal()] = 72;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.GLOBAL_I.ordinal()] = 73;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ISSET_GLOBAL.ordinal()] = 74;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.UNSET_GLOBAL.ordinal()] = 75;
		} catch (NoSuchFieldError ex) {}
		try {
			// LOAD_STATIC, MAKE_GLOBAL and CONSTANT take 76 to 78, between the global group and
			// the property group.
			OPCODES[Op.Opcodes.LOAD_STATIC.ordinal()] = 76;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.MAKE_GLOBAL.ordinal()] = 77;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.CONSTANT.ordinal()] = 78;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PROPERTY_R.ordinal()] = 79;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PROPERTY_FE.ordinal()] = 80;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PROPERTY_I.ordinal()] = 81;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PROPERTY_U.ordinal()] = 82;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ENTRY.ordinal()] = 83;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PHI.ordinal()] = 84;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.EVAL.ordinal()] = 85;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_REF_LOCAL.ordinal()] = 86;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_REF_GLOBAL.ordinal()] = 87;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.FIND_METHOD.ordinal()] = 88;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.FIND_STATIC_VAR_METHOD.ordinal()] = 89;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.FIND_FUNCTION.ordinal()] = 90;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.FIND_STATIC_METHOD.ordinal()] = 91;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.CLASS_CONSTANT.ordinal()] = 92;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.CHKCLASS.ordinal()] = 93;
		} catch (NoSuchFieldError ex) {}
		try {
			// BRANCH, BRFALSE and BRTRUE take 94 to 96, followed by BREAK at 97.
			OPCODES[Op.Opcodes.BRANCH.ordinal()] = 94;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.BRFALSE.ordinal()] = 95;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.BRTRUE.ordinal()] = 96;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.BREAK.ordinal()] = 97;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.FE_NEXT.ordinal()] = 98;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.TRY_ENTER.ordinal()] = 99;
		} catch (NoSuchFieldError ex) {}
		try {
			// The eight PREPARE_ARG variants take 100 to 107 and
			// PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET takes 108. These are separate from
			// PASS_SEMANTICS, where ByValue and ByReference read 1 and 2 in their own table.
			OPCODES[Op.Opcodes.PREPARE_ARG_BY_VALUE.ordinal()] = 100;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREPARE_ARG_BY_TEMPREF.ordinal()] = 101;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREPARE_ARG_BY_REFERENCE.ordinal()] = 102;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREPARE_ARG_PREFER_REFERENCE.ordinal()] = 103;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET.ordinal()] = 104;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE.ordinal()] = 105;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE.ordinal()] = 106;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE.ordinal()] = 107;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET.ordinal()] = 108;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.INCLUDE.ordinal()] = 109;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.REVERSE.ordinal()] = 110;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.MULTI_CONCAT.ordinal()] = 111;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.FIND_VAR_METHOD.ordinal()] = 112;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.FIND_VAR_FUNCTION.ordinal()] = 113;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ADDFUNC.ordinal()] = 114;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ADDCLASS.ordinal()] = 115;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREPARE_CALL.ordinal()] = 116;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.NEW_CLASS.ordinal()] = 117;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.NEW_CLASS_CONST.ordinal()] = 118;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.LIST_INIT.ordinal()] = 119;
		} catch (NoSuchFieldError ex) {}
		try {
			// INVOKE_FUNCTION, INVOKE_METHOD, INVOKE_CONSTRUCTOR and INVOKE_STATIC_METHOD take 120
			// to 123 in that order.
			OPCODES[Op.Opcodes.INVOKE_FUNCTION.ordinal()] = 120;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.INVOKE_METHOD.ordinal()] = 121;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.INVOKE_CONSTRUCTOR.ordinal()] = 122;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.INVOKE_STATIC_METHOD.ordinal()] = 123;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.RETURN.ordinal()] = 124;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_VAL_INDEX.ordinal()] = 125;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_VAL_ARRAY.ordinal()] = 126;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_VAL_PROP_INDEXED.ordinal()] = 127;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ISSET_PROPERTY.ordinal()] = 128;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.SILENCE.ordinal()] = 129;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ISSET_INDEX.ordinal()] = 130;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.EXIT.ordinal()] = 131;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.LIST_FREE.ordinal()] = 132;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.TICKER.ordinal()] = 133;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ARRAY_INSERT.ordinal()] = 134;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ARRAY_APPEND.ordinal()] = 135;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.INDEX_W.ordinal()] = 136;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.INDEX_RW.ordinal()] = 137;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.INDEX_RW_OPASSIGN.ordinal()] = 138;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.LIST_NEXT.ordinal()] = 139;
		} catch (NoSuchFieldError ex) {}
		try {
			// Opcode increments and decrements are numbered PREDEC 140, PREINC 141, POSTDEC 142,
			// POSTINC 143. This order differs from INC_DEC_OPERATION, where POSTDEC is 1 and
			// PREINC is 4, so code that maps between the two enums must match by constant, not by
			// number.
			OPCODES[Op.Opcodes.PREDEC.ordinal()] = 140;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PREINC.ordinal()] = 141;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.POSTDEC.ordinal()] = 142;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.POSTINC.ordinal()] = 143;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_REF_INDEX.ordinal()] = 144;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_REF_ARRAY.ordinal()] = 145;
		} catch (NoSuchFieldError ex) {}
		try {
			// PROPERTY_INCDEC is its own opcode at 146, apart from the four increment and
			// decrement opcodes at 140 to 143.
			OPCODES[Op.Opcodes.PROPERTY_INCDEC.ordinal()] = 146;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PUSH.ordinal()] = 147;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PUSHTEMP.ordinal()] = 148;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ARRAY_CONSTANT.ordinal()] = 149;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ARRAY_CONSTANT_W.ordinal()] = 150;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.INDEX_ENCAPS.ordinal()] = 151;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ARG_CONTEXT.ordinal()] = 152;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.CALL.ordinal()] = 153;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.FE_INIT.ordinal()] = 154;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ERROR.ordinal()] = 155;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.CATCH_ENTER.ordinal()] = 156;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_VAL_GLOBAL.ordinal()] = 157;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_VAL_PROPERTY.ordinal()] = 158;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_VAL_PROPERTY_INPLACE.ordinal()] = 159;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ISSET_LOCAL.ordinal()] = 160;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PROPERTY_RW.ordinal()] = 161;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.PROPERTY_RW_INPLACE.ordinal()] = 162;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_REF_PROPERTY.ordinal()] = 163;
		} catch (NoSuchFieldError ex) {}
		try {
			// The static property opcodes take 164 to 169, ending with STATIC_PROPERTY_INCDEC.
			OPCODES[Op.Opcodes.UNSET_STATIC_PROPERTY_ERROR.ordinal()] = 164;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_VAL_STATIC_PROPERTY.ordinal()] = 165;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.STATIC_PROPERTY.ordinal()] = 166;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ISSET_STATIC_PROPERTY.ordinal()] = 167;
		} catch (NoSuchFieldError ex) {}
		try {
			OPCODES[Op.Opcodes.ASSIGN_REF_STATIC_PROPERTY.ordinal()] = 168;
		} catch (NoSuchFieldError ex) {}
		try {
			// The last entry; the next unused number is 170. A new Op.Opcodes constant needs its
			// own try block of the same form here, and until one is added it reads 0.
			OPCODES[Op.Opcodes.STATIC_PROPERTY_INCDEC.ordinal()] = 169;
		} catch (NoSuchFieldError ex) {}
	}
}
