package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces it with the subclass of its form.
 * <pre>
 * pw_functions_oo:
 *       pw_allocation_expr_oo
 *     | T_ISSET T_LPAR isset_variables T_RPAR
 *     | T_EMPTY T_LPAR variable T_RPAR
 *     | T_EVAL T_LPAR expr T_RPAR
 *     | T_INCLUDE pw_logical_expr_oo
 *     | T_INCLUDE_ONCE pw_logical_expr_oo
 *     | T_REQUIRE pw_logical_expr_oo
 *     | T_REQUIRE_ONCE pw_logical_expr_oo
 * </pre>
 */
public class Astpw_functions_oo extends Ast {

	public Astpw_functions_oo() {
	}

	public Astpw_functions_oo(Ast generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_functions_oo(this);
	}

}
