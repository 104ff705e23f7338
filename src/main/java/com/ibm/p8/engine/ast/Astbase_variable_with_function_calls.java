package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Each form has a single symbol, which is flattened into the parent in its place, so this node
 * does not stand in the tree.
 * <pre>
 * base_variable_with_function_calls:
 *       base_variable
 *     | function_call
 *     | class_function_call
 * </pre>
 */
public class Astbase_variable_with_function_calls extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstbase_variable_with_function_calls(this);
	}

}
