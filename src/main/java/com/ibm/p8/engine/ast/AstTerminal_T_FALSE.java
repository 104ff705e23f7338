package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * This terminal (see name for actual type) provides the constant value <code>false</code>. [literal]
 */
public class AstTerminal_T_FALSE extends ConstantNode {

	/**
	 * Wraps an existing node as this type; prepare() then supplies the shared PHPBoolean.FALSE
	 * constant.
	 */
	public AstTerminal_T_FALSE(Ast ast) {
		super(ast);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_FALSE(this);
	}

	@Override
	public void prepare() {
		setValue(PHPBoolean.FALSE);
	}
}
