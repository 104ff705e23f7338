package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * possible_comma:
 *       T_COMMA
 *     | (empty)
 * </pre>
 */
public class Astpossible_comma extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpossible_comma(this);
	}

}
