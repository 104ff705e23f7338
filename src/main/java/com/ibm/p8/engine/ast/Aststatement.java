package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * statement:
 *       unticked_statement
 * </pre>
 */
public class Aststatement extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAststatement(this);
	}

}
