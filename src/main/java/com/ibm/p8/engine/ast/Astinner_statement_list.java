package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * inner_statement_list:
 *       top_statement_list
 * </pre>
 */
public class Astinner_statement_list extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstinner_statement_list(this);
	}

}
