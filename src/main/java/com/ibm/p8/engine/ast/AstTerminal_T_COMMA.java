/*
 * AST node that dispatches visitors to its comma visit method and contributes no generated code.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class AstTerminal_T_COMMA extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_COMMA(this);
	}
	
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		// Empty code whatever push or ctx are, so nothing is pushed even when push is true.
		return new CodeType(); // Do nothing
	}

}
