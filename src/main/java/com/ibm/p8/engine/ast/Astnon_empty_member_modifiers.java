package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * non_empty_member_modifiers:
 *       member_modifier
 *     | non_empty_member_modifiers member_modifier
 * </pre>
 */
public class Astnon_empty_member_modifiers extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstnon_empty_member_modifiers(this);
	}

}
