package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * fully_qualified_class_name:
 *       T_STRING
 * </pre>
 */
public class Astfully_qualified_class_name extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstfully_qualified_class_name(this);
	}

}
