package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces it with the subclass of its form.
 * <pre>
 * pw_preconversion_expr:
 *       T_TILDE pw_postconversion_expr_oo
 *     | T_INC variable
 *     | T_DEC variable
 *     | T_INT_CAST pw_postconversion_expr_oo
 *     | T_DOUBLE_CAST pw_postconversion_expr_oo
 *     | T_STRING_CAST pw_postconversion_expr_oo
 *     | T_ARRAY_CAST pw_postconversion_expr_oo
 *     | T_OBJECT_CAST pw_postconversion_expr_oo
 *     | T_BOOL_CAST pw_postconversion_expr_oo
 *     | T_UNSET_CAST pw_postconversion_expr_oo
 *     | T_FLOAT_CAST pw_postconversion_expr_oo
 *     | T_AT_MARK pw_postconversion_expr_oo
 * </pre>
 */
public class Astpw_preconversion_expr extends Ast {

	public Astpw_preconversion_expr() {
	}

	public Astpw_preconversion_expr(Ast generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_preconversion_expr(this);
	}

}
