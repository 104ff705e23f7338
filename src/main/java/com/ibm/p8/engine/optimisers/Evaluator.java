/*
 * Declares one void evaluateX(Op) callback for each opcode name listed, each taking the op to be
 * handled. Any implementing class has to supply every one of these methods, and ExpressionRules
 * extends this interface, so classes that implement ExpressionRules carry the same duty. Because
 * every method returns nothing, any result an implementation derives has to be kept by the
 * implementation itself or stored on the op it is given.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.opcode.Op;

public interface Evaluator {
    
    /**
     * Adding a method here leaves every implementing class uncompilable until it gains a matching
     * method, and that includes implementers of ExpressionRules.
     */
    public void evaluateREVERSE(Op opcode);

    public void evaluateISSET_LOCAL(Op opcode);

    public void evaluateUNSET_LOCAL(Op opcode);

    public void evaluateISSET_GLOBAL(Op opcode);

    public void evaluateUNSET_GLOBAL(Op opcode);

    public void evaluatePUSH(Op opcode);

    public void evaluateRETURN(Op opcode);

    public void evaluateBRANCH(Op opcode);

    public void evaluateBRTRUE(Op opcode);

    public void evaluateBRFALSE(Op opcode);

    public void evaluateASSIGN_REF_LOCAL(Op opcode);

    public void evaluateASSIGN_VAL_LOCAL(Op opcode);

    public void evaluateCMPLT(Op opcode);

    public void evaluateCMPLE(Op opcode);

    public void evaluateCMPID(Op opcode);

    public void evaluateCMPEQ(Op opcode);

    public void evaluateCMPNE(Op opcode);

    public void evaluateCMPNI(Op opcode);

    public void evaluateSWAP(Op opcode);

    public void evaluateADD(Op opcode);

    public void evaluateSUB(Op opcode);

    public void evaluateREM(Op opcode);

    public void evaluateMUL(Op opcode);

    public void evaluateDIV(Op opcode);

    public void evaluateCASTARRY(Op opcode);

    public void evaluateCASTBOOL(Op opcode);

    public void evaluateCASTDOUB(Op opcode);

    public void evaluateCASTINT(Op opcode);

    public void evaluateCASTOBJ(Op opcode);

    public void evaluateCASTSTR(Op opcode);

    public void evaluateBITAND(Op opcode);

    public void evaluateBITNOT(Op opcode);

    public void evaluateBITOR(Op opcode);

    public void evaluateBITSLEFT(Op opcode);

    public void evaluateBITSRIGHT(Op opcode);

    public void evaluateBITXOR(Op opcode);

    public void evaluateCONCAT(Op opcode);

    public void evaluateCONCAT_ASBUF(Op opcode);

    public void evaluatePREDEC(Op opcode);

    public void evaluatePREINC(Op opcode);

    public void evaluateLOGAND(Op opcode);

    public void evaluateLOGOR(Op opcode);

    public void evaluateLOGXOR(Op opcode);

    public void evaluateNEG(Op opcode);

    public void evaluatePOSTDEC(Op opcode);

    public void evaluatePOSTINC(Op opcode);

    public void evaluateCALL(Op opcode);

    public void evaluateECHO(Op opcode);

    public void evaluateDROP(Op opcode);

    public void evaluateDUP(Op opcode);

    public void evaluateDUP_W_TO_RW(Op opcode);

    public void evaluateBREAK(Op opcode);

    public void evaluateTRY_ENTER(Op opcode);

    public void evaluateUNSET_STATIC_PROPERTY_ERROR(Op opcode);

    public void evaluateISSET_STATIC_PROPERTY(Op opcode);

    public void evaluateLOGNOT(Op opcode);

    public void evaluateLOAD_STATIC(Op opcode);

    public void evaluateASSIGN_REF_STATIC_PROPERTY(Op opcode);

    public void evaluateASSIGN_VAL_STATIC_PROPERTY(Op opcode);

    public void evaluateASSIGN_REF_GLOBAL(Op opcode);

    public void evaluateASSIGN_VAL_GLOBAL(Op opcode);

    public void evaluatePLUS(Op opcode);

    public void evaluateFE_INIT(Op opcode);

    public void evaluateFE_NEXT(Op opcode);

    public void evaluateFE_FREE(Op opcode);

    public void evaluateERROR(Op opcode);

    public void evaluateSILENCE(Op opcode);

    public void evaluateADDFUNC(Op opcode);

    public void evaluateADDCLASS(Op opcode);

    public void evaluateCHKCLASS(Op opcode);

    public void evaluateINSTANCEOF(Op opcode);

    public void evaluateNEW_CLASS(Op opcode);

    public void evaluateTHROW(Op opcode);

    public void evaluateTRY_EXIT(Op opcode);

    public void evaluateARG_CONTEXT(Op opcode);

    public void evaluatePREPARE_ARG_BY_VALUE(Op opcode);

    public void evaluatePREPARE_ARG_BY_TEMPREF(Op opcode);

    public void evaluatePREPARE_ARG_BY_REFERENCE(Op opcode);

    public void evaluatePREPARE_ARG_PREFER_REFERENCE(Op opcode);

    public void evaluatePREPARE_ARG_DYNAMIC_TARGET(Op opcode);

    public void evaluatePREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE(Op opcode);

    public void evaluatePREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE(Op opcode);

    public void evaluatePREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE(Op opcode);

    public void evaluatePREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET(Op opcode);

    public void evaluateFIND_FUNCTION(Op opcode);

    public void evaluateINVOKE_FUNCTION(Op opcode);

    public void evaluateFIND_METHOD(Op opcode);

    public void evaluateINVOKE_METHOD(Op opcode);

    public void evaluateINVOKE_CONSTRUCTOR(Op opcode);

    public void evaluateINDIRECT(Op opcode);

    public void evaluateINDIRECT_W(Op opcode);

    public void evaluateNEW_ARRAY(Op opcode);

    public void evaluateASSIGN_REF_INDEX(Op opcode);

    public void evaluateASSIGN_VAL_INDEX(Op opcode);

    public void evaluateASSIGN_REF_ARRAY(Op opcode);

    public void evaluateASSIGN_VAL_ARRAY(Op opcode);

    public void evaluateINDEX_R(Op opcode);

    public void evaluateINDEX_W(Op opcode);

    public void evaluateINDEX_RW(Op opcode);

    public void evaluateINDEX_U(Op opcode);

    public void evaluateINDEX_I(Op opcode);

    public void evaluateUNSET_INDEX(Op opcode);

    public void evaluateISSET_INDEX(Op opcode);

    public void evaluateSTATIC_PROPERTY(Op opcode);

    public void evaluateARRAY_INIT_CHECK(Op opcode);

    public void evaluateASSIGN_REF_PROPERTY(Op opcode);

    public void evaluateASSIGN_VAL_PROPERTY(Op opcode);

    public void evaluateISSET_PROPERTY(Op opcode);

    public void evaluateUNSET_PROPERTY(Op opcode);

    public void evaluatePROPERTY_R(Op opcode);

    public void evaluateLOCAL_R(Op opcode);

    public void evaluateLOCAL_W(Op opcode);

    public void evaluateLOCAL_RW(Op opcode);

    public void evaluateLOCAL_I(Op opcode);

    public void evaluateLOCAL_U(Op opcode);

    public void evaluateGLOBAL_R(Op opcode);

    public void evaluateGLOBAL_W(Op opcode);

    public void evaluateGLOBAL_RW(Op opcode);

    public void evaluateGLOBAL_I(Op opcode);

    public void evaluateGLOBAL_U(Op opcode);

    public void evaluatePROPERTY_U(Op opcode);

    public void evaluatePROPERTY_I(Op opcode);

    public void evaluatePROPERTY_RW(Op opcode);

    public void evaluateOBJECT_INIT_CHECK(Op opcode);

    public void evaluateCLASS_CONSTANT(Op opcode);

    public void evaluateFIND_STATIC_METHOD(Op opcode);

    public void evaluateEVAL(Op opcode);

    public void evaluateINCLUDE(Op opcode);

    public void evaluateMAKE_GLOBAL(Op opcode);

    public void evaluateINDEX_ENCAPS(Op opcode);

    public void evaluateCLASS_CLONE(Op opcode);

    public void evaluateINVOKE_STATIC_METHOD(Op opcode);

    public void evaluateLIST_INIT(Op opcode);

    public void evaluateLIST_NEXT(Op opcode);

    public void evaluateLIST_FREE(Op opcode);

    public void evaluateCONSTANT(Op opcode);

    public void evaluateENTRY(Op opcode);

    public void evaluateEXIT(Op opcode);

    public void evaluateTICKER(Op opcode);

    public void evaluateARRAY_APPEND(Op opcode);

    public void evaluateARRAY_INSERT(Op opcode);

    public void evaluatePROPERTY_INCDEC(Op opcode);

    public void evaluatePROPERTY_RW_INPLACE(Op opcode);

    public void evaluateASSIGN_VAL_PROPERTY_INPLACE(Op opcode);

    public void evaluatePREP_RET_BY_REF_CHECK(Op opcode);

    public void evaluatePREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE(Op opcode);

    public void evaluateCATCH_ENTER(Op opcode);

    public void evaluateGLOBAL_FE(Op opcode);

    public void evaluateLOCAL_FE(Op opcode);

    public void evaluateINDEX_FE(Op opcode);

    public void evaluatePROPERTY_FE(Op opcode);

    public void evaluateMULTI_CONCAT(Op opcode);

    public void evaluateASSIGN_VAL_PROP_INDEXED(Op opcode);

    public void evaluateINDEX_RW_OPASSIGN(Op opcode);

    public void evaluatePREPARE_CALL(Op opcode);

    public void evaluatePREP_NEW_BY_REF(Op opcode);

    public void evaluatePUSHTEMP(Op opcode);

    public void evaluateCMPGE(Op opcode);

    public void evaluateCMPGT(Op opcode);

    public void evaluateSTATIC_PROPERTY_INCDEC(Op opcode);

    public void evaluateARRAY_CONSTANT(Op opcode);

    public void evaluateFIND_STATIC_VAR_METHOD(Op opcode);

    public void evaluateFIND_VAR_FUNCTION(Op opcode);

    public void evaluateFIND_VAR_METHOD(Op opcode);

    public void evaluateARRAY_CONSTANT_W(Op opcode);

    public void evaluatePREP_RET_BY_REF(Op opcode);

    public void evaluatePREPARE_RETURN_BY_VALUE(Op opcode);

    public void evaluateNEW_CLASS_CONST(Op opcode);

    /**
     * PHI is declared as one more opcode name, so implementations handle it through the same kind
     * of callback as the others.
     */
    public void evaluatePHI(Op opcode);

    /**
     * Declared like the other names, so an implementation must provide this method even if it does
     * nothing.
     */
    public void evaluateEND_OF_OPCODES(Op opcode);
}
