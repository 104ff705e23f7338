package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces it with the subclass of its form.
 * <pre>
 * pw_postconversion_expr_oo:
 *       pw_functions_oo
 *     | variable T_INC
 *     | variable T_DEC
 * </pre>
 */
public class Astpw_postconversion_expr_oo extends Ast {

	public Astpw_postconversion_expr_oo() {
	}

	public Astpw_postconversion_expr_oo(Ast generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_postconversion_expr_oo(this);
	}

}
