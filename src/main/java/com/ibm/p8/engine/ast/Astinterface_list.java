package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * interface_list:
 *       fully_qualified_class_name
 *     | interface_list T_COMMA fully_qualified_class_name
 * </pre>
 */
public class Astinterface_list extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstinterface_list(this);
	}

}
