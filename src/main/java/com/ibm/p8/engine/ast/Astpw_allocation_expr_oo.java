package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces it with the subclass of its form.
 * <pre>
 * pw_allocation_expr_oo:
 *       pw_others
 *     | T_NEW class_name_reference ctor_arguments
 *     | T_CLONE pw_postconversion_expr_oo
 * </pre>
 */
public class Astpw_allocation_expr_oo extends Ast {

	public Astpw_allocation_expr_oo() {
	}

	public Astpw_allocation_expr_oo(Ast generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_allocation_expr_oo(this);
	}

}
