/*
 * Turns a floating-point literal into a constant PHP double during prepare, using the number
 * already parsed into its DoubleToken.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.parser.custom.DoubleToken;

public class AstTerminal_T_DNUMBER extends ConstantNode {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_DNUMBER(this);
	}

	@Override
	public void prepare() {
		DoubleToken t = (DoubleToken) getToken();
		setValue(PHPDouble.createDouble(t.getValue()));
	}
}
