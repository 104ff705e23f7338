package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * optional_class_type:
 *       T_STRING
 *     | T_ARRAY
 *     | (empty)
 * </pre>
 */
public class Astoptional_class_type extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstoptional_class_type(this);
	}

}
