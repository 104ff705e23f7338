package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * parameter_declaration:
 *       optional_class_type T_VARIABLE
 *     | optional_class_type T_AMPERSAND T_VARIABLE
 *     | optional_class_type T_AMPERSAND T_VARIABLE T_EQUAL static_scalar
 *     | optional_class_type T_VARIABLE T_EQUAL static_scalar
 * </pre>
 */
public class Astparameter_declaration extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstparameter_declaration(this);
	}

}
