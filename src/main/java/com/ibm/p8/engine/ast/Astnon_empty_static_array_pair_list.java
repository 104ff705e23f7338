package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * The one-pair form is flattened into its parent. The inherited generate runs the pairs in
 * order (each adds itself to the array on the stack); ArrayCompressionVisitor lifts nested
 * lists into the outermost one.
 * <pre>
 * non_empty_static_array_pair_list:
 *       non_empty_static_array_pair_list T_COMMA non_empty_static_array_pair
 *     | non_empty_static_array_pair
 * </pre>
 */
public class Astnon_empty_static_array_pair_list extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstnon_empty_static_array_pair_list(this);
	}

}
