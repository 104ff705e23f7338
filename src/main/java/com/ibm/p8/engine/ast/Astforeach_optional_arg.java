/*
 * Parse-tree node for a foreach's optional double-arrow variable, or nothing; it only dispatches
 * visitors.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * foreach_optional_arg:
 *       T_DOUBLE_ARROW foreach_variable
 *     | (empty)
 * </pre>
 */
public class Astforeach_optional_arg extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		// Double dispatch picks this node type's handler on the visitor.
		avisitor.visitAstforeach_optional_arg(this);
	}

}
