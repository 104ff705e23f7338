/*
 * Generates code for a variable whose name comes from an expression child. Two shapes are
 * accepted: four children with the name expression at index 2, or three (the curly form) with it
 * at index 1. generateKeys emits that expression as the node's single key. The eval, isset, unset
 * and assignment methods each emit fixed ops and never regenerate the name.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.parser.gencode.CodeType;
import com.ibm.p8.engine.parser.gencode.GeneratorContext;
import com.ibm.p8.engine.parser.gencode.Op;

/**
 * Writable Node 
 */
public class Astcompound_variable extends WritableNode {

	/**
	 * Index and child count for the four-child shape; the CURLY_ constants describe the
	 * three-child shape.
	 */
	private static final int EXPRESSION = 2;
	private static final int EXPECTED_NUM_CHILDREN = 4;
	private static final int CURLY_EXPRESSION = 1;
	private static final int CURLY_EXPECTED_NUM_CHILDREN = 3;
		
	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstcompound_variable(this);
	}

	@Override
	public int countKeys() {
		return 1;
	}

	@Override
	public int countReverseKeys() {
		return 1;
	}
	
	@Override
	public CodeType generateKeys(GeneratorContext generator) {
		assert getNumChildren() == EXPECTED_NUM_CHILDREN || getNumChildren() == CURLY_EXPECTED_NUM_CHILDREN;
		final CodeType code = generateVariableName(generator);
		// The name expression must leave exactly one value, matching the one key reported by
		// countKeys.
		assert code.getPushCount() == 1;
		return code;
	}

	@Override
	public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {

		assert getNumChildren() == EXPECTED_NUM_CHILDREN || getNumChildren() == CURLY_EXPECTED_NUM_CHILDREN;

		final CodeType code = new CodeType();
		
		// Op 80 is used when preparing a write or a foreach, and op 79 in all other contexts; op
		// 47 follows only when push is false.
		if (ctx == ExecutionContext.PREPARING_WRITE || ctx == ExecutionContext.PREPARING_FOREACH) {
			code.add(new Op(this, (byte) 80));
		} else {
			code.add(new Op(this, (byte) 79));
		}

		if (!push) {
			code.add(new Op(this, (byte) 47));
		}
		code.setTick();
		return code;
	}

	@Override
	public CodeType generateIsSetEval(final GeneratorContext generator, final boolean ensureTrue) {
		final CodeType code = new CodeType();
		code.add(new Op(this, (byte) 1, (String) null, ensureTrue));
		return code;
	}

	@Override
	public CodeType generateUnsetEval(final GeneratorContext generator) {
		final CodeType code = new CodeType();
		code.add(new Op(this, (byte) 2));
		return code;
	}

	public CodeType generateVariableName(final GeneratorContext generator) {
		CodeType code;
		// Any child count other than four takes the curly index, because the count is asserted
		// only by callers and not here. The expression is always generated with push true in
		// READING context.
		if (getNumChildren() == EXPECTED_NUM_CHILDREN) {
			code = getChild(EXPRESSION).generate(generator, true, ExecutionContext.READING);
		} else {
			code = getChild(CURLY_EXPRESSION).generate(generator, true, ExecutionContext.READING);
		}
		return code;
	}

	@Override
    public CodeType generateAssignByValue(final GeneratorContext generator, final boolean leaveCloneOnStack) {
		final CodeType code = new CodeType();
		code.add(new Op(this, (byte) 11, leaveCloneOnStack));
		return code;
	}

	@Override
    public CodeType generateAssignByRef(final GeneratorContext generator, final boolean leaveOnStack) {
		final CodeType code = new CodeType();
		code.add(new Op(this, (byte) 10, leaveOnStack));
		return code;
	}

}
