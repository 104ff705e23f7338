/*
 * Generates an echo statement as just the code of its argument at child 1, generated without
 * pushing; its other children produce no code here.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;

public class Astunticked_statement_EchoStatement extends Astunticked_statement {
	
	static final int ECHO_ARG       =  1;
	static final int EXPECTED_CHILDREN = 3; 

	public Astunticked_statement_EchoStatement(Astunticked_statement generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_statement_EchoStatement(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		return getChild(ECHO_ARG).generate(generator, false, ctx);
	}
	
}
