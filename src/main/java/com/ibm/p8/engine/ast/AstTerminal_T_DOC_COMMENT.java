/*
 * Visitor dispatch target whose generate step is not expected to be reached during code
 * generation.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * AST terminal for a documentation comment.
 *
 */
public class AstTerminal_T_DOC_COMMENT extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_DOC_COMMENT(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		// With assertions enabled this throws AssertionError; without them an empty CodeType is
		// returned, so the comment yields no ops.
		assert false : "Never called";
		return new CodeType();
	}
}
