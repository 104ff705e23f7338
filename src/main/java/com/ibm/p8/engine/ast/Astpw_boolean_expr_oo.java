package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * pw_boolean_expr_oo:
 *       pw_boolean_or_oo
 * </pre>
 */
public class Astpw_boolean_expr_oo extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_boolean_expr_oo(this);
	}

}
