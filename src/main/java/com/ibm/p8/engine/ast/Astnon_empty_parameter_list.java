package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * non_empty_parameter_list:
 *       parameter_declaration
 *     | non_empty_parameter_list T_COMMA parameter_declaration
 * </pre>
 */
public class Astnon_empty_parameter_list extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstnon_empty_parameter_list(this);
	}

}
