package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

/**
 * Semantics for Astpw_additive_expr_oo
 * <ul><li>Operator is concatenation</li></ul>
 */
public class Astpw_additive_expr_oo_BinaryConcatExpr extends Astpw_additive_expr_oo {

	/**
	 * Create an AST representing the concatenation operator based on a general additive AST node.
	 * @param ast The general AST.
	 */
	public Astpw_additive_expr_oo_BinaryConcatExpr(Astpw_additive_expr_oo ast) {
		super(ast);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_additive_expr_oo_BinaryConcatExpr(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = getConstantCode(push);
		if (code == null) {
			code = new CodeType();
			// Both operands are generated first because the buffer op needs the right operand's
			// type. Runtime order is still set by the pushes below.
			CodeType lhsCode = getChild(0).generate(generator, true, ctx);
			CodeType rhsCode = getChild(2).generate(generator, true, ctx);
			// A variable on the left is read last, after the right operand, and SWAP puts the pair
			// back in left-right order.
			if (getChild(0) instanceof AstTerminal_T_VARIABLE) {
				code.addPush1(rhsCode);
				code.addPush1(lhsCode);
				code.add(new Op(this, Op.Opcodes.SWAP));
			} else {
				code.addPush1(lhsCode);
				code.addPush1(rhsCode);
			}
			// A non-constant concatenation on the left can be appended to as a buffer
			if ((getChild(0) instanceof Astpw_additive_expr_oo_BinaryConcatExpr) && (getChild(0).getConstantValue() == null)) {
				code.add(new Op(this, Op.Opcodes.CONCAT_ASBUF, rhsCode.type()));
			} else {
				code.add(new Op(this, Op.Opcodes.CONCAT));
			}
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
		// Folds only when both sides are constant. This is also why a constant left chain takes
		// plain CONCAT rather than the buffer op.
		if ((lhs != null) && (rhs != null)) {
			return Operators.concatenate(lhs, rhs);
		}
		return null;
	}

}
