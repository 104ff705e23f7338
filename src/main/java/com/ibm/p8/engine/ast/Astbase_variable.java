package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces the two-symbol form (four for
 * dynamic_class_name_reference) with its subclass.
 * <pre>
 * base_variable:
 *       reference_variable
 *     | simple_indirect_reference reference_variable
 *     | static_member
 * </pre>
 */
public class Astbase_variable extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstbase_variable(this);
	}

}
