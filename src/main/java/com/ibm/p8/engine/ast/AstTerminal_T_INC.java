package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Terminal node of a T_INC token.
 */
public class AstTerminal_T_INC extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_INC(this);
	}

}
