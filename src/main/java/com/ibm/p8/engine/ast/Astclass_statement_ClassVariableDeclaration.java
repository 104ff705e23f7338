package com.ibm.p8.engine.ast;

/**
 * A property declaration of a class.
 * <pre>
 * class_statement:
 *       variable_modifiers class_variable_declaration T_SEMICOLON
 * </pre>
 */
public class Astclass_statement_ClassVariableDeclaration extends Astclass_statement {

	public Astclass_statement_ClassVariableDeclaration(Astclass_statement generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstclass_statement_ClassVariableDeclaration(this);
	}

}
