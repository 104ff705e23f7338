package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces it with the subclass of its form.
 * <pre>
 * pw_others:
 *       T_EXIT exit_expr
 *     | T_DIE exit_expr
 *     | T_BACK_QUOTE encaps_list T_BACK_QUOTE
 *     | T_LPAR expr T_RPAR
 *     | T_ARRAY T_LPAR array_pair_list T_RPAR
 *     | scalar
 *     | pw_print
 *     | list_expression
 *     | variable
 *     | pw_assignment
 *     | pw_unary_plus_expr
 *     | pw_unary_minus_expr
 *     | pw_preconversion_expr
 *     | pw_not
 * </pre>
 */
public class Astpw_others extends Ast {

	public Astpw_others() {
	}

	public Astpw_others(Ast generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_others(this);
	}

}
