package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * dim_offset:
 *       expr
 *     | (empty)
 * </pre>
 */
public class Astdim_offset extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstdim_offset(this);
	}

}
