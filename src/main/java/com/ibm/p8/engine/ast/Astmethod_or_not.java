package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * <pre>
 * method_or_not:
 *       T_LPAR function_call_parameter_list T_RPAR
 *     | (empty)
 * </pre>
 */
public class Astmethod_or_not extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstmethod_or_not(this);
	}

}
