package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * A member of a class. NodeSpecialiserVisitor replaces a property declaration and a method
 * with their subclasses; a constant declaration keeps this node.
 * <pre>
 * class_statement:
 *       variable_modifiers class_variable_declaration T_SEMICOLON
 *     | class_constant_declaration T_SEMICOLON
 *     | method_modifiers T_FUNCTION is_reference T_STRING T_LPAR parameter_list T_RPAR method_body
 * </pre>
 */
public class Astclass_statement extends Ast {

	public Astclass_statement() {
	}

	public Astclass_statement(Ast generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstclass_statement(this);
	}

	/**
	 * Properties and constants are set up by ConstructLocatorVisitor, so they emit no code.
	 */
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		return new CodeType();
	}
}
