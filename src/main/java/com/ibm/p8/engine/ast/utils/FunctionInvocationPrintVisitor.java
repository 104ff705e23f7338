package com.ibm.p8.engine.ast.utils;

import com.ibm.p8.engine.ast.Astclass_function_call;
import com.ibm.p8.engine.ast.Astfunction_call;
import com.ibm.p8.engine.parser.model.Ast;

import java.io.PrintStream;

/**
 * Prints each function and static method call of a tree with its line; a name computed when
 * the code runs is printed as ?.
 */
public class FunctionInvocationPrintVisitor extends PreOrderVisitor {

	private final PrintStream out;

	public FunctionInvocationPrintVisitor(PrintStream out) {
		this.out = out;
	}

	@Override
	protected void preVisit(Ast ast) {
	}

	@Override
	protected void postVisit(Ast ast) {
	}

	@Override
	public void visitAstfunction_call(Astfunction_call ast) {
		Object name = ast.getFunctionName();
		out.println(ast.getLineNumber() + ": " + ((name != null) ? name : "?") + "()");
	}

	@Override
	public void visitAstclass_function_call(Astclass_function_call ast) {
		Object name = ast.getMethodName();
		out.println(ast.getLineNumber() + ": " + ast.getChild(0).getToken() + "::" + ((name != null) ? name : "?") + "()");
	}
}
