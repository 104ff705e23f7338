package com.ibm.p8.engine.ast;

/**
 * The global ${expr} form of global_var; Astglobal_var generates it.
 */
public class Astglobal_var_GlobalVariableVariable extends Astglobal_var {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstglobal_var_GlobalVariableVariable(this);
	}

}
