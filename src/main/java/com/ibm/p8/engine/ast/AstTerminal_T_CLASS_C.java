package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * This terminal (see name for actual type) provides the value of the __CLASS__ PHP constant .
 */
public class AstTerminal_T_CLASS_C extends ConstantNode {
	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_CLASS_C(this);
	}

	/**
	 * Determines the value of the node by examining the parse tree. Outside
	 * of a class block the value is the empty string.
	 */
	@Override
	public void prepare() {
		Ast node = this;
		// Walks up the parents; the first class declaration met, the nearest enclosing one,
		// supplies the name. Reaching the root without one falls through to the empty string.
		while ((node = node.getParent()) != null) {
			if (node instanceof Astunticked_class_declaration_statement) {
				Astunticked_class_declaration_statement classDefNode = (Astunticked_class_declaration_statement) node;
				// MixedCasePolicy: PHP honors the case of this constant, so
				// intern() is not used here
				setValue(PHPString.create(classDefNode.getClassName().mixedCase()));
				return;
			}
		}
		setValue(PHPString.EMPTY);
	}
}
