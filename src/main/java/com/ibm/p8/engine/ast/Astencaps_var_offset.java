package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * encaps_var_offset:
 *       T_STRING
 *     | T_CONSTANT_ENCAPSED_STRING
 *     | T_NUM_STRING
 *     | T_VARIABLE
 * </pre>
 */
public class Astencaps_var_offset extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstencaps_var_offset(this);
	}

}
