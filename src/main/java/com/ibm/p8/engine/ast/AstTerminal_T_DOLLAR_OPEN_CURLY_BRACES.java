package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Terminal node of a T_DOLLAR_OPEN_CURLY_BRACES token.
 */
public class AstTerminal_T_DOLLAR_OPEN_CURLY_BRACES extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_DOLLAR_OPEN_CURLY_BRACES(this);
	}

}
