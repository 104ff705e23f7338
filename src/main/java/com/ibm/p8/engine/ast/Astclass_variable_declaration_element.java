/*
 * Parse-tree node for one property declaration, with an optional static scalar default.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * class_variable_declaration_element:
 *       T_VARIABLE
 *     | T_VARIABLE T_EQUAL static_scalar
 * </pre>
 */
public class Astclass_variable_declaration_element extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		// Double dispatch lets the visitor handle this exact node type.
		avisitor.visitAstclass_variable_declaration_element(this);
	}

}
