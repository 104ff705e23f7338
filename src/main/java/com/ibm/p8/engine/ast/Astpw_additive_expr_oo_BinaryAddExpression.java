/*
 * Compiles a PHP addition node, with operands at children 0 and 2, into stack opcodes or folds it
 * to a constant. generate first asks getConstantCode and builds code only when that returns null.
 * In that case it pushes both operands and emits ADD, then DROP if the caller does not want the
 * result. getConstantValue gives the folded sum when both operands are constant.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

/**
 * Semantics for Astpw_additive_expr_oo
 * <ul><li>Operator is addition</li></ul>
 */
public class Astpw_additive_expr_oo_BinaryAddExpression extends Astpw_additive_expr_oo {

	/**
	 * Create an AST representing the addition operator based on a general additive AST node.
	 * @param ast The general AST.
	 */
	public Astpw_additive_expr_oo_BinaryAddExpression(Astpw_additive_expr_oo ast) {
		super(ast);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_additive_expr_oo_BinaryAddExpression(this);

	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = getConstantCode(push);
		if (code == null) {
			code = new CodeType();
			// A plain variable on the left is read after the right operand's code has run. SWAP
			// then restores left-below-right order, so ADD sees the same operand order as the else
			// branch.
			if (getChild(0) instanceof AstTerminal_T_VARIABLE) {
				code.addPush1(getChild(2).generate(generator, true, ctx));
				code.addPush1(getChild(0).generate(generator, true, ctx));
				code.add(new Op(this, Op.Opcodes.SWAP));
			} else {
				code.addPush1(getChild(0).generate(generator, true, ctx));
				code.addPush1(getChild(2).generate(generator, true, ctx));
			}
			code.add(new Op(this, Op.Opcodes.ADD));
			// DROP pops the sum so the net push is zero when push is false.
			if (!push) {
				code.add(new Op(this, Op.Opcodes.DROP));
			}
			code.setTick(generator.isTick());
		}
		return code;
	}

	@Override
	public PHPValue getConstantValue() {
		PHPValue lhs = getChild(0).getConstantValue();
		PHPValue rhs = getChild(2).getConstantValue();
		// Folding needs both operands. For example, 2 + 3 folds through Operators.add, while $x +
		// 3 yields null and is compiled at run time.
		if ((lhs != null) && (rhs != null)) {
			return Operators.add(lhs, rhs);
		}
		return null;
	}
}
