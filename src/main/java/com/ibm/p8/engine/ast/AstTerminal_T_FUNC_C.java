package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * This terminal (see name for actual type) provides the value of the __FUNCTION__ PHP constant. [terminal]
 */
public class AstTerminal_T_FUNC_C extends ConstantNode {
	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_FUNC_C(this);
	}

	/**
	 * Determines the value of the node by examining the parse tree
	 */
	@Override
	public void prepare() {
		Ast node = this;
		while ((node = node.getParent()) != null) {
			// A class statement whose second child is T_FUNCTION is a method, and its fourth
			// child's token is the method name.
			if (node instanceof Astclass_statement && node.getChild(1) instanceof AstTerminal_T_FUNCTION) {
				// MixedCasePolicy: PHP honors the case of this constant, so
				// intern() is not used here
				String name = node.getChild(3).getToken().toString();
				setValue(PHPString.create(name));
				return;
			}
			// The nearest enclosing method or function wins. With neither, the loop ends and the
			// value is empty.
			if (node instanceof Astunticked_function_declaration_statement) {
				// MixedCasePolicy: PHP honors the case of this constant, so
				// intern() is not used here
				String name = ((Astunticked_function_declaration_statement) node).getFunctionName();
				setValue(PHPString.create(name));
				return;
			}
		}
		setValue(PHPString.EMPTY);
	}
}
