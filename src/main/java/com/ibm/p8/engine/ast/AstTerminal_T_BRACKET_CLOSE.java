package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Terminal node of a T_BRACKET_CLOSE token.
 */
public class AstTerminal_T_BRACKET_CLOSE extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_BRACKET_CLOSE(this);
	}

}
