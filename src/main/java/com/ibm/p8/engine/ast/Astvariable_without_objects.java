package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces the two-symbol form (four for
 * dynamic_class_name_reference) with its subclass.
 * <pre>
 * variable_without_objects:
 *       reference_variable
 *     | simple_indirect_reference reference_variable
 * </pre>
 */
public class Astvariable_without_objects extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstvariable_without_objects(this);
	}

}
