package com.ibm.p8.engine.ast;

/**
 * Assignment to list(...); Astpw_assignment generates it.
 */
public class Astpw_assignment_AssignListExpression extends Astpw_assignment {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_assignment_AssignListExpression(this);
	}

}
