/*
 * Compiles a PHP subtraction node, with operands at children 0 and 2, into stack opcodes or folds
 * it to a constant. generate tries getConstantCode first and otherwise pushes both operands, emits
 * SUB, then DROP if no result is wanted. getConstantValue subtracts the two children's constant
 * values when both exist and returns null otherwise.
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
 * <ul><li>Operator is subtraction</li></ul>
 */
public class Astpw_additive_expr_oo_BinaryMinusExpression extends Astpw_additive_expr_oo {

	/**
	 * Create an AST representing the subtraction operator based on a general additive AST node.
	 * @param ast The general AST.
	 */
	public Astpw_additive_expr_oo_BinaryMinusExpression(Astpw_additive_expr_oo ast) {
		super(ast);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_additive_expr_oo_BinaryMinusExpression(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = getConstantCode(push);
		if (code == null) {
			code = new CodeType();
			// Operand order matters for SUB. With $a - 1, the 1 is pushed first and $a last. SWAP
			// then puts $a below 1, so the result is $a minus 1 and not 1 minus $a.
			if (getChild(0) instanceof AstTerminal_T_VARIABLE) {
				code.addPush1(getChild(2).generate(generator, true, ctx));
				code.addPush1(getChild(0).generate(generator, true, ctx));
				code.add(new Op(this, Op.Opcodes.SWAP));
			} else {
				code.addPush1(getChild(0).generate(generator, true, ctx));
				code.addPush1(getChild(2).generate(generator, true, ctx));
			}
			code.add(new Op(this, Op.Opcodes.SUB));
			// DROP discards the difference, leaving no net push when push is false.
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
		// A single non-constant child, as in $a - 1, makes the node non-foldable and returns null.
		if ((lhs != null) && (rhs != null)) {
			return Operators.subtract(lhs, rhs);
		}
		return null;
	}
}
