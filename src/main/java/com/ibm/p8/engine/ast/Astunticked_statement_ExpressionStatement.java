package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;

public class Astunticked_statement_ExpressionStatement extends Astunticked_statement {

	private static final int EXPRESSION_BODY = 0; 
	
	public Astunticked_statement_ExpressionStatement(Astunticked_statement generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_statement_ExpressionStatement(this);
	}

	/**
	 * Child 0 is always generated with push false, whatever push the caller passes, so the
	 * statement leaves nothing on the stack.
	 */
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		// Do not generate any code about whether the value is pushed or popped.
		// It is up to the pusher or popper to add these operations to the block
		// of operators for an expression.  Expressions don't push/pop themselves.
		return getChild(EXPRESSION_BODY).generate(generator, false, ctx);
	}
	
}
