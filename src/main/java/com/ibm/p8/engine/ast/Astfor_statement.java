/*
 * Generates the body of a for loop by delegating to child 1 with the caller's push flag and
 * context, so its ops come straight from that child.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Implementation of node:
 * 
 * for_statement:
 *     statement
 *  | ':' inner_statement_list T_ENDFOR ';'
 * 
 * Should be always four children
 * 
 */
public class Astfor_statement extends Ast {

	private static final int STATEMENTS = 1;

	private static final int EXPECTED_NUM_CHILDREN = 4;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstfor_statement(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push,
			ExecutionContext ctx) {
		// Only index 1 of the four children is generated; the rest produce no code here.
		assert getNumChildren() == EXPECTED_NUM_CHILDREN;

		return getChild(STATEMENTS).generate(generator, push, ctx);
	}

}
