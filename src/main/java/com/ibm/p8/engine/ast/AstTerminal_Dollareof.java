package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Terminal node of a $eof (end of input) token.
 */
public class AstTerminal_Dollareof extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_Dollareof(this);
	}

}
