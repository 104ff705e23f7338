package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces it with the subclass of its form.
 * <pre>
 * pw_shift_expr_oo:
 *       pw_additive_expr_oo
 *     | pw_shift_expr_oo T_SL pw_additive_expr_oo
 *     | variable T_SL pw_additive_expr_oo
 *     | pw_shift_expr_oo T_SR pw_additive_expr_oo
 *     | variable T_SR pw_additive_expr_oo
 * </pre>
 */
public class Astpw_shift_expr_oo extends Ast {

	public Astpw_shift_expr_oo() {
	}

	public Astpw_shift_expr_oo(Ast generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_shift_expr_oo(this);
	}

}
