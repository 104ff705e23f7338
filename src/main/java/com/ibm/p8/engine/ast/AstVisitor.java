/*
 * Declares the callback contract for code that walks the engine's syntax tree: one void method per
 * node type, and each method takes that node as its only argument. Token nodes, grammar rule nodes
 * and labelled alternatives of a rule each have their own distinctly named method. The code
 * driving a walk therefore picks which method to call by name, not through Java overload
 * resolution. Because nothing is returned, an implementation keeps whatever it builds in its own
 * fields between calls. The last method takes an ExecutableCode from the core package rather than
 * a tree node, which is the reason for the import.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.ExecutableCode;

/**
 * AST visitor interface.
 */
public interface AstVisitor {
	/**
	 * Interface methods are implicitly public and abstract, so the public modifier here and on the
	 * lines below changes nothing. An implementing class must still declare its version public.
	 * Unless that class is abstract, it must give a body to every method in this interface, even
	 * one it has no use for.
	 */
	public void visitAstTerminal_T_STRING(AstTerminal_T_STRING node);
	/**
	 * Each token kind has its own node type and method. A visitor that wants identical handling
	 * for two tokens still has to implement both methods, for example by forwarding each to one
	 * shared private helper.
	 */
	public void visitAstTerminal_T_BINARY(AstTerminal_T_BINARY node);
	/**
	 * Declaration order has no effect in Java, so this rule-node method placed among the token
	 * methods behaves like any other. Parameters are named ctx for rule nodes and node for tokens,
	 * a difference that callers never see.
	 */
	public void visitAstpossibly_binary(Astpossibly_binary ctx);
	public void visitAstTerminal_T_VARIABLE(AstTerminal_T_VARIABLE node);
	/**
	 * The increment and decrement tokens get methods of their own, apart from the pre- and
	 * post-increment expression methods further down that take whole expression nodes. Whether a
	 * walk reaches the token method, the expression method or both is decided by the code driving
	 * the walk, not by this interface.
	 */
	public void visitAstTerminal_T_INC(AstTerminal_T_INC node);
	public void visitAstTerminal_T_DEC(AstTerminal_T_DEC node);
	public void visitAstsign(Astsign ctx);
	/**
	 * The plus and minus tokens are likewise distinct from the unary plus and minus expression
	 * methods and from the binary add and minus alternatives below. Handling an operator at token
	 * level and at expression level therefore means touching separate methods.
	 */
	public void visitAstTerminal_T_PLUS(AstTerminal_T_PLUS node);
	public void visitAstTerminal_T_MINUS(AstTerminal_T_MINUS node);
	public void visitAstTerminal_T_DOLLAR(AstTerminal_T_DOLLAR node);
	/**
	 * Constant strings, the three quote tokens, heredoc starts and encapsed text all arrive
	 * through separate token methods. None of them shares a parameter type with another, so no
	 * single method here sees every kind of string token.
	 */
	public void visitAstTerminal_T_CONSTANT_ENCAPSED_STRING(AstTerminal_T_CONSTANT_ENCAPSED_STRING node);
	public void visitAstTerminal_T_ARRAY(AstTerminal_T_ARRAY node);
	public void visitAstTerminal_T_LPAR(AstTerminal_T_LPAR node);
	public void visitAstTerminal_T_ASTERISK(AstTerminal_T_ASTERISK node);
	public void visitAstTerminal_T_SLASH(AstTerminal_T_SLASH node);
	public void visitAstTerminal_T_NEW(AstTerminal_T_NEW node);
	/**
	 * Numeric literal tokens come through two methods, one per literal node type. A visitor that
	 * turns literals into values must do that conversion itself and keep the result, since the
	 * interface passes only the node and returns nothing.
	 */
	public void visitAstTerminal_T_LNUMBER(AstTerminal_T_LNUMBER node);
	public void visitAstTerminal_T_DNUMBER(AstTerminal_T_DNUMBER node);
	/**
	 * The class, method and function name tokens, like the line and file tokens near the end of
	 * the token list, have one method apiece. Supporting another such token means adding both a
	 * node type and a method here.
	 */
	public void visitAstTerminal_T_CLASS_C(AstTerminal_T_CLASS_C node);
	public void visitAstTerminal_T_METHOD_C(AstTerminal_T_METHOD_C node);
	public void visitAstTerminal_T_FUNC_C(AstTerminal_T_FUNC_C node);
	public void visitAstTerminal_T_DOUBLE_QUOTE(AstTerminal_T_DOUBLE_QUOTE node);
	public void visitAstTerminal_T_SINGLE_QUOTE(AstTerminal_T_SINGLE_QUOTE node);
	public void visitAstTerminal_T_BACK_QUOTE(AstTerminal_T_BACK_QUOTE node);
	public void visitAstTerminal_T_TILDE(AstTerminal_T_TILDE node);
	/**
	 * The cast tokens from here to the unset cast each take their own node type, and the cast
	 * expressions later in the interface have separate methods again. A change to how one cast is
	 * treated may therefore need edits in both places.
	 */
	public void visitAstTerminal_T_INT_CAST(AstTerminal_T_INT_CAST node);
	public void visitAstTerminal_T_DOUBLE_CAST(AstTerminal_T_DOUBLE_CAST node);
	public void visitAstTerminal_T_FLOAT_CAST(AstTerminal_T_FLOAT_CAST node);
	public void visitAstTerminal_T_STRING_CAST(AstTerminal_T_STRING_CAST node);
	public void visitAstTerminal_T_ARRAY_CAST(AstTerminal_T_ARRAY_CAST node);
	public void visitAstTerminal_T_OBJECT_CAST(AstTerminal_T_OBJECT_CAST node);
	public void visitAstTerminal_T_BOOL_CAST(AstTerminal_T_BOOL_CAST node);
	public void visitAstTerminal_T_UNSET_CAST(AstTerminal_T_UNSET_CAST node);
	/**
	 * The at-mark token here and the silence expression method further down are separate entry
	 * points, as are the clone token and the clone expression method. An implementation must
	 * provide both members of each such pair even when it only acts on one.
	 */
	public void visitAstTerminal_T_AT_MARK(AstTerminal_T_AT_MARK node);
	public void visitAstTerminal_T_CLONE(AstTerminal_T_CLONE node);
	public void visitAstTerminal_T_EXIT(AstTerminal_T_EXIT node);
	public void visitAstTerminal_T_STRING_VARNAME(AstTerminal_T_STRING_VARNAME node);
	public void visitAstTerminal_T_START_HEREDOC(AstTerminal_T_START_HEREDOC node);
	public void visitAstTerminal_T_EXCLAMATION(AstTerminal_T_EXCLAMATION node);
	public void visitAstTerminal_T_SL(AstTerminal_T_SL node);
	public void visitAstTerminal_T_SR(AstTerminal_T_SR node);
	public void visitAstTerminal_T_PERIOD(AstTerminal_T_PERIOD node);
	public void visitAstTerminal_T_CURLY_OPEN(AstTerminal_T_CURLY_OPEN node);
	public void visitAstTerminal_T_LIST(AstTerminal_T_LIST node);
	public void visitAstTerminal_T_CARET(AstTerminal_T_CARET node);
	public void visitAstTerminal_T_BOOLEAN_AND(AstTerminal_T_BOOLEAN_AND node);
	public void visitAstTerminal_T_VERTICAL_LINE(AstTerminal_T_VERTICAL_LINE node);
	/**
	 * Punctuation tokens such as the semicolon, braces, brackets and comma have methods too. An
	 * implementation with nothing to do for them still needs an empty body for each.
	 */
	public void visitAstTerminal_T_SEMICOLON(AstTerminal_T_SEMICOLON node);
	public void visitAstTerminal_T_PRINT(AstTerminal_T_PRINT node);
	public void visitAstTerminal_T_CURLY_CLOSE(AstTerminal_T_CURLY_CLOSE node);
	/**
	 * The include, require and eval tokens here pair with the include, require and eval call
	 * alternatives of the functions rule further down. The interface does not link the token
	 * methods to those alternatives in any way.
	 */
	public void visitAstTerminal_T_INCLUDE(AstTerminal_T_INCLUDE node);
	public void visitAstTerminal_T_INCLUDE_ONCE(AstTerminal_T_INCLUDE_ONCE node);
	public void visitAstTerminal_T_EVAL(AstTerminal_T_EVAL node);
	public void visitAstTerminal_T_REQUIRE(AstTerminal_T_REQUIRE node);
	public void visitAstTerminal_T_REQUIRE_ONCE(AstTerminal_T_REQUIRE_ONCE node);
	/**
	 * Assignment operator tokens, from the plain equal sign through the compound and shift-assign
	 * forms, each have a method. These are separate from the assignment alternatives below, which
	 * receive the complete assignment node.
	 */
	public void visitAstTerminal_T_EQUAL(AstTerminal_T_EQUAL node);
	public void visitAstTerminal_T_BRACKET_OPEN(AstTerminal_T_BRACKET_OPEN node);
	public void visitAstTerminal_T_ISSET(AstTerminal_T_ISSET node);
	public void visitAstTerminal_T_EMPTY(AstTerminal_T_EMPTY node);
	public void visitAstTerminal_T_LOGICAL_AND(AstTerminal_T_LOGICAL_AND node);
	public void visitAstTerminal_T_PLUS_EQUAL(AstTerminal_T_PLUS_EQUAL node);
	public void visitAstTerminal_T_MINUS_EQUAL(AstTerminal_T_MINUS_EQUAL node);
	public void visitAstTerminal_T_MUL_EQUAL(AstTerminal_T_MUL_EQUAL node);
	public void visitAstTerminal_T_DIV_EQUAL(AstTerminal_T_DIV_EQUAL node);
	public void visitAstTerminal_T_CONCAT_EQUAL(AstTerminal_T_CONCAT_EQUAL node);
	public void visitAstTerminal_T_MOD_EQUAL(AstTerminal_T_MOD_EQUAL node);
	public void visitAstTerminal_T_AND_EQUAL(AstTerminal_T_AND_EQUAL node);
	public void visitAstTerminal_T_OR_EQUAL(AstTerminal_T_OR_EQUAL node);
	public void visitAstTerminal_T_XOR_EQUAL(AstTerminal_T_XOR_EQUAL node);
	public void visitAstTerminal_T_SL_EQUAL(AstTerminal_T_SL_EQUAL node);
	public void visitAstTerminal_T_SR_EQUAL(AstTerminal_T_SR_EQUAL node);
	public void visitAstTerminal_T_OBJECT_OPERATOR(AstTerminal_T_OBJECT_OPERATOR node);
	public void visitAstTerminal_T_LOGICAL_XOR(AstTerminal_T_LOGICAL_XOR node);
	public void visitAstTerminal_T_COLON(AstTerminal_T_COLON node);
	public void visitAstTerminal_T_AMPERSAND(AstTerminal_T_AMPERSAND node);
	public void visitAstTerminal_T_NUM_STRING(AstTerminal_T_NUM_STRING node);
	public void visitAstTerminal_T_STATIC(AstTerminal_T_STATIC node);
	public void visitAstTerminal_T_BRACKET_CLOSE(AstTerminal_T_BRACKET_CLOSE node);
	public void visitAstTerminal_T_LOGICAL_OR(AstTerminal_T_LOGICAL_OR node);
	public void visitAstTerminal_T_CHARACTER(AstTerminal_T_CHARACTER node);
	public void visitAstTerminal_T_BAD_CHARACTER(AstTerminal_T_BAD_CHARACTER node);
	public void visitAstTerminal_T_ENCAPSED_AND_WHITESPACE(AstTerminal_T_ENCAPSED_AND_WHITESPACE node);
	/**
	 * Control-flow keyword tokens, including the alternative-syntax end keywords further on, are
	 * visited through methods of their own. The statement-level methods for loops, switches and
	 * conditionals are declared separately below and take the whole statement node.
	 */
	public void visitAstTerminal_T_WHILE(AstTerminal_T_WHILE node);
	public void visitAstTerminal_T_DOLLAR_OPEN_CURLY_BRACES(AstTerminal_T_DOLLAR_OPEN_CURLY_BRACES node);
	public void visitAstTerminal_T_COMMA(AstTerminal_T_COMMA node);
	public void visitAstTerminal_T_IF(AstTerminal_T_IF node);
	public void visitAstTerminal_T_INLINE_HTML(AstTerminal_T_INLINE_HTML node);
	public void visitAstTerminal_T_ECHO(AstTerminal_T_ECHO node);
	public void visitAstTerminal_T_DO(AstTerminal_T_DO node);
	public void visitAstTerminal_T_DIE(AstTerminal_T_DIE node);
	public void visitAstTerminal_T_FOR(AstTerminal_T_FOR node);
	public void visitAstTerminal_T_FOREACH(AstTerminal_T_FOREACH node);
	public void visitAstTerminal_T_DECLARE(AstTerminal_T_DECLARE node);
	public void visitAstTerminal_T_SWITCH(AstTerminal_T_SWITCH node);
	public void visitAstTerminal_T_BREAK(AstTerminal_T_BREAK node);
	public void visitAstTerminal_T_CONTINUE(AstTerminal_T_CONTINUE node);
	public void visitAstTerminal_T_RETURN(AstTerminal_T_RETURN node);
	public void visitAstTerminal_T_TRY(AstTerminal_T_TRY node);
	public void visitAstTerminal_T_THROW(AstTerminal_T_THROW node);
	public void visitAstTerminal_T_USE(AstTerminal_T_USE node);
	public void visitAstTerminal_T_GLOBAL(AstTerminal_T_GLOBAL node);
	public void visitAstTerminal_T_ABSTRACT(AstTerminal_T_ABSTRACT node);
	public void visitAstTerminal_T_FINAL(AstTerminal_T_FINAL node);
	public void visitAstTerminal_T_UNSET(AstTerminal_T_UNSET node);
	public void visitAstTerminal_T_RPAR(AstTerminal_T_RPAR node);
	public void visitAstTerminal_T_QUESTION(AstTerminal_T_QUESTION node);
	public void visitAstTerminal_T_PERCENT(AstTerminal_T_PERCENT node);
	public void visitAstTerminal_T_AS(AstTerminal_T_AS node);
	public void visitAstTerminal_T_CASE(AstTerminal_T_CASE node);
	public void visitAstTerminal_T_DEFAULT(AstTerminal_T_DEFAULT node);
	public void visitAstTerminal_T_FUNCTION(AstTerminal_T_FUNCTION node);
	public void visitAstTerminal_T_PRIVATE(AstTerminal_T_PRIVATE node);
	public void visitAstTerminal_T_PROTECTED(AstTerminal_T_PROTECTED node);
	public void visitAstTerminal_T_PUBLIC(AstTerminal_T_PUBLIC node);
	public void visitAstTerminal_T_CLASS(AstTerminal_T_CLASS node);
	public void visitAstTerminal_T_BOOLEAN_OR(AstTerminal_T_BOOLEAN_OR node);
	/**
	 * Comparison tokens in this stretch each take their own node type. The equality and comparison
	 * expression rules below have just one method per rule.
	 */
	public void visitAstTerminal_T_IS_EQUAL(AstTerminal_T_IS_EQUAL node);
	public void visitAstTerminal_T_IS_NOT_EQUAL(AstTerminal_T_IS_NOT_EQUAL node);
	public void visitAstTerminal_T_SHR_EQUAL(AstTerminal_T_SHR_EQUAL node);
	public void visitAstTerminal_T_IS_IDENTICAL(AstTerminal_T_IS_IDENTICAL node);
	public void visitAstTerminal_T_IS_NOT_IDENTICAL(AstTerminal_T_IS_NOT_IDENTICAL node);
	public void visitAstTerminal_T_LT(AstTerminal_T_LT node);
	public void visitAstTerminal_T_IS_SMALLER_OR_EQUAL(AstTerminal_T_IS_SMALLER_OR_EQUAL node);
	public void visitAstTerminal_T_GT(AstTerminal_T_GT node);
	public void visitAstTerminal_T_IS_GREATER_OR_EQUAL(AstTerminal_T_IS_GREATER_OR_EQUAL node);
	public void visitAstTerminal_T_INSTANCEOF(AstTerminal_T_INSTANCEOF node);
	public void visitAstTerminal_T_ELSEIF(AstTerminal_T_ELSEIF node);
	public void visitAstTerminal_T_ELSE(AstTerminal_T_ELSE node);
	public void visitAstTerminal_T_ENDIF(AstTerminal_T_ENDIF node);
	public void visitAstTerminal_T_ENDWHILE(AstTerminal_T_ENDWHILE node);
	public void visitAstTerminal_T_ENDFOR(AstTerminal_T_ENDFOR node);
	public void visitAstTerminal_T_ENDFOREACH(AstTerminal_T_ENDFOREACH node);
	public void visitAstTerminal_T_ENDDECLARE(AstTerminal_T_ENDDECLARE node);
	public void visitAstTerminal_T_ENDSWITCH(AstTerminal_T_ENDSWITCH node);
	public void visitAstTerminal_T_CONST(AstTerminal_T_CONST node);
	public void visitAstTerminal_T_CATCH(AstTerminal_T_CATCH node);
	public void visitAstTerminal_T_VAR(AstTerminal_T_VAR node);
	public void visitAstTerminal_T_HALT_COMPILER(AstTerminal_T_HALT_COMPILER node);
	public void visitAstTerminal_T_INTERFACE(AstTerminal_T_INTERFACE node);
	public void visitAstTerminal_T_EXTENDS(AstTerminal_T_EXTENDS node);
	public void visitAstTerminal_T_IMPLEMENTS(AstTerminal_T_IMPLEMENTS node);
	public void visitAstTerminal_T_DOUBLE_ARROW(AstTerminal_T_DOUBLE_ARROW node);
	public void visitAstTerminal_T_END_HEREDOC(AstTerminal_T_END_HEREDOC node);
	public void visitAstTerminal_T_PAAMAYIM_NEKUDOTAYIM(AstTerminal_T_PAAMAYIM_NEKUDOTAYIM node);
	/**
	 * Comments, whitespace and the open and close tags are token types with methods like any
	 * other. Whether a visitor ever sees them depends on whether the tree being walked contains
	 * such nodes, which this interface does not decide.
	 */
	public void visitAstTerminal_T_COMMENT(AstTerminal_T_COMMENT node);
	public void visitAstTerminal_T_DOC_COMMENT(AstTerminal_T_DOC_COMMENT node);
	public void visitAstTerminal_T_OPEN_TAG(AstTerminal_T_OPEN_TAG node);
	public void visitAstTerminal_T_OPEN_TAG_WITH_ECHO(AstTerminal_T_OPEN_TAG_WITH_ECHO node);
	public void visitAstTerminal_T_CLOSE_TAG(AstTerminal_T_CLOSE_TAG node);
	public void visitAstTerminal_T_WHITESPACE(AstTerminal_T_WHITESPACE node);
	public void visitAstTerminal_T_FALSE(AstTerminal_T_FALSE node);
	public void visitAstTerminal_T_TRUE(AstTerminal_T_TRUE node);
	public void visitAstTerminal_T_NULL(AstTerminal_T_NULL node);
	public void visitAstTerminal_T_LINE_C(AstTerminal_T_LINE_C node);
	public void visitAstTerminal_T_FILE_C(AstTerminal_T_FILE_C node);
	/**
	 * These two terminal methods take node types without the T_ prefix used above. They still need
	 * implementations, and an empty body satisfies the interface.
	 */
	public void visitAstTerminal_Dollareof(AstTerminal_Dollareof node);
	public void visitAstTerminal_Dollarerror(AstTerminal_Dollarerror node);
	/**
	 * From here on the parameters are grammar rule nodes. The interface declares no traversal and
	 * no child access, so reaching a node's children is left to the node types or to the code that
	 * drives the walk.
	 */
	public void visitAsttop_statement_list(Asttop_statement_list ctx);
	public void visitAsttop_statement_list_mandatory(Asttop_statement_list_mandatory ctx);
	public void visitAsttop_statement(Asttop_statement ctx);
	public void visitAsthalt_compiler_statement(Asthalt_compiler_statement ctx);
	public void visitAstinner_statement_list(Astinner_statement_list ctx);
	public void visitAststatement(Aststatement ctx);
	public void visitAstunticked_statement(Astunticked_statement ctx);
	/**
	 * Statement alternatives each have their own node type and method, including numbered pairs
	 * such as IfStatement and IfStatement2 or BreakStatement and BreakStatement2. The interface
	 * gives the two members of a pair separate methods, so both need an implementation.
	 */
	public void visitAstunticked_statement_Block(Astunticked_statement_Block ctx);
	public void visitAstunticked_statement_IfStatement(Astunticked_statement_IfStatement ctx);
	public void visitAstunticked_statement_IfStatement2(Astunticked_statement_IfStatement2 ctx);
	public void visitAstunticked_statement_WhileLoop(Astunticked_statement_WhileLoop ctx);
	public void visitAstunticked_statement_DoLoop(Astunticked_statement_DoLoop ctx);
	public void visitAstunticked_statement_ForLoop(Astunticked_statement_ForLoop ctx);
	public void visitAstunticked_statement_SwitchStatement(Astunticked_statement_SwitchStatement ctx);
	public void visitAstunticked_statement_BreakStatement(Astunticked_statement_BreakStatement ctx);
	public void visitAstunticked_statement_BreakStatement2(Astunticked_statement_BreakStatement2 ctx);
	public void visitAstunticked_statement_ContinueStatement(Astunticked_statement_ContinueStatement ctx);
	public void visitAstunticked_statement_ContinueStatement2(Astunticked_statement_ContinueStatement2 ctx);
	/**
	 * Return, global, static, echo and inline HTML statements each reach a visitor through the
	 * method for that specific alternative. These are separate from the general statement methods
	 * above.
	 */
	public void visitAstunticked_statement_ReturnStatement(Astunticked_statement_ReturnStatement ctx);
	public void visitAstunticked_statement_ReturnStatement2(Astunticked_statement_ReturnStatement2 ctx);
	public void visitAstunticked_statement_GlobalVariableDeclaration(Astunticked_statement_GlobalVariableDeclaration ctx);
	public void visitAstunticked_statement_StaticVariableDeclaration(Astunticked_statement_StaticVariableDeclaration ctx);
	public void visitAstunticked_statement_EchoStatement(Astunticked_statement_EchoStatement ctx);
	public void visitAstunticked_statement_InlineHTML(Astunticked_statement_InlineHTML ctx);
	public void visitAstunticked_statement_ExpressionStatement(Astunticked_statement_ExpressionStatement ctx);
	public void visitAstunticked_statement_UseStatement(Astunticked_statement_UseStatement ctx);
	public void visitAstunticked_statement_UnsetStatement(Astunticked_statement_UnsetStatement ctx);
	public void visitAstunticked_statement_ForeachLoop(Astunticked_statement_ForeachLoop ctx);
	public void visitAstunticked_statement_ForeachLoop2(Astunticked_statement_ForeachLoop2 ctx);
	public void visitAstunticked_statement_DeclareStatement(Astunticked_statement_DeclareStatement ctx);
	public void visitAstunticked_statement_VoidStatement(Astunticked_statement_VoidStatement ctx);
	public void visitAstunticked_statement_TryStatement(Astunticked_statement_TryStatement ctx);
	public void visitAstunticked_statement_ThrowStatement(Astunticked_statement_ThrowStatement ctx);
	/**
	 * The catch list rules and the single catch clause have separate methods. A visitor collecting
	 * all catch clauses of a try statement must gather them across these calls itself, since none
	 * of the methods returns a value.
	 */
	public void visitAstadditional_catches(Astadditional_catches ctx);
	public void visitAstnon_empty_additional_catches(Astnon_empty_additional_catches ctx);
	public void visitAstadditional_catch(Astadditional_catch ctx);
	public void visitAstunset_variables(Astunset_variables ctx);
	public void visitAstunset_variable(Astunset_variable ctx);
	public void visitAstuse_filename(Astuse_filename ctx);
	/**
	 * Function and class declarations appear both as the plain declaration statement and as the
	 * unticked form, each with its own method. A visitor handling declarations must implement
	 * both, though which one a given walk calls is not set here.
	 */
	public void visitAstfunction_declaration_statement(Astfunction_declaration_statement ctx);
	public void visitAstclass_declaration_statement(Astclass_declaration_statement ctx);
	public void visitAstis_reference(Astis_reference ctx);
	public void visitAstunticked_function_declaration_statement(Astunticked_function_declaration_statement ctx);
	public void visitAstunticked_class_declaration_statement(Astunticked_class_declaration_statement ctx);
	public void visitAstclass_entry_type(Astclass_entry_type ctx);
	public void visitAstextends_from(Astextends_from ctx);
	public void visitAstinterface_entry(Astinterface_entry ctx);
	public void visitAstinterface_extends_list(Astinterface_extends_list ctx);
	public void visitAstimplements_list(Astimplements_list ctx);
	public void visitAstinterface_list(Astinterface_list ctx);
	public void visitAstforeach_optional_arg(Astforeach_optional_arg ctx);
	public void visitAstforeach_variable(Astforeach_variable ctx);
	public void visitAstfor_statement(Astfor_statement ctx);
	public void visitAstforeach_statement(Astforeach_statement ctx);
	public void visitAstdeclare_statement(Astdeclare_statement ctx);
	public void visitAstdeclare_list(Astdeclare_list ctx);
	public void visitAstvariable_declaration(Astvariable_declaration ctx);
	public void visitAstswitch_case_list(Astswitch_case_list ctx);
	public void visitAstcase_list(Astcase_list ctx);
	public void visitAstcase_block(Astcase_block ctx);
	public void visitAstcase_separator(Astcase_separator ctx);
	public void visitAstwhile_statement(Astwhile_statement ctx);
	public void visitAstelseif_list(Astelseif_list ctx);
	public void visitAstnew_elseif_list(Astnew_elseif_list ctx);
	public void visitAstelse_single(Astelse_single ctx);
	public void visitAstnew_else_single(Astnew_else_single ctx);
	/**
	 * Parameter declarations are split into the list, the non-empty list, the single declaration
	 * and the optional class type. Call arguments get a parallel set of methods, and the
	 * declaration side and the call side never share a parameter type.
	 */
	public void visitAstparameter_list(Astparameter_list ctx);
	public void visitAstnon_empty_parameter_list(Astnon_empty_parameter_list ctx);
	public void visitAstparameter_declaration(Astparameter_declaration ctx);
	public void visitAstoptional_class_type(Astoptional_class_type ctx);
	public void visitAstfunction_call_parameter_list(Astfunction_call_parameter_list ctx);
	public void visitAstnon_empty_function_call_parameter_list(Astnon_empty_function_call_parameter_list ctx);
	public void visitAstnon_empty_function_call_parameter(Astnon_empty_function_call_parameter ctx);
	public void visitAstglobal_var_list(Astglobal_var_list ctx);
	public void visitAstglobal_var(Astglobal_var ctx);
	/**
	 * The global variable rule and its three alternatives each receive a method. A visitor
	 * tracking global declarations must handle the plain rule node and every alternative
	 * separately.
	 */
	public void visitAstglobal_var_GlobalVariable(Astglobal_var_GlobalVariable ctx);
	public void visitAstglobal_var_GlobalVariable2(Astglobal_var_GlobalVariable2 ctx);
	public void visitAstglobal_var_GlobalVariableVariable(Astglobal_var_GlobalVariableVariable ctx);
	public void visitAststatic_var_list(Aststatic_var_list ctx);
	public void visitAststatic_var(Aststatic_var ctx);
	public void visitAstclass_statement_list(Astclass_statement_list ctx);
	public void visitAstclass_statement(Astclass_statement ctx);
	/**
	 * Class statements have a general method plus separate methods for variable and function
	 * declarations. The method body and the modifier rules for variables, methods and members
	 * below are distinct methods again.
	 */
	public void visitAstclass_statement_ClassVariableDeclaration(Astclass_statement_ClassVariableDeclaration ctx);
	public void visitAstclass_statement_FunctionDeclaration(Astclass_statement_FunctionDeclaration ctx);
	public void visitAstmethod_body(Astmethod_body ctx);
	public void visitAstvariable_modifiers(Astvariable_modifiers ctx);
	public void visitAstmethod_modifiers(Astmethod_modifiers ctx);
	public void visitAstnon_empty_member_modifiers(Astnon_empty_member_modifiers ctx);
	public void visitAstmember_modifier(Astmember_modifier ctx);
	/**
	 * Class variable and class constant declarations each have a list method and an element
	 * method. Per-element work belongs in the element methods, while the list methods see the
	 * whole group.
	 */
	public void visitAstclass_variable_declaration(Astclass_variable_declaration ctx);
	public void visitAstclass_variable_declaration_element(Astclass_variable_declaration_element ctx);
	public void visitAstclass_constant_declaration(Astclass_constant_declaration ctx);
	public void visitAstclass_constant_declaration_element(Astclass_constant_declaration_element ctx);
	/**
	 * Echo lists and for-loop expression lists are rules separate from the general expression
	 * method further down. An implementation that treats expressions inside loop headers or echo
	 * statements differently can do so here.
	 */
	public void visitAstecho_expr_list(Astecho_expr_list ctx);
	public void visitAstfor_expr(Astfor_expr ctx);
	public void visitAstnon_empty_for_expr(Astnon_empty_for_expr ctx);
	/**
	 * The functions rule has one method, and each of its seven alternatives has another: isset,
	 * empty, the two include forms, eval and the two require forms.
	 */
	public void visitAstpw_functions_oo(Astpw_functions_oo ctx);
	public void visitAstpw_functions_oo_IsSetFunctionCall(Astpw_functions_oo_IsSetFunctionCall ctx);
	public void visitAstpw_functions_oo_EmptyFunctionCall(Astpw_functions_oo_EmptyFunctionCall ctx);
	public void visitAstpw_functions_oo_IncludeFunctionCall(Astpw_functions_oo_IncludeFunctionCall ctx);
	public void visitAstpw_functions_oo_IncludeOnceFunctionCall(Astpw_functions_oo_IncludeOnceFunctionCall ctx);
	public void visitAstpw_functions_oo_EvalFunctionCall(Astpw_functions_oo_EvalFunctionCall ctx);
	public void visitAstpw_functions_oo_RequireFunctionCall(Astpw_functions_oo_RequireFunctionCall ctx);
	public void visitAstpw_functions_oo_RequireOnceFunctionCall(Astpw_functions_oo_RequireOnceFunctionCall ctx);
	/**
	 * Logical and boolean operators appear at several levels, from the word-form or, xor and and
	 * rules to the boolean and bitwise rules below. Each level has its own method and none returns
	 * a value, so a visitor computing an expression's value must store intermediate results
	 * itself.
	 */
	public void visitAstpw_logical_expr_oo(Astpw_logical_expr_oo ctx);
	public void visitAstpw_logical_or_oo(Astpw_logical_or_oo ctx);
	public void visitAstpw_logical_xor_oo(Astpw_logical_xor_oo ctx);
	public void visitAstpw_logical_and_oo(Astpw_logical_and_oo ctx);
	public void visitAstpw_print(Astpw_print ctx);
	/**
	 * Assignment has a general method plus one for each alternative: list assignment, plain, by
	 * reference, object reference and each compound operator through shift right. Adding a
	 * compound operator means adding a node type and a method here, and in every implementation.
	 */
	public void visitAstpw_assignment(Astpw_assignment ctx);
	public void visitAstpw_assignment_AssignListExpression(Astpw_assignment_AssignListExpression ctx);
	public void visitAstpw_assignment_AssignStatement(Astpw_assignment_AssignStatement ctx);
	public void visitAstpw_assignment_AssignRefStatement(Astpw_assignment_AssignRefStatement ctx);
	public void visitAstpw_assignment_AssignObjectRefStatement(Astpw_assignment_AssignObjectRefStatement ctx);
	public void visitAstpw_assignment_AssignPlusStatement(Astpw_assignment_AssignPlusStatement ctx);
	public void visitAstpw_assignment_AssignMinusStatement(Astpw_assignment_AssignMinusStatement ctx);
	public void visitAstpw_assignment_AssignMulStatement(Astpw_assignment_AssignMulStatement ctx);
	public void visitAstpw_assignment_AssignDivStatement(Astpw_assignment_AssignDivStatement ctx);
	public void visitAstpw_assignment_AssignConcatStatement(Astpw_assignment_AssignConcatStatement ctx);
	public void visitAstpw_assignment_AssignModStatement(Astpw_assignment_AssignModStatement ctx);
	public void visitAstpw_assignment_AssignAndStatement(Astpw_assignment_AssignAndStatement ctx);
	public void visitAstpw_assignment_AssignOrStatement(Astpw_assignment_AssignOrStatement ctx);
	public void visitAstpw_assignment_AssignXorStatement(Astpw_assignment_AssignXorStatement ctx);
	public void visitAstpw_assignment_AssignShiftLeftStatement(Astpw_assignment_AssignShiftLeftStatement ctx);
	public void visitAstpw_assignment_AssignShiftRightStatement(Astpw_assignment_AssignShiftRightStatement ctx);
	/**
	 * The ternary rule has a single method. How its condition and branches are visited is left to
	 * the implementation or to the code driving the walk.
	 */
	public void visitAstpw_trinary_expr_oo(Astpw_trinary_expr_oo ctx);
	public void visitAstpw_boolean_expr_oo(Astpw_boolean_expr_oo ctx);
	public void visitAstpw_boolean_or_oo(Astpw_boolean_or_oo ctx);
	public void visitAstpw_boolean_and_oo(Astpw_boolean_and_oo ctx);
	public void visitAstpw_boolean_bitwise_expr_oo(Astpw_boolean_bitwise_expr_oo ctx);
	public void visitAstpw_boolean_bitwise_or_oo(Astpw_boolean_bitwise_or_oo ctx);
	public void visitAstpw_boolean_bitwise_xor_oo(Astpw_boolean_bitwise_xor_oo ctx);
	public void visitAstpw_boolean_bitwise_and_oo(Astpw_boolean_bitwise_and_oo ctx);
	/**
	 * Equality and comparison rules get one method each, with no per-operator alternatives here.
	 * The shift, additive and multiplicative rules that follow add a method for each operator
	 * alternative.
	 */
	public void visitAstpw_equal_expr_oo(Astpw_equal_expr_oo ctx);
	public void visitAstpw_compare_expr_oo(Astpw_compare_expr_oo ctx);
	public void visitAstpw_shift_expr_oo(Astpw_shift_expr_oo ctx);
	public void visitAstpw_shift_expr_oo_ShiftLightExpression(Astpw_shift_expr_oo_ShiftLeftExpression ctx);
	public void visitAstpw_shift_expr_oo_ShiftRightExpression(Astpw_shift_expr_oo_ShiftRightExpression ctx);
	/**
	 * Concatenation is grouped with the additive alternatives. A visitor that covers the additive
	 * rule's alternatives must implement the concat method along with add and minus.
	 */
	public void visitAstpw_additive_expr_oo(Astpw_additive_expr_oo ctx);
	public void visitAstpw_additive_expr_oo_BinaryAddExpression(Astpw_additive_expr_oo_BinaryAddExpression ctx);
	public void visitAstpw_additive_expr_oo_BinaryMinusExpression(Astpw_additive_expr_oo_BinaryMinusExpression ctx);
	public void visitAstpw_additive_expr_oo_BinaryConcatExpr(Astpw_additive_expr_oo_BinaryConcatExpr ctx);
	/**
	 * Unary plus and minus, like the not and instanceof rules after the multiplicative group, each
	 * have a single method with no separate alternatives.
	 */
	public void visitAstpw_unary_plus_expr(Astpw_unary_plus_expr ctx);
	public void visitAstpw_unary_minus_expr(Astpw_unary_minus_expr ctx);
	/**
	 * The multiplicative rule's alternatives are multiply, modulo and divide, each with its own
	 * method alongside the general one for the rule.
	 */
	public void visitAstpw_productive_expr_oo(Astpw_productive_expr_oo ctx);
	public void visitAstpw_productive_expr_oo_BinaryMulExpression(Astpw_productive_expr_oo_BinaryMulExpression ctx);
	public void visitAstpw_productive_expr_oo_BinaryModExpression(Astpw_productive_expr_oo_BinaryModExpression ctx);
	public void visitAstpw_productive_expr_oo_BinaryDivExpression(Astpw_productive_expr_oo_BinaryDivExpression ctx);
	public void visitAstpw_not(Astpw_not ctx);
	public void visitAstpw_instanceof_oo(Astpw_instanceof_oo ctx);
	/**
	 * The pre-conversion rule covers bitwise not, pre-increment, pre-decrement, the casts and the
	 * silence expression, each as an alternative with its own method next to the general rule
	 * method.
	 */
	public void visitAstpw_preconversion_expr(Astpw_preconversion_expr ctx);
	public void visitAstpw_preconversion_expr_BitwiseNotExpression(Astpw_preconversion_expr_BitwiseNotExpression ctx);
	public void visitAstpw_preconversion_expr_PreIncExpression(Astpw_preconversion_expr_PreIncExpression ctx);
	public void visitAstpw_preconversion_expr_PreDecExpression(Astpw_preconversion_expr_PreDecExpression ctx);
	public void visitAstpw_preconversion_expr_CastIntExpression(Astpw_preconversion_expr_CastIntExpression ctx);
	public void visitAstpw_preconversion_expr_CastDoubleExpression(Astpw_preconversion_expr_CastDoubleExpression ctx);
	public void visitAstpw_preconversion_expr_CastStringExpression(Astpw_preconversion_expr_CastStringExpression ctx);
	public void visitAstpw_preconversion_expr_CastArrayExpression(Astpw_preconversion_expr_CastArrayExpression ctx);
	public void visitAstpw_preconversion_expr_CastObjectExpression(Astpw_preconversion_expr_CastObjectExpression ctx);
	public void visitAstpw_preconversion_expr_CastBoolExpression(Astpw_preconversion_expr_CastBoolExpression ctx);
	public void visitAstpw_preconversion_expr_CastUnsetExpression(Astpw_preconversion_expr_CastUnsetExpression ctx);
	public void visitAstpw_preconversion_expr_SilenceExpression(Astpw_preconversion_expr_SilenceExpression ctx);
	/**
	 * Post-increment and post-decrement sit under their own rule, separate from the pre-forms
	 * above. A visitor treating increments uniformly must still implement four alternative methods
	 * across the two rules.
	 */
	public void visitAstpw_postconversion_expr_oo(Astpw_postconversion_expr_oo ctx);
	public void visitAstpw_postconversion_expr_oo_PostIncExpression(Astpw_postconversion_expr_oo_PostIncExpression ctx);
	public void visitAstpw_postconversion_expr_oo_PostDecExpression(Astpw_postconversion_expr_oo_PostDecExpression ctx);
	/**
	 * Object creation splits into the new and clone alternatives. Constructor arguments and class
	 * name references have their own methods further down.
	 */
	public void visitAstpw_allocation_expr_oo(Astpw_allocation_expr_oo ctx);
	public void visitAstpw_allocation_expr_oo_NewExpression(Astpw_allocation_expr_oo_NewExpression ctx);
	public void visitAstpw_allocation_expr_oo_CloneExpression(Astpw_allocation_expr_oo_CloneExpression ctx);
	/**
	 * The miscellaneous rule's alternatives are exit, shell execution, parenthesized expressions
	 * and constant arrays. The exit alternative and the exit expression rule below have separate
	 * methods.
	 */
	public void visitAstpw_others(Astpw_others ctx);
	public void visitAstpw_others_ExitExpression(Astpw_others_ExitExpression ctx);
	public void visitAstpw_others_ShellExecExpression(Astpw_others_ShellExecExpression ctx);
	public void visitAstpw_others_ParenthesizedExpression(Astpw_others_ParenthesizedExpression ctx);
	public void visitAstpw_others_ConstantArray(Astpw_others_ConstantArray ctx);
	/**
	 * Class function calls and plain function calls are separate methods. So are the qualified
	 * class name, the class name reference, and the dynamic class name reference with its object
	 * access alternative and property rules.
	 */
	public void visitAstclass_function_call(Astclass_function_call ctx);
	public void visitAstfunction_call(Astfunction_call ctx);
	public void visitAstfully_qualified_class_name(Astfully_qualified_class_name ctx);
	public void visitAstclass_name_reference(Astclass_name_reference ctx);
	public void visitAstdynamic_class_name_reference(Astdynamic_class_name_reference ctx);
	public void visitAstdynamic_class_name_reference_ObjectAccess(Astdynamic_class_name_reference_ObjectAccess ctx);
	public void visitAstdynamic_class_name_variable_properties(Astdynamic_class_name_variable_properties ctx);
	public void visitAstdynamic_class_name_variable_property(Astdynamic_class_name_variable_property ctx);
	public void visitAstexit_expr(Astexit_expr ctx);
	public void visitAstctor_arguments(Astctor_arguments ctx);
	/**
	 * Scalar values come through the common, static and plain scalar rules and the static class
	 * constant rule, each with one method. Static array pair lists add list, non-empty list, pair
	 * and optional comma methods.
	 */
	public void visitAstcommon_scalar(Astcommon_scalar ctx);
	public void visitAststatic_scalar(Aststatic_scalar ctx);
	public void visitAststatic_class_constant(Aststatic_class_constant ctx);
	public void visitAstscalar(Astscalar ctx);
	public void visitAststatic_array_pair_list(Aststatic_array_pair_list ctx);
	public void visitAstpossible_comma(Astpossible_comma ctx);
	public void visitAstnon_empty_static_array_pair_list(Astnon_empty_static_array_pair_list ctx);
	public void visitAstnon_empty_static_array_pair(Astnon_empty_static_array_pair ctx);
	/**
	 * The general expression and variable methods are followed by the property, method-or-not,
	 * indirect reference, static member and base variable rules, each with its own method. Code
	 * that resolves variable access touches several of these.
	 */
	public void visitAstexpr(Astexpr ctx);
	public void visitAstvariable(Astvariable ctx);
	public void visitAstvariable_properties(Astvariable_properties ctx);
	public void visitAstvariable_property(Astvariable_property ctx);
	public void visitAstmethod_or_not(Astmethod_or_not ctx);
	public void visitAstvariable_without_objects(Astvariable_without_objects ctx);
	public void visitAstvariable_without_objects_IndirectReference(Astvariable_without_objects_IndirectReference ctx);
	public void visitAststatic_member(Aststatic_member ctx);
	public void visitAstbase_variable_with_function_calls(Astbase_variable_with_function_calls ctx);
	public void visitAstbase_variable(Astbase_variable ctx);
	public void visitAstbase_variable_VariableVariable(Astbase_variable_VariableVariable ctx);
	public void visitAstreference_variable(Astabstract_indexable ctx);
	public void visitAstcompound_variable(Astcompound_variable ctx);
	/**
	 * Offsets, object properties, object dimension lists, variable names and simple indirect
	 * references each get a method. None returns the resolved name or offset, so a visitor that
	 * needs it must keep it in its own state.
	 */
	public void visitAstdim_offset(Astdim_offset ctx);
	public void visitAstobject_property(Astobject_property ctx);
	public void visitAstobject_dim_list(Astobject_dim_list ctx);
	public void visitAstvariable_name(Astvariable_name ctx);
	public void visitAstsimple_indirect_reference(Astsimple_indirect_reference ctx);
	/**
	 * The assignment list rules and the list expression have methods apart from the array pair
	 * rules after them. Among those, a pair and a by-reference pair are two distinct node types
	 * with separate methods.
	 */
	public void visitAstassignment_list(Astassignment_list ctx);
	public void visitAstassignment_list_element(Astassignment_list_element ctx);
	public void visitAstlist_expression(Astlist_expression ctx);
	public void visitAstarray_pair_list(Astarray_pair_list ctx);
	public void visitAstnon_empty_array_pair_list(Astnon_empty_array_pair_list ctx);
	public void visitAstnon_empty_array_pair(Astnon_empty_array_pair ctx);
	public void visitAstnon_empty_array_pair_ref(Astnon_empty_array_pair_ref ctx);
	/**
	 * Interpolated string parts come through the encapsed list, its static form, the encapsed
	 * variable and its offset, each with a method. These are separate from the string tokens
	 * visited earlier.
	 */
	public void visitAstencaps_list(Astencaps_list ctx);
	public void visitAststatic_encaps_list(Aststatic_encaps_list ctx);
	public void visitAstencaps_var(Astencaps_var ctx);
	public void visitAstencaps_var_offset(Astencaps_var_offset ctx);
	/**
	 * The isset variable list and the class constant rule have the last of the node methods.
	 */
	public void visitAstisset_variables(Astisset_variables ctx);
	public void visitAstclass_constant(Astclass_constant ctx);
	/**
	 * Only this method takes an object from outside the tree package: the imported ExecutableCode,
	 * which a visitor receives through the same interface as tree nodes. No method here has a
	 * default body, so adding any method to this interface breaks every implementing class until
	 * that class adds it too.
	 */
	public void visitCodeNode(ExecutableCode code);
}
