package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * class_variable_declaration:
 *       class_variable_declaration T_COMMA class_variable_declaration_element
 *     | class_variable_declaration_element
 * </pre>
 */
public class Astclass_variable_declaration extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstclass_variable_declaration(this);
	}

}
