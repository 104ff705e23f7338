package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * The arguments of new.
 * <pre>
 * ctor_arguments:
 *       T_LPAR function_call_parameter_list T_RPAR
 *     | (empty)
 * </pre>
 */
public class Astctor_arguments extends Ast {

	private static final int PARAMETER_LIST = 1;

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstctor_arguments(this);
	}

	/**
	 * The parameter list, or null when new has no parentheses.
	 */
	public Astfunction_call_parameter_list getParameterList() {
		return (getNumChildren() == 0) ? null : (Astfunction_call_parameter_list) getChild(PARAMETER_LIST);
	}
}
