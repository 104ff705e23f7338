package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Terminal node of a T_OPEN_TAG_WITH_ECHO token.
 */
public class AstTerminal_T_OPEN_TAG_WITH_ECHO extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_OPEN_TAG_WITH_ECHO(this);
	}

}
