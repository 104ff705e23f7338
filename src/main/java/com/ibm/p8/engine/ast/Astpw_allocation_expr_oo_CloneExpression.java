/*
 * Generates code for a clone expression: the object operand is compiled so it leaves one value, a
 * CLASS_CLONE op follows, and the result is dropped when the caller asks for no value.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_allocation_expr_oo_CloneExpression extends Ast {

	/**
	 * Index of the child holding the object to clone; generate never reads child 0.
	 */
	private static final int OBJECT_TO_CLONE = 1;
	private static final int EXPECTED_CHILDREN = 2;

	public Astpw_allocation_expr_oo_CloneExpression(Astpw_allocation_expr_oo ast) {
		super(ast);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_allocation_expr_oo_CloneExpression(this);
	}

	@Override
	public Referability isReferableNode() {
		return Referability.NEW;
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		assert getNumChildren() == EXPECTED_CHILDREN;
		final CodeType code = getChild(OBJECT_TO_CLONE).generate(generator, true, ctx);
		code.add(new Op(this, Op.Opcodes.CLASS_CLONE));
		// When push is false, DROP removes the clone so the stack is left unchanged.
		if (push == false) {
			code.add(new Op(this, Op.Opcodes.DROP));
		}
		assert code.getPushCount() == (push == true ? 1 : 0) : code;
		code.setTick(generator.isTick());
		return code;
	}

}
