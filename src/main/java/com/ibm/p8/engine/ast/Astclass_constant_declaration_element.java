/*
 * Parse-tree node for one class constant, a name given a static scalar value.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * class_constant_declaration_element:
 *       T_STRING T_EQUAL static_scalar
 * </pre>
 */
public class Astclass_constant_declaration_element extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		// Double dispatch to this node's own visitor method.
		avisitor.visitAstclass_constant_declaration_element(this);
	}

}
