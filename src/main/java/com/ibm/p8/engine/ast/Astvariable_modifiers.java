package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * variable_modifiers:
 *       non_empty_member_modifiers
 *     | T_VAR
 * </pre>
 */
public class Astvariable_modifiers extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstvariable_modifiers(this);
	}

}
