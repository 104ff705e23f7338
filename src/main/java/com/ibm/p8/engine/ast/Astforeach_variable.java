package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * foreach_variable:
 *       variable
 *     | T_AMPERSAND variable
 * </pre>
 */
public class Astforeach_variable extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstforeach_variable(this);
	}

}
