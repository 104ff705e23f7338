package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.Op;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the control flow graph and the operand edges over the code, then hands every op to the
 * evaluator in code order. The code gets a start op (an unnamed ENTRY) and one root op per local
 * in front of it (LocalMap.initForPropagation), which is the shape SSAFormTransFormer and
 * SparseConditionalPropagator expect.
 * Only code made of the ops whose stack use is listed in pops() is handled, and the operand stack
 * must be empty at every branch and branch target; for any other code perform returns false and
 * leaves the code and the local map as they were.
 */
public abstract class Propagator implements Optimiser {

	private final CodeType code;
	private final LocalMap localMap;
	private final Evaluator evaluator;

	public Propagator(CodeType code, LocalMap localMap, Evaluator evaluator) {
		this.code = code;
		this.localMap = localMap;
		this.evaluator = evaluator;
	}

	public boolean perform() {
		List<Op> body = new ArrayList<Op>(code);
		if (body.isEmpty() || !buildOperandEdges(body, new HashMap<ByteString, Op>(), false)) {
			return false;
		}
		buildFlowEdges(body);

		localMap.useSSAMap(true);
		Op head = localMap.initForPropagation(code);
		Map<ByteString, Op> roots = new HashMap<ByteString, Op>();
		List<Op> prefix = new ArrayList<Op>();
		Op start = new Op(null, Op.Opcodes.ENTRY);
		prefix.add(start);
		for (Op op = head; op != body.get(0); op = op.flowEdgesOut().get(0).end()) {
			prefix.add(op);
			roots.put(op.getByteString(), op);
		}
		FlowEdge.connect(start, head, true);
		code.addAll(0, prefix);

		buildOperandEdges(body, roots, true);
		for (Op op : body) {
			// SWAP and DUP only move values: the ops that take them read the defining ops' types
			if (!isStackMove(op)) {
				op.getOperation().evaluateWith(evaluator, op);
			}
		}
		return true;
	}

	/**
	 * Values an op takes from the operand stack, or -1 for an op this propagator does not handle.
	 */
	private static int pops(Op op) {
		switch (op.getOperation()) {
		case PUSH:
		case BRANCH:
			return 0;
		case SWAP:
			return 2;
		case LOCAL_R:
			return (op.getByteString() == null) ? -1 : 0;
		case ASSIGN_VAL_LOCAL:
			return (op.getByteString() == null) ? -1 : 1;
		case RETURN:
			return op.getBool() ? 1 : 0;
		case CASTBOOL:
		case CASTDOUB:
		case CASTINT:
		case CASTSTR:
		case NEG:
		case PLUS:
		case BITNOT:
		case LOGNOT:
		case ECHO:
		case DROP:
		case DUP:
		case PREPARE_RETURN_BY_VALUE:
		case BRTRUE:
		case BRFALSE:
			return 1;
		case ADD:
		case SUB:
		case MUL:
		case DIV:
		case REM:
		case BITAND:
		case BITOR:
		case BITXOR:
			// the bool marks the in-place form ($a += ...), not handled here
			return op.getBool() ? -1 : 2;
		case CMPLT:
		case CMPLE:
		case CMPGT:
		case CMPGE:
		case CMPID:
		case CMPEQ:
		case CMPNE:
		case CMPNI:
		case BITSLEFT:
		case BITSRIGHT:
		case CONCAT:
			return 2;
		default:
			return -1;
		}
	}

	/** Values an op leaves on the operand stack. */
	private static int pushes(Op op) {
		switch (op.getOperation()) {
		case ECHO:
		case DROP:
		case RETURN:
		case BRANCH:
		case BRTRUE:
		case BRFALSE:
			return 0;
		case ASSIGN_VAL_LOCAL:
			return op.getBool() ? 1 : 0;
		case SWAP:
		case DUP:
			return 2;
		default:
			return 1;
		}
	}

	private static boolean isStackMove(Op op) {
		return op.getOperation() == Op.Opcodes.SWAP || op.getOperation() == Op.Opcodes.DUP;
	}

	private static boolean isBranch(Op op) {
		switch (op.getOperation()) {
		case BRANCH:
		case BRTRUE:
		case BRFALSE:
			return true;
		default:
			return false;
		}
	}

	/** Index of the op a branch at index goes to (its offset counts from the next op). */
	private static int target(Op branch, int index) {
		return index + 1 + branch.getInteger();
	}

	/**
	 * Walks the body with a model of the operand stack. With link false it only checks that the
	 * body can be handled; with link true it adds an operand edge from each value's defining op
	 * (for a local read, the local's latest definition, at first its root op) to the op that
	 * takes it, and gives each assignment its SSA local.
	 */
	private boolean buildOperandEdges(List<Op> body, Map<ByteString, Op> definitions, boolean link) {
		ArrayList<Op> stack = new ArrayList<Op>();
		List<Integer> targets = new ArrayList<Integer>();
		for (int i = 0; i < body.size(); i++) {
			Op op = body.get(i);
			if (isBranch(op)) {
				int to = target(op, i);
				if (to < 0 || to > body.size()) {
					return false;
				}
				targets.add(to);
			}
		}
		for (int i = 0; i < body.size(); i++) {
			Op op = body.get(i);
			int pops = pops(op);
			if (pops < 0 || stack.size() < pops || (targets.contains(i) && !stack.isEmpty())) {
				return false;
			}
			ArrayList<Op> operands = new ArrayList<Op>();
			for (int j = 0; j < pops; j++) {
				operands.add(0, stack.remove(stack.size() - 1));
			}
			ByteString name = op.getByteString();
			if ((op.getOperation() == Op.Opcodes.LOCAL_R || op.isAssignment()) && localMap.get(name) == null) {
				return false;
			}
			if (link) {
				if (op.getOperation() == Op.Opcodes.LOCAL_R) {
					operands.add(definitions.get(name));
				}
				for (Op def : operands) {
					SSAEdge edge = new SSAEdge(def);
					edge.setUse(op);
					op.operandEdges().add(edge);
				}
				if (op.isAssignment()) {
					LocalSymbol local = localMap.get(name);
					if (!local.isParam()) {
						local = new LocalSymbol(name);
						local.setSSAEdge(new SSAEdge(op));
					}
					localMap.putSSALocal(name, op, local);
					definitions.put(name, op);
				}
			}
			if (op.getOperation() == Op.Opcodes.SWAP) {
				stack.add(operands.get(1));
				stack.add(operands.get(0));
			} else {
				for (int j = pushes(op); j > 0; j--) {
					// DUP leaves its operand twice
					stack.add(op.getOperation() == Op.Opcodes.DUP ? operands.get(0) : op);
				}
			}
			if (isBranch(op) && !stack.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Flow edges between the ops of the body: to the next op, and from a branch to its target.
	 * BRTRUE lists its target first and BRFALSE second, as SparseConditionalPropagator reads them.
	 * RETURN and the last op have no successor.
	 */
	private static void buildFlowEdges(List<Op> body) {
		for (int i = 0; i < body.size(); i++) {
			Op op = body.get(i);
			Op next = (i + 1 < body.size()) ? body.get(i + 1) : null;
			Op.Opcodes operation = op.getOperation();
			Op to = isBranch(op) && target(op, i) < body.size() ? body.get(target(op, i)) : null;
			boolean isForward = isBranch(op) && target(op, i) > i;
			if (operation == Op.Opcodes.BRTRUE && to != null) {
				FlowEdge.connect(op, to, isForward);
			}
			if (operation == Op.Opcodes.BRANCH) {
				if (to != null) {
					FlowEdge.connect(op, to, isForward);
				}
			} else if (operation != Op.Opcodes.RETURN && next != null) {
				FlowEdge.connect(op, next, true);
			}
			if (operation == Op.Opcodes.BRFALSE && to != null) {
				FlowEdge.connect(op, to, isForward);
			}
		}
	}
}
