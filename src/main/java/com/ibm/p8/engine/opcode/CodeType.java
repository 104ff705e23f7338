package com.ibm.p8.engine.opcode;

import java.util.ArrayList;
import java.util.List;

import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.engine.core.types.PHPValue;

/**
 * The ops generated for a node, in order, with the net number of values they leave on the
 * stack (the push count). Adding or removing an op moves the count by that op's stack effect;
 * adding code moves it by that code's count. Where only one of two added branches runs, the
 * generator sets the count itself.
 */
public class CodeType extends ArrayList<Op> {

	private static final long serialVersionUID = 1L;

	private int pushCount;

	@Override
	public boolean add(Op op) {
		pushCount += op.stackEffect();
		return super.add(op);
	}

	@Override
	public Op remove(int index) {
		Op op = super.remove(index);
		pushCount -= op.stackEffect();
		return op;
	}

	/**
	 * Appends code and counts what it pushes.
	 *
	 * @return the push count of the added code (for argument code, the number of arguments)
	 */
	public int add(CodeType code) {
		super.addAll(code);
		pushCount += code.pushCount;
		return code.pushCount;
	}

	/**
	 * Appends code that leaves the stack as it found it.
	 */
	public void addFlat(CodeType code) {
		assert code.pushCount == 0 : "flat code pushes " + code.pushCount + ": " + code;
		add(code);
	}

	/**
	 * Appends code that pushes values, as many as its push count says.
	 */
	public void addPush(CodeType code) {
		add(code);
	}

	/**
	 * Appends code that pushes exactly one value.
	 */
	public void addPush1(CodeType code) {
		assert code.pushCount == 1 : "code pushes " + code.pushCount + ", expected 1: " + code;
		add(code);
	}

	/**
	 * Appends code that takes exactly one value from the stack.
	 */
	public void addPop1(CodeType code) {
		assert code.pushCount == -1 : "code pushes " + code.pushCount + ", expected -1: " + code;
		add(code);
	}

	public int getPushCount() {
		return pushCount;
	}

	public void setPushCount(int pushCount) {
		this.pushCount = pushCount;
	}

	/**
	 * Marks the last op: when ticks are on, a tick follows it.
	 */
	public void setTick(boolean tick) {
		if (!isEmpty()) {
			get(size() - 1).setTick(tick);
		}
	}

	/**
	 * The class of the value this code leaves on top of the stack, as far as is known at
	 * generation: that of the last op, unless a branch in the code lands past it, where another
	 * path may leave something else.
	 */
	public Class type() {
		if (isEmpty()) {
			return PHPValue.class;
		}
		for (int i = 0; i < size(); i++) {
			Op op = get(i);
			if (op.isBranch()) {
				int[] offsets = (op.getBranchTable() != null) ? op.getBranchTable() : new int[] { op.getInteger() };
				for (int offset : offsets) {
					if (i + 1 + offset == size()) {
						return PHPValue.class;
					}
				}
			}
		}
		return get(size() - 1).resultType();
	}

	/**
	 * Points the given branches, which must be in this code, at the end of the code (the index
	 * the next op added will have).
	 */
	public void resolveBranches(Ast node, GeneratorContext generator, List<Op> branches) {
		for (Op branch : branches) {
			int index = indexOf(branch);
			assert index >= 0 : "branch " + branch + " of " + node + " is not in its code";
			branch.resolveBranch(size() - (index + 1));
		}
	}

	/**
	 * Whether the code holds an op that may go on to an op other than the next.
	 */
	public boolean hasBranches() {
		for (Op op : this) {
			if (op.isBranch()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the control flow graph has been built over this code, starting at its first op.
	 */
	public boolean hasCFG() {
		return !isEmpty() && !get(0).flowEdgesOut().isEmpty();
	}
}
