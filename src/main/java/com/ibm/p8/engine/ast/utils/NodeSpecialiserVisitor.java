package com.ibm.p8.engine.ast.utils;

import com.ibm.p8.engine.ast.AstTerminal_T_BINARY;
import com.ibm.p8.engine.ast.AstTerminal_T_CLASS_C;
import com.ibm.p8.engine.ast.AstTerminal_T_CONSTANT_ENCAPSED_STRING;
import com.ibm.p8.engine.ast.AstTerminal_T_DNUMBER;
import com.ibm.p8.engine.ast.AstTerminal_T_ENCAPSED_AND_WHITESPACE;
import com.ibm.p8.engine.ast.AstTerminal_T_FALSE;
import com.ibm.p8.engine.ast.AstTerminal_T_FILE_C;
import com.ibm.p8.engine.ast.AstTerminal_T_FUNCTION;
import com.ibm.p8.engine.ast.AstTerminal_T_FUNC_C;
import com.ibm.p8.engine.ast.AstTerminal_T_LINE_C;
import com.ibm.p8.engine.ast.AstTerminal_T_LNUMBER;
import com.ibm.p8.engine.ast.AstTerminal_T_METHOD_C;
import com.ibm.p8.engine.ast.AstTerminal_T_NULL;
import com.ibm.p8.engine.ast.AstTerminal_T_SEMICOLON;
import com.ibm.p8.engine.ast.AstTerminal_T_STRING;
import com.ibm.p8.engine.ast.AstTerminal_T_TRUE;
import com.ibm.p8.engine.ast.AstTerminal_T_VARIABLE;
import com.ibm.p8.engine.ast.AstVisitor;
import com.ibm.p8.engine.ast.Astbase_variable;
import com.ibm.p8.engine.ast.Astbase_variable_VariableVariable;
import com.ibm.p8.engine.ast.Astclass_constant_declaration;
import com.ibm.p8.engine.ast.Astclass_statement;
import com.ibm.p8.engine.ast.Astclass_statement_ClassVariableDeclaration;
import com.ibm.p8.engine.ast.Astclass_statement_FunctionDeclaration;
import com.ibm.p8.engine.ast.Astclass_variable_declaration;
import com.ibm.p8.engine.ast.Astclass_variable_declaration_element;
import com.ibm.p8.engine.ast.Astdynamic_class_name_reference;
import com.ibm.p8.engine.ast.Astdynamic_class_name_reference_ObjectAccess;
import com.ibm.p8.engine.ast.Astpossibly_binary;
import com.ibm.p8.engine.ast.Astpw_additive_expr_oo;
import com.ibm.p8.engine.ast.Astpw_additive_expr_oo_BinaryAddExpression;
import com.ibm.p8.engine.ast.Astpw_additive_expr_oo_BinaryConcatExpr;
import com.ibm.p8.engine.ast.Astpw_additive_expr_oo_BinaryMinusExpression;
import com.ibm.p8.engine.ast.Astpw_allocation_expr_oo;
import com.ibm.p8.engine.ast.Astpw_allocation_expr_oo_CloneExpression;
import com.ibm.p8.engine.ast.Astpw_allocation_expr_oo_NewExpression;
import com.ibm.p8.engine.ast.Astpw_assignment;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignAndStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignConcatStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignDivStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignMinusStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignModStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignMulStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignObjectRefStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignOrStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignPlusStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignRefStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignShiftLeftStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignShiftRightStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignStatement;
import com.ibm.p8.engine.ast.Astpw_assignment_AssignXorStatement;
import com.ibm.p8.engine.ast.Astpw_functions_oo;
import com.ibm.p8.engine.ast.Astpw_functions_oo_EmptyFunctionCall;
import com.ibm.p8.engine.ast.Astpw_functions_oo_EvalFunctionCall;
import com.ibm.p8.engine.ast.Astpw_functions_oo_IncludeFunctionCall;
import com.ibm.p8.engine.ast.Astpw_functions_oo_IncludeOnceFunctionCall;
import com.ibm.p8.engine.ast.Astpw_functions_oo_IsSetFunctionCall;
import com.ibm.p8.engine.ast.Astpw_functions_oo_RequireFunctionCall;
import com.ibm.p8.engine.ast.Astpw_functions_oo_RequireOnceFunctionCall;
import com.ibm.p8.engine.ast.Astpw_others;
import com.ibm.p8.engine.ast.Astpw_others_ConstantArray;
import com.ibm.p8.engine.ast.Astpw_others_ExitExpression;
import com.ibm.p8.engine.ast.Astpw_others_ParenthesizedExpression;
import com.ibm.p8.engine.ast.Astpw_others_ShellExecExpression;
import com.ibm.p8.engine.ast.Astpw_postconversion_expr_oo;
import com.ibm.p8.engine.ast.Astpw_postconversion_expr_oo_PostDecExpression;
import com.ibm.p8.engine.ast.Astpw_postconversion_expr_oo_PostIncExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_BitwiseNotExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastArrayExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastBoolExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastDoubleExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastIntExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastObjectExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastStringExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastUnsetExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_PreDecExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_PreIncExpression;
import com.ibm.p8.engine.ast.Astpw_preconversion_expr_SilenceExpression;
import com.ibm.p8.engine.ast.Astpw_productive_expr_oo;
import com.ibm.p8.engine.ast.Astpw_productive_expr_oo_BinaryDivExpression;
import com.ibm.p8.engine.ast.Astpw_productive_expr_oo_BinaryModExpression;
import com.ibm.p8.engine.ast.Astpw_productive_expr_oo_BinaryMulExpression;
import com.ibm.p8.engine.ast.Astpw_shift_expr_oo;
import com.ibm.p8.engine.ast.Astpw_shift_expr_oo_ShiftLeftExpression;
import com.ibm.p8.engine.ast.Astpw_shift_expr_oo_ShiftRightExpression;
import com.ibm.p8.engine.ast.Astunticked_statement;
import com.ibm.p8.engine.ast.Astunticked_statement_Block;
import com.ibm.p8.engine.ast.Astunticked_statement_BreakStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_BreakStatement2;
import com.ibm.p8.engine.ast.Astunticked_statement_ContinueStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_ContinueStatement2;
import com.ibm.p8.engine.ast.Astunticked_statement_DeclareStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_DoLoop;
import com.ibm.p8.engine.ast.Astunticked_statement_EchoStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_ExpressionStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_ForLoop;
import com.ibm.p8.engine.ast.Astunticked_statement_ForeachLoop;
import com.ibm.p8.engine.ast.Astunticked_statement_GlobalVariableDeclaration;
import com.ibm.p8.engine.ast.Astunticked_statement_IfStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_IfStatement2;
import com.ibm.p8.engine.ast.Astunticked_statement_InlineHTML;
import com.ibm.p8.engine.ast.Astunticked_statement_ReturnStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_ReturnStatement2;
import com.ibm.p8.engine.ast.Astunticked_statement_StaticVariableDeclaration;
import com.ibm.p8.engine.ast.Astunticked_statement_SwitchStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_ThrowStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_TryStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_UnsetStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_UseStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_VoidStatement;
import com.ibm.p8.engine.ast.Astunticked_statement_WhileLoop;
import com.ibm.p8.engine.ast.Astvariable_name;
import com.ibm.p8.engine.ast.Astvariable_without_objects;
import com.ibm.p8.engine.ast.Astvariable_without_objects_IndirectReference;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.util.logging.Logger;

/**
 * This class provides a mutation visitor that will replace the nodes generated
 * by the parser with a more specific subtype (where possible). This allows subsequent
 * passes to make assumptions about the node structure.
 * 
 */
public class NodeSpecialiserVisitor extends PostOrderVisitor implements AstVisitor {
	/**
	 * The logger.
	 */
	private final static Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Interpreter);
	
	/**
	 * The runtime interpreter (used to prepare variable nodes)
	 */
	private RuntimeInterpreter runtime;
	
	/**
	 * Indicates whether we are currently in a T_BINARY tree of strings.
	 */
	private boolean inBinaryStringTree = false;
	
	/**
	 * Create a new specialiser visitor
	 */
	public NodeSpecialiserVisitor(RuntimeInterpreter inRuntime)
	{
		// The runtime is stored without a check, and nothing here changes it; its only use is the
		// prepare call in visitAstTerminal_T_VARIABLE.
		runtime = inRuntime;
	}
	
	/**
	 * Left empty so that every change to the tree happens in the type-specific visit methods
	 * below; overriding this hook adds no behaviour of its own.
	 */
	@Override
	protected void postVisit(final Ast ast)
	{
		// Nothing
	}
	
	/**
	 * Left empty for the same reason as postVisit: the type-specific visit methods do all of the
	 * specialising work.
	 */
	@Override
	protected void preVisit(final Ast ast)
	{
		// Nothing
	}
	
	/**
	 * Chooses a statement subtype from the token of child 0, and for if, break, continue and
	 * return also from the child count. Unlike the other visitors here, this one always replaces
	 * the node: a child with no token or an unlisted token kind still becomes an
	 * ExpressionStatement.
	 */
	@Override
	public void visitAstunticked_statement(final Astunticked_statement ast)
	{
		// Child 0 is the leading keyword or symbol of the statement, so its token kind decides the
		// subtype.
		Ast identifyingChild = ast.getChild(0);
		int numChildren = ast.getNumChildren();
		// Every branch below either assigns this or throws, so the replace call at the end never
		// receives null.
		Ast specialised = null;
		
		// A first child that carries no token can't be switched on, so the statement falls back to
		// an expression statement, and unlike the default case no warning is logged.
		if (identifyingChild.getToken() == null)
		{
			specialised = new Astunticked_statement_ExpressionStatement(ast);
		}
		else 
		{
			// Each case maps one leading token kind to one subtype; the four keywords whose forms
			// differ only in length switch again on numChildren.
			switch(identifyingChild.getToken().getKind())
			{
				// T_VARIABLE and T_SEMICOLON both map to a void statement.
				case PHPParsersym.T_VARIABLE: {
                    specialised = new Astunticked_statement_VoidStatement(ast);
                    break;
                }
				case PHPParsersym.T_CURLY_OPEN: {
                    specialised = new Astunticked_statement_Block(ast);
                    break;
                }
				case PHPParsersym.T_SEMICOLON: {
                    specialised = new Astunticked_statement_VoidStatement(ast);
                    break;
                }
				case PHPParsersym.T_STATIC: {
                    specialised = new Astunticked_statement_StaticVariableDeclaration(ast);
                    break;
                }
				case PHPParsersym.T_WHILE: {
                    specialised = new Astunticked_statement_WhileLoop(ast);
                    break;
                }
				// An if node is told apart only by how many children it has; the shape is not
				// inspected further.
				case PHPParsersym.T_IF: {
					// Example: a node with 7 children becomes IfStatement and one with 10 becomes
					// IfStatement2; a node with 8 hits the default, which logs the count at SEVERE
					// and throws.
					switch(numChildren)
					{
						case 7: {
                            specialised = new Astunticked_statement_IfStatement(ast);
                            break;
                        }
						case 10: {
                            specialised = new Astunticked_statement_IfStatement2(ast);
                            break;
                        }
						default: {
							if(LOGGER.isLoggable(SAPILevel.SEVERE)) {
                                Object[] inserts = {numChildren};
                                LOGGER.log(SAPILevel.SEVERE, "2519", inserts);
                            }
							// Throwing stops the whole pass, and any nodes this visitor has
							// already replaced stay replaced, so the tree is left partly
							// specialised.
							throw new FatalError("Unexpected number of children in if statement");
						}
					}
					// Needed to leave the outer switch once the inner switch has assigned a
					// subtype; without it control would fall into the T_INLINE_HTML case and
					// overwrite the result.
					break;
				}
				case PHPParsersym.T_INLINE_HTML: {
                    specialised = new Astunticked_statement_InlineHTML(ast);
                    break;
                }
				case PHPParsersym.T_ECHO: {
                    specialised = new Astunticked_statement_EchoStatement(ast);
                    break;
                }
				case PHPParsersym.T_DO: {
                    specialised = new Astunticked_statement_DoLoop(ast);
                    break;
                }
				case PHPParsersym.T_FOR: {
                    specialised = new Astunticked_statement_ForLoop(ast);
                    break;
                }
				case PHPParsersym.T_FOREACH: {
                    specialised = new Astunticked_statement_ForeachLoop(ast);
                    break;
                }
				case PHPParsersym.T_DECLARE: {
                    specialised = new Astunticked_statement_DeclareStatement(ast);
                    break;
                }
				case PHPParsersym.T_SWITCH: {
                    specialised = new Astunticked_statement_SwitchStatement(ast);
                    break;
                }
				// Example: a break node with 2 children becomes BreakStatement and one with 3
				// becomes BreakStatement2; any other count logs at SEVERE and throws FatalError.
				case PHPParsersym.T_BREAK: {
					switch(numChildren)
					{
						case 2: {
                            specialised = new Astunticked_statement_BreakStatement(ast);
                            break;
                        }
						case 3: {
                            specialised = new Astunticked_statement_BreakStatement2(ast);
                            break;
                        }
						default: {
							if(LOGGER.isLoggable(SAPILevel.SEVERE)) {
                                Object[] inserts = {numChildren};
                                LOGGER.log(SAPILevel.SEVERE, "2500", inserts);
                            }
							throw new FatalError("Unexpected number of children in break statement");
						}
					}
					break;
				}
				// Same child-count rule as break: 2 children give ContinueStatement, 3 give
				// ContinueStatement2, anything else throws.
				case PHPParsersym.T_CONTINUE: {
					switch(numChildren)
					{
						case 2: {
                            specialised = new Astunticked_statement_ContinueStatement(ast);
                            break;
                        }
						case 3: {
                            specialised = new Astunticked_statement_ContinueStatement2(ast);
                            break;
                        }
						default: {
							if(LOGGER.isLoggable(SAPILevel.SEVERE)) {
                                Object[] inserts = {numChildren};
                                LOGGER.log(SAPILevel.SEVERE, "2501", inserts);
                            }
							throw new FatalError("Unexpected number of children in continue statement");
						}
					}
					break;
				}
				// Same rule again: 2 children give ReturnStatement, 3 give ReturnStatement2,
				// anything else throws.
				case PHPParsersym.T_RETURN: {
					switch(numChildren)
					{
						case 2: {
                            specialised = new Astunticked_statement_ReturnStatement(ast);
                            break;
                        }
						case 3: {
                            specialised = new Astunticked_statement_ReturnStatement2(ast);
                            break;
                        }
						default: {
							if(LOGGER.isLoggable(SAPILevel.SEVERE)) {
                                Object[] inserts = {numChildren};
                                LOGGER.log(SAPILevel.SEVERE, "2502", inserts);
                            }
							throw new FatalError("unexpected number of children in return statement");
						}
					}
					break;
				}
				case PHPParsersym.T_TRY: {
                    specialised = new Astunticked_statement_TryStatement(ast);
                    break;
                }
				case PHPParsersym.T_THROW: {
                    specialised = new Astunticked_statement_ThrowStatement(ast);
                    break;
                }
				case PHPParsersym.T_USE: {
                    specialised = new Astunticked_statement_UseStatement(ast);
                    break;
                }
				case PHPParsersym.T_GLOBAL: {
                    specialised = new Astunticked_statement_GlobalVariableDeclaration(ast);
                    break;
                }
				case PHPParsersym.T_UNSET: {
                    specialised = new Astunticked_statement_UnsetStatement(ast);
                    break;
                }
                // An unlisted token kind is not an error here; the node still becomes an
                // ExpressionStatement, and the warning records the node, its ID and the token
                // text.
                default: {
                    specialised = new Astunticked_statement_ExpressionStatement(ast);
                    if(LOGGER.isLoggable(SAPILevel.WARNING)) {
                        Object[] inserts = {ast, ast.getID(), identifyingChild.getToken().toString()};
                        LOGGER.log(SAPILevel.WARNING, "2503", inserts);
                    }
                    break;
                }
			}
		}
		
		// The parent swaps the old node for the new one; this requires the statement to have a
		// parent, as a null parent would throw NullPointerException before the debug log.
		ast.getParent().replace(ast, specialised);
        
        // The log reads from the old node after the swap, so the message pairs the removed node
        // and its ID with the node that took its place; the level check avoids building the array
        // when debug is off.
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5547", inserts);
        }
    }
	
	/**
	 * Chooses an assignment subtype from the operator token at child 1. Unlike statements, an
	 * assignment that can't be classified is left as the generic node after a warning, so later
	 * passes may still see the unspecialised class.
	 */
	@Override
	public void visitAstpw_assignment(final Astpw_assignment ast) {
		final Ast identifyingChild = ast.getChild(1);
		Ast specialised = null;

        // A child with no token has no operator kind to switch on, so the node is kept as it is.
        if (identifyingChild.getToken() == null) {
        	if(LOGGER.isLoggable(SAPILevel.WARNING)) {
                Object[] inserts = {ast, ast.getID()};
                LOGGER.log(SAPILevel.WARNING, "5562", inserts);
            }

            return;
        }
        switch (identifyingChild.getToken().getKind()) {
            // A plain equals sign covers several forms that differ only in child count, so the
            // count picks the subtype.
            case PHPParsersym.T_EQUAL: {
                // Example: 3 children give AssignStatement, 4 give AssignRefStatement and 6 give
                // AssignObjectRefStatement; a node with 5 children logs the count and keeps its
                // generic class.
                switch (ast.getNumChildren()) {
                    case 3: {
                        specialised = new Astpw_assignment_AssignStatement(ast);
                        break;
                    }
                    case 4: {
                        specialised = new Astpw_assignment_AssignRefStatement(ast);
                        break;
                    }
                    case 6: {
                        specialised = new Astpw_assignment_AssignObjectRefStatement(ast);
                        break;
                    }
                    default: {
                        if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                            Object[] inserts = {ast, ast.getID(), ast.getNumChildren()};
                            LOGGER.log(SAPILevel.WARNING, "5569", inserts);
                        }

                        // Returning here, not breaking, skips the replace call, which would
                        // otherwise get a null replacement.
                        return;
                    }
                }
                break;
            }
            // Each compound operator maps to exactly one subtype, whatever the child count.
            case PHPParsersym.T_PLUS_EQUAL: {
            	specialised =  new Astpw_assignment_AssignPlusStatement(ast);
            	break;
            }
            case PHPParsersym.T_MINUS_EQUAL: {
			    specialised =  new Astpw_assignment_AssignMinusStatement(ast);
			    break;
            }
            case PHPParsersym.T_MUL_EQUAL: {
			    specialised =  new Astpw_assignment_AssignMulStatement(ast);
			    break;
            }
            case PHPParsersym.T_DIV_EQUAL: {
			    specialised =  new Astpw_assignment_AssignDivStatement(ast);
			    break;
            }
            case PHPParsersym.T_CONCAT_EQUAL: {
			    specialised =  new Astpw_assignment_AssignConcatStatement(ast);
			    break;
            }
            case PHPParsersym.T_MOD_EQUAL: {
			    specialised =  new Astpw_assignment_AssignModStatement(ast);
			    break;
            }
            case PHPParsersym.T_AND_EQUAL: {
			    specialised =  new Astpw_assignment_AssignAndStatement(ast);
			    break;
            }
            case PHPParsersym.T_OR_EQUAL: {
			    specialised =  new Astpw_assignment_AssignOrStatement(ast);
			    break;
            }
            case PHPParsersym.T_XOR_EQUAL: {
			    specialised =  new Astpw_assignment_AssignXorStatement(ast);
			    break;
            }
            case PHPParsersym.T_SL_EQUAL: {
			    specialised =  new Astpw_assignment_AssignShiftLeftStatement(ast);
			    break;
            }
            case PHPParsersym.T_SR_EQUAL: {
			    specialised =  new Astpw_assignment_AssignShiftRightStatement(ast);
			    break;
            }
            // The warning records the integer token kind, not its text as the statement visitor
            // does, and the node stays unchanged.
            default: {
                if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                    Object[] inserts = {
                    		ast,
                    		ast.getID(),
                    		identifyingChild.getToken().getKind()
                    };

                    LOGGER.log(SAPILevel.WARNING, "5570", inserts);
                }

                return;
            }
        }
        
        
        // Reached only after a case assigned a subtype, since every failing path returns first.
        ast.getParent().replace(ast, specialised);
        
        
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5548", inserts);
        }
	}
	
	/**
	 * Chooses a subtype for miscellaneous expressions from the token at child 0; kinds that aren't
	 * listed leave the node unchanged after a warning.
	 */
	@Override
	public void visitAstpw_others(Astpw_others ast) {
		final Ast identifyingChild = ast.getChild(0);
		Ast specialised = null;

        if (identifyingChild.getToken() == null) {
        	if(LOGGER.isLoggable(SAPILevel.WARNING)) {
                Object[] inserts = {ast, ast.getID()};
                LOGGER.log(SAPILevel.WARNING, "5563", inserts);
            }

            return;
        }
        switch (identifyingChild.getToken().getKind()) {
            // An array keyword at child 0 becomes a constant array node.
            case PHPParsersym.T_ARRAY: {
                specialised = new Astpw_others_ConstantArray(ast);
                break;
            }
            // A left parenthesis at child 0 marks a parenthesized expression.
            case PHPParsersym.T_LPAR: {
                specialised = new Astpw_others_ParenthesizedExpression(ast);
                break;
            }
            // T_EXIT and T_DIE both map to the exit expression.
            case PHPParsersym.T_EXIT:
            case PHPParsersym.T_DIE: {
                specialised = new Astpw_others_ExitExpression(ast);
                break;
            }
            // A back quote at child 0 becomes a shell exec expression.
            case PHPParsersym.T_BACK_QUOTE: {
                specialised = new Astpw_others_ShellExecExpression(ast);
                break;
            }
            // Unlisted kinds return before the replace, leaving the generic node in the tree.
            default: {
                if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                    Object[] inserts = {
                    		ast,
                    		ast.getID(),
                    		identifyingChild.getToken().getKind()
                    };

                    LOGGER.log(SAPILevel.WARNING, "5571", inserts);
                }

                return;
            }
        }
        
        
        ast.getParent().replace(ast, specialised);
        
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5549", inserts);
        }
    }
	
	/**
	 * Chooses an additive subtype from the operator token at child 1: plus, minus or period, where
	 * period becomes the concatenation node.
	 */
	@Override
	public void visitAstpw_additive_expr_oo(Astpw_additive_expr_oo ast) {
		final Ast identifyingChild = ast.getChild(1);
		Ast specialised = null;

        
        // Example: an operator of kind T_PERIOD produces BinaryConcatExpr, so string concatenation
        // is classed with addition and subtraction here.
        switch (identifyingChild.getToken().getKind()) {
            case PHPParsersym.T_PLUS: {
                specialised = new Astpw_additive_expr_oo_BinaryAddExpression(ast);
                break;
            }
            case PHPParsersym.T_MINUS: {
                specialised = new Astpw_additive_expr_oo_BinaryMinusExpression(ast);
                break;
            }
            case PHPParsersym.T_PERIOD: {
                specialised = new Astpw_additive_expr_oo_BinaryConcatExpr(ast);
                break;
            }
            // Unlisted kinds are logged with their integer kind and the node is left unchanged.
            default: {
                if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                    Object[] inserts = {
                    		ast,
                    		ast.getID(),
                    		identifyingChild.getToken().getKind()
                    	};

                    LOGGER.log(SAPILevel.WARNING, "5573", inserts);
                }

                return;
            }
        }
        
        
        ast.getParent().replace(ast, specialised);
        
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5550", inserts);
        }
    }

	/**
	 * Chooses a multiplicative subtype from the operator token at child 1: asterisk gives
	 * multiply, slash gives divide and percent gives modulus.
	 */
	@Override
	public void visitAstpw_productive_expr_oo(Astpw_productive_expr_oo ast) {
		final Ast identifyingChild = ast.getChild(1);
		Ast specialised = null;

        // As in the other binary visitors, a tokenless operator child leaves the node unchanged
        // after a warning.
        if (identifyingChild.getToken() == null) {
        	if(LOGGER.isLoggable(SAPILevel.WARNING)) {
                Object[] inserts = {ast, ast.getID()};
                LOGGER.log(SAPILevel.WARNING, "5564", inserts);
            }

            return;
        }
        switch (identifyingChild.getToken().getKind()) {
            case PHPParsersym.T_ASTERISK: {
                specialised = new Astpw_productive_expr_oo_BinaryMulExpression(ast);
                break;
            }
            case PHPParsersym.T_SLASH: {
            	specialised = new Astpw_productive_expr_oo_BinaryDivExpression(ast);
                break;
            }
            case PHPParsersym.T_PERCENT: {
            	specialised = new Astpw_productive_expr_oo_BinaryModExpression(ast);
                break;
            }
            // Unlisted operator kinds are logged with their integer kind and the node is left
            // unchanged.
            default: {
                if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                    Object[] inserts = {
                    		ast,
                    		ast.getID(),
                    		identifyingChild.getToken().getKind()
                    };

                    LOGGER.log(SAPILevel.WARNING, "5575", inserts);
                }

                return;
            }
        }
        
        
        ast.getParent().replace(ast, specialised);
        
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5551", inserts);
        }
    }
	
	/**
	 * Chooses a subtype for prefix operators from the token at child 0, covering increment,
	 * decrement, bitwise not, the casts and the at mark; unlisted kinds leave the node unchanged
	 * after a warning.
	 */
	@Override
	public void visitAstpw_preconversion_expr(Astpw_preconversion_expr ast) {
		final Ast identifyingChild = ast.getChild(0);
		Ast specialised = null;

        if (identifyingChild.getToken() == null) {
        	if(LOGGER.isLoggable(SAPILevel.WARNING)) {
                Object[] inserts = {ast, ast.getID()};
                LOGGER.log(SAPILevel.WARNING, "5565", inserts);
            }

            return;
        }
        switch (identifyingChild.getToken().getKind()) {
            // The same increment and decrement kinds are read at child 1 by the postfix visitor;
            // reading child 0 is what makes these the prefix forms.
            case PHPParsersym.T_INC: {
                specialised =  new Astpw_preconversion_expr_PreIncExpression(ast);
                break;
            }
            case PHPParsersym.T_DEC:  {
                specialised =  new Astpw_preconversion_expr_PreDecExpression(ast);
                break;
            }
            case PHPParsersym.T_TILDE:  {
                specialised =  new Astpw_preconversion_expr_BitwiseNotExpression(ast);
                break;
            }
            // Each cast token maps to one cast subtype; only the double and float kinds share one.
            case PHPParsersym.T_INT_CAST:  {
                specialised =  new Astpw_preconversion_expr_CastIntExpression(ast);
                break;
            }
            // T_DOUBLE_CAST and T_FLOAT_CAST both map to the double cast.
            case PHPParsersym.T_DOUBLE_CAST:
            case PHPParsersym.T_FLOAT_CAST: {
                specialised =  new Astpw_preconversion_expr_CastDoubleExpression(ast);
                break;
            }
            case PHPParsersym.T_STRING_CAST:  {
                specialised =  new Astpw_preconversion_expr_CastStringExpression(ast);
                break;
            }
            case PHPParsersym.T_ARRAY_CAST:  {
                specialised =  new Astpw_preconversion_expr_CastArrayExpression(ast);
                break;
            }
            case PHPParsersym.T_OBJECT_CAST:  {
                specialised =  new Astpw_preconversion_expr_CastObjectExpression(ast);
                break;
            }
            case PHPParsersym.T_BOOL_CAST:  {
                specialised =  new Astpw_preconversion_expr_CastBoolExpression(ast);
                break;
            }
            // An unset cast gets its own subtype like the other casts.
            case PHPParsersym.T_UNSET_CAST:  {
                specialised =  new Astpw_preconversion_expr_CastUnsetExpression(ast);
                break;
            }
            // The at mark becomes a silence expression, specialised like any other prefix
            // operator.
            case PHPParsersym.T_AT_MARK:  {
                specialised =  new Astpw_preconversion_expr_SilenceExpression(ast);
                break;
            }
            // Unlisted prefix kinds are logged with their integer kind and the node is left
            // generic.
            default:  {
                if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                    Object[] inserts = {
                    		ast,
                    		ast.getID(),
                    		identifyingChild.getToken().getKind()
                    };

                    LOGGER.log(SAPILevel.WARNING, "5576", inserts);
                }

                return;
            }
        }
        
        
        ast.getParent().replace(ast, specialised);
        
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5552", inserts);
        }
	}
	
	/**
	 * Only increment and decrement are accepted; any other operator kind, or a tokenless child, is
	 * logged and leaves the generic node in place.
	 */
	@Override
	public void visitAstpw_postconversion_expr_oo(Astpw_postconversion_expr_oo ast) {
		// The postfix operator follows its operand, so its token is read from child 1. T_INC and
		// T_DEC are the same kinds the prefix visitor reads at child 0.
		final Ast identifyingChild = ast.getChild(1);
		Ast specialised = null;

        if (identifyingChild.getToken() == null) {
        	if(LOGGER.isLoggable(SAPILevel.WARNING)) {
                Object[] inserts = {ast, ast.getID()};
                LOGGER.log(SAPILevel.WARNING, "5566", inserts);
            }

            return;
        }
        switch (identifyingChild.getToken().getKind()) {
            case PHPParsersym.T_INC: {
                specialised =  new Astpw_postconversion_expr_oo_PostIncExpression(ast);
                break;
            }
            case PHPParsersym.T_DEC:  {
                specialised =  new Astpw_postconversion_expr_oo_PostDecExpression(ast);
                break;
            }
            // Any other kind is logged with its integer value and the node is not replaced.
            default:  {
                if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                    Object[] inserts = {
                    		ast,
                    		ast.getID(),
                    		identifyingChild.getToken().getKind()
                    };

                    LOGGER.log(SAPILevel.WARNING, "5577", inserts);
                }

                return;
            }
        }
        
        
        ast.getParent().replace(ast, specialised);
        
        
        
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5553", inserts);
        }
	}
	
	/**
	 * Chooses a shift subtype from the operator token at child 1: T_SL gives a left shift and T_SR
	 * a right shift.
	 */
	@Override
	public void visitAstpw_shift_expr_oo(Astpw_shift_expr_oo ast) {
		final Ast identifyingChild = ast.getChild(1);
		Ast specialised = null;

        // Same tokenless-child rule as the other binary visitors: warn and keep the generic node.
        if (identifyingChild.getToken() == null) {
            if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                Object[] inserts = {ast, ast.getID()};

                LOGGER.log(SAPILevel.WARNING, "5578", inserts);
            }

            return;
        }



        switch (identifyingChild.getToken().getKind()) {
            case PHPParsersym.T_SL: {
                specialised = new Astpw_shift_expr_oo_ShiftLeftExpression(ast);
                break;
            }
            case PHPParsersym.T_SR: {
                specialised = new Astpw_shift_expr_oo_ShiftRightExpression(ast);
                break;
            }
            // Unlisted kinds are logged with their integer kind and the node is not replaced.
            default: {
                if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                    Object[] inserts = {
                    		ast,
                    		ast.getID(),
                    		identifyingChild.getToken().getKind()
                    };

                    LOGGER.log(SAPILevel.WARNING, "5579", inserts);
                }

                return;
            }
        }


        ast.getParent().replace(ast, specialised);



        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5554", inserts);
        }
    }


	/**
	 * Chooses a subtype for keyword calls from the token at child 0; include, include_once, eval,
	 * require, require_once, isset and empty each get their own class.
	 */
	@Override
	public void visitAstpw_functions_oo(Astpw_functions_oo ast) {
		final Ast identifyingChild = ast.getChild(0);
		Ast specialised = null;

        if (identifyingChild.getToken() == null) {
        	if(LOGGER.isLoggable(SAPILevel.WARNING)) {
                Object[] inserts = {ast, ast.getID()};
                LOGGER.log(SAPILevel.WARNING, "5567", inserts);
            }

            return;
        }
        switch (identifyingChild.getToken().getKind()) {
            // The include and require forms and their once variants are kept as four separate
            // subtypes, so later passes can treat each on its own.
            case PHPParsersym.T_INCLUDE: {
                specialised = new Astpw_functions_oo_IncludeFunctionCall(ast);
                break;
            }
            case PHPParsersym.T_INCLUDE_ONCE: {
                specialised = new Astpw_functions_oo_IncludeOnceFunctionCall(ast);
                break;
            }
            case PHPParsersym.T_EVAL: {
                specialised = new Astpw_functions_oo_EvalFunctionCall(ast);
                break;
            }
            case PHPParsersym.T_REQUIRE: {
                specialised = new Astpw_functions_oo_RequireFunctionCall(ast);
                break;
            }
            case PHPParsersym.T_REQUIRE_ONCE: {
                specialised = new Astpw_functions_oo_RequireOnceFunctionCall(ast);
                break;
            }
            case PHPParsersym.T_ISSET: {
                specialised = new Astpw_functions_oo_IsSetFunctionCall(ast);
                break;
            }
            case PHPParsersym.T_EMPTY: {
                specialised = new Astpw_functions_oo_EmptyFunctionCall(ast);
                break;
            }
            // Unlisted keywords are logged with their integer kind and the node is left generic.
            default: {
                if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                    Object[] inserts = {
                    		ast,
                    		ast.getID(),
                    		identifyingChild.getToken().getKind()
                    };

                    LOGGER.log(SAPILevel.WARNING, "5580", inserts);
                }

                return;
            }
        }
        
        
        ast.getParent().replace(ast, specialised);
        

        
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5555", inserts);
        }
    }
	
	/**
	 * Chooses between a new expression and a clone expression from the token at child 0; any other
	 * kind leaves the node unchanged after a warning.
	 */
	@Override
	public void visitAstpw_allocation_expr_oo(Astpw_allocation_expr_oo ast) {
		final Ast identifyingChild = ast.getChild(0);
		Ast specialised = null;

        if (identifyingChild.getToken() == null) {
        	if(LOGGER.isLoggable(SAPILevel.WARNING)) {
                Object[] inserts = {ast, ast.getID()};
                LOGGER.log(SAPILevel.WARNING, "5568", inserts);
            }

            return;
        }
        switch (identifyingChild.getToken().getKind()) {
            case PHPParsersym.T_NEW: {
                specialised = new Astpw_allocation_expr_oo_NewExpression(ast);
                break;
            }
            case PHPParsersym.T_CLONE: {
                specialised = new Astpw_allocation_expr_oo_CloneExpression(ast);
                break;
            }
            // Unlisted kinds are logged with their integer kind and the node is left generic.
            default: {
                if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                    Object[] inserts = {
                    		ast,
                    		ast.getID(),
                    		identifyingChild.getToken().getKind()
                    };

                    LOGGER.log(SAPILevel.WARNING, "5581", inserts);
                }

                return;
            }
        }
        
        
        ast.getParent().replace(ast, specialised);
        
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5556", inserts);
        }
	}
	
	/**
	 * Specialises by child count alone: a node with exactly 2 children becomes an
	 * IndirectReference, and every other count is left as it is without any log.
	 */
	@Override
	public void visitAstvariable_without_objects(Astvariable_without_objects ast)
	{
		if(ast.getNumChildren() == 2)
		{
			Ast specialised = null;
			specialised = new Astvariable_without_objects_IndirectReference(ast);
			
			ast.getParent().replace(ast, specialised);
        	
        	if(LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = {ast, ast.getID(), specialised, specialised.getID()};
                LOGGER.log(SAPILevel.DEBUG, "3036", inserts);
            }
		}
	}
	
	/**
	 * Decides the subtype from the node class of child 1 rather than from a token, since the class
	 * statement forms differ in what follows the first child.
	 */
	@Override
	public void visitAstclass_statement(final Astclass_statement ast)
	{
		final Ast identifyingChild = ast.getChild(1);
		Ast specialised  = null;
		
		// A semicolon at child 1 means a constant declaration, which has no subtype here and is
		// left unchanged; the assert checks child 0 only when assertions are enabled.
		if (identifyingChild instanceof AstTerminal_T_SEMICOLON) {
            assert ast.getChild(0) instanceof Astclass_constant_declaration;
            return;
        }

        // Child 1 may be either a single declaration element or a whole declaration list; both
        // become the same ClassVariableDeclaration subtype.
        if ((identifyingChild instanceof Astclass_variable_declaration_element) ||
        		(identifyingChild instanceof Astclass_variable_declaration)) {
        	specialised = new Astclass_statement_ClassVariableDeclaration(ast);

        }
        
        
        else if (identifyingChild instanceof AstTerminal_T_FUNCTION) {
        	// A function keyword at child 1 marks a method declaration.
        	specialised = new Astclass_statement_FunctionDeclaration(ast);

        }
        else {
            // Any other child class is logged with its token kind and the statement is not
            // replaced.
            if (LOGGER.isLoggable(SAPILevel.WARNING)) {
                Object[] inserts = {ast, ast.getID(), identifyingChild.getToken().getKind()};

                LOGGER.log(SAPILevel.WARNING, "5582", inserts);
            }

            return;
        }

        
        
        // Reached only when one of the two specialising branches assigned a subtype.
        ast.getParent().replace(ast, specialised);
        

        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            Object[] inserts = { ast, ast.getID(), specialised, specialised.getID() };

            LOGGER.log(SAPILevel.DEBUG, "5561", inserts);
        }
    }
	
	/**
	 * A base variable with exactly 2 children becomes a VariableVariable; any other count is left
	 * unchanged without a log.
	 */
	@Override
	public void visitAstbase_variable(Astbase_variable ast)
	{
		if(ast.getNumChildren() == 2)
		{
			Ast specialised = null;
			specialised = new Astbase_variable_VariableVariable(ast);
			
			ast.getParent().replace(ast, specialised);
        	
        	if(LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = {ast, ast.getID(), specialised, specialised.getID()};
                LOGGER.log(SAPILevel.DEBUG, "5557", inserts);
            }
		}
	}
	
	/**
	 * A dynamic class name reference with exactly 4 children becomes an ObjectAccess; any other
	 * count is left unchanged without a log.
	 */
	@Override
	public void visitAstdynamic_class_name_reference(Astdynamic_class_name_reference ast)
	{
		if(ast.getNumChildren() == 4)
		{
			Ast specialised = null;
			specialised = new Astdynamic_class_name_reference_ObjectAccess(ast);
			
			ast.getParent().replace(ast, specialised);
        	
        	if(LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = {ast, ast.getID(), specialised, specialised.getID()};
                LOGGER.log(SAPILevel.DEBUG, "3060", inserts);
            }
		}
	}
	
	
	/**
	 * Turns a bare identifier whose text is true, false or null, in any letter case, into the
	 * matching literal terminal; all other text is kept as T_STRING. Example: "True" becomes
	 * T_TRUE and "NULL" becomes T_NULL, while "nullable" matches none and is left alone.
	 */
	@Override
	public void visitAstTerminal_T_STRING(AstTerminal_T_STRING ast)
	{
		// The comparisons below use the token text exactly as written in the script.
		String value = ast.getToken().toString();
		Ast specialised = null;
		
		Ast parent = ast.getParent();
		
		// Under a variable_name the identifier is a name, so even the text "null" keeps its
		// T_STRING type there.
		if(parent != null && parent instanceof Astvariable_name){
			// don't touch
			return;
		}
		
		// equalsIgnoreCase makes "true", "TRUE" and "tRuE" all match.
		if(value.equalsIgnoreCase("TRUE"))
		{
			specialised = new AstTerminal_T_TRUE(ast);
		}
		else if (value.equalsIgnoreCase("FALSE"))
		{
			specialised = new AstTerminal_T_FALSE(ast);
		}
		else if (value.equalsIgnoreCase("NULL"))
		{
			specialised = new AstTerminal_T_NULL(ast);
		}
		
		// When none of the three matched, the terminal stays in place and nothing is logged.
		if(specialised != null)
		{
			// The replace goes through the parent read before the checks, since the terminal
			// itself is the node being removed.
			parent.replace(ast, specialised);
        	
        	if(LOGGER.isLoggable(SAPILevel.DEBUG)) {
                Object[] inserts = {ast, ast.getID(), specialised, specialised.getID()};
                LOGGER.log(SAPILevel.DEBUG, "5558", inserts);
            }
		}
		
	}
	
	/**
	 * String literals are prepared in place rather than replaced; the encoding used depends on
	 * whether the T_BINARY visit has set the flag and the possibly_binary visit has not yet
	 * cleared it.
	 */
	@Override
	public void visitAstTerminal_T_CONSTANT_ENCAPSED_STRING(AstTerminal_T_CONSTANT_ENCAPSED_STRING ast){
		// When the flag is set the literal is prepared with the script encoding, otherwise with
		// the plain prepare call.
		if (inBinaryStringTree) {
			ast.prepareUsingScriptEncoding();
		} else {
			ast.prepare();
		}
	}
	
	/**
	 * Uses the same flag rule as constant strings, so both kinds of string text in one binary
	 * string tree are prepared the same way.
	 */
	@Override
	public void visitAstTerminal_T_ENCAPSED_AND_WHITESPACE(AstTerminal_T_ENCAPSED_AND_WHITESPACE ast){
		if (inBinaryStringTree) {
			ast.prepareUsingScriptEncoding();
		} else {
			ast.prepare();
		}
	}
	
	/**
	 * Integer literals are prepared in place; the node keeps its class and position in the tree.
	 */
	@Override
	public void visitAstTerminal_T_LNUMBER(AstTerminal_T_LNUMBER ast){
		ast.prepare();
	}
	
	/**
	 * Floating point literals are prepared in place in the same way as integer literals.
	 */
	@Override
	public void visitAstTerminal_T_DNUMBER(AstTerminal_T_DNUMBER ast){
		ast.prepare();
	}
	
	/**
	 * This magic-constant terminal, like the file, function, class and method ones below, is only
	 * prepared, with no arguments and no replacement.
	 */
	@Override
	public void visitAstTerminal_T_LINE_C(AstTerminal_T_LINE_C ast){
		ast.prepare();
	}
	
	@Override
	public void visitAstTerminal_T_FILE_C(AstTerminal_T_FILE_C ast){
		ast.prepare();
	}
	
	@Override
	public void visitAstTerminal_T_FUNC_C(AstTerminal_T_FUNC_C ast){
		ast.prepare();
	}

	@Override
	public void visitAstTerminal_T_CLASS_C(AstTerminal_T_CLASS_C ast){
		ast.prepare();
	}
	
	@Override
	public void visitAstTerminal_T_METHOD_C(AstTerminal_T_METHOD_C ast){
		ast.prepare();
	}
	
	/**
	 * The only use of the runtime field: variable terminals need it to prepare, unlike the other
	 * terminals.
	 */
	@Override
	public void visitAstTerminal_T_VARIABLE(AstTerminal_T_VARIABLE ast){
		ast.prepare(runtime);
	}
	
	/**
	 * Sets the flag that switches string terminals to the script encoding; nothing else sets it,
	 * and it stays set until visitAstpossibly_binary runs.
	 */
	@Override
	public void visitAstTerminal_T_BINARY(AstTerminal_T_BINARY ast) {
		inBinaryStringTree = true;
	}
	
	/**
	 * Clears the flag whether or not a T_BINARY terminal was seen, so string terminals visited
	 * after this fall back to the plain prepare call.
	 */
	@Override
	public void visitAstpossibly_binary(Astpossibly_binary ast) {
		inBinaryStringTree = false;
	}
}
