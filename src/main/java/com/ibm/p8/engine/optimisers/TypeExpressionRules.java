/*
 * Assigns a lattice type to each opcode during type propagation. Each public per-opcode method
 * hands off to a small set of private rules. Those rules read operand types already stored on each
 * operand edge's defining op, compute a result type and store it on the op with setLatticeType.
 * When an op's boolean flag is set, the result also goes through updateAssignType, which looks up
 * the op's SSA local by name in the shared LocalMap and writes it back there. Opcodes without a
 * rule go to eDEFAULT or doNotEvaluate, which fail only when assertions are enabled; otherwise the
 * op keeps whatever type it had before.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.Op;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * 
 * This class contains the type rules used in expression propagation,
 * which compute the meet of operand types. Operators whose types are not
 * handled by the lattice are left undefined and trigger an assertion.
 * 
 */
public class TypeExpressionRules implements ExpressionRules {

	/**
	 * The LocalMap used during the analysis to keep track of the
	 * type assigned to variables/definitions
	 */
	private LocalMap localMap;

	/**
	 * Constructor of an TypeExpressionRules object with an LocalMap as 
	 * argument that is used to store variable assignments/types
	 */
	public TypeExpressionRules(LocalMap localMap) {
		// The map is held by reference, not copied, so locals written by updateAssignType are seen
		// by later evaluateVariable lookups and by any other holder of the same map.
		this.localMap = localMap;
	}

	/**
	 * Returns whatever type a previous rule stored on the op; nothing is computed here.
	 */
	public Lattice getLattice(Op op) {
		return op.getLatticeType();
	}

	/**
	 * The cast means any Lattice that is not a LatticeType fails with ClassCastException.
	 */
	public void setLattice(Op op, Lattice property) {
		op.setLatticeType((LatticeType) property);
	}

	/**
	 * Every op gets the bottom of the constant lattice, so these rules never supply a constant
	 * value.
	 */
	public Lattice getConst(Op op) {
		return LatticeFactory.LATTICE_CONST_FACTORY.bottom();
	}

	/**
	 * With assertions disabled this returns without touching the op, so an unsupported opcode
	 * silently keeps its previous lattice type.
	 */
	private void eDEFAULT(Op op) {
		assert false : "unsupported operator opcode: " + op;
	}

	/**
	 * Behaves like eDEFAULT at run time and differs only in the assertion message, which marks
	 * opcodes the propagation is not expected to reach.
	 */
	private void doNotEvaluate(Op op) {
		assert false : "should never evaluate rules for this operator opcode: " + op;
	}

	/**
	 * The result type of ADD/SUB is the meet of both operand types.
	 */
	private void evaluateAddSub(Op op) {
		// The result is whatever meet returns for the two operand types. It is read from the
		// defining ops, so both must already have been evaluated for the result to mean anything.
		assert (op.operandEdges().size() == 2);
		LatticeType firstType = op.operandEdges().get(0).def().getLatticeType();
		LatticeType secondType = op.operandEdges().get(1).def().getLatticeType();
		LatticeType targetType = firstType.meet(secondType);
		// A set boolean flag means the sum is assigned to a local, so the local's entry is
		// refreshed through updateAssignType instead of only tagging the op.
		if (op.getBool())
			updateAssignType(op, targetType);
		else
			op.setLatticeType(targetType);
	}

	/**
	 * Computes a conservative approximation of the type of two 
	 * operands for operator MUL. Two ints may yield an int or a double,
	 * any operation involving only ints and doubles with at least one double yields a double.
	 * */
	private void evaluateMul(Op op) {
		assert (op.operandEdges().size() == 2);
		LatticeType firstType = op.operandEdges().get(0).def().getLatticeType();
		LatticeType secondType = op.operandEdges().get(1).def().getLatticeType();
		LatticeType targetType;
		// Checks use identity against the single-type constants. An operand typed as a set, such
		// as {INT, DOUBLE} from an earlier MUL, is neither exactly INT nor exactly DOUBLE and
		// falls through to the widest three-type result.
		if (firstType == LatticeType.INT && secondType == LatticeType.INT)
			targetType = LatticeType.valueOf(EnumSet.of(LatticeType.Type.INT, LatticeType.Type.DOUBLE));
		else if ((firstType == LatticeType.INT && secondType == LatticeType.DOUBLE)
				|| (firstType == LatticeType.DOUBLE && secondType == LatticeType.INT)
				|| (firstType == LatticeType.DOUBLE && secondType == LatticeType.DOUBLE))
			targetType = LatticeType.DOUBLE;
		else
			// conservative approximation
			targetType = LatticeType.valueOf(EnumSet.of(LatticeType.Type.INT, LatticeType.Type.DOUBLE, LatticeType.Type.NULL));
		// Same assignment handling as ADD/SUB: updateAssignType when the flag is set, otherwise
		// just the op's own type.
		if (op.getBool())
			updateAssignType(op, targetType);
		else
			op.setLatticeType(targetType);
	}

	/** 
	 * DIV is always approximated conservatively as int, double, bool or null,
	 * regardless of the operand types.
	 */
	private void evaluateDiv(Op op) {
		// Only the operand count is checked; the operand types are never read, so DIV gives the
		// same four-type set for every input.
		assert (op.operandEdges().size() == 2);
		final LatticeType targetType = LatticeType.valueOf(EnumSet.of(LatticeType.Type.INT, LatticeType.Type.DOUBLE,
				LatticeType.Type.BOOL, LatticeType.Type.NULL));
		if (op.getBool())
			updateAssignType(op, targetType);
		else
			op.setLatticeType(targetType);
	}

	/** Sets the given type on the operator.
	 * To be called only for operators that return definite types.
	 * */
	private void evaluateAlways(final LatticeType latticeType, final Op op) {
		// Ignores the op's boolean flag, so no local is updated even when the op assigns; callers
		// use it only for results that are not stored to locals.
		op.setLatticeType(latticeType);
	}

	/** Sets the given type on an operator that always returns a specific type,
	 * updating the assigned local as well if the result is assigned.
	 * */
	private void evaluateBinaryOpAlways(final LatticeType latticeType, final Op op) {
		// Unlike evaluateAlways, this honours the flag, so an assigning comparison or logical op
		// records BOOL against the target local too.
		if (op.getBool()) {
			updateAssignType(op, latticeType);
		} else {
			op.setLatticeType(latticeType);
		}
		return;
	}


	/**
	 * Copies the first operand's type unchanged. It needs at least one operand edge, since get(0)
	 * on an empty list throws IndexOutOfBoundsException.
	 */
	private void evaluateUnaryUnmodified(final Op op) {
		final LatticeType argType = op.operandEdges().get(0).def().getLatticeType();
		op.setLatticeType(argType);
	}

	private void evaluateBitNot(Op op) {
		assert (op.operandEdges().size() == 1);
		LatticeType targetType;
		LatticeType argType = op.operandEdges().get(0).def().getLatticeType();
		// STR and INT operands keep their type. An exact DOUBLE becomes INT, and anything else,
		// including type sets, becomes BOTTOM, which these rules use for an unknown type.
		if (argType == LatticeType.STR || argType == LatticeType.INT)
			evaluateUnaryUnmodified(op);
		else {
			if (argType == LatticeType.DOUBLE)
				targetType = LatticeType.INT;
			else
				targetType = LatticeType.BOTTOM; // conservative approximation for all other types
			op.setLatticeType(targetType);
		}
	}

	private void evaluatePlus(final Op op) {
		final LatticeType argType = op.operandEdges().get(0).def().getLatticeType();
		// Only an exact BOOL is turned into INT; every other type, including STR or a set
		// containing BOOL, passes through as is.
		if (argType == LatticeType.BOOL) {
			op.setLatticeType(LatticeType.INT);
		} else {
			op.setLatticeType(argType);
		}
	}

	@SuppressWarnings({"unchecked"})
	private void evaluatePush(final Op op) {
		// The type comes from the runtime class of the op's constant value, so a PUSH whose value
		// is null would throw NullPointerException here.
		final Class classOfConstantValue = op.getPHPValue().getClass();
		final LatticeType value = LatticeType.getLatticeTypeForPHPClass(classOfConstantValue);
		op.setLatticeType(value);
	}

	private void updateAssignType(final Op op, LatticeType targetType) {
		// The name comes from the op's byte string, and the SSA version is resolved at this op, so
		// each assignment gets its own local.
		final ByteString localName = op.getByteString();
		final LocalSymbol local = localMap.getSSALocal(localName, op);
		// Parameters are met with their stored type, and the assertion requires the outcome to be
		// bottom. A parameter's assigned type therefore never becomes more precise than bottom.
		if (local.isParam()) {
			targetType = targetType.meet(local.getLatticeType());
			assert targetType == LatticeFactory.LATTICE_TYPE_FACTORY.bottom() : "Expected that param " + local + " is always of type " +
					LatticeFactory.LATTICE_TYPE_FACTORY.bottom();
		}
		// Only non-parameter locals are written back under their name; parameters stay as
		// getSSALocal returned them.
		if (!local.isParam()) {
			localMap.put(localName, local);
		}
		// The op is tagged last, so for a parameter it gets the met type rather than the incoming
		// one.
		op.setLatticeType(targetType);
	}

	private void evaluateAssignLocal(final Op op) {
		// The assigned value is the first operand. PREINC, PREDEC, POSTINC and POSTDEC reuse this,
		// so an incremented local keeps its operand's type, for example an INT stays INT.
		final LatticeType argType = op.operandEdges().get(0).def().getLatticeType();
		updateAssignType(op, argType);
	}

	private void evaluateUnsetLocal(Op op) {
		// Unsetting records the UNSET type against the local, so later reads of that version
		// through evaluateVariable see UNSET.
		updateAssignType(op, LatticeType.UNSET);
	}

	private void evaluateVariable(final Op op) {
		// The local is resolved at the defining op of the first operand rather than at this op, so
		// the read sees the SSA version that reaches it.
		final Op def = op.operandEdges().get(0).def();
		final LocalSymbol local = localMap.getSSALocal(op.getByteString(), def);
		op.setLatticeType(local.getLatticeType());
	}


	private void evaluateCall(Op op) {
		// Calls whose expected return is VOID get no type at all; every other call is given BOTTOM
		// because its result is not analysed.
		if (op.getExpectedReturn() != Op.ExpectedReturn.VOID)
			// conservative approximation
			evaluateAlways(LatticeType.BOTTOM, op);
	}

	public void evaluateReturn(final Op op) {
		// A cleared flag means a bare return, typed NULL; otherwise the type of the returned
		// operand, the first operand edge, is copied.
		if (!op.getBool()) {
			// no return value: the result is NULL
			evaluateAlways(LatticeType.NULL, op);
		} else {
			evaluateUnaryUnmodified(op);
		}
	}

	public void evaluatePrepareArg(final Op op) {
		// conservative approximation
		evaluateAlways(LatticeType.BOTTOM, op);
	}

	public void evaluateArrayAssign(final Op op) {
		// When the flag is set, the result takes the second operand's type, the stored value;
		// otherwise the op's type is left as it was.
		if (op.getBool()) {
			final LatticeType secondArgType = op.operandEdges().get(1).def().getLatticeType();
			op.setLatticeType(secondArgType);
		}
	}

	public void evaluateIndexAssign(final Op op) {
		if (op.getBool()) {
			// The stored value is the last operand edge. With three edges, the type is taken from
			// index 2, whatever the first two carry.
			final int last = op.operandEdges().size() - 1;
			final LatticeType lastArgType = op.operandEdges().get(last).def().getLatticeType();
			op.setLatticeType(lastArgType);
		}
	}

	public void evaluateIndex(final Op op) {
		evaluateAlways(LatticeType.BOTTOM, op);
	}

	private void evaluateBitwise(final Op op) {
		assert (op.operandEdges().size() == 2);
		final LatticeType firstType = op.operandEdges().get(0).def().getLatticeType();
		final LatticeType secondType = op.operandEdges().get(1).def().getLatticeType();
		LatticeType targetType;
		// STR is kept only when both sides are exactly STR. Any other pair, such as STR with INT,
		// is treated as an integer operation and yields INT.
		if (firstType == LatticeType.STR && secondType == LatticeType.STR) {
			targetType = LatticeType.STR;
		} else {
			targetType = LatticeType.INT;
		}
		if (op.getBool())
			updateAssignType(op, targetType);
		else
			op.setLatticeType(targetType);
	}

	private void evaluateArrayInitCheck(final Op op) {
		final LatticeType argType = op.operandEdges().get(0).def().getLatticeType();
		// When includes reports false for {NULL, STR, BOOL}, the check cannot change the value, so
		// the operand type passes through unchanged.
		if (!argType.includes(EnumSet.of(LatticeType.Type.NULL, LatticeType.Type.STR, LatticeType.Type.BOOL))) {
			// ARRAY_INIT_CHECK merely checks an operand for array type/null/true/false/string
			// if it's of other type than those (e.g. an int) then evaluates to the type of the operand
			evaluateUnaryUnmodified(op);
		} else {
			final LatticeType newType;
			// An operand that may be NULL becomes exactly ARRAY. Otherwise ARRAY is added to the
			// existing types, so BOOL becomes BOOL plus ARRAY.
			if (argType.includes(LatticeType.NULL)) {
				// if the argument does contain NULL then it may be initialised to an array
				newType = LatticeType.ARRAY;
			} else {
				// otherwise ARRAY is added to the input types
				newType = argType.add(LatticeType.Type.ARRAY);
			}
			op.setLatticeType(newType);
		}
	}

	@SuppressWarnings({"unchecked", "ConstantConditions"})
	private void evaluatePhi(final Op op) {
		ArrayList<FlowEdge> flowEdges;
		{
			// walk back through ops with a single incoming flow edge until the join point is found
			Op joinOp = op;
			// Follows single-predecessor chains upward until an op with more than one incoming
			// flow edge is found. If it reaches an op with no incoming edges, the loop stops at
			// size 0 and the next assertion fails.
			flowEdges = joinOp.flowEdgesIn();
			while (flowEdges.size() == 1) {
				joinOp = joinOp.flowEdgesIn().get(0).start();
				flowEdges = joinOp.flowEdgesIn();
			}
		}
		assert (flowEdges.size() > 1);
		// TOP is the starting value for the meet; if no incoming edge is executable, the phi stays
		// TOP.
		LatticeType targetType = LatticeType.TOP;
		// The j-th flow edge pairs with the j-th operand edge, so operand order must match the
		// join point's incoming edge order. With three incoming edges, operand 1 is taken only if
		// edge 1 is executable.
		for (int j = 0; j < flowEdges.size(); j++) {
			final FlowEdge flowEdge = flowEdges.get(j);
			final LatticeType operandType = op.operandEdges().get(j).def().getLatticeType();
			// operands arriving over non-executable flow edges are ignored
			if (flowEdge.isExecutable()) {
				targetType = targetType.meet(operandType);
			}
		}
		// Phis always update their local, regardless of the boolean flag, because each one defines
		// a new SSA version.
		updateAssignType(op, targetType);
	}

	public void evaluateREVERSE(Op op) {
		doNotEvaluate(op);
	}

	public void evaluateISSET_LOCAL(Op op) {
		evaluateAlways(LatticeType.BOOL, op);
	}

	public void evaluateUNSET_LOCAL(Op op) {
		evaluateUnsetLocal(op);
	}

	public void evaluateISSET_GLOBAL(Op op) {
		evaluateAlways(LatticeType.BOOL, op);
	}

	public void evaluateUNSET_GLOBAL(Op op) {
		doNotEvaluate(op);
	}

	public void evaluatePUSH(Op op) {
		evaluatePush(op);
	}

	public void evaluateRETURN(Op op) {
		evaluateReturn(op);
	}

	/**
	 * Unconditional branches produce no value, so no type is set.
	 */
	public void evaluateBRANCH(Op op) {
	}

	/**
	 * The branch carries its condition operand's type, which is copied unchanged.
	 */
	public void evaluateBRTRUE(Op op) {
		evaluateUnaryUnmodified(op);
	}

	public void evaluateBRFALSE(Op op) {
		evaluateUnaryUnmodified(op);
	}

	public void evaluateASSIGN_REF_LOCAL(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_LOCAL(Op op) {
		evaluateAssignLocal(op);
	}

	public void evaluateCMPLT(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateCMPLE(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateCMPID(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateCMPEQ(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateCMPNE(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateCMPNI(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateSWAP(Op op) {
		doNotEvaluate(op);
	}

	public void evaluateADD(Op op) {
		evaluateAddSub(op);
	}

	public void evaluateSUB(Op op) {
		evaluateAddSub(op);
	}

	/**
	 * Remainder is left unknown as BOTTOM rather than narrowed by operand types, though an
	 * assigned result still updates its local.
	 */
	public void evaluateREM(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOTTOM, op);
	}

	public void evaluateMUL(Op op) {
		evaluateMul(op);
	}

	public void evaluateDIV(Op op) {
		evaluateDiv(op);
	}

	/**
	 * Each cast yields its target type without regard to the operand's type.
	 */
	public void evaluateCASTARRY(Op op) {
		evaluateAlways(LatticeType.ARRAY, op);

	}

	public void evaluateCASTBOOL(Op op) {
		evaluateAlways(LatticeType.BOOL, op);
	}

	public void evaluateCASTDOUB(Op op) {
		evaluateAlways(LatticeType.DOUBLE, op);
	}

	public void evaluateCASTINT(Op op) {
		evaluateAlways(LatticeType.INT, op);
	}

	public void evaluateCASTOBJ(Op op) {
		evaluateAlways(LatticeType.OBJECT, op);
	}

	public void evaluateCASTSTR(Op op) {
		evaluateAlways(LatticeType.STR, op);
	}

	public void evaluateBITAND(Op op) {
		evaluateBitwise(op);
	}


	public void evaluateBITNOT(Op op) {
		evaluateBitNot(op);
	}

	public void evaluateBITOR(Op op) {
		evaluateBitwise(op);
	}

	public void evaluateBITSLEFT(Op op) {
		evaluateBinaryOpAlways(LatticeType.INT, op);
	}

	public void evaluateBITSRIGHT(Op op) {
		evaluateBinaryOpAlways(LatticeType.INT, op);
	}

	public void evaluateBITXOR(Op op) {
		evaluateBitwise(op);
	}

	public void evaluateCONCAT(Op op) {
		evaluateAlways(LatticeType.STR, op);
	}

	public void evaluateCONCAT_ASBUF(Op op) {
		evaluateAlways(LatticeType.STR, op);
	}

	public void evaluatePREDEC(Op op) {
		evaluateAssignLocal(op);
	}

	public void evaluatePREINC(Op op) {
		evaluateAssignLocal(op);
	}

	public void evaluateLOGAND(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateLOGOR(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateLOGXOR(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateNEG(Op op) {
		evaluateUnaryUnmodified(op);
	}

	public void evaluatePOSTDEC(Op op) {
		evaluateAssignLocal(op);
	}

	public void evaluatePOSTINC(Op op) {
		evaluateAssignLocal(op);
	}

	public void evaluateCALL(Op op) {
		evaluateCall(op);
	}

	/**
	 * Echo produces no value, so its type is left untouched.
	 */
	public void evaluateECHO(Op op) {
	}

	public void evaluateDROP(Op op) {
		// Dropping a value copies the dropped operand's type onto the op.
		evaluateUnaryUnmodified(op);
	}

	public void evaluateDUP(Op op) {
		doNotEvaluate(op);
	}

	public void evaluateDUP_W_TO_RW(Op op) {
		eDEFAULT(op);
	}

	public void evaluateBREAK(Op op) {
		eDEFAULT(op);
	}

	public void evaluateTRY_ENTER(Op op) {
		eDEFAULT(op);
	}

	public void evaluateUNSET_STATIC_PROPERTY_ERROR(Op op) {
		eDEFAULT(op);
	}

	public void evaluateISSET_STATIC_PROPERTY(Op op) {
		evaluateAlways(LatticeType.BOOL, op);
	}

	public void evaluateLOGNOT(Op op) {
		evaluateAlways(LatticeType.BOOL, op);
	}

	public void evaluateLOAD_STATIC(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_REF_STATIC_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_STATIC_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_REF_GLOBAL(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_GLOBAL(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePLUS(Op op) {
		evaluatePlus(op);
	}

	public void evaluateFE_INIT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFE_NEXT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFE_FREE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateERROR(Op op) {
		eDEFAULT(op);
	}

	public void evaluateSILENCE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateADDFUNC(Op op) {
		eDEFAULT(op);
	}

	public void evaluateADDCLASS(Op op) {
		eDEFAULT(op);
	}

	public void evaluateCHKCLASS(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINSTANCEOF(Op op) {
		evaluateAlways(LatticeType.BOOL, op);
	}

	public void evaluateNEW_CLASS(Op op) {
		eDEFAULT(op);
	}

	public void evaluateTHROW(Op op) {
		eDEFAULT(op);
	}

	public void evaluateTRY_EXIT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARG_CONTEXT(Op op) {
		eDEFAULT(op);
	}

	/**
	 * All by-value and by-reference argument preparations are BOTTOM, while the dynamic-target
	 * variants assert as unsupported.
	 */
	public void evaluatePREPARE_ARG_BY_VALUE(Op op) {
		evaluatePrepareArg(op);
	}

	public void evaluatePREPARE_ARG_BY_TEMPREF(Op op) {
		evaluatePrepareArg(op);
	}

	public void evaluatePREPARE_ARG_BY_REFERENCE(Op op) {
		evaluatePrepareArg(op);
	}

	public void evaluatePREPARE_ARG_PREFER_REFERENCE(Op op) {
		evaluatePrepareArg(op);
	}

	public void evaluatePREPARE_ARG_DYNAMIC_TARGET(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE(Op op) {
		evaluatePrepareArg(op);
	}

	public void evaluatePREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFIND_FUNCTION(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINVOKE_FUNCTION(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFIND_METHOD(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINVOKE_METHOD(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINVOKE_CONSTRUCTOR(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDIRECT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDIRECT_W(Op op) {
		eDEFAULT(op);
	}

	public void evaluateNEW_ARRAY(Op op) {
		// A new array literal is always ARRAY, as are ARRAY_CONSTANT and ARRAY_CONSTANT_W below.
		evaluateAlways(LatticeType.ARRAY, op);
	}

	public void evaluateASSIGN_REF_INDEX(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_INDEX(Op op) {
		// Value assignments to an index or array take the stored value's type; reference variants
		// assert as unsupported.
		evaluateIndexAssign(op);
	}

	public void evaluateASSIGN_REF_ARRAY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_ARRAY(Op op) {
		evaluateArrayAssign(op);
	}

	public void evaluateINDEX_R(Op op) {
		// Only read access to an index is handled, and its element type is unknown, so it is
		// BOTTOM; write and other index forms assert.
		evaluateIndex(op);
	}

	public void evaluateINDEX_W(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_RW(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_U(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_I(Op op) {
		eDEFAULT(op);
	}

	public void evaluateUNSET_INDEX(Op op) {
		eDEFAULT(op);
	}

	public void evaluateISSET_INDEX(Op op) {
		evaluateAlways(LatticeType.BOOL, op);
	}

	public void evaluateSTATIC_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARRAY_INIT_CHECK(Op op) {
		evaluateArrayInitCheck(op);
	}

	public void evaluateASSIGN_REF_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluateISSET_PROPERTY(Op op) {
		evaluateAlways(LatticeType.BOOL, op);
	}

	public void evaluateUNSET_PROPERTY(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_R(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLOCAL_R(Op op) {
		// All three local access forms share evaluateVariable, so reads, writes and read-writes
		// all report the local's recorded type.
		evaluateVariable(op);
	}

	public void evaluateLOCAL_W(Op op) {
		evaluateVariable(op);
	}

	public void evaluateLOCAL_RW(Op op) {
		evaluateVariable(op);
	}

	public void evaluateLOCAL_I(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLOCAL_U(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_R(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_W(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_RW(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_I(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_U(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_U(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_I(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_RW(Op op) {
		eDEFAULT(op);
	}

	public void evaluateOBJECT_INIT_CHECK(Op op) {
		eDEFAULT(op);
	}

	public void evaluateCLASS_CONSTANT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFIND_STATIC_METHOD(Op op) {
		eDEFAULT(op);
	}

	public void evaluateEVAL(Op op) {
		// EVAL and INCLUDE run code not visible to this analysis, so their results are BOTTOM.
		evaluateAlways(LatticeType.BOTTOM, op);
	}

	public void evaluateINCLUDE(Op op) {
		evaluateAlways(LatticeType.BOTTOM, op);
	}

	public void evaluateMAKE_GLOBAL(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_ENCAPS(Op op) {
		eDEFAULT(op);
	}

	public void evaluateCLASS_CLONE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINVOKE_STATIC_METHOD(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLIST_INIT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLIST_NEXT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLIST_FREE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateCONSTANT(Op op) {
		eDEFAULT(op);
	}

	/**
	 * ENTRY is set directly rather than through evaluateAlways, with the same effect of marking
	 * the start value as BOTTOM.
	 */
	public void evaluateENTRY(Op op) {
		// a parameter's root (and the start op): its type is not known
		op.setLatticeType(LatticeType.BOTTOM);
	}

	public void evaluateEXIT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateTICKER(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARRAY_APPEND(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARRAY_INSERT(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_INCDEC(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_RW_INPLACE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_PROPERTY_INPLACE(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREP_RET_BY_REF_CHECK(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREP_RET_BY_REF_DUMMY_FOR_NOT_REFERABLE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateCATCH_ENTER(Op op) {
		eDEFAULT(op);
	}

	public void evaluateGLOBAL_FE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateLOCAL_FE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_FE(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePROPERTY_FE(Op op) {
		eDEFAULT(op);
	}

	public void evaluateMULTI_CONCAT(Op op) {
		eDEFAULT(op);
	}

	public void evaluateASSIGN_VAL_PROP_INDEXED(Op op) {
		eDEFAULT(op);
	}

	public void evaluateINDEX_RW_OPASSIGN(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREPARE_CALL(Op op) {
		doNotEvaluate(op);
	}

	public void evaluatePREP_NEW_BY_REF(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePUSHTEMP(Op op) {
		// Temporary pushes are typed from their constant value exactly like PUSH.
		evaluatePush(op);
	}

	public void evaluateCMPGE(Op op) {
		// Greater-than comparisons join the other CMP rules in yielding BOOL through
		// evaluateBinaryOpAlways.
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateCMPGT(Op op) {
		evaluateBinaryOpAlways(LatticeType.BOOL, op);
	}

	public void evaluateSTATIC_PROPERTY_INCDEC(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARRAY_CONSTANT(Op op) {
		evaluateAlways(LatticeType.ARRAY, op);
	}

	public void evaluateFIND_STATIC_VAR_METHOD(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFIND_VAR_FUNCTION(Op op) {
		eDEFAULT(op);
	}

	public void evaluateFIND_VAR_METHOD(Op op) {
		eDEFAULT(op);
	}

	public void evaluateARRAY_CONSTANT_W(Op op) {
		evaluateAlways(LatticeType.ARRAY, op);
	}

	public void evaluatePREP_RET_BY_REF(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePREPARE_RETURN_BY_VALUE(Op op) {
		// The prepared return value keeps its operand's type, so a later RETURN reading it sees
		// the same type.
		evaluateUnaryUnmodified(op);
	}

	public void evaluateNEW_CLASS_CONST(Op op) {
		eDEFAULT(op);
	}

	public void evaluatePHI(Op op) {
		// Routed to evaluatePhi, which always writes the merged type back to the phi's local.
		evaluatePhi(op);
	}

	public void evaluateEND_OF_OPCODES(Op op) {
		// The end marker should never be evaluated; reaching it trips the assertion when
		// assertions are enabled.
		doNotEvaluate(op);
	}
}
