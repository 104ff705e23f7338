package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * is_reference:
 *       T_AMPERSAND
 *     | (empty)
 * </pre>
 */
public class Astis_reference extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstis_reference(this);
	}

}
