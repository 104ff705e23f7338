package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * class_constant_declaration:
 *       class_constant_declaration T_COMMA class_constant_declaration_element
 *     | T_CONST class_constant_declaration_element
 * </pre>
 */
public class Astclass_constant_declaration extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstclass_constant_declaration(this);
	}

}
