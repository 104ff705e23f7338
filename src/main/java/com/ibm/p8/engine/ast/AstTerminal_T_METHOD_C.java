package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * This terminal (see name for actual type) provides the value of the __METHOD__ PHP constant.
 */
public class AstTerminal_T_METHOD_C extends ConstantNode {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_METHOD_C(this);
	}

	/**
	 * Determines the value of the node by examining the parse tree
	 */
	@Override
	public void prepare() {
		String methodName = null;
		String className = null;
		Ast node = this;
		while ((node = node.getParent()) != null) {
			if (node instanceof Astclass_statement && node.getChild(1) instanceof AstTerminal_T_FUNCTION) {
				// there might be several class statements between us and
				// the class definition; methodName is overwritten at each
				// one, so the outermost function wins.
				methodName = node.getChild(3).getToken().toString();
			}
			// A plain function declaration ends the walk with only its own name. This includes a
			// function nested inside a method, because it is met before the class.
			if (node instanceof Astunticked_function_declaration_statement) {
				String functionName = ((Astunticked_function_declaration_statement) node).getFunctionName();
				setValue(PHPString.create(functionName));
				return;
			}
			if (node instanceof Astunticked_class_declaration_statement) {
				// For example, method bar in class Foo gives "Foo::bar", and code directly in Foo
				// gives "Foo".
				className = ((Astunticked_class_declaration_statement) node).getClassName().mixedCase();

				// if we're not inside a method, only the class name is used
				if (methodName == null) {
					// MixedCasePolicy: PHP honors the case of this constant, so
					// intern() is not used here
					setValue(PHPString.create(className));
				} else {
					// MixedCasePolicy: PHP honors the case of this constant, so
					// intern() is not used here
					setValue(PHPString.create(className + "::" + methodName));
				}
				return;
			}
		}
		// Outside any function or class, the value is empty.
		setValue(PHPString.EMPTY);
	}
}
