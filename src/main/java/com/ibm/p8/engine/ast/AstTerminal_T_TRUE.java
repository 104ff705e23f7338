/*
 * Supplies the constant PHP boolean true as this node's value when prepare runs; the constructor
 * passes straight to ConstantNode.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.parser.model.Ast;

public class AstTerminal_T_TRUE extends ConstantNode {

	public AstTerminal_T_TRUE(Ast ast) {
		super(ast);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_TRUE(this);
	}

	@Override
	public void prepare() {
		setValue(PHPBoolean.TRUE);
	}

}
