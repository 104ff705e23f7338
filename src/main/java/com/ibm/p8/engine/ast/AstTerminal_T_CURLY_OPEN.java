/*
 * AST node that dispatches visitors to its own visit method; its generate step is not expected to
 * run.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class AstTerminal_T_CURLY_OPEN extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_CURLY_OPEN(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		// With assertions enabled this throws AssertionError; without them an empty CodeType is
		// returned and no ops are emitted.
		assert false : "Never called";
		return new CodeType();
	}

}
