package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * use_filename:
 *       T_CONSTANT_ENCAPSED_STRING
 *     | T_LPAR T_CONSTANT_ENCAPSED_STRING T_RPAR
 * </pre>
 */
public class Astuse_filename extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstuse_filename(this);
	}

}
