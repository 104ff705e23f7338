package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * A single-symbol form is flattened into its parent, so this node stands in the tree only in
 * its other forms.
 * <pre>
 * class_entry_type:
 *       T_CLASS
 *     | T_ABSTRACT T_CLASS
 *     | T_FINAL T_CLASS
 * </pre>
 */
public class Astclass_entry_type extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstclass_entry_type(this);
	}

}
