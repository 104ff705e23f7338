package com.ibm.p8.engine.opcode;

import java.util.ArrayList;

import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPBoolean;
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
		VOID,
		VALUE,
		REFERENCE
	}

	/** The increment and decrement forms; the level-2 helpers take the ordinal. */
	public enum IncDecOperation {
		PREINC,
		PREDEC,
		POSTINC,
		POSTDEC
	}

	private final Opcodes operation;
	private final int lineNumber;
	private boolean tick;

	// operands
	private int integer;
	private int integer2;
	private boolean bool;
	private ByteString byteString;
	private NameString nameOperand;
	private NameString nameOperand2;
	private PHPValue value;
	private String string;
	private Class expectingType;
	private Invocable invocable;
	private ExpectedReturn expectedReturn;
	private IncDecOperation incDecOperation;
	private Ast.Referability referability;
	private Ast.ForeachType foreachType;
	private int[] branchTable;

	// optimiser data
	private LatticeType latticeType;
	private int sideIndex;
	private int visitCount;
	private Op immediateDominator;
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
		this.integer = offset;
	}

	/**
	 * The net number of values the op leaves on the stack (negative when it takes more than it
	 * gives). Call lookups keep the callee apart from the value stack, and a constant operand
	 * (name or key) replaces the value the op would otherwise take from the stack.
	 */
	int stackEffect() {
		int onStack = (byteString == null) ? 1 : 0;
		int keyOnStack = (value == null) ? 1 : 0;
		int kept = bool ? 1 : 0;
		switch (operation) {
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
		case ISSET_LOCAL:
		case STATIC_PROPERTY:
		case ISSET_STATIC_PROPERTY:
			return 1 - onStack;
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
		case FIND_VAR_METHOD:
		case ARRAY_INSERT:
			return -2;
		case RETURN:
		case EXIT:
		case TICKER:
			// the bool says a value is taken: the return value, the exit status, the ticks
			return -kept;
		case PREINC:
		case PREDEC:
		case POSTINC:
		case POSTDEC:
			return kept - 1;
		case LIST_FREE:
			return kept;
		case INSTANCEOF:
			return (nameOperand == null) ? -1 : 0;
		case MULTI_CONCAT:
			return 1 - integer;
		case INVOKE_FUNCTION:
		case INVOKE_METHOD:
		case INVOKE_STATIC_METHOD:
		case INVOKE_CONSTRUCTOR:
		case CALL:
			return ((expectedReturn == ExpectedReturn.VOID) ? 0 : 1) - integer;
		case ASSIGN_VAL_LOCAL:
		case ASSIGN_REF_LOCAL:
		case ASSIGN_VAL_GLOBAL:
		case ASSIGN_REF_GLOBAL:
			return kept - 1 - onStack;
		case ASSIGN_VAL_ARRAY:
		case ASSIGN_REF_ARRAY:
			return kept - 2;
		case ASSIGN_VAL_INDEX:
		case ASSIGN_REF_INDEX:
			return kept - 2 - keyOnStack;
		case ASSIGN_VAL_PROPERTY:
		case ASSIGN_VAL_PROPERTY_INPLACE:
		case ASSIGN_REF_PROPERTY:
			return kept - 2 - onStack;
		case ASSIGN_VAL_PROP_INDEXED:
			return kept - 3;
		case ASSIGN_VAL_STATIC_PROPERTY:
		case ASSIGN_REF_STATIC_PROPERTY:
			return kept - 1 - onStack;
		case INDEX_R:
		case INDEX_I:
		case INDEX_U:
		case INDEX_FE:
		case ISSET_INDEX:
		case INDEX_ENCAPS:
			return -keyOnStack;
		case INDEX_W:
		case INDEX_RW:
			return (bool && value == null) ? -1 : 0;
		case INDEX_RW_OPASSIGN:
			// The key and the array stay below the reference for the ASSIGN_VAL_PROP_INDEXED that
			// follows; a missing or constant key is pushed in its place.
			return (bool && value == null) ? 1 : 2;
		case PROPERTY_RW_INPLACE:
			return 1;
		case UNSET_INDEX:
			return -1 - keyOnStack;
		case UNSET_PROPERTY:
			return -1 - onStack;
		case PROPERTY_INCDEC:
			return ((integer != 0) ? 1 : 0) - 1 - onStack;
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
		switch (operation) {
		case PUSH:
		case PUSHTEMP:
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
		runtime.raiseExecError(ErrorType.E_NOTICE, null, "Variable.Undefined", new Object[] { varName.getJavaString() });
	}

	public Opcodes getOperation() {
		return operation;
	}

	/**
	 * The operation's name, which is also the name of its level-2 helper.
	 */
	public String getName() {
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
		if (integer != 0 || integer2 != 0) {
			sb.append(' ').append(integer);
		}
		if (integer2 != 0) {
			sb.append(',').append(integer2);
		}
		if (bool) {
			sb.append(" true");
		}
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

	// ---- level-2 helpers (jh<NAME>): classes, objects, calls, exceptions, include ----
}
