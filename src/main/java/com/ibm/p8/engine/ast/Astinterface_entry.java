package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * interface_entry:
 *       T_INTERFACE
 * </pre>
 */
public class Astinterface_entry extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstinterface_entry(this);
	}

}
