package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * parameter_list:
 *       non_empty_parameter_list
 *     | (empty)
 * </pre>
 */
public class Astparameter_list extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstparameter_list(this);
	}

}
