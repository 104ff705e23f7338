/*
 * Built by handing a generic assignment node to the parent constructor; visitors are dispatched to
 * the method for the %= form.
 */
package com.ibm.p8.engine.ast;

/**
 * Assignment with the %= operator; Astpw_assignment generates it.
 */
public class Astpw_assignment_AssignModStatement extends Astpw_assignment {

	public Astpw_assignment_AssignModStatement(Astpw_assignment generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_assignment_AssignModStatement(this);
	}

}
