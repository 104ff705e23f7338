package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Terminal node of a T_EXTENDS token.
 */
public class AstTerminal_T_EXTENDS extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_EXTENDS(this);
	}

}
