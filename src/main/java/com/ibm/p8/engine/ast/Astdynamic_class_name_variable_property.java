/*
 * Parse-tree node for one object-operator property step within a dynamic class name.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * dynamic_class_name_variable_property:
 *       T_OBJECT_OPERATOR object_property
 * </pre>
 */
public class Astdynamic_class_name_variable_property extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		// Double dispatch to the visitor method for this node type.
		avisitor.visitAstdynamic_class_name_variable_property(this);
	}

}
