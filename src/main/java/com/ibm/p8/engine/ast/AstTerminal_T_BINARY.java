/*
 * AST node whose only behaviour is routing a visitor to its T_BINARY visit method.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

public class AstTerminal_T_BINARY extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_BINARY(this);
	}

}
