package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * method_modifiers:
 *       (empty)
 *     | non_empty_member_modifiers
 * </pre>
 */
public class Astmethod_modifiers extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstmethod_modifiers(this);
	}

}
