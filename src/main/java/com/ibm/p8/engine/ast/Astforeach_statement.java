package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 *  
 *  statements taken
 *  the children would be a list of variables which receives the key and 
 *  the value (avs or avsl)
 *  
 *  We are interested in the statements portion only.
 *  
 *  Sequence:
 *  |  statement
 *  | inner_statement_list T_ENDFOREACH
 *      
 */

public class Astforeach_statement extends Ast {
	private static final int STATEMENTS = 1;

	private static final int EXPECTED_NUM_CHILDREN = 4;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstforeach_statement(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push,
			ExecutionContext ctx) {
		// Only the child at index 1 is generated. The other three children produce no code.
		assert getNumChildren() == EXPECTED_NUM_CHILDREN;

		// push and ctx pass straight through to the loop body.
		return getChild(STATEMENTS).generate(generator, push, ctx);
	}

}
