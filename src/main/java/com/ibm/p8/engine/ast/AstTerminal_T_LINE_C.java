package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Provides the line number of this node as a constant value.
 */
public class AstTerminal_T_LINE_C extends ConstantNode {
	/**
	 * @param ast
	 *        the node to be cast to this type
	 */
	public AstTerminal_T_LINE_C(Ast ast) {
		super(ast);
	}

	/**
	 * Basic constructor
	 */
	public AstTerminal_T_LINE_C() {
		super();
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_LINE_C(this);
	}

	@Override
	public void prepare() {
		// Uses the line recorded on this node at parse time, fixed into the constant during
		// prepare.
		setValue(PHPInteger.createInt(getLineNumber()));
	}
}
