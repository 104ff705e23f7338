package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * This terminal (see name for actual type) provides the constant value <code>null</code>. [literal]
 */
public class AstTerminal_T_NULL extends ConstantNode {

	/**
	 * Wraps an existing node; prepare() sets the shared PHPNull.NULL instance as the constant
	 * value.
	 */
	public AstTerminal_T_NULL(Ast ast) {
		super(ast);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_NULL(this);
	}

	@Override
	public void prepare() {
		setValue(PHPNull.NULL);
	}

}
