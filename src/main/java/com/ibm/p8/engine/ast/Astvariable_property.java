package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Its children are moved into the parent variable_properties node (the parser flattens it).
 * <pre>
 * variable_property:
 *       T_OBJECT_OPERATOR object_property method_or_not
 * </pre>
 */
public class Astvariable_property extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstvariable_property(this);
	}

}
