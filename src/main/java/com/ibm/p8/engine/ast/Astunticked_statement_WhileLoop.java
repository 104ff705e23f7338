/*
 * Compiles a while loop as the condition, a BRFALSE past the body, the body, then a backward
 * BRANCH to the condition. The body is generated first inside its own loop nest, so its continues
 * are resolved on the body alone and its breaks on the assembled loop.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.LoopNest;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;

public class Astunticked_statement_WhileLoop extends Astunticked_statement {

	public Astunticked_statement_WhileLoop(Astunticked_statement generic) {
		super(generic);
	}

	private static final int BODY_STMT = 4;
	private static final int COND_EXPR = 2;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_statement_WhileLoop(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = new CodeType();

		generator.pushLoops();

		CodeType body = getChild(BODY_STMT).generate(generator, false, ctx);
		LoopNest loopNest = generator.popLoops();

		body.resolveBranches(this, generator, loopNest.getContinues());

		CodeType cond = getChild(COND_EXPR).generate(generator, true, ctx);
		assert cond.size() > 0;

		// Example: with a 3-op condition and a 5-op body, BRFALSE sits at 3 with offset 6, so 4+6
		// = 10 lands just past the BRANCH at 9. That BRANCH uses -(1+5+4) = -10, because cond now
		// includes BRFALSE, and 10-10 = 0 is the start of the condition.
		cond.add(new Op(this, Opcodes.BRFALSE, body.size()+1, cond.type()));

		code.addFlat(cond);
		code.addFlat(body);
		code.add(new Op(this, Opcodes.BRANCH, -(1+body.size()+cond.size())));

		code.resolveBranches(this, generator, loopNest.getBreaks());

		assert code.getPushCount()==0;

		return code;
	}
}
