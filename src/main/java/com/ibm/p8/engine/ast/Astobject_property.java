package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * object_property:
 *       object_dim_list
 *     | variable_without_objects
 * </pre>
 */
public class Astobject_property extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstobject_property(this);
	}

}
