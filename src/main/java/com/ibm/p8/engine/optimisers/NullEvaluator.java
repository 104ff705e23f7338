/*
 * Implements each Evaluator method it overrides as an empty body, so visiting any opcode leaves
 * the given Op and all other state untouched and returns nothing. NullPropagator passes a fresh
 * instance to the Propagator constructor, so propagation built that way runs with no per-opcode
 * evaluation. The class holds no fields, so one instance can serve any number of calls in any
 * order.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.opcode.Op;

/**
 * Stateless: there are no fields and no constructor logic, so instances are interchangeable. The
 * Op argument is never dereferenced, so a null op does not throw here.
 */
public class NullEvaluator implements Evaluator {

	/**
	 * Stack-shaping opcodes such as REVERSE, PUSH, SWAP, DUP and DROP get no handling. The
	 * argument is ignored, so the op keeps whatever state it had before the call.
	 */
	@Override
	public void evaluateREVERSE(Op op) {
	}

	@Override
	public void evaluateUNSET_LOCAL(Op op) {
	}

	@Override
	public void evaluatePUSH(Op op) {
	}

	@Override
	public void evaluateRETURN(Op op) {
	}

	/**
	 * No branch condition is examined, so BRANCH, BRTRUE and BRFALSE are never resolved to a known
	 * target by this evaluator.
	 */
	@Override
	public void evaluateBRANCH(Op op) {
	}

	@Override
	public void evaluateBRTRUE(Op op) {
	}

	@Override
	public void evaluateBRFALSE(Op op) {
	}

	@Override
	public void evaluateASSIGN_REF_LOCAL(Op op) {
	}

	@Override
	public void evaluateASSIGN_VAL_LOCAL(Op op) {
	}

	/**
	 * Comparisons here and CMPGE and CMPGT further down compute no result from their operands,
	 * even when both operands are constants.
	 */
	@Override
	public void evaluateCMPLT(Op op) {
	}

	@Override
	public void evaluateCMPLE(Op op) {
	}

	@Override
	public void evaluateCMPID(Op op) {
	}

	@Override
	public void evaluateCMPEQ(Op op) {
	}

	@Override
	public void evaluateCMPNE(Op op) {
	}

	@Override
	public void evaluateCMPNI(Op op) {
	}

	@Override
	public void evaluateSWAP(Op op) {
	}

	/**
	 * Arithmetic produces no value. Operands are never read, so DIV or REM with a zero divisor
	 * cannot raise anything here.
	 */
	@Override
	public void evaluateADD(Op op) {
	}

	@Override
	public void evaluateSUB(Op op) {
	}

	@Override
	public void evaluateREM(Op op) {
	}

	@Override
	public void evaluateMUL(Op op) {
	}

	@Override
	public void evaluateDIV(Op op) {
	}

	/**
	 * Casts record no resulting type or value for the op.
	 */
	@Override
	public void evaluateCASTARRY(Op op) {
	}

	@Override
	public void evaluateCASTBOOL(Op op) {
	}

	@Override
	public void evaluateCASTDOUB(Op op) {
	}

	@Override
	public void evaluateCASTINT(Op op) {
	}

	@Override
	public void evaluateCASTOBJ(Op op) {
	}

	@Override
	public void evaluateCASTSTR(Op op) {
	}

	/**
	 * Bitwise operators, including shifts by any count, are ignored in the same way.
	 */
	@Override
	public void evaluateBITAND(Op op) {
	}

	@Override
	public void evaluateBITNOT(Op op) {
	}

	@Override
	public void evaluateBITOR(Op op) {
	}

	@Override
	public void evaluateBITSLEFT(Op op) {
	}

	@Override
	public void evaluateBITSRIGHT(Op op) {
	}

	@Override
	public void evaluateBITXOR(Op op) {
	}

	/**
	 * CONCAT, CONCAT_ASBUF and the later MULTI_CONCAT build no string.
	 */
	@Override
	public void evaluateCONCAT(Op op) {
	}

	@Override
	public void evaluateCONCAT_ASBUF(Op op) {
	}

	/**
	 * Pre/post increment and decrement change nothing, so no local or property value is updated by
	 * this evaluator.
	 */
	@Override
	public void evaluatePREDEC(Op op) {
	}

	@Override
	public void evaluatePREINC(Op op) {
	}

	@Override
	public void evaluateLOGAND(Op op) {
	}

	@Override
	public void evaluateLOGOR(Op op) {
	}

	@Override
	public void evaluateLOGXOR(Op op) {
	}

	@Override
	public void evaluateNEG(Op op) {
	}

	@Override
	public void evaluatePOSTDEC(Op op) {
	}

	@Override
	public void evaluatePOSTINC(Op op) {
	}

	/**
	 * Opcodes that would have side effects at run time, such as CALL and ECHO, are not executed or
	 * modelled here.
	 */
	@Override
	public void evaluateCALL(Op op) {
	}

	@Override
	public void evaluateECHO(Op op) {
	}

	@Override
	public void evaluateDROP(Op op) {
	}

	@Override
	public void evaluateDUP(Op op) {
	}

	@Override
	public void evaluateDUP_W_TO_RW(Op op) {
	}

	@Override
	public void evaluateBREAK(Op op) {
	}

	@Override
	public void evaluateTRY_ENTER(Op op) {
	}

	@Override
	public void evaluateUNSET_STATIC_PROPERTY_ERROR(Op op) {
	}

	@Override
	public void evaluateISSET_STATIC_PROPERTY(Op op) {
	}

	@Override
	public void evaluateLOGNOT(Op op) {
	}

	@Override
	public void evaluateLOAD_STATIC(Op op) {
	}

	@Override
	public void evaluateASSIGN_REF_STATIC_PROPERTY(Op op) {
	}

	@Override
	public void evaluateASSIGN_VAL_STATIC_PROPERTY(Op op) {
	}

	@Override
	public void evaluateASSIGN_REF_GLOBAL(Op op) {
	}

	@Override
	public void evaluateASSIGN_VAL_GLOBAL(Op op) {
	}

	@Override
	public void evaluatePLUS(Op op) {
	}

	/**
	 * The FE_INIT, FE_NEXT and FE_FREE sequence keeps no iteration state, so the order in which
	 * they are called makes no difference.
	 */
	@Override
	public void evaluateFE_INIT(Op op) {
	}

	@Override
	public void evaluateFE_NEXT(Op op) {
	}

	@Override
	public void evaluateFE_FREE(Op op) {
	}

	@Override
	public void evaluateERROR(Op op) {
	}

	@Override
	public void evaluateSILENCE(Op op) {
	}

	@Override
	public void evaluateADDFUNC(Op op) {
	}

	@Override
	public void evaluateADDCLASS(Op op) {
	}

	@Override
	public void evaluateCHKCLASS(Op op) {
	}

	@Override
	public void evaluateINSTANCEOF(Op op) {
	}

	@Override
	public void evaluateNEW_CLASS(Op op) {
	}

	/**
	 * Exception-related opcodes (THROW, TRY_ENTER, TRY_EXIT and the later CATCH_ENTER) do not
	 * alter any flow or handler information.
	 */
	@Override
	public void evaluateTHROW(Op op) {
	}

	@Override
	public void evaluateTRY_EXIT(Op op) {
	}

	@Override
	public void evaluateARG_CONTEXT(Op op) {
	}

	/**
	 * None of the argument-preparation variants, by value, by reference or with a dynamic target,
	 * record how the argument is passed.
	 */
	@Override
	public void evaluatePREPARE_ARG_BY_VALUE(Op op) {
	}

	@Override
	public void evaluatePREPARE_ARG_BY_TEMPREF(Op op) {
	}

	@Override
	public void evaluatePREPARE_ARG_BY_REFERENCE(Op op) {
	}

	@Override
	public void evaluatePREPARE_ARG_PREFER_REFERENCE(Op op) {
	}

	@Override
	public void evaluatePREPARE_ARG_DYNAMIC_TARGET(Op op) {
	}

	@Override
	public void evaluatePREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE(
			Op op) {
	}

	@Override
	public void evaluatePREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE(Op op) {
	}

	@Override
	public void evaluatePREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE(
			Op op) {
	}

	@Override
	public void evaluatePREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET(Op op) {
	}

	/**
	 * Function and method lookups resolve nothing, and the matching INVOKE opcodes call nothing.
	 */
	@Override
	public void evaluateFIND_FUNCTION(Op op) {
	}

	@Override
	public void evaluateINVOKE_FUNCTION(Op op) {
	}

	@Override
	public void evaluateFIND_METHOD(Op op) {
	}

	@Override
	public void evaluateINVOKE_METHOD(Op op) {
	}

	@Override
	public void evaluateINVOKE_CONSTRUCTOR(Op op) {
	}

	@Override
	public void evaluateINDIRECT(Op op) {
	}

	@Override
	public void evaluateINDIRECT_W(Op op) {
	}

	/**
	 * Array creation, indexing and index assignment opcodes neither read nor write element data.
	 */
	@Override
	public void evaluateNEW_ARRAY(Op op) {
	}

	@Override
	public void evaluateASSIGN_REF_INDEX(Op op) {
	}

	@Override
	public void evaluateASSIGN_VAL_INDEX(Op op) {
	}

	@Override
	public void evaluateASSIGN_REF_ARRAY(Op op) {
	}

	@Override
	public void evaluateASSIGN_VAL_ARRAY(Op op) {
	}

	@Override
	public void evaluateINDEX_R(Op op) {
	}

	@Override
	public void evaluateINDEX_W(Op op) {
	}

	@Override
	public void evaluateINDEX_RW(Op op) {
	}

	@Override
	public void evaluateINDEX_U(Op op) {
	}

	@Override
	public void evaluateINDEX_I(Op op) {
	}

	@Override
	public void evaluateUNSET_INDEX(Op op) {
	}

	@Override
	public void evaluateISSET_INDEX(Op op) {
	}

	@Override
	public void evaluateSTATIC_PROPERTY(Op op) {
	}

	@Override
	public void evaluateARRAY_INIT_CHECK(Op op) {
	}

	/**
	 * Property reads, writes, isset and unset are all ignored, including the INPLACE and INCDEC
	 * forms further down.
	 */
	@Override
	public void evaluateASSIGN_REF_PROPERTY(Op op) {
	}

	@Override
	public void evaluateASSIGN_VAL_PROPERTY(Op op) {
	}

	@Override
	public void evaluateISSET_PROPERTY(Op op) {
	}

	@Override
	public void evaluateUNSET_PROPERTY(Op op) {
	}

	@Override
	public void evaluateISSET_LOCAL(Op op) {
	}

	@Override
	public void evaluatePROPERTY_R(Op op) {
	}

	/**
	 * Local variable accesses in every mode (R, W, RW, I, U and FE) leave the op unchanged.
	 */
	@Override
	public void evaluateLOCAL_R(Op op) {
	}

	@Override
	public void evaluateLOCAL_W(Op op) {
	}

	@Override
	public void evaluateLOCAL_RW(Op op) {
	}

	@Override
	public void evaluateLOCAL_I(Op op) {
	}

	@Override
	public void evaluateLOCAL_U(Op op) {
	}

	@Override
	public void evaluateISSET_GLOBAL(Op op) {
	}

	@Override
	public void evaluateUNSET_GLOBAL(Op op) {
	}

	/**
	 * Global accesses get the same empty treatment as locals.
	 */
	@Override
	public void evaluateGLOBAL_R(Op op) {
	}

	@Override
	public void evaluateGLOBAL_W(Op op) {
	}

	@Override
	public void evaluateGLOBAL_RW(Op op) {
	}

	@Override
	public void evaluateGLOBAL_I(Op op) {
	}

	@Override
	public void evaluateGLOBAL_U(Op op) {
	}

	@Override
	public void evaluatePROPERTY_U(Op op) {
	}

	@Override
	public void evaluatePROPERTY_I(Op op) {
	}

	@Override
	public void evaluatePROPERTY_RW(Op op) {
	}

	@Override
	public void evaluateOBJECT_INIT_CHECK(Op op) {
	}

	@Override
	public void evaluateCLASS_CONSTANT(Op op) {
	}

	@Override
	public void evaluateFIND_STATIC_METHOD(Op op) {
	}

	@Override
	public void evaluateEVAL(Op op) {
	}

	@Override
	public void evaluateINCLUDE(Op op) {
	}

	@Override
	public void evaluateMAKE_GLOBAL(Op op) {
	}

	@Override
	public void evaluateINDEX_ENCAPS(Op op) {
	}

	@Override
	public void evaluateCLASS_CLONE(Op op) {
	}

	@Override
	public void evaluateINVOKE_STATIC_METHOD(Op op) {
	}

	@Override
	public void evaluateLIST_INIT(Op op) {
	}

	@Override
	public void evaluateLIST_NEXT(Op op) {
	}

	@Override
	public void evaluateLIST_FREE(Op op) {
	}

	@Override
	public void evaluateCONSTANT(Op op) {
	}

	/**
	 * ENTRY and EXIT carry no setup or teardown here.
	 */
	@Override
	public void evaluateENTRY(Op op) {
	}

	@Override
	public void evaluateEXIT(Op op) {
	}

	@Override
	public void evaluateTICKER(Op op) {
	}

	@Override
	public void evaluateARRAY_APPEND(Op op) {
	}

	@Override
	public void evaluateARRAY_INSERT(Op op) {
	}

	@Override
	public void evaluatePROPERTY_INCDEC(Op op) {
	}

	@Override
	public void evaluatePROPERTY_RW_INPLACE(Op op) {
	}

	@Override
	public void evaluateASSIGN_VAL_PROPERTY_INPLACE(Op op) {
	}

	@Override
	public void evaluatePREP_RET_BY_REF_CHECK(Op op) {
	}

	@Override
	public void evaluatePREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE(
			Op op) {
	}

	@Override
	public void evaluateCATCH_ENTER(Op op) {
	}

	@Override
	public void evaluateGLOBAL_FE(Op op) {
	}

	@Override
	public void evaluateLOCAL_FE(Op op) {
	}

	@Override
	public void evaluateINDEX_FE(Op op) {
	}

	@Override
	public void evaluatePROPERTY_FE(Op op) {
	}

	@Override
	public void evaluateMULTI_CONCAT(Op op) {
	}

	@Override
	public void evaluateASSIGN_VAL_PROP_INDEXED(Op op) {
	}

	@Override
	public void evaluateINDEX_RW_OPASSIGN(Op op) {
	}

	@Override
	public void evaluatePREPARE_CALL(Op op) {
	}

	@Override
	public void evaluatePREP_NEW_BY_REF(Op op) {
	}

	@Override
	public void evaluatePUSHTEMP(Op op) {
	}

	@Override
	public void evaluateCMPGE(Op op) {
	}

	@Override
	public void evaluateCMPGT(Op op) {
	}

	@Override
	public void evaluateSTATIC_PROPERTY_INCDEC(Op op) {
	}

	@Override
	public void evaluateARRAY_CONSTANT(Op op) {
	}

	@Override
	public void evaluateFIND_STATIC_VAR_METHOD(Op op) {
	}

	@Override
	public void evaluateFIND_VAR_FUNCTION(Op op) {
	}

	@Override
	public void evaluateFIND_VAR_METHOD(Op op) {
	}

	@Override
	public void evaluateARRAY_CONSTANT_W(Op op) {
	}

	@Override
	public void evaluatePREP_RET_BY_REF(Op op) {
	}

	@Override
	public void evaluatePREPARE_RETURN_BY_VALUE(Op op) {
	}

	@Override
	public void evaluateNEW_CLASS_CONST(Op op) {
	}

	/**
	 * PHI ops, such as the ones SSAFormTransFormer inserts, pass through with no merge of their
	 * operand values.
	 */
	@Override
	public void evaluatePHI(Op op) {
	}
	/**
	 * END_OF_OPCODES is ignored like every other opcode, so nothing marks the end of the sequence
	 * here.
	 */
	@Override
	public void evaluateEND_OF_OPCODES(Op op){}
}
