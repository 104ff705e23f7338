/*
 * Built by handing a generic assignment node to the parent constructor; visitors are dispatched to
 * the method for the ^= form.
 */
package com.ibm.p8.engine.ast;

/**
 * Assignment with the ^= operator; Astpw_assignment generates it.
 */
public class Astpw_assignment_AssignXorStatement extends Astpw_assignment {

	public Astpw_assignment_AssignXorStatement(Astpw_assignment generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_assignment_AssignXorStatement(this);
	}

}
