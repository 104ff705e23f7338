/*
 * AST node whose generated code, when a value is wanted, reads child 1 and applies a CASTOBJ op to
 * it.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

public class Astpw_preconversion_expr_CastObjectExpression extends
		Astpw_preconversion_expr {

	public Astpw_preconversion_expr_CastObjectExpression(
			Astpw_preconversion_expr ast) {
		super(ast);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_preconversion_expr_CastObjectExpression(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		// Child 0 is never compiled here; only child 1 is used.
		assert (getNumChildren() == 2);
		CodeType code = new CodeType();
		// With push false no ops are emitted, so the operand is not evaluated at all; only the
		// tick flag is set.
		if (push) {
			code.addPush1(getChild(1).generate(generator, true, ExecutionContext.READING));
			code.add(new Op(this, Op.Opcodes.CASTOBJ));
		} 
		code.setTick(generator.isTick());
		return code;
	}
	
	

}
