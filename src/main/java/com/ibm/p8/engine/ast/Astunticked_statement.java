package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.parser.model.Ast;

/**
 * Made by the parser; NodeSpecialiserVisitor replaces it with the subclass of its form.
 * <pre>
 * unticked_statement:
 *       T_CURLY_OPEN inner_statement_list T_CURLY_CLOSE
 *     | T_IF T_LPAR expr T_RPAR statement elseif_list else_single
 *     | T_IF T_LPAR expr T_RPAR T_COLON inner_statement_list new_elseif_list new_else_single T_ENDIF T_SEMICOLON
 *     | T_WHILE T_LPAR expr T_RPAR while_statement
 *     | T_DO statement T_WHILE T_LPAR expr T_RPAR T_SEMICOLON
 *     | T_FOR T_LPAR for_expr T_SEMICOLON for_expr T_SEMICOLON for_expr T_RPAR for_statement
 *     | T_SWITCH T_LPAR expr T_RPAR switch_case_list
 *     | T_BREAK T_SEMICOLON
 *     | T_BREAK expr T_SEMICOLON
 *     | T_CONTINUE T_SEMICOLON
 *     | T_CONTINUE expr T_SEMICOLON
 *     | T_RETURN T_SEMICOLON
 *     | T_RETURN expr T_SEMICOLON
 *     | T_GLOBAL global_var_list T_SEMICOLON
 *     | T_STATIC static_var_list T_SEMICOLON
 *     | T_ECHO echo_expr_list T_SEMICOLON
 *     | T_INLINE_HTML
 *     | expr T_SEMICOLON
 *     | T_USE use_filename T_SEMICOLON
 *     | T_UNSET T_LPAR unset_variables T_RPAR T_SEMICOLON
 *     | T_FOREACH T_LPAR variable T_AS foreach_variable foreach_optional_arg T_RPAR foreach_statement
 *     | T_FOREACH T_LPAR expr T_AS foreach_variable foreach_optional_arg T_RPAR foreach_statement
 *     | T_DECLARE T_LPAR declare_list T_RPAR declare_statement
 *     | T_SEMICOLON
 *     | T_TRY T_CURLY_OPEN inner_statement_list T_CURLY_CLOSE T_CATCH T_LPAR fully_qualified_class_name T_VARIABLE T_RPAR T_CURLY_OPEN inner_statement_list T_CURLY_CLOSE additional_catches
 *     | T_THROW expr T_SEMICOLON
 * </pre>
 */
public class Astunticked_statement extends Ast {

	public Astunticked_statement() {
	}

	public Astunticked_statement(Ast generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstunticked_statement(this);
	}

}
