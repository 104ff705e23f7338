/*
 * Parse-tree node for an interface's optional extends list, or nothing; it only dispatches
 * visitors.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * interface_extends_list:
 *       T_EXTENDS interface_list
 *     | (empty)
 * </pre>
 */
public class Astinterface_extends_list extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		// Double dispatch picks this node type's handler on the visitor.
		avisitor.visitAstinterface_extends_list(this);
	}

}
