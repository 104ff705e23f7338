package com.ibm.p8.engine.ast;

/**
 * Assignment with the &gt;&gt;= operator; Astpw_assignment generates it.
 */
public class Astpw_assignment_AssignShiftRightStatement extends Astpw_assignment {

	public Astpw_assignment_AssignShiftRightStatement(Astpw_assignment generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_assignment_AssignShiftRightStatement(this);
	}

}
