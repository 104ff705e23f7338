package com.ibm.p8.engine.ast;

/**
 * A class constant in a static value (a default value or a constant); Astclass_constant
 * generates it.
 * <pre>
 * static_class_constant:
 *       T_STRING T_PAAMAYIM_NEKUDOTAYIM T_STRING
 * </pre>
 */
public class Aststatic_class_constant extends Astclass_constant {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAststatic_class_constant(this);
	}

}
