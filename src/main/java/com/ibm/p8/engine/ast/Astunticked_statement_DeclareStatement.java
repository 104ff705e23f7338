/*
 * Generates a declare statement. The declare list at child 2 is generated first. Unless the body
 * at child 4 is a void statement, the body's code is appended, followed by a TICKER op with false,
 * and then the generator's tick state is popped.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astunticked_statement_DeclareStatement extends Astunticked_statement {
	private static final int LIST_POS = 2; /*declare_list*/
	private static final int BODY_STATEMENT = 4; /*the body*/

	public Astunticked_statement_DeclareStatement(Astunticked_statement generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor visitor)
	{
		visitor.visitAstunticked_statement_DeclareStatement(this);
	}
	@Override
	public CodeType generate (GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		CodeType code = getChild(LIST_POS).generate(generator, false, ctx);
		assert code.getPushCount() == 0; 
		Ast body = getChild(BODY_STATEMENT);
		// A void body adds nothing beyond the list code, and popTick is not called.
		if (!(body instanceof Astunticked_statement_VoidStatement))
		{
			code.addFlat(getChild(BODY_STATEMENT).generate(generator, false, ctx));
			code.add(new Op(this, Op.Opcodes.TICKER, false));
			// Let the ticker clean up after itself once the body is done.
			generator.popTick();
		}
		assert code.getPushCount() == 0;
		return code;
	}
}
