/*
 * Turns an integer literal into a constant PHP integer during prepare, using the value already
 * parsed into its IntegerToken.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.parser.custom.IntegerToken;

public class AstTerminal_T_LNUMBER extends ConstantNode {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_LNUMBER(this);
	}

	@Override
	public void prepare() {
		IntegerToken t = (IntegerToken) getToken();
		setValue(PHPInteger.createInt(t.getValue()));
	}
}
