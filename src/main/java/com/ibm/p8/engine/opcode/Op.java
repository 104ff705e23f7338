/*
 * Each Op is one instruction of generated PHP code: an operation from Opcodes, a source line, and
 * whichever operands its constructor filled in, with the rest left at null, zero or false. While
 * CodeType puts a node's code together, it asks each op for its stack effect, the class of its
 * result and whether it branches, so those switches must stay in step with the way the generators
 * build each operation. After generation the optimisers hang flow edges, SSA edges, a dominator
 * tree and a lattice type on the same objects. The static jh helpers hold what each operation does
 * at run time, and both the level-2 code and the opcode interpreter call them, so their parameter
 * order is a contract with that code.
 */
package com.ibm.p8.engine.opcode;

import java.util.ArrayList;
import java.util.Collections;

import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.engine.bytecode.level2.ScriptHelpers;
import com.ibm.p8.engine.core.ArgumentSemantics;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.ExceptionWrapper;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.IncludeEval;
import com.ibm.p8.engine.core.TerminateScript;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.object.ClassFacade;
import com.ibm.p8.engine.core.object.ImplicitCallAdapter;
import com.ibm.p8.engine.core.object.ImplicitCallStaticAdapter;
import com.ibm.p8.engine.core.object.MagicMethodInfo;
import com.ibm.p8.engine.core.object.ObjectFacade;
import com.ibm.p8.engine.core.object.ObjectHandlers;
import com.ibm.p8.engine.core.object.PHPClass;
import com.ibm.p8.engine.core.object.PHPMethod;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.debug.impl.P8DebugProvider;
import com.ibm.p8.engine.library.StandardClasses;
import com.ibm.p8.engine.xapi.reflection.impl.XAPIMethodImpl;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.p8.engine.core.Indexable;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.VarMap;
import com.ibm.p8.engine.core.array.ArrayFacade;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.AbstractDirectPHPValue;
import com.ibm.p8.engine.core.types.AbstractNumberPHPValue;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPStringMutable;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.optimisers.Evaluator;
import com.ibm.p8.engine.optimisers.FlowEdge;
import com.ibm.p8.engine.optimisers.LatticeType;
import com.ibm.p8.engine.optimisers.SSAEdge;

/**
 * One opcode of the code the Ast generators produce: the operation, the source line, and the
 * operands the operation takes. Branch operands are offsets relative to the op after this one,
 * so an op at index i with offset n goes to index i + 1 + n.
 * The optimisers hang their flow graph, SSA edges and lattice type on the op.
 */
public class Op {

	/**
	 * The operations. evaluateWith hands an op to the Evaluator callback of its operation.
	 */
	public enum Opcodes {
		/**
		 * The constants are the names that the switches in this class key on. evaluateWith,
		 * stackEffect, resultType, isBranch and canBeSteppedInto each handle their own subset of
		 * them, so a new operation has to be added to every switch that concerns it.
		 */
		PREP_RET_BY_REF_CHECK,
		CMPLT,
		CMPLE,
		CMPGT,
		CMPGE,
		CMPID,
		CMPEQ,
		CMPNE,
		CMPNI,
		SWAP,
		ADD,
		SUB,
		REM,
		MUL,
		DIV,
		CASTARRY,
		CASTBOOL,
		CASTDOUB,
		CASTINT,
		CASTOBJ,
		CASTSTR,
		BITAND,
		BITNOT,
		BITOR,
		BITSLEFT,
		BITSRIGHT,
		BITXOR,
		CONCAT,
		LOGAND,
		LOGOR,
		LOGXOR,
		NEG,
		PLUS,
		ECHO,
		DROP,
		DUP,
		DUP_W_TO_RW,
		LOGNOT,
		FE_FREE,
		TRY_EXIT,
		THROW,
		INDIRECT,
		INDIRECT_W,
		NEW_ARRAY,
		INDEX_R,
		INDEX_FE,
		INDEX_U,
		INDEX_I,
		UNSET_INDEX,
		UNSET_PROPERTY,
		UNSET_LOCAL,
		ARRAY_INIT_CHECK,
		OBJECT_INIT_CHECK,
		CLASS_CLONE,
		INSTANCEOF,
		PREP_NEW_BY_REF,
		PREP_RET_BY_REF,
		PREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE,
		PREPARE_RETURN_BY_VALUE,
		CONCAT_ASBUF,
		LOCAL_R,
		LOCAL_FE,
		LOCAL_U,
		LOCAL_W,
		LOCAL_RW,
		LOCAL_I,
		ASSIGN_VAL_LOCAL,
		GLOBAL_R,
		GLOBAL_FE,
		GLOBAL_U,
		GLOBAL_W,
		GLOBAL_RW,
		GLOBAL_I,
		ISSET_GLOBAL,
		UNSET_GLOBAL,
		LOAD_STATIC,
		MAKE_GLOBAL,
		CONSTANT,
		PROPERTY_R,
		PROPERTY_FE,
		PROPERTY_I,
		PROPERTY_U,
		ENTRY,
		PHI,
		EVAL,
		ASSIGN_REF_LOCAL,
		ASSIGN_REF_GLOBAL,
		FIND_METHOD,
		FIND_STATIC_VAR_METHOD,
		FIND_FUNCTION,
		FIND_STATIC_METHOD,
		CLASS_CONSTANT,
		CHKCLASS,
		BRANCH,
		BRFALSE,
		BRTRUE,
		BREAK,
		FE_NEXT,
		TRY_ENTER,
		PREPARE_ARG_BY_VALUE,
		PREPARE_ARG_BY_TEMPREF,
		PREPARE_ARG_BY_REFERENCE,
		PREPARE_ARG_PREFER_REFERENCE,
		PREPARE_ARG_DYNAMIC_TARGET,
		PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE,
		PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE,
		PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE,
		PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET,
		INCLUDE,
		REVERSE,
		MULTI_CONCAT,
		FIND_VAR_METHOD,
		FIND_VAR_FUNCTION,
		ADDFUNC,
		ADDCLASS,
		PREPARE_CALL,
		NEW_CLASS,
		NEW_CLASS_CONST,
		LIST_INIT,
		INVOKE_FUNCTION,
		INVOKE_METHOD,
		INVOKE_CONSTRUCTOR,
		INVOKE_STATIC_METHOD,
		RETURN,
		ASSIGN_VAL_INDEX,
		ASSIGN_VAL_ARRAY,
		ASSIGN_VAL_PROP_INDEXED,
		ISSET_PROPERTY,
		SILENCE,
		ISSET_INDEX,
		EXIT,
		LIST_FREE,
		TICKER,
		ARRAY_INSERT,
		ARRAY_APPEND,
		INDEX_W,
		INDEX_RW,
		INDEX_RW_OPASSIGN,
		LIST_NEXT,
		PREDEC,
		PREINC,
		POSTDEC,
		POSTINC,
		ASSIGN_REF_INDEX,
		ASSIGN_REF_ARRAY,
		PROPERTY_INCDEC,
		PUSH,
		PUSHTEMP,
		ARRAY_CONSTANT,
		ARRAY_CONSTANT_W,
		INDEX_ENCAPS,
		ARG_CONTEXT,
		CALL,
		FE_INIT,
		ERROR,
		CATCH_ENTER,
		ASSIGN_VAL_GLOBAL,
		ASSIGN_VAL_PROPERTY,
		ASSIGN_VAL_PROPERTY_INPLACE,
		ISSET_LOCAL,
		PROPERTY_RW,
		PROPERTY_RW_INPLACE,
		ASSIGN_REF_PROPERTY,
		UNSET_STATIC_PROPERTY_ERROR,
		ASSIGN_VAL_STATIC_PROPERTY,
		STATIC_PROPERTY,
		ISSET_STATIC_PROPERTY,
		ASSIGN_REF_STATIC_PROPERTY,
		STATIC_PROPERTY_INCDEC;

		/**
		 * Calls the callback of evaluator named after this operation.
		 */
		public void evaluateWith(Evaluator evaluator, Op op) {
			// Each case forwards to the Evaluator method named evaluate followed by the constant's
			// name. A constant with no case falls to evaluateEND_OF_OPCODES, so a new operation
			// needs a case here as well as its constant.
			switch (this) {
			case PREP_RET_BY_REF_CHECK:
				evaluator.evaluatePREP_RET_BY_REF_CHECK(op);
				break;
			case CMPLT:
				evaluator.evaluateCMPLT(op);
				break;
			case CMPLE:
				evaluator.evaluateCMPLE(op);
				break;
			case CMPGT:
				evaluator.evaluateCMPGT(op);
				break;
			case CMPGE:
				evaluator.evaluateCMPGE(op);
				break;
			case CMPID:
				evaluator.evaluateCMPID(op);
				break;
			case CMPEQ:
				evaluator.evaluateCMPEQ(op);
				break;
			case CMPNE:
				evaluator.evaluateCMPNE(op);
				break;
			case CMPNI:
				evaluator.evaluateCMPNI(op);
				break;
			case SWAP:
				evaluator.evaluateSWAP(op);
				break;
			case ADD:
				evaluator.evaluateADD(op);
				break;
			case SUB:
				evaluator.evaluateSUB(op);
				break;
			case REM:
				evaluator.evaluateREM(op);
				break;
			case MUL:
				evaluator.evaluateMUL(op);
				break;
			case DIV:
				evaluator.evaluateDIV(op);
				break;
			case CASTARRY:
				evaluator.evaluateCASTARRY(op);
				break;
			case CASTBOOL:
				evaluator.evaluateCASTBOOL(op);
				break;
			case CASTDOUB:
				evaluator.evaluateCASTDOUB(op);
				break;
			case CASTINT:
				evaluator.evaluateCASTINT(op);
				break;
			case CASTOBJ:
				evaluator.evaluateCASTOBJ(op);
				break;
			case CASTSTR:
				evaluator.evaluateCASTSTR(op);
				break;
			case BITAND:
				evaluator.evaluateBITAND(op);
				break;
			case BITNOT:
				evaluator.evaluateBITNOT(op);
				break;
			case BITOR:
				evaluator.evaluateBITOR(op);
				break;
			case BITSLEFT:
				evaluator.evaluateBITSLEFT(op);
				break;
			case BITSRIGHT:
				evaluator.evaluateBITSRIGHT(op);
				break;
			case BITXOR:
				evaluator.evaluateBITXOR(op);
				break;
			case CONCAT:
				evaluator.evaluateCONCAT(op);
				break;
			case LOGAND:
				evaluator.evaluateLOGAND(op);
				break;
			case LOGOR:
				evaluator.evaluateLOGOR(op);
				break;
			case LOGXOR:
				evaluator.evaluateLOGXOR(op);
				break;
			case NEG:
				evaluator.evaluateNEG(op);
				break;
			case PLUS:
				evaluator.evaluatePLUS(op);
				break;
			case ECHO:
				evaluator.evaluateECHO(op);
				break;
			case DROP:
				evaluator.evaluateDROP(op);
				break;
			case DUP:
				evaluator.evaluateDUP(op);
				break;
			case DUP_W_TO_RW:
				evaluator.evaluateDUP_W_TO_RW(op);
				break;
			case LOGNOT:
				evaluator.evaluateLOGNOT(op);
				break;
			case FE_FREE:
				evaluator.evaluateFE_FREE(op);
				break;
			case TRY_EXIT:
				evaluator.evaluateTRY_EXIT(op);
				break;
			case THROW:
				evaluator.evaluateTHROW(op);
				break;
			case INDIRECT:
				evaluator.evaluateINDIRECT(op);
				break;
			case INDIRECT_W:
				evaluator.evaluateINDIRECT_W(op);
				break;
			case NEW_ARRAY:
				evaluator.evaluateNEW_ARRAY(op);
				break;
			case INDEX_R:
				evaluator.evaluateINDEX_R(op);
				break;
			case INDEX_FE:
				evaluator.evaluateINDEX_FE(op);
				break;
			case INDEX_U:
				evaluator.evaluateINDEX_U(op);
				break;
			case INDEX_I:
				evaluator.evaluateINDEX_I(op);
				break;
			case UNSET_INDEX:
				evaluator.evaluateUNSET_INDEX(op);
				break;
			case UNSET_PROPERTY:
				evaluator.evaluateUNSET_PROPERTY(op);
				break;
			case UNSET_LOCAL:
				evaluator.evaluateUNSET_LOCAL(op);
				break;
			case ARRAY_INIT_CHECK:
				evaluator.evaluateARRAY_INIT_CHECK(op);
				break;
			case OBJECT_INIT_CHECK:
				evaluator.evaluateOBJECT_INIT_CHECK(op);
				break;
			case CLASS_CLONE:
				evaluator.evaluateCLASS_CLONE(op);
				break;
			case INSTANCEOF:
				evaluator.evaluateINSTANCEOF(op);
				break;
			case PREP_NEW_BY_REF:
				evaluator.evaluatePREP_NEW_BY_REF(op);
				break;
			case PREP_RET_BY_REF:
				evaluator.evaluatePREP_RET_BY_REF(op);
				break;
			case PREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE:
				evaluator.evaluatePREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE(op);
				break;
			case PREPARE_RETURN_BY_VALUE:
				evaluator.evaluatePREPARE_RETURN_BY_VALUE(op);
				break;
			case CONCAT_ASBUF:
				evaluator.evaluateCONCAT_ASBUF(op);
				break;
			case LOCAL_R:
				evaluator.evaluateLOCAL_R(op);
				break;
			case LOCAL_FE:
				evaluator.evaluateLOCAL_FE(op);
				break;
			case LOCAL_U:
				evaluator.evaluateLOCAL_U(op);
				break;
			case LOCAL_W:
				evaluator.evaluateLOCAL_W(op);
				break;
			case LOCAL_RW:
				evaluator.evaluateLOCAL_RW(op);
				break;
			case LOCAL_I:
				evaluator.evaluateLOCAL_I(op);
				break;
			case ASSIGN_VAL_LOCAL:
				evaluator.evaluateASSIGN_VAL_LOCAL(op);
				break;
			case GLOBAL_R:
				evaluator.evaluateGLOBAL_R(op);
				break;
			case GLOBAL_FE:
				evaluator.evaluateGLOBAL_FE(op);
				break;
			case GLOBAL_U:
				evaluator.evaluateGLOBAL_U(op);
				break;
			case GLOBAL_W:
				evaluator.evaluateGLOBAL_W(op);
				break;
			case GLOBAL_RW:
				evaluator.evaluateGLOBAL_RW(op);
				break;
			case GLOBAL_I:
				evaluator.evaluateGLOBAL_I(op);
				break;
			case ISSET_GLOBAL:
				evaluator.evaluateISSET_GLOBAL(op);
				break;
			case UNSET_GLOBAL:
				evaluator.evaluateUNSET_GLOBAL(op);
				break;
			case LOAD_STATIC:
				evaluator.evaluateLOAD_STATIC(op);
				break;
			case MAKE_GLOBAL:
				evaluator.evaluateMAKE_GLOBAL(op);
				break;
			case CONSTANT:
				evaluator.evaluateCONSTANT(op);
				break;
			case PROPERTY_R:
				evaluator.evaluatePROPERTY_R(op);
				break;
			case PROPERTY_FE:
				evaluator.evaluatePROPERTY_FE(op);
				break;
			case PROPERTY_I:
				evaluator.evaluatePROPERTY_I(op);
				break;
			case PROPERTY_U:
				evaluator.evaluatePROPERTY_U(op);
				break;
			case ENTRY:
				evaluator.evaluateENTRY(op);
				break;
			case PHI:
				evaluator.evaluatePHI(op);
				break;
			case EVAL:
				evaluator.evaluateEVAL(op);
				break;
			case ASSIGN_REF_LOCAL:
				evaluator.evaluateASSIGN_REF_LOCAL(op);
				break;
			case ASSIGN_REF_GLOBAL:
				evaluator.evaluateASSIGN_REF_GLOBAL(op);
				break;
			case FIND_METHOD:
				evaluator.evaluateFIND_METHOD(op);
				break;
			case FIND_STATIC_VAR_METHOD:
				evaluator.evaluateFIND_STATIC_VAR_METHOD(op);
				break;
			case FIND_FUNCTION:
				evaluator.evaluateFIND_FUNCTION(op);
				break;
			case FIND_STATIC_METHOD:
				evaluator.evaluateFIND_STATIC_METHOD(op);
				break;
			case CLASS_CONSTANT:
				evaluator.evaluateCLASS_CONSTANT(op);
				break;
			case CHKCLASS:
				evaluator.evaluateCHKCLASS(op);
				break;
			case BRANCH:
				evaluator.evaluateBRANCH(op);
				break;
			case BRFALSE:
				evaluator.evaluateBRFALSE(op);
				break;
			case BRTRUE:
				evaluator.evaluateBRTRUE(op);
				break;
			case BREAK:
				evaluator.evaluateBREAK(op);
				break;
			case FE_NEXT:
				evaluator.evaluateFE_NEXT(op);
				break;
			case TRY_ENTER:
				evaluator.evaluateTRY_ENTER(op);
				break;
			case PREPARE_ARG_BY_VALUE:
				evaluator.evaluatePREPARE_ARG_BY_VALUE(op);
				break;
			case PREPARE_ARG_BY_TEMPREF:
				evaluator.evaluatePREPARE_ARG_BY_TEMPREF(op);
				break;
			case PREPARE_ARG_BY_REFERENCE:
				evaluator.evaluatePREPARE_ARG_BY_REFERENCE(op);
				break;
			case PREPARE_ARG_PREFER_REFERENCE:
				evaluator.evaluatePREPARE_ARG_PREFER_REFERENCE(op);
				break;
			case PREPARE_ARG_DYNAMIC_TARGET:
				evaluator.evaluatePREPARE_ARG_DYNAMIC_TARGET(op);
				break;
			case PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE:
				evaluator.evaluatePREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE(op);
				break;
			case PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE:
				evaluator.evaluatePREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE(op);
				break;
			case PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE:
				evaluator.evaluatePREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE(op);
				break;
			case PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET:
				evaluator.evaluatePREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET(op);
				break;
			case INCLUDE:
				evaluator.evaluateINCLUDE(op);
				break;
			case REVERSE:
				evaluator.evaluateREVERSE(op);
				break;
			case MULTI_CONCAT:
				evaluator.evaluateMULTI_CONCAT(op);
				break;
			case FIND_VAR_METHOD:
				evaluator.evaluateFIND_VAR_METHOD(op);
				break;
			case FIND_VAR_FUNCTION:
				evaluator.evaluateFIND_VAR_FUNCTION(op);
				break;
			case ADDFUNC:
				evaluator.evaluateADDFUNC(op);
				break;
			case ADDCLASS:
				evaluator.evaluateADDCLASS(op);
				break;
			case PREPARE_CALL:
				evaluator.evaluatePREPARE_CALL(op);
				break;
			case NEW_CLASS:
				evaluator.evaluateNEW_CLASS(op);
				break;
			case NEW_CLASS_CONST:
				evaluator.evaluateNEW_CLASS_CONST(op);
				break;
			case LIST_INIT:
				evaluator.evaluateLIST_INIT(op);
				break;
			case INVOKE_FUNCTION:
				evaluator.evaluateINVOKE_FUNCTION(op);
				break;
			case INVOKE_METHOD:
				evaluator.evaluateINVOKE_METHOD(op);
				break;
			case INVOKE_CONSTRUCTOR:
				evaluator.evaluateINVOKE_CONSTRUCTOR(op);
				break;
			case INVOKE_STATIC_METHOD:
				evaluator.evaluateINVOKE_STATIC_METHOD(op);
				break;
			case RETURN:
				evaluator.evaluateRETURN(op);
				break;
			case ASSIGN_VAL_INDEX:
				evaluator.evaluateASSIGN_VAL_INDEX(op);
				break;
			case ASSIGN_VAL_ARRAY:
				evaluator.evaluateASSIGN_VAL_ARRAY(op);
				break;
			case ASSIGN_VAL_PROP_INDEXED:
				evaluator.evaluateASSIGN_VAL_PROP_INDEXED(op);
				break;
			case ISSET_PROPERTY:
				evaluator.evaluateISSET_PROPERTY(op);
				break;
			case SILENCE:
				evaluator.evaluateSILENCE(op);
				break;
			case ISSET_INDEX:
				evaluator.evaluateISSET_INDEX(op);
				break;
			case EXIT:
				evaluator.evaluateEXIT(op);
				break;
			case LIST_FREE:
				evaluator.evaluateLIST_FREE(op);
				break;
			case TICKER:
				evaluator.evaluateTICKER(op);
				break;
			case ARRAY_INSERT:
				evaluator.evaluateARRAY_INSERT(op);
				break;
			case ARRAY_APPEND:
				evaluator.evaluateARRAY_APPEND(op);
				break;
			case INDEX_W:
				evaluator.evaluateINDEX_W(op);
				break;
			case INDEX_RW:
				evaluator.evaluateINDEX_RW(op);
				break;
			case INDEX_RW_OPASSIGN:
				evaluator.evaluateINDEX_RW_OPASSIGN(op);
				break;
			case LIST_NEXT:
				evaluator.evaluateLIST_NEXT(op);
				break;
			case PREDEC:
				evaluator.evaluatePREDEC(op);
				break;
			case PREINC:
				evaluator.evaluatePREINC(op);
				break;
			case POSTDEC:
				evaluator.evaluatePOSTDEC(op);
				break;
			case POSTINC:
				evaluator.evaluatePOSTINC(op);
				break;
			case ASSIGN_REF_INDEX:
				evaluator.evaluateASSIGN_REF_INDEX(op);
				break;
			case ASSIGN_REF_ARRAY:
				evaluator.evaluateASSIGN_REF_ARRAY(op);
				break;
			case PROPERTY_INCDEC:
				evaluator.evaluatePROPERTY_INCDEC(op);
				break;
			case PUSH:
				evaluator.evaluatePUSH(op);
				break;
			case PUSHTEMP:
				evaluator.evaluatePUSHTEMP(op);
				break;
			case ARRAY_CONSTANT:
				evaluator.evaluateARRAY_CONSTANT(op);
				break;
			case ARRAY_CONSTANT_W:
				evaluator.evaluateARRAY_CONSTANT_W(op);
				break;
			case INDEX_ENCAPS:
				evaluator.evaluateINDEX_ENCAPS(op);
				break;
			case ARG_CONTEXT:
				evaluator.evaluateARG_CONTEXT(op);
				break;
			case CALL:
				evaluator.evaluateCALL(op);
				break;
			case FE_INIT:
				evaluator.evaluateFE_INIT(op);
				break;
			case ERROR:
				evaluator.evaluateERROR(op);
				break;
			case CATCH_ENTER:
				evaluator.evaluateCATCH_ENTER(op);
				break;
			case ASSIGN_VAL_GLOBAL:
				evaluator.evaluateASSIGN_VAL_GLOBAL(op);
				break;
			case ASSIGN_VAL_PROPERTY:
				evaluator.evaluateASSIGN_VAL_PROPERTY(op);
				break;
			case ASSIGN_VAL_PROPERTY_INPLACE:
				evaluator.evaluateASSIGN_VAL_PROPERTY_INPLACE(op);
				break;
			case ISSET_LOCAL:
				evaluator.evaluateISSET_LOCAL(op);
				break;
			case PROPERTY_RW:
				evaluator.evaluatePROPERTY_RW(op);
				break;
			case PROPERTY_RW_INPLACE:
				evaluator.evaluatePROPERTY_RW_INPLACE(op);
				break;
			case ASSIGN_REF_PROPERTY:
				evaluator.evaluateASSIGN_REF_PROPERTY(op);
				break;
			case UNSET_STATIC_PROPERTY_ERROR:
				evaluator.evaluateUNSET_STATIC_PROPERTY_ERROR(op);
				break;
			case ASSIGN_VAL_STATIC_PROPERTY:
				evaluator.evaluateASSIGN_VAL_STATIC_PROPERTY(op);
				break;
			case STATIC_PROPERTY:
				evaluator.evaluateSTATIC_PROPERTY(op);
				break;
			case ISSET_STATIC_PROPERTY:
				evaluator.evaluateISSET_STATIC_PROPERTY(op);
				break;
			case ASSIGN_REF_STATIC_PROPERTY:
				evaluator.evaluateASSIGN_REF_STATIC_PROPERTY(op);
				break;
			case STATIC_PROPERTY_INCDEC:
				evaluator.evaluateSTATIC_PROPERTY_INCDEC(op);
				break;
			default:
				evaluator.evaluateEND_OF_OPCODES(op);
				break;
			}
		}
	}

	/** What a call leaves on the stack: nothing, a value or a reference. */
	public enum ExpectedReturn {
		/**
		 * stackEffect counts VOID as leaving nothing, and VALUE or REFERENCE as leaving one entry.
		 * A call's effect is therefore 0 or 1, minus the values it takes.
		 */
		VOID,
		VALUE,
		REFERENCE
	}

	/** The increment and decrement forms; the level-2 helpers take the ordinal. */
	public enum IncDecOperation {
		/**
		 * The declaration order gives the ordinal that the helpers receive as incdec: 0 PREINC, 1
		 * PREDEC, 2 POSTINC, 3 POSTDEC. incDecValue and isPostIncDec index values() with that
		 * number, so reordering these constants changes what generated code does.
		 */
		PREINC,
		PREDEC,
		POSTINC,
		POSTDEC
	}

	/**
	 * Fixed at construction; every switch in the class keys on it.
	 */
	private final Opcodes operation;
	private final int lineNumber;
	/**
	 * Set through CodeType.setTick on the last op of a piece of code; toString prints it as
	 * "tick".
	 */
	private boolean tick;

	// operands
	private int integer;
	/**
	 * A second integer operand. toString prints it after a comma, and it forces the first integer
	 * to print even when that is zero.
	 */
	private int integer2;
	/**
	 * Its meaning depends on the operation. stackEffect counts it as one extra value pushed for
	 * the inc/dec ops, LIST_FREE and the assignments, and as one value taken for RETURN, EXIT and
	 * TICKER. resultType reads it for CONCAT.
	 */
	private boolean bool;
	/**
	 * A name known when the code is generated. When it is null, stackEffect assumes the name is on
	 * the stack instead (onStack = 1).
	 */
	private ByteString byteString;
	/**
	 * For INSTANCEOF, whether this is set decides if the class is a constant operand or a value
	 * taken from the stack.
	 */
	private NameString nameOperand;
	private NameString nameOperand2;
	/**
	 * A constant value: what PUSH and PUSHTEMP push, or, for the index ops, a constant key. When
	 * it is absent, stackEffect assumes the key is on the stack (keyOnStack = 1).
	 */
	private PHPValue value;
	private String string;
	/**
	 * The class of the value that a conditional branch tests, as its constructor was given it.
	 */
	private Class expectingType;
	private Invocable invocable;
	private ExpectedReturn expectedReturn;
	private IncDecOperation incDecOperation;
	private Ast.Referability referability;
	private Ast.ForeachType foreachType;
	/**
	 * Assigned only by the ARG_CONTEXT constructor and null for every other op. CodeType.type then
	 * falls back to the single offset held in the integer.
	 */
	private int[] branchTable;

	// optimiser data
	private LatticeType latticeType;
	private int sideIndex;
	private int visitCount;
	/**
	 * Dominator data that the optimisers fill in; dominatorTreeChildren holds the op's children in
	 * the same tree.
	 */
	private Op immediateDominator;
	/**
	 * The edge lists start as null and are created empty on first access through their getters, so
	 * an op the optimisers never touch carries no lists.
	 */
	private ArrayList<FlowEdge> flowEdgesIn;
	private ArrayList<FlowEdge> flowEdgesOut;
	private ArrayList<SSAEdge> operandEdges;
	private ArrayList<SSAEdge> targetEdges;
	private ArrayList<Op> dominatorTreeChildren;

	/**
	 * @param node the node the op is generated for, giving its line; null for ops the optimisers make
	 */
	public Op(Ast node, Opcodes operation) {
		this.operation = operation;
		this.lineNumber = (node == null) ? 0 : node.getLineNumber();
	}

	public Op(Ast node, Opcodes operation, boolean bool) {
		this(node, operation);
		this.bool = bool;
	}

	public Op(Ast node, Opcodes operation, int integer) {
		this(node, operation);
		this.integer = integer;
	}

	public Op(Ast node, Opcodes operation, int integer, int integer2) {
		this(node, operation, integer);
		this.integer2 = integer2;
	}

	/**
	 * ARG_CONTEXT: the argument position and the offsets taken for a read (0) and a write (1) context.
	 */
	public Op(Ast node, Opcodes operation, int integer, int readOffset, int writeOffset) {
		// Index 0 of the table is the offset taken for a by-value parameter and index 1 the offset
		// for any other parameter, matching the 0 or 1 that jhARG_CONTEXT returns. isBranch counts
		// ARG_CONTEXT as a branch, and CodeType.type checks both offsets.
		this(node, operation, integer);
		this.branchTable = new int[] { readOffset, writeOffset };
	}

	public Op(Ast node, Opcodes operation, boolean bool, int integer) {
		this(node, operation, integer);
		this.bool = bool;
	}

	/**
	 * A conditional branch that knows the class of the value it tests.
	 */
	public Op(Ast node, Opcodes operation, int integer, Class expectingType) {
		// The integer here is the branch offset, which resolveBranch may later overwrite once the
		// target is known.
		this(node, operation, integer);
		this.expectingType = expectingType;
	}

	public Op(Ast node, Opcodes operation, Class expectingType) {
		this(node, operation);
		this.expectingType = expectingType;
	}

	public Op(Ast node, Opcodes operation, int integer, String string) {
		this(node, operation, integer);
		this.string = string;
	}

	public Op(Ast node, Opcodes operation, String string) {
		this(node, operation);
		this.string = string;
	}

	/**
	 * A VOID expected return also sets the bool, which LIST_INIT reads as "the first element is dropped".
	 */
	public Op(Ast node, Opcodes operation, int integer, ExpectedReturn expectedReturn) {
		this(node, operation, integer);
		this.expectedReturn = expectedReturn;
		this.bool = (expectedReturn == ExpectedReturn.VOID);
	}

	public Op(Ast node, Opcodes operation, ByteString byteString) {
		this(node, operation);
		this.byteString = byteString;
	}

	public Op(Ast node, Opcodes operation, ByteString byteString, boolean bool) {
		this(node, operation, byteString);
		this.bool = bool;
	}

	public Op(Ast node, Opcodes operation, ByteString byteString, Ast.Referability referability) {
		this(node, operation, byteString);
		this.referability = referability;
	}

	public Op(Ast node, Opcodes operation, boolean bool, Ast.Referability referability) {
		this(node, operation, bool);
		this.referability = referability;
	}

	public Op(Ast node, Opcodes operation, ByteString byteString, boolean bool, Ast.Referability referability) {
		this(node, operation, byteString, bool);
		this.referability = referability;
	}

	/**
	 * PROPERTY_INCDEC: the property name, the warning flag, and whether the result is kept (in the integer).
	 */
	public Op(Ast node, Opcodes operation, ByteString byteString, boolean bool, boolean keepResult,
			IncDecOperation incDecOperation) {
		this(node, operation, byteString, bool);
		// The keep flag is stored in the integer so that the bool can carry the warning flag.
		// stackEffect for PROPERTY_INCDEC reads integer != 0 as "one value kept".
		this.integer = keepResult ? 1 : 0;
		this.incDecOperation = incDecOperation;
	}

	public Op(Ast node, Opcodes operation, PHPValue value) {
		this(node, operation);
		this.value = value;
	}

	public Op(Ast node, Opcodes operation, PHPValue value, boolean bool) {
		this(node, operation, value);
		this.bool = bool;
	}

	public Op(Ast node, Opcodes operation, PHPValue value, boolean bool, Ast.Referability referability) {
		this(node, operation, value, bool);
		this.referability = referability;
	}

	public Op(Ast node, Opcodes operation, NameString nameOperand) {
		this(node, operation);
		this.nameOperand = nameOperand;
	}

	public Op(Ast node, Opcodes operation, NameString nameOperand, int integer) {
		this(node, operation, nameOperand);
		this.integer = integer;
	}

	public Op(Ast node, Opcodes operation, NameString nameOperand, int integer, int integer2) {
		this(node, operation, nameOperand, integer);
		this.integer2 = integer2;
	}

	public Op(Ast node, Opcodes operation, NameString nameOperand, NameString nameOperand2, int integer) {
		this(node, operation, nameOperand, integer);
		this.nameOperand2 = nameOperand2;
	}

	public Op(Ast node, Opcodes operation, int integer, NameString nameOperand, boolean bool) {
		this(node, operation, nameOperand, integer);
		this.bool = bool;
	}

	public Op(Ast node, Opcodes operation, NameString nameOperand, ByteString byteString) {
		this(node, operation, nameOperand);
		this.byteString = byteString;
	}

	public Op(Ast node, Opcodes operation, NameString nameOperand, ByteString byteString, boolean bool) {
		this(node, operation, nameOperand, byteString);
		this.bool = bool;
	}

	public Op(Ast node, Opcodes operation, NameString nameOperand, ByteString byteString, boolean bool,
			Ast.Referability referability) {
		this(node, operation, nameOperand, byteString, bool);
		this.referability = referability;
	}

	/**
	 * STATIC_PROPERTY_INCDEC: the class, the property name, whether the result is kept (in the bool).
	 */
	public Op(Ast node, Opcodes operation, NameString nameOperand, ByteString byteString, boolean bool,
			IncDecOperation incDecOperation) {
		// Here the bool is the keep flag, which stackEffect adds for STATIC_PROPERTY_INCDEC.
		this(node, operation, nameOperand, byteString, bool);
		this.incDecOperation = incDecOperation;
	}

	public Op(Ast node, Opcodes operation, Invocable invocable, boolean bool, int integer) {
		this(node, operation, bool, integer);
		this.invocable = invocable;
	}

	public Op(Ast node, Opcodes operation, Invocable invocable, int integer, ExpectedReturn expectedReturn,
			boolean bool) {
		this(node, operation, integer, expectedReturn);
		this.invocable = invocable;
		// This replaces the bool that the chained constructor derived from a VOID return, so for
		// these call ops the bool is exactly the value the generator passed.
		this.bool = bool;
	}

	public Op(Ast node, Opcodes operation, Ast.ForeachType foreachType) {
		this(node, operation);
		this.foreachType = foreachType;
	}

	/**
	 * Sets the branch offset, counted from the op after this one.
	 */
	public void resolveBranch(int offset) {
		// The offset shares the integer operand with the op's other uses. Example from
		// CodeType.resolveBranches: a branch at index 3 in code of 10 ops gets 10 - (3 + 1) = 6,
		// and lands at 3 + 1 + 6 = 10, the index the next added op will take.
		this.integer = offset;
	}

	/**
	 * The net number of values the op leaves on the stack (negative when it takes more than it
	 * gives). Call lookups keep the callee apart from the value stack, and a constant operand
	 * (name or key) replaces the value the op would otherwise take from the stack.
	 */
	int stackEffect() {
		// A constant name in the ByteString means the op does not take a name from the stack. For
		// example, ISSET_LOCAL with a name operand has onStack 0 and pushes one value.
		int onStack = (byteString == null) ? 1 : 0;
		// In the same way, a constant key in the value operand means no key is taken from the
		// stack.
		int keyOnStack = (value == null) ? 1 : 0;
		// For most users of it below, the bool means the op's result stays on the stack.
		int kept = bool ? 1 : 0;
		switch (operation) {
		// Pure producers: each one pushes one value and takes none.
		case PUSH:
		case PUSHTEMP:
		case CONSTANT:
		case NEW_ARRAY:
		case ARRAY_CONSTANT:
		case ARRAY_CONSTANT_W:
		case DUP:
		case DUP_W_TO_RW:
		case LOCAL_R:
		case LOCAL_U:
		case LOCAL_W:
		case LOCAL_RW:
		case LOCAL_I:
		case LOCAL_FE:
		case GLOBAL_R:
		case GLOBAL_U:
		case GLOBAL_W:
		case GLOBAL_RW:
		case GLOBAL_I:
		case GLOBAL_FE:
		case ISSET_GLOBAL:
		case NEW_CLASS_CONST:
		case LIST_NEXT:
			return 1;
		// With a constant name these push one value. With the name on the stack they replace it,
		// giving 1 - 1 = 0.
		case ISSET_LOCAL:
		case STATIC_PROPERTY:
		case ISSET_STATIC_PROPERTY:
			return 1 - onStack;
		// These replace the object, or take nothing, and also take a name from the stack when it
		// is not constant. PROPERTY_R on $o->$n takes the name and the object and gives one value,
		// -1; on $o->p it just replaces the object, 0.
		case UNSET_LOCAL:
		case UNSET_GLOBAL:
		case MAKE_GLOBAL:
		case UNSET_STATIC_PROPERTY_ERROR:
		case ISSET_PROPERTY:
		case PROPERTY_R:
		case PROPERTY_I:
		case PROPERTY_U:
		case PROPERTY_FE:
		case PROPERTY_RW:
			return -onStack;
		// Binary operators take two values and push one. ECHO, DROP, THROW and the conditional
		// branches consume the one value they use. Each of these nets -1.
		case ECHO:
		case DROP:
		case BRTRUE:
		case BRFALSE:
		case BREAK:
		case THROW:
		case FIND_METHOD:
		case FIND_VAR_FUNCTION:
		case FIND_STATIC_VAR_METHOD:
		case ARRAY_APPEND:
		case CMPLT:
		case CMPLE:
		case CMPGT:
		case CMPGE:
		case CMPID:
		case CMPEQ:
		case CMPNE:
		case CMPNI:
		case ADD:
		case SUB:
		case REM:
		case MUL:
		case DIV:
		case BITAND:
		case BITOR:
		case BITSLEFT:
		case BITSRIGHT:
		case BITXOR:
		case CONCAT:
		case CONCAT_ASBUF:
		case LOGAND:
		case LOGOR:
		case LOGXOR:
			return -1;
		// FIND_VAR_METHOD takes the method name and the object and leaves the callee off the value
		// stack. ARRAY_INSERT takes the key and the value and leaves the array. Both net -2.
		case FIND_VAR_METHOD:
		case ARRAY_INSERT:
			return -2;
		case RETURN:
		case EXIT:
		case TICKER:
			// the bool says a value is taken: the return value, the exit status, the ticks
			return -kept;
		// The target reference is taken and the result is pushed only when kept. So "$i++;" as a
		// statement nets -1, while $x = $i++ contributes 0 at this op.
		case PREINC:
		case PREDEC:
		case POSTINC:
		case POSTDEC:
			return kept - 1;
		// Nothing is taken from the stack; the list's value is pushed only when the assignment's
		// result is used.
		case LIST_FREE:
			return kept;
		// With a constant class name, INSTANCEOF replaces the object with the result, 0. With the
		// class on the stack it takes both and pushes one, -1.
		case INSTANCEOF:
			return (nameOperand == null) ? -1 : 0;
		// The integer counts the parts joined: four parts give 1 - 4 = -3.
		case MULTI_CONCAT:
			return 1 - integer;
		// The integer counts the values the call takes. Three arguments with the result used net 1
		// - 3 = -2; as a VOID statement the same call nets -3.
		case INVOKE_FUNCTION:
		case INVOKE_METHOD:
		case INVOKE_STATIC_METHOD:
		case INVOKE_CONSTRUCTOR:
		case CALL:
			return ((expectedReturn == ExpectedReturn.VOID) ? 0 : 1) - integer;
		// "$a = expr;" with a constant name nets 0 - 1 - 0 = -1, taking the value. "$$n = expr;"
		// takes the name as well, -2. Keeping the result adds one back in either case.
		case ASSIGN_VAL_LOCAL:
		case ASSIGN_REF_LOCAL:
		case ASSIGN_VAL_GLOBAL:
		case ASSIGN_REF_GLOBAL:
			return kept - 1 - onStack;
		// The value and the container are taken; the result is pushed when kept.
		case ASSIGN_VAL_ARRAY:
		case ASSIGN_REF_ARRAY:
			return kept - 2;
		// "$a[$k] = $v;" with its result unused nets 0 - 2 - 1 = -3, taking the value, key and
		// container. With a constant key and the result used it nets 1 - 2 - 0 = -1.
		case ASSIGN_VAL_INDEX:
		case ASSIGN_REF_INDEX:
			return kept - 2 - keyOnStack;
		// The value and the object are taken, plus the name when it is on the stack; the result is
		// pushed when kept.
		case ASSIGN_VAL_PROPERTY:
		case ASSIGN_VAL_PROPERTY_INPLACE:
		case ASSIGN_REF_PROPERTY:
			return kept - 2 - onStack;
		// The key, container and value are taken, matching the three stack parameters of
		// jhASSIGN_VAL_PROP_INDEXED; the result is pushed when kept.
		case ASSIGN_VAL_PROP_INDEXED:
			return kept - 3;
		// The class is a constant name operand, so only the value is taken, plus a name that is on
		// the stack.
		case ASSIGN_VAL_STATIC_PROPERTY:
		case ASSIGN_REF_STATIC_PROPERTY:
			return kept - 1 - onStack;
		// The read replaces the container with the element, and a key on the stack is taken as
		// well.
		case INDEX_R:
		case INDEX_I:
		case INDEX_U:
		case INDEX_FE:
		case ISSET_INDEX:
		case INDEX_ENCAPS:
			return -keyOnStack;
		// Nets -1 only when the bool is set and the key is not a constant; otherwise the container
		// is replaced by the reference, 0.
		case INDEX_W:
		case INDEX_RW:
			return (bool && value == null) ? -1 : 0;
		case INDEX_RW_OPASSIGN:
			// The key and the array stay below the reference for the ASSIGN_VAL_PROP_INDEXED that
			// follows; a missing or constant key is pushed in its place.
			return (bool && value == null) ? 1 : 2;
		// The reference is pushed above the object (and name), which stay for the
		// ASSIGN_VAL_PROPERTY_INPLACE that follows; its helper takes the value last.
		case PROPERTY_RW_INPLACE:
			return 1;
		// The container is taken, along with the key unless it is a constant, and nothing is
		// pushed: -2 or -1.
		case UNSET_INDEX:
			return -1 - keyOnStack;
		// The object is taken, along with the name unless it is a constant, and nothing is pushed.
		case UNSET_PROPERTY:
			return -1 - onStack;
		// The keep flag sits in the integer. $o->p++ used as a value with a constant name nets 1 -
		// 1 - 0 = 0, replacing the object; as a statement it nets -1.
		case PROPERTY_INCDEC:
			return ((integer != 0) ? 1 : 0) - 1 - onStack;
		// No object is involved: only a name on the stack is taken, and the result is pushed when
		// kept.
		case STATIC_PROPERTY_INCDEC:
			return kept - onStack;
		case FE_INIT:
			// The iterable is replaced by the value, and by the value and key with "key =>".
			return (foreachType == Ast.ForeachType.ARROW || foreachType == Ast.ForeachType.ARROWREF) ? 1 : 0;
		default:
			// Ops that replace the top value (casts, unary operators, INDIRECT, INCLUDE, EVAL,
			// CLASS_CONSTANT, NEW_CLASS, LIST_INIT, ...) or leave the stack alone (branches, SWAP,
			// REVERSE, FIND_FUNCTION, FIND_STATIC_METHOD, PREPARE_*, TRY_*, CATCH_ENTER, ...).
			return 0;
		}
	}

	/**
	 * The class of the value the op leaves on top of the stack, as far as it is known when the
	 * code is generated; PHPValue.class when it is not.
	 */
	Class resultType() {
		// CodeType.type uses this answer as the type of a whole code body, so there it matters
		// only for the op that ends the code. Any operation not listed stays at PHPValue.class.
		switch (operation) {
		case PUSH:
		case PUSHTEMP:
			// A constant's class is read from the value itself: a boolean or string literal is
			// typed, and any other value is not.
			if (value instanceof PHPBoolean) {
				return PHPBoolean.class;
			}
			return (value instanceof PHPString) ? PHPString.class : PHPValue.class;
		case CMPLT:
		case CMPLE:
		case CMPGT:
		case CMPGE:
		case CMPID:
		case CMPEQ:
		case CMPNE:
		case CMPNI:
		case CASTBOOL:
		case LOGNOT:
		case LOGAND:
		case LOGOR:
		case LOGXOR:
			return PHPBoolean.class;
		case CONCAT:
			// CONCAT gives a fresh mutable string unless its bool is set, in which case nothing is
			// promised.
			return bool ? PHPValue.class : PHPStringMutable.class;
		case CONCAT_ASBUF:
			return PHPStringMutable.class;
		default:
			return PHPValue.class;
		}
	}

	/**
	 * Whether the op may go on to an op other than the next, at the offset it holds (at the
	 * offsets of its branch table, for ARG_CONTEXT).
	 */
	boolean isBranch() {
		// CodeType.type and CodeType.hasBranches use this to find ops with a target. Each op
		// listed here keeps its offset in the integer, except ARG_CONTEXT, which keeps its offsets
		// in the branch table.
		switch (operation) {
		case BRANCH:
		case BRTRUE:
		case BRFALSE:
		case FE_INIT:
		case FE_NEXT:
		case TRY_ENTER:
		case CATCH_ENTER:
		case NEW_CLASS:
		case NEW_CLASS_CONST:
		case ARG_CONTEXT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Raises the notice for reading a variable that is not set.
	 */
	public static void raiseUndefinedVariableError(RuntimeInterpreter runtime, ByteString varName) {
		// The message names the variable. Callers go on with PHPNull.NULL after the notice, so the
		// read continues with null.
		runtime.raiseExecError(ErrorType.E_NOTICE, null, "Variable.Undefined", new Object[] { varName.getJavaString() });
	}

	public Opcodes getOperation() {
		return operation;
	}

	/**
	 * The operation's name, which is also the name of its level-2 helper.
	 */
	public String getName() {
		// The helpers are named jh followed by this name, with suffixes such as _RETURN or
		// _CONSTANTKEY for their variant forms.
		return operation.name();
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public boolean isTick() {
		return tick;
	}

	void setTick(boolean tick) {
		this.tick = tick;
	}

	/**
	 * Whether the op runs other PHP code, so a debugger stepping into it must be asked first.
	 */
	public boolean canBeSteppedInto() {
		// Calls, include and eval are the ops that run further PHP code.
		switch (operation) {
		case INVOKE_FUNCTION:
		case INVOKE_METHOD:
		case INVOKE_STATIC_METHOD:
		case INVOKE_CONSTRUCTOR:
		case CALL:
		case INCLUDE:
		case EVAL:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Whether the op stands on a source line a debugger can stop at.
	 */
	public boolean checkLineStep() {
		return lineNumber > 0 && operation != Opcodes.PHI && operation != Opcodes.ENTRY;
	}

	/**
	 * Whether the op defines the local named by its ByteString.
	 */
	public boolean isAssignment() {
		switch (operation) {
		case ASSIGN_VAL_LOCAL:
		case ASSIGN_REF_LOCAL:
		case UNSET_LOCAL:
		case ENTRY:
		case PHI:
			// These ops define a local only when they carry its name; without a ByteString they do
			// not count.
			return byteString != null;
		default:
			return false;
		}
	}

	public int getInteger() {
		return integer;
	}

	public int getInteger2() {
		return integer2;
	}

	public boolean getBool() {
		return bool;
	}

	public ByteString getByteString() {
		return byteString;
	}

	public NameString getNameOperand() {
		return nameOperand;
	}

	public NameString getNameOperand2() {
		return nameOperand2;
	}

	public PHPValue getPHPValue() {
		return value;
	}

	public String getString() {
		return string;
	}

	public Class getExpectingType() {
		return expectingType;
	}

	public Invocable getInvocable() {
		return invocable;
	}

	public ExpectedReturn getExpectedReturn() {
		return expectedReturn;
	}

	public IncDecOperation getIncDecOperation() {
		return incDecOperation;
	}

	public Ast.Referability getReferability() {
		return referability;
	}

	public Ast.ForeachType getForeachType() {
		return foreachType;
	}

	public int[] getBranchTable() {
		return branchTable;
	}

	public LatticeType getLatticeType() {
		return latticeType;
	}

	public void setLatticeType(LatticeType latticeType) {
		this.latticeType = latticeType;
	}

	/**
	 * The Java class the type specialiser keeps the op's result in.
	 */
	public Class getJavaClass() {
		// Before type analysis there is no lattice type, so the op's result is kept as a PHPValue.
		return (latticeType == null) ? PHPValue.class : latticeType.getJavaClass();
	}

	public int getSideIndex() {
		return sideIndex;
	}

	public void setSideIndex(int sideIndex) {
		this.sideIndex = sideIndex;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public Op getImmediateDominator() {
		return immediateDominator;
	}

	public void setImmediateDominator(Op immediateDominator) {
		this.immediateDominator = immediateDominator;
	}

	public ArrayList<FlowEdge> flowEdgesIn() {
		if (flowEdgesIn == null) {
			flowEdgesIn = new ArrayList<FlowEdge>();
		}
		return flowEdgesIn;
	}

	public ArrayList<FlowEdge> flowEdgesOut() {
		// Asking for the list creates it empty. CodeType.hasCFG therefore reports false until an
		// edge has been added to the first op.
		if (flowEdgesOut == null) {
			flowEdgesOut = new ArrayList<FlowEdge>();
		}
		return flowEdgesOut;
	}

	/** The SSA edges from the ops defining this op's operands. */
	public ArrayList<SSAEdge> operandEdges() {
		if (operandEdges == null) {
			operandEdges = new ArrayList<SSAEdge>();
		}
		return operandEdges;
	}

	/** The SSA edges to the ops using the value this op defines. */
	public ArrayList<SSAEdge> targetEdges() {
		if (targetEdges == null) {
			targetEdges = new ArrayList<SSAEdge>();
		}
		return targetEdges;
	}

	public ArrayList<Op> dominatorTreeChildren() {
		if (dominatorTreeChildren == null) {
			dominatorTreeChildren = new ArrayList<Op>();
		}
		return dominatorTreeChildren;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(lineNumber).append(": ").append(operation.name());
		// Example: integer 0 with integer2 5 prints " 0,5", while both at zero print neither.
		if (integer != 0 || integer2 != 0) {
			sb.append(' ').append(integer);
		}
		if (integer2 != 0) {
			sb.append(',').append(integer2);
		}
		if (bool) {
			sb.append(" true");
		}
		// Each object operand that is set is printed through its own toString, in this fixed
		// order; the tick mark comes last.
		for (Object operand : new Object[] { byteString, nameOperand, nameOperand2, value, string, invocable,
				expectedReturn, incDecOperation, referability, foreachType }) {
			if (operand != null) {
				sb.append(' ').append(operand);
			}
		}
		if (tick) {
			sb.append(" tick");
		}
		return sb.toString();
	}

	// ---- level-2 helpers (jh<NAME>): values, variables, arrays, operators ----

	/*
	 * Each helper takes what the op finds on the stack, deepest first, then the runtime and the
	 * op's constant operands, as ScriptCodeWriter.compileHelper passes them. The level-2 code
	 * calls them by name and the opcode interpreter calls the same ones. A variable is read from
	 * the frame's VarMap (the MAIN local mode; COOL and UNCOOL code keeps locals in JVM slots and
	 * uses ScriptHelpers instead); GLOBAL_* ops work on the super globals.
	 */

	public static void jhECHO(PHPValue value, RuntimeInterpreter runtime) {
		// deref first, so a reference prints the value it holds; the bytes go to the runtime's
		// print stream unchanged.
		byte[] bytes = value.deref().getByteArrayForOutput();
		runtime.getPrintStream().write(bytes, 0, bytes.length);
	}

	public static PHPValue jhCONSTANT(RuntimeInterpreter runtime, ByteString name) {
		PHPValue value = runtime.getConstants().getUnchecked(name);
		// getUnchecked answers Java null for an undefined constant without raising anything
		// itself, so both the notice and the fallback to the name are done here.
		if (value == null) {
			// PHP 5 takes an undefined constant for its own name
			runtime.raiseExecError(ErrorType.E_NOTICE, null, "Constant.UndefinedAssumed", new Object[] { name.getJavaString() });
			return PHPString.create(name);
		}
		return value;
	}

	public static void jhSILENCE_BEGIN(RuntimeInterpreter runtime) {
		// Begin and end are paired around a silenced expression. When an exception leaves that
		// expression, jhCATCH_ENTER calls abortSilence instead.
		runtime.getErrorHandler().beginSilence();
	}

	public static void jhSILENCE_END(RuntimeInterpreter runtime) {
		runtime.getErrorHandler().endSilence();
	}

	public static void jhTick(RuntimeInterpreter runtime) {
		runtime.getTicker().tick();
	}

	/** declare(ticks=N) { ... }: the count for the block, restored by TICK_POP. */
	public static void jhTICK_PUSH(PHPValue ticks, RuntimeInterpreter runtime) {
		// The tick count is the integer form of the declared value.
		runtime.getTicker().pushTicks(ticks.getInt());
	}

	public static void jhTICK_POP(RuntimeInterpreter runtime) {
		runtime.getTicker().popTicks();
	}

	public static void jhCHECK_TIMEOUT(RuntimeInterpreter runtime) {
		runtime.checkTimeout();
	}

	/**
	 * Java picks the PHPBoolean overload when the argument's static type is PHPBoolean; both
	 * overloads give the same answer.
	 */
	public static boolean jhIF_TRUE(PHPValue value) {
		return value.getBoolean();
	}

	public static boolean jhIF_TRUE(PHPBoolean value) {
		return value.getBoolean();
	}

	public static boolean jhIF_FALSE(PHPValue value) {
		return !value.getBoolean();
	}

	public static boolean jhIF_FALSE(PHPBoolean value) {
		return !value.getBoolean();
	}

	/**
	 * break/continue with a number of levels known only at run time (or more than the loops
	 * around it): the 0-based index of the BRANCH after the op that leaves that many loops.
	 */
	public static int jhBREAK(PHPValue levels, RuntimeInterpreter runtime, int loopNests) {
		// Example: "break 2" inside three loops gives count 2 and returns 1. A level of 0 or below
		// is taken as 1 and returns 0. "break 4" inside three loops raises the E_ERROR, whose
		// message gets "s" for a plural count, and returns 0.
		long count = levels.getInt();
		if (count < 1) {
			count = 1;
		}
		if (count > loopNests) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Statement.CannotBreak", new Object[] { Long.valueOf(count),
					(count == 1) ? "" : "s" });
			return 0;
		}
		return (int) count - 1;
	}

	/** The name a value gives as a variable name, interned as the names of the code are. */
	public static ByteString jhINTERNED_STRING(PHPValue name) {
		// deref first, so a reference yields its string. Interning makes the result the same
		// shared ByteString as a name written in the code.
		return name.deref().getByteString().intern();
	}

	// variables

	public static PHPValue jhLOCAL_R(RuntimeInterpreter runtime, ByteString name) {
		// getUnchecked answers Java null for a variable that is not set, and nothing is created.
		PHPValue value = runtime.getLocals().getUnchecked(name);
		if (value == null) {
			raiseUndefinedVariableError(runtime, name);
			return PHPNull.NULL;
		}
		return value;
	}

	/** For unset and foreach: the value, copied first when it is shared. */
	public static PHPValue jhLOCAL_U(RuntimeInterpreter runtime, ByteString name) {
		// Uses the writable lookup rather than LOCAL_R's plain one. A variable that is not set
		// still gets the notice and null.
		PHPValue value = runtime.getLocals().getWritableUnchecked(name);
		if (value == null) {
			raiseUndefinedVariableError(runtime, name);
			return PHPNull.NULL;
		}
		return value;
	}

	public static PHPValue jhLOCAL_FE(RuntimeInterpreter runtime, ByteString name) {
		// A foreach over a local reads it exactly as unset does.
		return jhLOCAL_U(runtime, name);
	}

	/** For isset and empty: no notice. */
	public static PHPValue jhLOCAL_I(RuntimeInterpreter runtime, ByteString name) {
		PHPValue value = runtime.getLocals().getUnchecked(name);
		return (value == null) ? PHPNull.NULL : value;
	}

	/** The variable as a writable reference, defined as null when it is not set. */
	public static PHPReference jhLOCAL_W(RuntimeInterpreter runtime, ByteString name) {
		// No notice here: the write itself defines the variable.
		return runtime.getLocals().getWritableReference(name);
	}

	/** As LOCAL_W, for a read before the write ($a .= ..., $a++): a variable not set is noticed. */
	public static PHPReference jhLOCAL_RW(RuntimeInterpreter runtime, ByteString name) {
		VarMap locals = runtime.getLocals();
		// The check must come before getWritableReference, which defines the variable; in the
		// other order the notice could never be raised.
		if (locals.getUnchecked(name) == null) {
			raiseUndefinedVariableError(runtime, name);
		}
		return locals.getWritableReference(name);
	}

	/** $$name read. */
	public static PHPValue jhINDIRECT(PHPValue name, RuntimeInterpreter runtime) {
		// The name is interned before the lookup, so $$n finds the same variable as a literal
		// $name.
		return jhLOCAL_R(runtime, jhINTERNED_STRING(name));
	}

	public static PHPReference jhINDIRECT_W(PHPValue name, RuntimeInterpreter runtime) {
		return runtime.getLocals().getWritableReference(jhINTERNED_STRING(name));
	}

	public static void jhASSIGN_VAL_LOCAL(PHPValue value, ByteString name, RuntimeInterpreter runtime) {
		runtime.getLocals().assignValue(name, value);
	}

	public static PHPValue jhASSIGN_VAL_LOCAL_RETURN(PHPValue value, ByteString name, RuntimeInterpreter runtime) {
		runtime.getLocals().assignValue(name, value);
		// The _RETURN form serves an assignment whose value is used. It gives back the
		// dereferenced value, so the expression yields a plain value and not a reference.
		return value.deref();
	}

	/** Binds the variable to the reference; a value that is not a reference is assigned as with "=". */
	public static void jhASSIGN_REF_LOCAL(PHPValue value, ByteString name, RuntimeInterpreter runtime) {
		// A temporary that is not a reference cannot be bound, so it is stored by value with an
		// E_STRICT notice.
		if (!value.isRef()) {
			jhASSIGN_REF_LOCAL_WARNING_NOT_REFERABLE(value, name, runtime);
			return;
		}
		runtime.getLocals().assignRef(name, value.castToReference());
	}

	public static void jhASSIGN_REF_LOCAL_WARNING_NOT_REFERABLE(PHPValue value, ByteString name, RuntimeInterpreter runtime) {
		runtime.raiseExecError(ErrorType.E_STRICT, null, "Variables.TemporaryByRef", null);
		runtime.getLocals().assignValue(name, value);
	}

	public static PHPValue jhISSET_LOCAL(RuntimeInterpreter runtime, ByteString name) {
		// Both the local and the super global forms share the COOL test on the looked-up value.
		return jhISSET_LOCAL_COOL(runtime.getLocals().getUnchecked(name));
	}

	public static PHPValue jhISSET_LOCAL(PHPValue name, RuntimeInterpreter runtime) {
		// The name taken from the stack is interned first, so $$n is tested as the literal name
		// would be.
		return jhISSET_LOCAL(runtime, jhINTERNED_STRING(name));
	}

	public static PHPValue jhEMPTY_LOCAL(RuntimeInterpreter runtime, ByteString name) {
		return jhEMPTY_LOCAL_COOL(runtime.getLocals().getUnchecked(name));
	}

	public static PHPValue jhEMPTY_LOCAL(PHPValue name, RuntimeInterpreter runtime) {
		return jhEMPTY_LOCAL(runtime, jhINTERNED_STRING(name));
	}

	/** isset() of a value that is null (Java null) when the variable is not set. */
	public static PHPValue jhISSET_LOCAL_COOL(PHPValue value) {
		// False for a variable that is not set (Java null) and for one holding PHP null. True for
		// any other value, false and 0 included.
		return PHPBoolean.createBool(value != null && value.getType() != PHPValue.Types.PHPTYPE_NULL);
	}

	public static PHPValue jhEMPTY_LOCAL_COOL(PHPValue value) {
		// True when the variable is not set or when its value is false as a boolean.
		return PHPBoolean.createBool(value == null || !value.getBoolean());
	}

	public static void jhUNSET_LOCAL(RuntimeInterpreter runtime, ByteString name) {
		// Removes the name from the frame's locals.
		runtime.getLocals().unset(name);
	}

	public static void jhUNSET_LOCAL(PHPValue name, RuntimeInterpreter runtime) {
		runtime.getLocals().unset(jhINTERNED_STRING(name));
	}

	public static PHPValue jhGLOBAL_R(RuntimeInterpreter runtime, ByteString name) {
		// Same pattern as the locals, but against the super globals table instead of the frame's
		// VarMap.
		PHPValue value = runtime.getSuperGlobals().getUnchecked(name);
		if (value == null) {
			raiseUndefinedVariableError(runtime, name);
			return PHPNull.NULL;
		}
		return value;
	}

	public static PHPValue jhGLOBAL_I(RuntimeInterpreter runtime, ByteString name) {
		PHPValue value = runtime.getSuperGlobals().getUnchecked(name);
		return (value == null) ? PHPNull.NULL : value;
	}

	public static PHPReference jhGLOBAL_W(RuntimeInterpreter runtime, ByteString name) {
		return runtime.getSuperGlobals().getWritableReference(name);
	}

	public static PHPReference jhGLOBAL_RW(RuntimeInterpreter runtime, ByteString name) {
		// As with LOCAL_RW, the check precedes the writable lookup that would define the entry.
		if (runtime.getSuperGlobals().getUnchecked(name) == null) {
			raiseUndefinedVariableError(runtime, name);
		}
		return jhGLOBAL_W(runtime, name);
	}

	public static PHPReference jhGLOBAL_U(RuntimeInterpreter runtime, ByteString name) {
		// Unlike LOCAL_U and LOCAL_FE, these forms go through GLOBAL_RW, so an unset global gets
		// the notice and is then made writable.
		return jhGLOBAL_RW(runtime, name);
	}

	public static PHPReference jhGLOBAL_FE(RuntimeInterpreter runtime, ByteString name) {
		return jhGLOBAL_RW(runtime, name);
	}

	public static PHPValue jhISSET_GLOBAL(RuntimeInterpreter runtime, ByteString name) {
		return jhISSET_LOCAL_COOL(runtime.getSuperGlobals().getUnchecked(name));
	}

	public static PHPValue jhEMPTY_GLOBAL(RuntimeInterpreter runtime, ByteString name) {
		return jhEMPTY_LOCAL_COOL(runtime.getSuperGlobals().getUnchecked(name));
	}

	public static void jhUNSET_GLOBAL(RuntimeInterpreter runtime, ByteString name) {
		runtime.getSuperGlobals().unset(name);
	}

	public static void jhUNSET_GLOBAL(PHPValue name, RuntimeInterpreter runtime) {
		runtime.getSuperGlobals().unset(jhINTERNED_STRING(name));
	}

	public static void jhASSIGN_VAL_GLOBAL(PHPValue value, ByteString name, RuntimeInterpreter runtime) {
		runtime.getSuperGlobals().assignValue(name, value);
	}

	public static PHPValue jhASSIGN_VAL_GLOBAL_RETURN(PHPValue value, ByteString name, RuntimeInterpreter runtime) {
		runtime.getSuperGlobals().assignValue(name, value);
		return value.deref();
	}

	public static void jhASSIGN_REF_GLOBAL(PHPValue value, ByteString name, RuntimeInterpreter runtime) {
		if (!value.isRef()) {
			// The same fallback as for locals: a temporary is assigned by value with E_STRICT.
			runtime.raiseExecError(ErrorType.E_STRICT, null, "Variables.TemporaryByRef", null);
			runtime.getSuperGlobals().assignValue(name, value);
			return;
		}
		runtime.getSuperGlobals().assignRef(name, value.castToReference());
	}

	public static PHPValue jhASSIGN_REF_GLOBAL_RETURN(PHPValue value, ByteString name, RuntimeInterpreter runtime) {
		jhASSIGN_REF_GLOBAL(value, name, runtime);
		// Unlike jhASSIGN_VAL_GLOBAL_RETURN, the value comes back without deref, so a kept result
		// is the reference itself.
		return value;
	}

	/** global $name: the local is bound to the global's reference. */
	public static void jhMAKE_GLOBAL(RuntimeInterpreter runtime, ByteString name) {
		// The reference comes from getGlobals, the script's global variables, and not from the
		// super globals that the GLOBAL_* ops use. Binding the local with assignRef makes writes
		// through either name visible through the other.
		PHPReference global = runtime.getGlobals().getWritableReference(name);
		runtime.getLocals().assignRef(name, global);
	}

	public static void jhMAKE_GLOBAL(PHPValue name, RuntimeInterpreter runtime) {
		jhMAKE_GLOBAL(runtime, jhINTERNED_STRING(name));
	}

	/** static $name: the local is bound to the function's static variable. */
	public static void jhLOAD_STATIC(RuntimeInterpreter runtime, ByteString name) {
		// The frame's static variable scope holds the value between calls. Binding the local by
		// reference means writes to the local change the static.
		PHPValue value = runtime.getStackFrame().getStaticVariableScope().getStaticVariable(runtime, name);
		runtime.getLocals().assignRef(name, value.castToReference());
	}

	// operators

	public static PHPBoolean jhCMPLT(PHPValue v1, PHPValue v2) {
		// Each comparison delegates to Operators and answers a PHPBoolean, which matches what
		// resultType reports for the CMP ops.
		return Operators.compareLessThanBoolean(v1, v2);
	}

	public static PHPBoolean jhCMPLE(PHPValue v1, PHPValue v2) {
		return Operators.compareLessThanOrEqualBoolean(v1, v2);
	}

	public static PHPBoolean jhCMPGT(PHPValue v1, PHPValue v2) {
		return Operators.compareGreaterThanBoolean(v1, v2);
	}

	public static PHPBoolean jhCMPGE(PHPValue v1, PHPValue v2) {
		// CMPGE is CMPLE with the operands swapped: $a >= $b is computed as $b <= $a.
		return Operators.compareLessThanOrEqualBoolean(v2, v1);
	}

	public static PHPBoolean jhCMPEQ(PHPValue v1, PHPValue v2) {
		return Operators.compareEqualBoolean(v1, v2);
	}

	public static PHPBoolean jhCMPNE(PHPValue v1, PHPValue v2) {
		return Operators.compareNotEqualBoolean(v1, v2);
	}

	public static PHPBoolean jhCMPID(PHPValue v1, PHPValue v2) {
		return Operators.compareIdenticalBoolean(v1, v2);
	}

	public static PHPBoolean jhCMPNI(PHPValue v1, PHPValue v2) {
		return Operators.compareNotIdenticalBoolean(v1, v2);
	}

	/**
	 * The arithmetic and bitwise helpers delegate to Operators, with the operands in stack order
	 * (left operand first).
	 */
	public static AbstractDirectPHPValue jhADD(PHPValue v1, PHPValue v2) {
		return Operators.add(v1, v2);
	}

	public static AbstractDirectPHPValue jhSUB(PHPValue v1, PHPValue v2) {
		return Operators.subtract(v1, v2);
	}

	public static AbstractDirectPHPValue jhMUL(PHPValue v1, PHPValue v2) {
		return Operators.multiply(v1, v2);
	}

	public static AbstractDirectPHPValue jhDIV(PHPValue v1, PHPValue v2) {
		return Operators.divide(v1, v2);
	}

	public static AbstractDirectPHPValue jhREM(PHPValue v1, PHPValue v2) {
		return Operators.remainder(v1, v2);
	}

	public static AbstractDirectPHPValue jhBITAND(PHPValue v1, PHPValue v2) {
		return Operators.bitwiseAnd(v1, v2);
	}

	public static AbstractDirectPHPValue jhBITOR(PHPValue v1, PHPValue v2) {
		return Operators.bitwiseOr(v1, v2);
	}

	public static AbstractDirectPHPValue jhBITXOR(PHPValue v1, PHPValue v2) {
		return Operators.bitwiseXOr(v1, v2);
	}

	public static AbstractDirectPHPValue jhBITSLEFT(PHPValue v1, PHPValue v2) {
		return Operators.bitwiseShiftLeft(v1, v2);
	}

	public static AbstractDirectPHPValue jhBITSRIGHT(PHPValue v1, PHPValue v2) {
		return Operators.bitwiseShiftRight(v1, v2);
	}

	/*
	 * The long forms: the TypeSpecialiser calls these on operands it has typed int
	 * (debug_type_specialisation); a _SPECIALISED helper gives a long from a value.
	 */

	public static long jhADD(long v1, long v2) {
		// These take raw Java longs and build no PHP value. Java chooses them over the PHPValue
		// forms by the static types of the arguments.
		return v1 + v2;
	}

	public static long jhSUB(long v1, long v2) {
		return v1 - v2;
	}

	public static long jhBITAND(long v1, long v2) {
		return v1 & v2;
	}

	public static long jhBITOR(long v1, long v2) {
		return v1 | v2;
	}

	public static long jhBITXOR(long v1, long v2) {
		return v1 ^ v2;
	}

	public static long jhBITSLEFT(long v1, long v2) {
		return v1 << v2;
	}

	public static long jhBITSRIGHT(long v1, long v2) {
		return v1 >> v2;
	}

	/**
	 * The _SPECIALISED forms produce a long so the result stays unboxed. Given a PHPValue, they
	 * run the PHP operator and take getInt of its result.
	 */
	public static long jhNEG_SPECIALISED(long value) {
		return -value;
	}

	public static long jhPLUS_SPECIALISED(long value) {
		return value;
	}

	public static long jhPLUS_SPECIALISED(PHPValue value) {
		// deref before the unary plus, as in jhPLUS.
		return Operators.unaryPlus(value.deref()).getInt();
	}

	public static long jhBITNOT_SPECIALISED(long value) {
		return ~value;
	}

	public static long jhBITNOT_SPECIALISED(PHPValue value) {
		return Operators.bitwiseNot(value).getInt();
	}

	public static long jhCASTINT_SPECIALISED(PHPValue value) {
		return Operators.intCast(value).getInt();
	}

	public static PHPBoolean jhLOGNOT(long value) {
		// A long counts as false only at 0, so this answers true only for 0.
		return PHPBoolean.createBool(value == 0);
	}

	/*
	 * The _INPLACE forms are the compound assignments ($a += $b): the right operand, then the
	 * reference to the variable, which is the left operand and takes the result.
	 */

	public static AbstractDirectPHPValue jhADD_INPLACE(PHPValue value, PHPReference target) {
		return assignInPlace(target, Operators.add(target, value));
	}

	public static AbstractDirectPHPValue jhSUB_INPLACE(PHPValue value, PHPReference target) {
		// The variable is the left operand, so it is passed first. With $a = 7, "$a -= 2" calls
		// subtract(7, 2), stores 5 in $a and gives 5 as the value of the expression.
		return assignInPlace(target, Operators.subtract(target, value));
	}

	public static AbstractDirectPHPValue jhMUL_INPLACE(PHPValue value, PHPReference target) {
		return assignInPlace(target, Operators.multiply(target, value));
	}

	public static AbstractDirectPHPValue jhDIV_INPLACE(PHPValue value, PHPReference target) {
		return assignInPlace(target, Operators.divide(target, value));
	}

	public static AbstractDirectPHPValue jhREM_INPLACE(PHPValue value, PHPReference target) {
		return assignInPlace(target, Operators.remainder(target, value));
	}

	public static AbstractDirectPHPValue jhBITAND_INPLACE(PHPValue value, PHPReference target) {
		return assignInPlace(target, Operators.bitwiseAnd(target, value));
	}

	public static AbstractDirectPHPValue jhBITOR_INPLACE(PHPValue value, PHPReference target) {
		return assignInPlace(target, Operators.bitwiseOr(target, value));
	}

	public static AbstractDirectPHPValue jhBITXOR_INPLACE(PHPValue value, PHPReference target) {
		return assignInPlace(target, Operators.bitwiseXOr(target, value));
	}

	public static AbstractDirectPHPValue jhBITSLEFT_INPLACE(PHPValue value, PHPReference target) {
		return assignInPlace(target, Operators.bitwiseShiftLeft(target, value));
	}

	public static AbstractDirectPHPValue jhBITSRIGHT_INPLACE(PHPValue value, PHPReference target) {
		return assignInPlace(target, Operators.bitwiseShiftRight(target, value));
	}

	public static PHPBoolean jhLOGAND_INPLACE(PHPValue value, PHPReference target) {
		// logicalAnd answers a PHPBoolean, so the cast of what assignInPlace hands back holds; the
		// OR and XOR forms work the same way.
		return (PHPBoolean) assignInPlace(target, Operators.logicalAnd(target, value));
	}

	public static PHPBoolean jhLOGOR_INPLACE(PHPValue value, PHPReference target) {
		return (PHPBoolean) assignInPlace(target, Operators.logicalOr(target, value));
	}

	public static PHPBoolean jhLOGXOR_INPLACE(PHPValue value, PHPReference target) {
		return (PHPBoolean) assignInPlace(target, Operators.logicalXOr(target, value));
	}

	public static PHPReference jhCONCAT_INPLACE(PHPValue value, PHPReference target) {
		// Concatenation changes the referenced string and hands the reference back rather than a
		// new value.
		return Operators.concatenateInPlace(target, value);
	}

	private static AbstractDirectPHPValue assignInPlace(PHPReference target, AbstractDirectPHPValue result) {
		// The result is stored into the variable's reference and also returned, as the value of
		// the compound assignment.
		target.setReference(result);
		return result;
	}

	public static PHPBoolean jhLOGAND(PHPValue v1, PHPValue v2) {
		return Operators.logicalAnd(v1, v2);
	}

	public static PHPBoolean jhLOGOR(PHPValue v1, PHPValue v2) {
		return Operators.logicalOr(v1, v2);
	}

	public static PHPBoolean jhLOGXOR(PHPValue v1, PHPValue v2) {
		return Operators.logicalXOr(v1, v2);
	}

	public static PHPBoolean jhLOGNOT(PHPValue value) {
		return Operators.logicalNot(value);
	}

	public static AbstractDirectPHPValue jhBITNOT(PHPValue value) {
		return Operators.bitwiseNot(value);
	}

	public static AbstractNumberPHPValue jhNEG(PHPValue value) {
		return Operators.negateValue(value);
	}

	public static PHPValue jhPLUS(PHPValue value) {
		return Operators.unaryPlus(value.deref());
	}

	public static PHPValue jhCASTARRY(PHPValue value) {
		return Operators.arrayCast(value);
	}

	public static PHPBoolean jhCASTBOOL(PHPValue value) {
		return Operators.boolCast(value);
	}

	public static PHPValue jhCASTDOUB(PHPValue value) {
		return Operators.doubleCast(value);
	}

	public static PHPValue jhCASTINT(PHPValue value) {
		return Operators.intCast(value);
	}

	public static PHPValue jhCASTOBJ(PHPValue value) {
		return Operators.objectCast(value);
	}

	public static PHPValue jhCASTSTR(PHPValue value) {
		return Operators.stringCast(value);
	}

	public static PHPStringMutable jhCONCAT(PHPValue v1, PHPValue v2) {
		return Operators.concatenate(v1, v2);
	}

	/** Appends to a string buffer that only the code holds (no copy of the buffer). */
	public static PHPStringMutable jhCONCAT_ASBUF(PHPStringMutable buffer, PHPString value) {
		// The buffer is changed in place and returned, so a chain of CONCAT_ASBUF ops keeps
		// growing one buffer.
		return buffer.concatenateInPlace(value);
	}

	public static PHPStringMutable jhCONCAT_ASBUF(PHPStringMutable buffer, PHPValue value) {
		// A non-string operand is first converted with getPHPString.
		return buffer.concatenateInPlace(value.getPHPString());
	}

	/** The operands in source order. */
	public static PHPValue jhMULTI_CONCAT(PHPValue[] values) {
		return Operators.multi_concat(values);
	}

	public static AbstractDirectPHPValue jhPREINC(PHPReference target) {
		// The value is read after the change: with $i = 5, ++$i gives 6.
		Operators.incrementVar(target);
		return target.deref();
	}

	public static AbstractDirectPHPValue jhPREDEC(PHPReference target) {
		Operators.decrementVar(target);
		return target.deref();
	}

	/** The value before the change: incrementVar puts a new value in the reference. */
	public static AbstractDirectPHPValue jhPOSTINC(PHPReference target) {
		// With $i = 5, $i++ gives 5 and leaves $i at 6.
		AbstractDirectPHPValue before = target.deref();
		Operators.incrementVar(target);
		return before;
	}

	public static AbstractDirectPHPValue jhPOSTDEC(PHPReference target) {
		AbstractDirectPHPValue before = target.deref();
		Operators.decrementVar(target);
		return before;
	}

	public static void jhPREINC_NORETURN(PHPReference target) {
		// When the result is dropped, the pre and post forms have the same effect, so the post
		// forms below only change the variable.
		Operators.incrementVar(target);
	}

	public static void jhPREDEC_NORETURN(PHPReference target) {
		Operators.decrementVar(target);
	}

	public static void jhPOSTINC_NORETURN(PHPReference target) {
		Operators.incrementVar(target);
	}

	public static void jhPOSTDEC_NORETURN(PHPReference target) {
		Operators.decrementVar(target);
	}

	// arrays: a key on the stack is below the indexed value; a constant key comes last

	public static PHPValue jhNEW_ARRAY() {
		// A new empty array for an array literal, to be filled by the ARRAY_APPEND and
		// ARRAY_INSERT helpers.
		return new PHPArray();
	}

	/** A constant array literal: a copy that shares the constant's elements until written. */
	public static PHPValue jhARRAY_CONSTANT(PHPValue constant) {
		// ARRAY_CONSTANT and ARRAY_CONSTANT_W both give mutable() of the constant.
		return constant.mutable();
	}

	public static PHPValue jhARRAY_CONSTANT_W(PHPValue constant) {
		return constant.mutable();
	}

	/** Array literal: array(value). */
	public static PHPValue jhARRAY_APPEND_VAL(PHPValue array, PHPValue value) {
		// putAtTail's flag says whether the element is stored as a reference (jhARRAY_APPEND_REF)
		// or as a value. The array is returned, so the next element goes into the same literal.
		ArrayFacade.putAtTail(array, value, false);
		return array;
	}

	/** array(&$variable). */
	public static PHPValue jhARRAY_APPEND_REF(PHPValue array, PHPValue reference) {
		ArrayFacade.putAtTail(array, reference, true);
		return array;
	}

	/** array(key => value). */
	public static PHPValue jhARRAY_INSERT_VAL(PHPValue array, PHPValue key, PHPValue value) {
		// The keyed forms also return the array for the next element; the _REF form stores the
		// reference itself.
		ArrayFacade.assignValue(array, key, value);
		return array;
	}

	public static PHPValue jhARRAY_INSERT_REF(PHPValue array, PHPValue key, PHPValue reference) {
		ArrayFacade.assignReference(array, key, reference);
		return array;
	}

	/**
	 * Before a write through an index: a variable holding null, false or "" becomes an empty
	 * array, as PHP 5 creates arrays on first use.
	 */
	public static PHPValue jhARRAY_INIT_CHECK(PHPValue container) {
		boolean unset;
		// Example: null, false and "" count as unset and become an empty array. true, "0" (length
		// 1), 0, and any array or object are returned as they are.
		switch (container.getType()) {
		case PHPTYPE_NULL:
			unset = true;
			break;
		case PHPTYPE_BOOLEAN:
			unset = !container.getBoolean();
			break;
		case PHPTYPE_STRING:
			unset = container.getByteArray().length == 0;
			break;
		default:
			unset = false;
			break;
		}
		if (!unset) {
			return container;
		}
		// A reference has its content replaced, so the variable itself now holds the new array; a
		// plain value is replaced only on the stack.
		if (container.isRef()) {
			container.set(new PHPArray());
			return container;
		}
		return new PHPArray();
	}

	public static PHPValue jhINDEX_R(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		// The key comes first because it lies below the container on the stack; the _CONSTANTKEY
		// forms take it last, from the op.
		return Indexable.getReading(runtime, key, indexable);
	}

	public static PHPValue jhINDEX_R_CONSTANTKEY(PHPValue indexable, RuntimeInterpreter runtime, PHPValue key) {
		return Indexable.getReading(runtime, key, indexable);
	}

	public static PHPValue jhINDEX_FE(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		return Indexable.getReadingPrepFE(key, indexable, runtime);
	}

	public static PHPValue jhINDEX_FE_CONSTANTKEY(PHPValue indexable, RuntimeInterpreter runtime, PHPValue key) {
		return Indexable.getReadingPrepFE(key, indexable, runtime);
	}

	public static PHPValue jhINDEX_I(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		return Indexable.getPrepIsset(key, indexable, runtime);
	}

	public static PHPValue jhINDEX_I_CONSTANTKEY(PHPValue indexable, RuntimeInterpreter runtime, PHPValue key) {
		return Indexable.getPrepIsset(key, indexable, runtime);
	}

	public static PHPValue jhINDEX_U(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		return Indexable.getPrepUnset(key, indexable, runtime);
	}

	public static PHPValue jhINDEX_U_CONSTANTKEY(PHPValue indexable, RuntimeInterpreter runtime, PHPValue key) {
		return Indexable.getPrepUnset(key, indexable, runtime);
	}

	/** $a[] for a write: a new element at the end. */
	public static PHPReference jhINDEX_W(PHPValue indexable, RuntimeInterpreter runtime) {
		// The three overloads are told apart by parameter order: no key for $a[], a constant key
		// last, or a stack key first.
		return Indexable.getWritable(indexable, runtime);
	}

	public static PHPReference jhINDEX_W(PHPValue indexable, RuntimeInterpreter runtime, PHPValue key) {
		return Indexable.getWritable(key, indexable, runtime);
	}

	public static PHPReference jhINDEX_W(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		return Indexable.getWritable(key, indexable, runtime);
	}

	public static PHPReference jhINDEX_RW(PHPValue indexable, RuntimeInterpreter runtime) {
		return Indexable.getReadingPrepWrite(indexable, runtime);
	}

	public static PHPReference jhINDEX_RW(PHPValue indexable, RuntimeInterpreter runtime, PHPValue key) {
		return Indexable.getReadingPrepWrite(key, indexable, runtime);
	}

	public static PHPReference jhINDEX_RW(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		return Indexable.getReadingPrepWrite(key, indexable, runtime);
	}

	/** $a[k] op= value: the element; the key and container stay below for ASSIGN_VAL_PROP_INDEXED. */
	public static PHPReference jhINDEX_RW_OPASSIGN(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		// The element comes back as a reference for the operator to change in place; the key and
		// container are left for ASSIGN_VAL_PROP_INDEXED.
		return Indexable.getReadingPrepWriteOpassign(key, indexable, runtime);
	}

	/** $a[] op= value: the key is a null placeholder. */
	public static PHPReference jhINDEX_RW_OPASSIGN_NOKEY(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		// The placeholder key is not passed on.
		return Indexable.getReadingPrepWriteOpassign(indexable, runtime);
	}

	/** "$a[key]" in a string: the array, then the key. */
	public static PHPValue jhINDEX_ENCAPS(PHPValue indexable, PHPValue key, RuntimeInterpreter runtime) {
		// Here the container lies below the key, the opposite order to INDEX_R, so the parameters
		// are swapped around the same Indexable read.
		return Indexable.getReading(runtime, key, indexable);
	}

	public static PHPValue jhINDEX_ENCAPS_W(PHPValue indexable, PHPValue key, RuntimeInterpreter runtime) {
		// The _W form does the same read as INDEX_ENCAPS.
		return Indexable.getReading(runtime, key, indexable);
	}

	public static PHPValue jhISSET_INDEX(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		// The last flag is false for isset() and true for empty(); the boolean from
		// Indexable.isSet is wrapped unchanged.
		return PHPBoolean.createBool(Indexable.isSet(runtime, indexable, key, false));
	}

	public static PHPValue jhISSET_INDEX_CONSTANTKEY(PHPValue indexable, RuntimeInterpreter runtime, PHPValue key) {
		return PHPBoolean.createBool(Indexable.isSet(runtime, indexable, key, false));
	}

	public static PHPValue jhEMPTY_INDEX(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		return PHPBoolean.createBool(Indexable.isSet(runtime, indexable, key, true));
	}

	public static PHPValue jhEMPTY_INDEX_CONSTANTKEY(PHPValue indexable, RuntimeInterpreter runtime, PHPValue key) {
		return PHPBoolean.createBool(Indexable.isSet(runtime, indexable, key, true));
	}

	public static void jhUNSET_INDEX(PHPValue key, PHPValue indexable, RuntimeInterpreter runtime) {
		// The stack-key and constant-key forms are told apart by parameter order, as with the
		// INDEX helpers.
		Indexable.unset(runtime, indexable, key);
	}

	public static void jhUNSET_INDEX(PHPValue indexable, RuntimeInterpreter runtime, PHPValue key) {
		Indexable.unset(runtime, indexable, key);
	}

	/** $a[] = value. */
	public static void jhASSIGN_VAL_ARRAY(PHPValue value, PHPValue indexable) {
		// The container receives the value as a new element with no key.
		Indexable.assignValueNoKey(indexable, value);
	}

	public static PHPValue jhASSIGN_VAL_ARRAY_RETURN(PHPValue value, PHPValue indexable) {
		Indexable.assignValueNoKey(indexable, value);
		return value.deref();
	}

	/** $a[] =& reference. */
	public static void jhASSIGN_REF_ARRAY(PHPValue value, PHPValue indexable) {
		// Only a reference can be bound; anything else goes to the WARNING_NOT_REFERABLE form.
		if (!value.isRef()) {
			jhASSIGN_REF_ARRAY_WARNING_NOT_REFERABLE(value, indexable);
			return;
		}
		Indexable.assignReferenceNoKey(indexable, value);
	}

	public static PHPValue jhASSIGN_REF_ARRAY_RETURN(PHPValue value, PHPValue indexable) {
		jhASSIGN_REF_ARRAY(value, indexable);
		return value;
	}

	/** A value that is not a variable is assigned by value, with the E_STRICT notice. */
	public static void jhASSIGN_REF_ARRAY_WARNING_NOT_REFERABLE(PHPValue value, PHPValue indexable) {
		// No runtime is passed to this helper, so the thread's runtime raises the notice.
		ThreadLocalRuntime.getRuntimeInterpreter().raiseExecError(ErrorType.E_STRICT, null, "Variables.TemporaryByRef", null);
		Indexable.assignValueNoKey(indexable, value);
	}

	public static PHPValue jhASSIGN_REF_ARRAY_RETURN_WARNING_NOT_REFERABLE(PHPValue value, PHPValue indexable) {
		jhASSIGN_REF_ARRAY_WARNING_NOT_REFERABLE(value, indexable);
		// deref, so the kept result is the plain value that was stored.
		return value.deref();
	}

	/** $a[key] = value: the value, the key, then the container. */
	public static void jhASSIGN_VAL_INDEX(PHPValue value, PHPValue key, PHPValue indexable) {
		assignIndex(value, key, indexable);
	}

	public static PHPValue jhASSIGN_VAL_INDEX_RETURN(PHPValue value, PHPValue key, PHPValue indexable) {
		return assignIndex(value, key, indexable);
	}

	public static void jhASSIGN_VAL_INDEX_CONSTANTKEY(PHPValue value, PHPValue indexable, PHPValue key) {
		assignIndex(value, key, indexable);
	}

	public static PHPValue jhASSIGN_VAL_INDEX_RETURN_CONSTANTKEY(PHPValue value, PHPValue indexable, PHPValue key) {
		return assignIndex(value, key, indexable);
	}

	/** The value assigned: for a string offset, the one character written. */
	private static PHPValue assignIndex(PHPValue value, PHPValue key, PHPValue indexable) {
		// A string container is written through assignStringValue, which gives back the bytes
		// written or null; null makes the value of the assignment PHP null.
		if (indexable.getType() == PHPValue.Types.PHPTYPE_STRING) {
			byte[] written = Indexable.assignStringValue(indexable, key, value);
			return (written == null) ? PHPNull.NULL : PHPString.create(written);
		}
		// Any other container takes the value, and the result is the dereferenced value.
		Indexable.assignValue(indexable, key, value);
		return value.deref();
	}

	public static void jhASSIGN_REF_INDEX(PHPValue value, PHPValue key, PHPValue indexable) {
		// The reference is handed to Indexable as it is, and the _RETURN forms give it back
		// without deref.
		Indexable.assignReference(indexable, key, value);
	}

	public static PHPValue jhASSIGN_REF_INDEX_RETURN(PHPValue value, PHPValue key, PHPValue indexable) {
		Indexable.assignReference(indexable, key, value);
		return value;
	}

	public static void jhASSIGN_REF_INDEX_CONSTANTKEY(PHPValue value, PHPValue indexable, PHPValue key) {
		Indexable.assignReference(indexable, key, value);
	}

	public static PHPValue jhASSIGN_REF_INDEX_RETURN_CONSTANTKEY(PHPValue value, PHPValue indexable, PHPValue key) {
		Indexable.assignReference(indexable, key, value);
		return value;
	}

	// list() and foreach

	/** list(...) = value: the iterator over the value's elements, last first. */
	public static ListIterator jhLIST_INIT(PHPValue value, RuntimeInterpreter runtime, int count) {
		// ListIterator starts at count and steps down before each read. For list($a, $b, $c) =
		// $arr, count is 3, and indices 2, 1 and 0 are read for $c, $b and $a.
		return new ListIterator(value, count);
	}

	/** The element for the last variable of the list. */
	public static PHPValue jhLIST_INIT(ListIterator iterator, boolean silent) {
		// The first element handed out, which belongs to the list's last variable; silent
		// suppresses the undefined offset notice.
		return iterator.next(silent);
	}

	public static PHPValue jhLIST_NEXT(ListIterator iterator, boolean silent) {
		return iterator.next(silent);
	}

	/** The value of the list() assignment, when it is used. */
	public static PHPValue jhLIST_FREE(ListIterator iterator) {
		// The whole assigned value, pushed when the list() expression is used.
		return iterator.getValue();
	}

	/**
	 * The iterator of a foreach loop, or null to skip the loop: an empty array or object, or a
	 * value that cannot be walked (warned about).
	 */
	public static ForEachIterator jhFE_INIT(Object iterable, RuntimeInterpreter runtime, boolean arrowSyntax, boolean byReference) {
		// Only arrays and objects can be walked; any other type, null included, warns and skips
		// the loop. ForEachIterator.create also returns null, without a warning, for an empty
		// array or an object with nothing to hand out.
		PHPValue value = (PHPValue) iterable;
		switch (value.getType()) {
		case PHPTYPE_ARRAY:
		case PHPTYPE_OBJECT:
			return ForEachIterator.create(runtime, value, byReference);
		default:
			runtime.raiseExecError(ErrorType.E_WARNING, null, "Foreach.InvalidArgument", null);
			return null;
		}
	}

	public static PHPValue jhFE_VALUE(ForEachIterator iterator) {
		// The current element by value, through the object's iterator or the array iterator.
		return iterator.value();
	}

	public static PHPValue jhFE_VALUE_W(ForEachIterator iterator) {
		// Gives a reference into the array or object, so writes through the loop variable change
		// the walked container.
		return iterator.writableValue();
	}

	public static PHPValue jhFE_KEY(ForEachIterator iterator) {
		return iterator.key();
	}

	/** Whether the loop goes round again. */
	public static boolean jhFE_NEXT(ForEachIterator iterator, RuntimeInterpreter runtime) {
		// Answers false once the walk is over; by then ForEachIterator has released the count it
		// held on an array walked by value.
		return iterator.next();
	}


	// ---- level-2 helpers (jh<NAME>): classes, objects, calls, exceptions, include ----

	/*
	 * The parameter order of each helper is fixed by the code the level-2 compiler emits: the values
	 * on the stack (deepest first, with the runtime at its place), then the constant operands. A
	 * property name on the stack lies under the object; the value to assign lies under both, except
	 * for the _INPLACE forms, where it is on top.
	 */

	/** The property ref for a name computed at run time, seen from the active class. */
	private static PHPPropertyref dynamicPropertyref(RuntimeInterpreter runtime, PHPValue name) {
		// A new propref is built on every access from the name's bytes and the running frame's
		// active class.
		return new PHPPropertyref(runtime.getStackFrame().getActiveClass(), name.getByteString(), false);
	}

	/** The handlers of the object held by the value, or null when it holds no object. */
	private static ObjectHandlers objectHandlers(PHPValue object) {
		// Java null is the signal every property helper below checks for a value that holds no
		// object.
		return (object.getType() == PHPValue.Types.PHPTYPE_OBJECT) ? object.castToObject().getObjectHandlers() : null;
	}

	/** A reference to the value: the value itself when it is one, else a new one-count reference to it. */
	private static PHPReference toReference(PHPValue value) {
		// A value that is already a reference is returned itself, so writes through it reach the
		// variable it belongs to.
		if (value.isRef()) {
			return (PHPReference) value;
		}
		AbstractDirectPHPValue content = value.deref();
		// Content that is not writable is cloned first, so the new reference shares no value.
		// incReferences gives it a count of one.
		if (!content.isWritable()) {
			content = content.clone();
		}
		PHPReference reference = content.newReference();
		reference.incReferences();
		return reference;
	}

	/**
	 * A variable holding null, false or "" that is written as an object becomes a new stdClass.
	 */
	private static void initObject(RuntimeInterpreter runtime, PHPValue container) {
		// A variable holding null, false or "" qualifies. It is replaced by a new stdClass, with
		// an E_STRICT notice, only when it is a writable reference; any other container is left as
		// it is.
		boolean empty;
		switch (container.getType()) {
		case PHPTYPE_NULL:
			empty = true;
			break;
		case PHPTYPE_BOOLEAN:
			empty = !container.getBoolean();
			break;
		case PHPTYPE_STRING:
			empty = container.getByteArray().length == 0;
			break;
		default:
			empty = false;
			break;
		}
		if (empty && container.isWritableReference()) {
			runtime.raiseExecError(ErrorType.E_STRICT, null, "Object.CreatingDefaultObject", null);
			container.set(PHPObject.createObject(runtime.getClasses().getPHPClass(StandardClasses.PHPStdClass.CLASS_NAMESTRING)));
		}
	}

	private static PHPValue readProperty(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propref, boolean create,
			boolean verbose, boolean writable) {
		// The checks run in order: no object (a notice only when verbose), then an empty name (a
		// fatal error). Both answer null.
		ObjectHandlers handlers = objectHandlers(object);
		if (handlers == null) {
			if (verbose) {
				runtime.raiseExecError(ErrorType.E_NOTICE, null, "Object.ReadPropertyOnNonObject", null);
			}
			return PHPNull.NULL;
		}
		if (propref.isEmpty()) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.PropertyNameEmpty", null);
			return PHPNull.NULL;
		}
		// The create, verbose and writable flags are passed straight to the object's handlers.
		return handlers.readProperty(runtime, propref, object, create, verbose, writable);
	}

	/** The property for writing in place, created (with a notice when warn is set) if missing. */
	private static PHPReference readPropertyForWrite(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propref,
			boolean warn) {
		// initObject runs first, so "$x->p .= 'a'" on a null $x makes an object. A container that
		// is still not an object is warned about and given a fresh reference to null, so the write
		// goes nowhere.
		initObject(runtime, object);
		if (object.getType() != PHPValue.Types.PHPTYPE_OBJECT) {
			runtime.raiseExecError(ErrorType.E_WARNING, null, "Object.ModifyPropertyOnNonObject", null);
			return toReference(PHPNull.NULL);
		}
		// The property is read with create and writable both set, and toReference turns the result
		// into a writable reference.
		return toReference(readProperty(runtime, object, propref, true, warn, true));
	}

	private static void writeProperty(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propref, PHPValue value,
			boolean byReference) {
		// No object gives a warning and an empty name a fatal error, and either ends the write;
		// otherwise the handlers write by reference or by value.
		ObjectHandlers handlers = objectHandlers(object);
		if (handlers == null) {
			runtime.raiseExecError(ErrorType.E_WARNING, null, "Object.AssignPropertyOnNonObject", null);
			return;
		}
		if (propref.isEmpty()) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.PropertyNameEmpty", null);
			return;
		}
		if (byReference) {
			handlers.writePropertyReference(runtime, propref, object, value);
		} else {
			handlers.writeProperty(runtime, propref, object, value);
		}
	}

	/** A value that is no reference is assigned by value, with the E_STRICT notice. */
	private static PHPValue assignPropertyReference(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propref,
			PHPValue value) {
		// A temporary cannot be bound, so it is written by value with E_STRICT; the value is
		// returned either way, for a kept result.
		if (!value.isRef()) {
			runtime.raiseExecError(ErrorType.E_STRICT, null, "Variables.TemporaryByRef", null);
			writeProperty(runtime, object, propref, value, false);
		} else {
			writeProperty(runtime, object, propref, value, true);
		}
		return value;
	}

	private static boolean isPropertySet(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propref,
			ObjectHandlers.CheckType checkType) {
		ObjectHandlers handlers = objectHandlers(object);
		// A value holding no object answers false without a notice.
		return handlers != null && handlers.hasProperty(runtime, object, propref, checkType);
	}

	private static void unsetProperty(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propref) {
		ObjectHandlers handlers = objectHandlers(object);
		// unset of a property on a value holding no object does nothing.
		if (handlers != null) {
			handlers.unsetProperty(runtime, object, propref);
		}
	}

	/** The value after the inc/dec operation of the given ordinal; the old value is left as it is. */
	private static PHPValue incDecValue(PHPValue oldValue, int incdec) {
		// The clone comes before the reference so that the old value is never changed. Example:
		// incdec 3 (POSTDEC) on 5 gives 4, and the old value stays 5.
		PHPReference reference = oldValue.deref().clone().newReference();
		IncDecOperation operation = IncDecOperation.values()[incdec];
		if (operation == IncDecOperation.PREINC || operation == IncDecOperation.POSTINC) {
			Operators.incrementVar(reference);
		} else {
			Operators.decrementVar(reference);
		}
		return reference.deref();
	}

	private static boolean isPostIncDec(int incdec) {
		IncDecOperation operation = IncDecOperation.values()[incdec];
		return operation == IncDecOperation.POSTINC || operation == IncDecOperation.POSTDEC;
	}

	private static PHPValue propertyIncDec(RuntimeInterpreter runtime, PHPValue object, PHPPropertyref propref, int incdec,
			boolean warn) {
		initObject(runtime, object);
		PHPValue oldValue = readProperty(runtime, object, propref, false, warn, false).deref();
		PHPValue newValue = incDecValue(oldValue, incdec);
		writeProperty(runtime, object, propref, newValue, false);
		return isPostIncDec(incdec) ? oldValue : newValue;
	}

	public static PHPValue jhPROPERTY_R(PHPValue name, PHPValue object, RuntimeInterpreter runtime) {
		return readProperty(runtime, object, dynamicPropertyref(runtime, name), false, true, false);
	}

	public static PHPValue jhPROPERTY_R(PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref) {
		return readProperty(runtime, object, propref, false, true, false);
	}

	/** isset context: no notice for what is missing. */
	public static PHPValue jhPROPERTY_I(PHPValue name, PHPValue object, RuntimeInterpreter runtime) {
		return readProperty(runtime, object, dynamicPropertyref(runtime, name), false, false, false);
	}

	public static PHPValue jhPROPERTY_I(PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref) {
		return readProperty(runtime, object, propref, false, false, false);
	}

	/** unset context: silent, and writable so that an unset inside it changes the property. */
	public static PHPValue jhPROPERTY_U(PHPValue name, PHPValue object, RuntimeInterpreter runtime) {
		return readProperty(runtime, object, dynamicPropertyref(runtime, name), false, false, true);
	}

	public static PHPValue jhPROPERTY_U(PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref) {
		return readProperty(runtime, object, propref, false, false, true);
	}

	/** foreach context: writable, so that a foreach by reference changes the property. */
	public static PHPValue jhPROPERTY_FE(PHPValue name, PHPValue object, RuntimeInterpreter runtime) {
		return readProperty(runtime, object, dynamicPropertyref(runtime, name), false, true, true);
	}

	public static PHPValue jhPROPERTY_FE(PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref) {
		return readProperty(runtime, object, propref, false, true, true);
	}

	/** warn: the access is read as well as written, so a missing property gets the notice. */
	public static PHPReference jhPROPERTY_RW(PHPValue name, PHPValue object, RuntimeInterpreter runtime, boolean warn) {
		// Both forms create a missing property, with a notice only when warn is set.
		return readPropertyForWrite(runtime, object, dynamicPropertyref(runtime, name), warn);
	}

	public static PHPReference jhPROPERTY_RW(PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref, boolean warn) {
		return readPropertyForWrite(runtime, object, propref, warn);
	}

	/** Compound assignment: the result is written back by ASSIGN_VAL_PROPERTY_INPLACE (for __set). */
	public static PHPReference jhPROPERTY_RW_INPLACE(PHPValue name, PHPValue object, RuntimeInterpreter runtime, boolean warn) {
		// The same read as PROPERTY_RW; the difference is in stackEffect, which leaves the
		// reference above the object for the write-back.
		return readPropertyForWrite(runtime, object, dynamicPropertyref(runtime, name), warn);
	}

	public static PHPReference jhPROPERTY_RW_INPLACE(PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref,
			boolean warn) {
		return readPropertyForWrite(runtime, object, propref, warn);
	}

	public static PHPValue jhPROPERTY_INCDEC(PHPValue name, PHPValue object, RuntimeInterpreter runtime, int incdec, boolean warn) {
		return propertyIncDec(runtime, object, dynamicPropertyref(runtime, name), incdec, warn);
	}

	public static PHPValue jhPROPERTY_INCDEC(PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref, int incdec,
			boolean warn) {
		return propertyIncDec(runtime, object, propref, incdec, warn);
	}

	public static void jhASSIGN_VAL_PROPERTY(PHPValue value, PHPValue name, PHPValue object, RuntimeInterpreter runtime) {
		// Stack order is value, name, object, so the value lies deepest.
		writeProperty(runtime, object, dynamicPropertyref(runtime, name), value, false);
	}

	public static void jhASSIGN_VAL_PROPERTY(PHPValue value, PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref) {
		writeProperty(runtime, object, propref, value, false);
	}

	public static PHPValue jhASSIGN_VAL_PROPERTY_RETURN(PHPValue value, PHPValue name, PHPValue object,
			RuntimeInterpreter runtime) {
		writeProperty(runtime, object, dynamicPropertyref(runtime, name), value, false);
		// The _RETURN forms give back the value as passed, without deref.
		return value;
	}

	public static PHPValue jhASSIGN_VAL_PROPERTY_RETURN(PHPValue value, PHPValue object, RuntimeInterpreter runtime,
			PHPPropertyref propref) {
		writeProperty(runtime, object, propref, value, false);
		return value;
	}

	public static void jhASSIGN_VAL_PROPERTY_INPLACE(PHPValue name, PHPValue object, PHPValue value, RuntimeInterpreter runtime) {
		// Here the value comes last, on top of the name and the object.
		writeProperty(runtime, object, dynamicPropertyref(runtime, name), value, false);
	}

	public static void jhASSIGN_VAL_PROPERTY_INPLACE(PHPValue object, PHPValue value, RuntimeInterpreter runtime,
			PHPPropertyref propref) {
		writeProperty(runtime, object, propref, value, false);
	}

	public static PHPValue jhASSIGN_VAL_PROPERTY_INPLACE_RETURN(PHPValue name, PHPValue object, PHPValue value,
			RuntimeInterpreter runtime) {
		writeProperty(runtime, object, dynamicPropertyref(runtime, name), value, false);
		return value;
	}

	public static PHPValue jhASSIGN_VAL_PROPERTY_INPLACE_RETURN(PHPValue object, PHPValue value, RuntimeInterpreter runtime,
			PHPPropertyref propref) {
		writeProperty(runtime, object, propref, value, false);
		return value;
	}

	/**
	 * $a[key] op= value: the element was changed in place through the reference INDEX_RW_OPASSIGN
	 * gave; an object with array access gets the result written back (offsetSet).
	 */
	public static void jhASSIGN_VAL_PROP_INDEXED(PHPValue key, PHPValue container, PHPValue value, RuntimeInterpreter runtime) {
		// An array element has already been changed through the reference, so only an object
		// container needs the result written back.
		if (container.getType() == PHPValue.Types.PHPTYPE_OBJECT) {
			ObjectFacade.writeDimension(runtime, container.deref(), key, value);
		}
	}

	public static PHPValue jhASSIGN_VAL_PROP_INDEXED_RETURN(PHPValue key, PHPValue container, PHPValue value,
			RuntimeInterpreter runtime) {
		jhASSIGN_VAL_PROP_INDEXED(key, container, value, runtime);
		// The value is returned as passed, for a kept result.
		return value;
	}

	public static PHPValue jhASSIGN_REF_PROPERTY(PHPValue value, PHPValue name, PHPValue object, RuntimeInterpreter runtime) {
		return assignPropertyReference(runtime, object, dynamicPropertyref(runtime, name), value);
	}

	public static PHPValue jhASSIGN_REF_PROPERTY(PHPValue value, PHPValue object, RuntimeInterpreter runtime,
			PHPPropertyref propref) {
		return assignPropertyReference(runtime, object, propref, value);
	}

	public static PHPValue jhISSET_PROPERTY(PHPValue name, PHPValue object, RuntimeInterpreter runtime) {
		// isset() checks with NonNull, while empty() checks with EnsureTrue and negates the
		// answer.
		return PHPValue.createBool(isPropertySet(runtime, object, dynamicPropertyref(runtime, name),
				ObjectHandlers.CheckType.NonNull));
	}

	public static PHPValue jhISSET_PROPERTY(PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref) {
		return PHPValue.createBool(isPropertySet(runtime, object, propref, ObjectHandlers.CheckType.NonNull));
	}

	public static PHPValue jhEMPTY_PROPERTY(PHPValue name, PHPValue object, RuntimeInterpreter runtime) {
		return PHPValue.createBool(!isPropertySet(runtime, object, dynamicPropertyref(runtime, name),
				ObjectHandlers.CheckType.EnsureTrue));
	}

	public static PHPValue jhEMPTY_PROPERTY(PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref) {
		return PHPValue.createBool(!isPropertySet(runtime, object, propref, ObjectHandlers.CheckType.EnsureTrue));
	}

	public static void jhUNSET_PROPERTY(PHPValue name, PHPValue object, RuntimeInterpreter runtime) {
		// Goes through unsetProperty, so a value holding no object is ignored.
		unsetProperty(runtime, object, dynamicPropertyref(runtime, name));
	}

	public static void jhUNSET_PROPERTY(PHPValue object, RuntimeInterpreter runtime, PHPPropertyref propref) {
		unsetProperty(runtime, object, propref);
	}

	/** The object about to have a property assigned: an empty variable becomes a new stdClass. */
	public static PHPValue jhOBJECT_INIT_CHECK(PHPValue object, RuntimeInterpreter runtime) {
		// The object, converted if need be, is returned for the assignment that follows.
		initObject(runtime, object);
		return object;
	}

	// static properties

	private static PHPValue readStaticProperty(RuntimeInterpreter runtime, NameString className, PHPPropertyref propref,
			boolean writable) {
		// The class is looked up by name on every access; writable is set only for the
		// STATIC_PROPERTY_W reads.
		PHPClass phpClass = runtime.getClasses().getPHPClass(className);
		return ClassFacade.getStaticPropertyValue(runtime, phpClass, propref, true, writable);
	}

	private static void writeStaticProperty(RuntimeInterpreter runtime, NameString className, PHPPropertyref propref,
			PHPValue value) {
		ClassFacade.assignStaticPropertyValue(runtime, runtime.getClasses().getPHPClass(className), propref, value);
	}

	private static PHPValue assignStaticPropertyReference(RuntimeInterpreter runtime, NameString className,
			PHPPropertyref propref, PHPValue value) {
		// A temporary is written by value with E_STRICT, and a reference is bound; the value is
		// returned in both cases.
		if (!value.isRef()) {
			runtime.raiseExecError(ErrorType.E_STRICT, null, "Variables.TemporaryByRef", null);
			writeStaticProperty(runtime, className, propref, value);
		} else {
			ClassFacade.assignStaticPropertyReference(runtime, runtime.getClasses().getPHPClass(className), propref, value);
		}
		return value;
	}

	private static boolean isStaticPropertySet(RuntimeInterpreter runtime, NameString className, PHPPropertyref propref,
			ObjectHandlers.CheckType checkType) {
		return ClassFacade.isStaticPropertySet(runtime, runtime.getClasses().getPHPClass(className), propref, checkType);
	}

	private static PHPValue staticPropertyIncDec(RuntimeInterpreter runtime, NameString className, PHPPropertyref propref,
			int incdec) {
		// The same read, compute and write-back as propertyIncDec, but against the class, with no
		// object to initialise.
		PHPValue oldValue = readStaticProperty(runtime, className, propref, false).deref();
		PHPValue newValue = incDecValue(oldValue, incdec);
		writeStaticProperty(runtime, className, propref, newValue);
		return isPostIncDec(incdec) ? oldValue : newValue;
	}

	public static PHPValue jhSTATIC_PROPERTY_R(PHPValue name, RuntimeInterpreter runtime, NameString className) {
		return readStaticProperty(runtime, className, dynamicPropertyref(runtime, name), false);
	}

	public static PHPValue jhSTATIC_PROPERTY_R(RuntimeInterpreter runtime, NameString className, PHPPropertyref propref) {
		return readStaticProperty(runtime, className, propref, false);
	}

	public static PHPReference jhSTATIC_PROPERTY_W(PHPValue name, RuntimeInterpreter runtime, NameString className) {
		// toReference turns the writable read into a reference to the static property.
		return toReference(readStaticProperty(runtime, className, dynamicPropertyref(runtime, name), true));
	}

	public static PHPReference jhSTATIC_PROPERTY_W(RuntimeInterpreter runtime, NameString className, PHPPropertyref propref) {
		return toReference(readStaticProperty(runtime, className, propref, true));
	}

	public static void jhASSIGN_VAL_STATIC_PROPERTY(PHPValue value, PHPValue name, RuntimeInterpreter runtime,
			NameString className) {
		writeStaticProperty(runtime, className, dynamicPropertyref(runtime, name), value);
	}

	public static void jhASSIGN_VAL_STATIC_PROPERTY(PHPValue value, RuntimeInterpreter runtime, NameString className,
			PHPPropertyref propref) {
		writeStaticProperty(runtime, className, propref, value);
	}

	public static PHPValue jhASSIGN_VAL_STATIC_PROPERTY_RETURN(PHPValue value, PHPValue name, RuntimeInterpreter runtime,
			NameString className) {
		writeStaticProperty(runtime, className, dynamicPropertyref(runtime, name), value);
		return value;
	}

	public static PHPValue jhASSIGN_VAL_STATIC_PROPERTY_RETURN(PHPValue value, RuntimeInterpreter runtime,
			NameString className, PHPPropertyref propref) {
		writeStaticProperty(runtime, className, propref, value);
		return value;
	}

	public static PHPValue jhASSIGN_REF_STATIC_PROPERTY(PHPValue value, PHPValue name, RuntimeInterpreter runtime,
			NameString className) {
		return assignStaticPropertyReference(runtime, className, dynamicPropertyref(runtime, name), value);
	}

	public static PHPValue jhASSIGN_REF_STATIC_PROPERTY(PHPValue value, RuntimeInterpreter runtime, NameString className,
			PHPPropertyref propref) {
		return assignStaticPropertyReference(runtime, className, propref, value);
	}

	public static PHPValue jhISSET_STATIC_PROPERTY(PHPValue name, RuntimeInterpreter runtime, NameString className) {
		return PHPValue.createBool(isStaticPropertySet(runtime, className, dynamicPropertyref(runtime, name),
				ObjectHandlers.CheckType.NonNull));
	}

	public static PHPValue jhISSET_STATIC_PROPERTY(RuntimeInterpreter runtime, NameString className, PHPPropertyref propref) {
		return PHPValue.createBool(isStaticPropertySet(runtime, className, propref, ObjectHandlers.CheckType.NonNull));
	}

	public static PHPValue jhEMPTY_STATIC_PROPERTY(PHPValue name, RuntimeInterpreter runtime, NameString className) {
		return PHPValue.createBool(!isStaticPropertySet(runtime, className, dynamicPropertyref(runtime, name),
				ObjectHandlers.CheckType.EnsureTrue));
	}

	public static PHPValue jhEMPTY_STATIC_PROPERTY(RuntimeInterpreter runtime, NameString className, PHPPropertyref propref) {
		return PHPValue.createBool(!isStaticPropertySet(runtime, className, propref, ObjectHandlers.CheckType.EnsureTrue));
	}

	/** unset() of a static property is a fatal error. */
	public static void jhUNSET_STATIC_PROPERTY_ERROR(PHPValue name, RuntimeInterpreter runtime, NameString className) {
		jhUNSET_STATIC_PROPERTY_ERROR(runtime, className, dynamicPropertyref(runtime, name));
	}

	public static void jhUNSET_STATIC_PROPERTY_ERROR(RuntimeInterpreter runtime, NameString className, PHPPropertyref propref) {
		// The message receives the class's name and the property's name.
		Object[] inserts = { runtime.getClasses().getPHPClass(className).getName(), propref.getName().getJavaString() };
		runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.UnsetStaticProperty", inserts);
	}

	public static PHPValue jhSTATIC_PROPERTY_INCDEC(PHPValue name, RuntimeInterpreter runtime, NameString className, int incdec) {
		// The name on the stack is made into a propref for the running frame's class.
		return staticPropertyIncDec(runtime, className, dynamicPropertyref(runtime, name), incdec);
	}

	public static PHPValue jhSTATIC_PROPERTY_INCDEC(RuntimeInterpreter runtime, PHPPropertyref propref, NameString className,
			int incdec) {
		// In this overload the propref comes before the class name, unlike the other static
		// property helpers.
		return staticPropertyIncDec(runtime, className, propref, incdec);
	}

	/** The constant whose name is on the stack, of the named class. */
	public static PHPValue jhCLASS_CONSTANT(PHPValue constantName, RuntimeInterpreter runtime, NameString className) {
		// The constant's name comes from the stack, and the class is the op's constant name.
		return runtime.getClasses().getPHPClass(className).getConstantValue(runtime, constantName.getByteString());
	}

	// classes

	/** Declares the conditional function of the running script with the given index. */
	public static void jhADDFUNC(UserSpaceInvocable invocable, RuntimeInterpreter runtime, int index) {
		// The index picks one of the running program's conditional functions.
		runtime.getFunctions().addFunction(invocable.getProgramCacheEntry().getConditionalFunctions().get(index));
	}

	/** Declares the conditional class of the running script with the given index. */
	public static void jhADDCLASS(UserSpaceInvocable invocable, RuntimeInterpreter runtime, int index) {
		PHPClass phpClass = invocable.getProgramCacheEntry().getConditionalClasses().get(index);
		// singletonList wraps the one class for addAllClasses.
		runtime.getClasses().addAllClasses(Collections.singletonList(phpClass), true);
	}

	/**
	 * At its declaration a class whose resolution was put off (its parent or interfaces were not
	 * known yet) is resolved; a missing parent or interface is then a fatal error.
	 */
	public static void jhCHKCLASS(RuntimeInterpreter runtime, NameString className) {
		// The lookup is made without checks; an unknown name or a class already resolved is left
		// alone.
		PHPClass phpClass = runtime.getClasses().getPHPClassWithoutChecks(className);
		if (phpClass != null && !phpClass.isResolved()) {
			phpClass.resolve(runtime, false);
		}
	}

	public static PHPValue jhINSTANCEOF(PHPValue object, PHPValue classValue, RuntimeInterpreter runtime) {
		// The class given as a value on the stack, or as a constant name in the other overload.
		return PHPValue.createBool(ScriptHelpers.isInstanceof(object, classValue, runtime));
	}

	public static PHPValue jhINSTANCEOF(PHPValue object, RuntimeInterpreter runtime, NameString className) {
		return PHPValue.createBool(ScriptHelpers.isInstanceof(object, runtime, className));
	}

	public static PHPValue jhCLASS_CLONE(PHPValue object, RuntimeInterpreter runtime) {
		// Only an object can be cloned; anything else is a fatal error.
		if (object.getType() != PHPValue.Types.PHPTYPE_OBJECT) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Object.CloneNonObject", null);
			return PHPNull.NULL;
		}
		return ObjectFacade.cloneObject(runtime, object.deref());
	}

	private static PHPValue newObject(PHPClass phpClass) {
		return PHPObject.createObject(phpClass);
	}

	public static PHPValue jhNEW_CLASS_CONST(RuntimeInterpreter runtime, NameString className) {
		return newObject(runtime.getClasses().getPHPClass(className));
	}

	/** new with the class named by a string, or taken from an object. */
	public static PHPValue jhNEW_CLASS(PHPValue classValue, RuntimeInterpreter runtime) {
		// "new $x" with $x holding an object makes another instance of that object's class; with a
		// string, of the class of that name.
		switch (classValue.getType()) {
		case PHPTYPE_OBJECT:
			return newObject(ObjectFacade.getPHPClass(classValue.deref()));
		case PHPTYPE_STRING:
			return newObject(runtime.getClasses().getPHPClass(classValue.getPHPString().toNameString()));
		default:
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.NameNotValid", null);
			return PHPNull.NULL;
		}
	}

	/** The constructor of the new object, or null when its class has none. */
	public static ExecutableCode jhFIND_CTOR(PHPValue object, RuntimeInterpreter runtime) {
		// The constructor's executable comes from its method body, for this runtime.
		PHPMethod constructor = ObjectFacade.getConstructor(runtime, object);
		return (constructor == null) ? null : constructor.getMethodBody().getExecutable(runtime);
	}

	/** The new object of "$a =& new C" becomes a reference. */
	public static PHPValue jhPREP_NEW_BY_REF(PHPValue value) {
		// A value that is already a reference is kept, so it binds as it is.
		return value.isRef() ? value : value.deref().newReference();
	}

	// calls

	private static NameString callName(PHPValue name, RuntimeInterpreter runtime, String notStringKey) {
		// Only a string names a function or method; any other value raises the given message key.
		if (name.getType() != PHPValue.Types.PHPTYPE_STRING) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, notStringKey, null);
		}
		return name.getPHPString().toNameString();
	}

	/** The code to run for a method found by the class: __call and __callStatic go through their adapters. */
	private static ExecutableCode methodCode(RuntimeInterpreter runtime, XAPIMethodImpl method) {
		// The adapters get the magic method and the name the script called.
		switch (method.getImplicitCallType()) {
		case __Call:
			return new ImplicitCallAdapter(method.getMethod(), method.getImplicitName());
		case __CallStatic:
			return new ImplicitCallStaticAdapter(method.getMethod(), method.getImplicitName());
		default:
			return method.getMethod().getMethodBody().getExecutable(runtime);
		}
	}

	private static ExecutableCode findMethod(RuntimeInterpreter runtime, PHPValue object, NameString methodName) {
		// The checks run in order: not an object, a direct __clone call, no such method. Each is
		// fatal and returns null.
		if (object.getType() != PHPValue.Types.PHPTYPE_OBJECT) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Object.CallOnNonObject", new Object[] { methodName.mixedCase() });
			return null;
		}
		if (methodName.sameAs(MagicMethodInfo.CLONE.getName())) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.DirectCallToClone", null);
			return null;
		}
		XAPIMethodImpl method = ObjectFacade.getMethod(runtime, object, methodName, true);
		if (method == null) {
			Object[] inserts = { ObjectFacade.getPHPClass(object).getName().mixedCase(), methodName.mixedCase() };
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.UndefinedMethod", inserts);
			return null;
		}
		return methodCode(runtime, method);
	}

	public static ExecutableCode jhFIND_FUNCTION(RuntimeInterpreter runtime, NameString functionName) {
		// Answers null when no function has the name; no error is raised here.
		Invocable function = runtime.getFunctions().lookupScriptFunction(functionName);
		return (function == null) ? null : function.getExecutable(runtime);
	}

	public static NameString jhFIND_FUNCTION_GET_NAME(PHPValue name) {
		// This helper gets no runtime, so the thread's runtime raises any error.
		return callName(name, ThreadLocalRuntime.getRuntimeInterpreter(), "Function.NameNotString");
	}

	public static ExecutableCode jhFIND_VAR_FUNCTION(NameString functionName, RuntimeInterpreter runtime) {
		return jhFIND_FUNCTION(runtime, functionName);
	}

	public static ExecutableCode jhFIND_VAR_FUNCTION(PHPValue name, RuntimeInterpreter runtime) {
		return jhFIND_FUNCTION(runtime, callName(name, runtime, "Function.NameNotString"));
	}

	/** The class of the receiver, for the call site cache; null when it is no object. */
	public static PHPClass jhFIND_METHOD_GET_CLASS(PHPValue object) {
		// The receiver's class, or null, without any error.
		return ObjectFacade.getPHPClassSafe(object);
	}

	public static NameString jhFIND_METHOD_GET_NAME(PHPValue name, RuntimeInterpreter runtime) {
		return callName(name, runtime, "Class.MethodNameNotString");
	}

	public static ExecutableCode jhFIND_METHOD(PHPValue object, RuntimeInterpreter runtime, NameString methodName) {
		return findMethod(runtime, object, methodName);
	}

	public static ExecutableCode jhFIND_VAR_METHOD(NameString methodName, PHPValue object, RuntimeInterpreter runtime) {
		return findMethod(runtime, object, methodName);
	}

	public static ExecutableCode jhFIND_VAR_METHOD(PHPValue name, PHPValue object, RuntimeInterpreter runtime) {
		return findMethod(runtime, object, callName(name, runtime, "Class.MethodNameNotString"));
	}

	/** Class::method(): with no such method, __call (inside an instance of the class) or __callStatic. */
	public static ExecutableCode jhFIND_STATIC_METHOD(RuntimeInterpreter runtime, NameString methodName, NameString className) {
		// The class is looked up before the __clone check.
		PHPClass phpClass = runtime.getClasses().getPHPClass(className);
		if (methodName.sameAs(MagicMethodInfo.CLONE.getName())) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.DirectCallToClone", null);
			return null;
		}
		XAPIMethodImpl method = ClassFacade.getStaticMethod(runtime, phpClass, methodName, true);
		if (method == null) {
			Object[] inserts = { phpClass.getName().mixedCase(), methodName.mixedCase() };
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Class.UndefinedMethod", inserts);
			return null;
		}
		return methodCode(runtime, method);
	}

	public static NameString jhFIND_STATIC_METHOD_GET_NAME(PHPValue name, RuntimeInterpreter runtime) {
		return callName(name, runtime, "Function.NameNotString");
	}

	public static ExecutableCode jhFIND_STATIC_VAR_METHOD(NameString methodName, RuntimeInterpreter runtime,
			NameString className) {
		return jhFIND_STATIC_METHOD(runtime, methodName, className);
	}

	/**
	 * The receiver of a method call, passed by value. Not counted: the callee releases its
	 * arguments and its $this, never the receiver itself.
	 */
	public static PHPValue jhARG_PASS_BY_VALUE(PHPValue receiver) {
		// deref, so the callee gets the receiver's value and not a reference to the variable.
		return receiver.deref();
	}

	/** Which way the callee takes the argument at the position: 0 by value, 1 by reference. */
	public static int jhARG_CONTEXT(ExecutableCode callee, int position) {
		// Any semantics other than ByValue counts as 1, and the number picks an offset from the
		// ARG_CONTEXT op's branch table.
		return (callee.getInvocable().getParameterPassSemantics(position) == XAPIPassSemantics.ByValue) ? 0 : 1;
	}

	public static PHPValue jhPREPARE_ARG_BY_VALUE(PHPValue arg) {
		// The PREPARE_ARG helpers hand the value to ArgumentSemantics according to how the
		// parameter is passed.
		return ArgumentSemantics.passByValue(arg);
	}

	/** A new object or array passed to a reference parameter. */
	public static PHPValue jhPREPARE_ARG_BY_TEMPREF(PHPValue arg) {
		return ArgumentSemantics.passByReference(arg);
	}

	public static PHPValue jhPREPARE_ARG_BY_REFERENCE(PHPValue arg) {
		return ArgumentSemantics.passByReference(arg);
	}

	public static PHPValue jhPREPARE_ARG_PREFER_REFERENCE(PHPValue arg) {
		return ArgumentSemantics.passByReference(arg);
	}

	/** A value that is no variable passed to a reference parameter: E_STRICT, then a reference. */
	public static PHPValue jhPREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE(PHPValue arg) {
		// passByReferenceWarn raises the notice before making the reference.
		return ArgumentSemantics.passByReferenceWarn(arg);
	}

	/** The callee is known only at run time: the argument follows its parameter. */
	public static PHPValue jhPREPARE_ARG_DYNAMIC_TARGET(PHPValue arg, ExecutableCode callee, int position) {
		// The parameter's pass semantics are read from the callee found at run time.
		return ArgumentSemantics.passSemanticsWarn(arg, callee.getInvocable().getParameterPassSemantics(position));
	}

	/** A constant passed to a reference parameter is a fatal error. */
	public static PHPValue jhPREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE(PHPValue arg, ExecutableCode callee,
			RuntimeInterpreter runtime, int position) {
		// Only a ByReference parameter is fatal; any other semantics passes the constant by value.
		if (callee.getInvocable().getParameterPassSemantics(position) == XAPIPassSemantics.ByReference) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, "ParamDecl.ConstantByRef", null);
		}
		return ArgumentSemantics.passByValue(arg);
	}

	public static PHPValue jhPREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE(PHPValue arg, ExecutableCode callee,
			RuntimeInterpreter runtime, int position) {
		return ArgumentSemantics.passSemanticsWarn(arg, callee.getInvocable().getParameterPassSemantics(position));
	}

	/** A new object: a reference parameter takes it without the notice. */
	public static PHPValue jhPREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET(Object arg, ExecutableCode callee, int position) {
		// The argument arrives typed as Object and is cast; a by-value parameter copies it, and
		// any other parameter binds it as a reference.
		PHPValue value = (PHPValue) arg;
		if (callee.getInvocable().getParameterPassSemantics(position) == XAPIPassSemantics.ByValue) {
			return ArgumentSemantics.passByValue(value);
		}
		return ArgumentSemantics.passByReference(value);
	}

	// returns

	public static PHPValue jhPREPARE_RETURN_BY_VALUE(PHPValue value) {
		// deref, so a function returning by value never hands out a variable's reference.
		return value.deref();
	}

	public static PHPValue jhPREP_RET_BY_REF(PHPValue value) {
		// toReference gives the value itself when it is a reference, and otherwise a new reference
		// to a copy when the value is not writable.
		return toReference(value);
	}

	/** return of a call result from a function returning by reference: it must be a reference. */
	public static PHPValue jhPREP_RET_BY_REF_CHECK(PHPValue value, RuntimeInterpreter runtime) {
		// After the notice the value is still made into a reference.
		if (!value.isRef()) {
			runtime.raiseExecError(ErrorType.E_NOTICE, null, "Return.OnlyVariableReferences", null);
		}
		return toReference(value);
	}

	public static PHPValue jhPREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE(PHPValue value) {
		return toReference(value);
	}

	// exceptions

	public static void jhTHROW(PHPValue value, RuntimeInterpreter runtime) {
		// deref, so a variable holding the exception object works. The ExceptionWrapper carries it
		// up to the matching CATCH_ENTER.
		PHPValue exception = value.deref();
		if (exception.getType() != PHPValue.Types.PHPTYPE_OBJECT) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Throw.NotObject", null);
		} else if (!ExceptionWrapper.isValidPHPException(runtime, exception)) {
			runtime.raiseExecError(ErrorType.E_ERROR, null, "Exception.NotExceptionDerived", null);
		}
		throw new ExceptionWrapper(runtime, exception);
	}

	/** The operand stack depth, restored when an exception is caught. */
	public static int jhTRY_ENTER(RuntimeInterpreter runtime) {
		// The depth is saved as the try begins, for jhCATCH_ENTER.
		return runtime.getStack().size();
	}

	/**
	 * The caught exception, after the operand stack is cut back to its depth at TRY_ENTER. The
	 * exception ended any silenced expression it left, so the error reporting level comes back.
	 */
	public static PHPValue jhCATCH_ENTER(ExceptionWrapper caught, int stackDepth, RuntimeInterpreter runtime) {
		// Example: depth 2 at TRY_ENTER and 5 values on the stack at the throw leaves the stack
		// back at 2.
		runtime.getStack().restoreStack(stackDepth);
		runtime.getErrorHandler().abortSilence();
		return caught.getPHPValue();
	}

	public static boolean jhINSTANCEOF_FOR_CATCHENTER(PHPValue exception, RuntimeInterpreter runtime, NameString className) {
		// attemptCatch decides whether this catch clause's class takes the exception.
		return ExceptionWrapper.attemptCatch(runtime, className, exception);
	}

	// include, eval, exit, errors, debugger

	/** include, include_once, require, require_once (type 0 to 3). */
	public static PHPValue jhINCLUDE(PHPValue fileName, RuntimeInterpreter runtime, int type) {
		// The file name is taken as a Java string.
		return IncludeEval.includeFile(runtime, fileName.getJavaString(), type);
	}

	public static PHPValue jhEVAL(PHPValue code, RuntimeInterpreter runtime, String fileName) {
		// The file name belongs to the code being evaluated.
		return IncludeEval.evaluate(runtime, code, fileName);
	}

	/** exit(int) sets the exit status; exit(string) prints the string. */
	public static void jhEXIT(PHPValue status, RuntimeInterpreter runtime) {
		// exit(3) sets exit code 3, and exit("bye") prints bye; both then throw TerminateScript.
		TerminateScript terminate = new TerminateScript(TerminateScript.Reasons.Script);
		if (status.getType() == PHPValue.Types.PHPTYPE_INT) {
			terminate.setExitCode(status.getInt());
		} else {
			byte[] bytes = status.getByteArrayForOutput();
			runtime.getPrintStream().write(bytes, 0, bytes.length);
		}
		throw terminate;
	}

	public static void jhEXIT() {
		// exit with no argument: no code set and nothing printed.
		throw new TerminateScript(TerminateScript.Reasons.Script);
	}

	/** An error the code generator found, raised when the code runs. */
	public static void jhERROR(RuntimeInterpreter runtime, int type, String messageKey) {
		// The type and message key were fixed when the code was generated.
		runtime.raiseExecError(type, null, messageKey, null);
	}

	/** The debugger's statement hook. */
	public static void jhCheckForSuspend(RuntimeInterpreter runtime, int lineNumber) {
		// With no debug provider, or with debug mode off, nothing happens.
		P8DebugProvider debugProvider = runtime.getDebugProvider();
		if (debugProvider != null && debugProvider.isDebugMode()) {
			debugProvider.checkForSuspend(lineNumber);
		}
	}
}
