package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces the four-symbol form with its subclass.
 * <pre>
 * dynamic_class_name_reference:
 *       base_variable T_OBJECT_OPERATOR object_property dynamic_class_name_variable_properties
 *     | base_variable
 * </pre>
 */
public class Astdynamic_class_name_reference extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstdynamic_class_name_reference(this);
	}

}
