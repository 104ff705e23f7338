/*
 * Compiles PHP assignments: plain =, compound forms such as += and .=, and list() destructuring.
 * As a KeysFirstNode it is generated in two passes. generateKeys first pushes the key values of
 * the LHS, then those of the RHS. generateEval later pushes the RHS value, passes key counts to
 * generateReverse, and performs the store. The assertions bind the passes together: generateKeys
 * must push exactly countKeys values, and generateEval must then change the stack by (push ? 1 :
 * 0) minus countKeys. That means it consumes every key pushed earlier.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Semantics for assignment
 * <ul><li>{@link #LHS LHS} is the value to overwrite</li>
 * <li>{@link #OPERATOR OPERATOR} is the operator {@link com.ibm.p8.engine.parser.model.Token Token} (if any)</li>
 * <li>{@link #RHS RHS} is the new value</li>
 * </ul>
 */
public class Astpw_assignment extends KeysFirstNode {

	/** The value to overwrite */
	public final static int LHS = 0;
	/** The operator (if any) */
	public final static int OPERATOR = 1;
	/** The new value */
	public final static int RHS = 2;

	/** The expected number of children. */
	public final static int EXPECTED_CHILDREN = 3;

	/** A general interface for the default by value assignment. */
	public final static boolean VALUE = false;
	/** A general interface for the by reference assignment. */
	public final static boolean REFERENCE = true;

	/** Creates an empty node. */
	public Astpw_assignment() {
		super();
	}

	/**
	 * The general interface to this node.
	 * @param ast The general AST.
	 */
	public Astpw_assignment(Ast ast) {
		super(ast);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_assignment(this);
	}

	/**
	 * Runs after generateKeys. With push true and two keys, for example, the asserted net stack
	 * change is 1 - 2 = -1.
	 */
	@Override
	public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		//reverse the order of the arguments
		CodeType code;
		Ast rhs = getChild(RHS);
		// For a list() target, the RHS value is pushed and the list's own generateEval distributes
		// it. The early return means the operator child is not inspected on this path.
		if (getChild(LHS) instanceof Astlist_expression) {
			// A keys-first RHS already pushed its keys in generateKeys. Only its reverse keys are
			// reordered here, before its value code runs.
			if (rhs instanceof KeysFirstNode) {
				code = generateReverse(generator, ((KeysFirstNode) rhs).countReverseKeys());
				code.add(((KeysFirstNode)rhs).generateEval(generator, true, ctx));
			} else {
				// Any other RHS generates its whole value at once. generateKeys asserts that such
				// nodes are listed in RHS_WITHOUT_KEYS.
				code = rhs.generate(generator, true, ExecutionContext.READING);
			}
			
			Astlist_expression list = ((Astlist_expression)getChild(LHS));

			code.add(list.generateEval(generator, push, ctx));
			code.setTick(generator.isTick());
			return code;
		}
		// Assign to the variable
		if (rhs instanceof KeysFirstNode) {
			code = generateReverse(generator, ((KeysFirstNode) rhs).countReverseKeys());
			code.add(((KeysFirstNode)rhs).generateEval(generator, true, ctx));
		} else {
			code = rhs.generate(generator, true, ExecutionContext.READING);
		}
		WritableNode lhs = getWritableChild(generator.getRuntime(), LHS);
		int operator = getChild(OPERATOR).getToken().getKind();
		// The count passed is one more than the LHS's reverse key count, taking in the RHS value
		// just pushed.
		code.add(generateReverse(generator, lhs.countReverseKeys()+1));
		// plain assignment by value
		if (PHPParsersym.T_EQUAL == operator) {
			code.add(lhs.generateAssignByValue(generator, push));
		} else {
			// For a compound operator the LHS is first read in READING_AND_PREPARING_WRITE
			// context. Its final op is then inspected so property and index targets can be
			// rewritten to in-place forms.
			code.add(lhs.generateEval(generator, true, ExecutionContext.READING_AND_PREPARING_WRITE));
			Op lastLhs = code.get(code.size() - 1);
			// For a property target, PROPERTY_RW is replaced by PROPERTY_RW_INPLACE, keeping its
			// name and flag. SWAP exchanges the top two values before the operator, which matters
			// for SUB, DIV, CONCAT and the shifts. ASSIGN_VAL_PROPERTY_INPLACE then stores the
			// result and takes push itself, so no DROP is added.
			if (lastLhs.getOperation() == Op.Opcodes.PROPERTY_RW) {
				code.remove(code.size() - 1);
				code.add(new Op(this, Op.Opcodes.PROPERTY_RW_INPLACE, lastLhs.getByteString(), lastLhs.getBool()));
				code.add(new Op(this, Op.Opcodes.SWAP));
				code.add(new Op(this, opcodeForTokenKind(operator), true));
				code.add(new Op(this, Op.Opcodes.ASSIGN_VAL_PROPERTY_INPLACE, lastLhs.getByteString(), push));
			} else if (lastLhs.getOperation() == Op.Opcodes.INDEX_RW) {
				boolean opBool = lastLhs.getBool();
				PHPValue opVal = lastLhs.getPHPValue();
				
				code.remove(code.size() - 1);
				code.add(new Op(this, Op.Opcodes.INDEX_RW_OPASSIGN, opVal, opBool));
				code.add(new Op(this, opcodeForTokenKind(operator), true));
				code.add(new Op(this, Op.Opcodes.ASSIGN_VAL_PROP_INDEXED, push));
			} else {
				// Any other target relies on the LHS code emitted above plus the operator op. When
				// push is false, the leftover value is dropped.
				code.add(new Op(this, opcodeForTokenKind(operator), true));
				if (!push) {
					code.add(new Op(this, Op.Opcodes.DROP));
				}
			}
		}
		code.setTick(generator.isTick());
		assert code.getPushCount()==(push?1:0)-countKeys() : code + " : " +code.getPushCount() +" : "+((push?1:0)-countKeys());
		return code;
	}

	/**
	 * Maps compound-assignment token kinds T_PLUS_EQUAL to T_SR_EQUAL to the arithmetic op. Any
	 * other kind is logged and is fatal. isReferableNode accepts the same set plus T_EQUAL, so keep
	 * the two switches in step.
	 */
	private Op.Opcodes opcodeForTokenKind(int tokenKind) {
		Op.Opcodes opcode ;
		switch(tokenKind) {
			case PHPParsersym.T_PLUS_EQUAL:
				opcode = Op.Opcodes.ADD;
				break;
			case PHPParsersym.T_MINUS_EQUAL:
				opcode = Op.Opcodes.SUB;
				break;
			case PHPParsersym.T_MUL_EQUAL:
				opcode = Op.Opcodes.MUL;
				break;
			case PHPParsersym.T_DIV_EQUAL:
				opcode = Op.Opcodes.DIV;
				break;
			case PHPParsersym.T_CONCAT_EQUAL:
				// .= maps to plain CONCAT here; CONCAT_ASBUF is not used on this path.
				opcode = Op.Opcodes.CONCAT;
				break;
			case PHPParsersym.T_MOD_EQUAL:
				opcode = Op.Opcodes.REM;
				break;
			case PHPParsersym.T_AND_EQUAL:
				opcode = Op.Opcodes.BITAND;
				break;
			case PHPParsersym.T_OR_EQUAL:
				opcode = Op.Opcodes.BITOR;
				break;
			case PHPParsersym.T_XOR_EQUAL:
				opcode = Op.Opcodes.BITXOR;
				break;
			case PHPParsersym.T_SL_EQUAL:
				opcode = Op.Opcodes.BITSLEFT;
				break;
			case PHPParsersym.T_SR_EQUAL:
				opcode = Op.Opcodes.BITSRIGHT;
				break;
			default:
				if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
					Object data[] = { this, OPERATOR, getChild(OPERATOR) };
					LOGGER.log(SAPILevel.SEVERE, "3076", data);
				}
				throw new FatalError("Unsupported assignment operator: " + getChild(OPERATOR).getToken().toString());
		}
		return opcode;
	}
	
	
	/**
	 * Exact runtime class names of RHS nodes that need no keys pass. It is read only by the
	 * assertion in generateKeys. The match is by exact name, so a subclass of a listed class does
	 * not match.
	 */
	private static final HashSet<String> RHS_WITHOUT_KEYS = new HashSet<String>(Arrays.asList(
			"com.ibm.p8.engine.ast.Astcommon_scalar", 
			"com.ibm.p8.engine.ast.Astpw_allocation_expr_oo_NewExpression",
			"com.ibm.p8.engine.ast.Astpw_allocation_expr_oo_CloneExpression",
			"com.ibm.p8.engine.ast.Astpw_others_ConstantArray",
			"com.ibm.p8.engine.ast.AstTerminal_T_LNUMBER",
			"com.ibm.p8.engine.ast.AstTerminal_T_DNUMBER",
			"com.ibm.p8.engine.ast.Astfunction_call",
			"com.ibm.p8.engine.ast.Astscalar",
			"com.ibm.p8.engine.ast.Astpw_functions_oo_IsSetFunctionCall",
			"com.ibm.p8.engine.ast.Astpw_functions_oo_EvalFunctionCall",
			"com.ibm.p8.engine.ast.Astpw_functions_oo_IncludeFunctionCall",
			"com.ibm.p8.engine.ast.Astpw_functions_oo_IncludeOnceFunctionCall",
			"com.ibm.p8.engine.ast.Astpw_functions_oo_RequireFunctionCall",
			"com.ibm.p8.engine.ast.Astpw_functions_oo_RequireOnceFunctionCall",
			"com.ibm.p8.engine.ast.Astpw_functions_oo_EmptyFunctionCall",
			"com.ibm.p8.engine.ast.Astclass_constant",
			"com.ibm.p8.engine.ast.Astpw_others_ParenthesizedExpression",
			"com.ibm.p8.engine.ast.Astpw_others_ConstantArray",
			"com.ibm.p8.engine.ast.Astclass_function_call",
			"com.ibm.p8.engine.ast.AstTerminal_T_TRUE",
			"com.ibm.p8.engine.ast.AstTerminal_T_FALSE",
			"com.ibm.p8.engine.ast.Astpw_additive_expr_oo_BinaryAddExpression",
			"com.ibm.p8.engine.ast.Astpw_additive_expr_oo_BinaryConcatExpr",
			"com.ibm.p8.engine.ast.Astpw_additive_expr_oo_BinaryMinusExpression",
			"com.ibm.p8.engine.ast.Astpw_productive_expr_oo_BinaryMulExpression",
			"com.ibm.p8.engine.ast.Astpw_productive_expr_oo_BinaryDivExpression",
			"com.ibm.p8.engine.ast.Astpw_productive_expr_oo_BinaryModExpression",
			"com.ibm.p8.engine.ast.AstTerminal_T_NULL",
			"com.ibm.p8.engine.ast.Astpw_compare_expr_oo",
			"com.ibm.p8.engine.ast.Astpw_unary_minus_expr",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastArrayExpression",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastBoolExpression",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastDoubleExpression",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastIntExpression",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastObjectExpression",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastStringExpression",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_CastUnsetExpression",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_PreDecExpression",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_PreIncExpression",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_SilenceExpression",
			"com.ibm.p8.engine.ast.Astpw_postconversion_expr_oo_PostDecExpression",
			"com.ibm.p8.engine.ast.Astpw_postconversion_expr_oo_PostIncExpression",
			"com.ibm.p8.engine.ast.Astpw_equal_expr_oo",
			"com.ibm.p8.engine.ast.Astpw_unary_plus_expr",
			"com.ibm.p8.engine.ast.Astpw_not",
			"com.ibm.p8.engine.ast.Astpw_preconversion_expr_BitwiseNotExpression",
			"com.ibm.p8.engine.ast.Astpw_boolean_bitwise_and_oo",
			"com.ibm.p8.engine.ast.Astpw_boolean_bitwise_or_oo",
			"com.ibm.p8.engine.ast.Astpw_boolean_bitwise_xor_oo",
			"com.ibm.p8.engine.ast.Astpw_boolean_and_oo",
			"com.ibm.p8.engine.ast.Astpw_boolean_or_oo",
			"com.ibm.p8.engine.ast.AstTerminal_T_STRING",
			"com.ibm.p8.engine.ast.AstTerminal_T_FILE_C",
			"com.ibm.p8.engine.ast.AstTerminal_T_LINE_C",
			"com.ibm.p8.engine.ast.AstTerminal_T_CLASS_C",
			"com.ibm.p8.engine.ast.AstTerminal_T_FUNC_C",
			"com.ibm.p8.engine.ast.AstTerminal_T_METHOD_C",
			"com.ibm.p8.engine.ast.Astpw_trinary_expr_oo",
			"com.ibm.p8.engine.ast.Astpw_shift_expr_oo_ShiftRightExpression",
			"com.ibm.p8.engine.ast.Astpw_shift_expr_oo_ShiftLeftExpression",			
			"com.ibm.p8.engine.ast.Astpw_others_ShellExecExpression",
			"com.ibm.p8.engine.ast.Astpw_print",
			"com.ibm.p8.engine.ast.Astpw_instanceof_oo"
	));

	private boolean rhsValidWithoutKeys(Ast rhs) {
	  if (RHS_WITHOUT_KEYS.contains(rhs.getClass().getName())) {
		return true;
	  }
	  return false;
	}

	@Override
	public CodeType generateKeys(GeneratorContext generator) {
		CodeType code;
		Ast rhs = getChild(RHS);
		Ast lhsAst = getChild(LHS);
		// For a non-list target, getWritableChild is called only for its side effect and its
		// result is discarded. list() targets skip this call.
		if (!( lhsAst instanceof Astlist_expression)) { 
			//generate the warning
			getWritableChild(generator.getRuntime(), LHS);
		}
		// LHS keys are pushed before RHS keys, and the total must equal countKeys. For example,
		// two LHS keys and one RHS key must give three pushes.
		KeysFirstNode lhs = getKeysFirstChild(LHS);
		code = lhs.generateKeys(generator);
		
		if (rhs instanceof KeysFirstNode) {
			code.add(((KeysFirstNode)rhs).generateKeys(generator));
		} else {
			// An RHS that is not keys-first contributes no keys, and countKeys adds nothing for
			// it.
			assert (rhsValidWithoutKeys(rhs)) : "rhs is not a KeysFirstNode its a :"+rhs;
		}
		assert code.getPushCount() == countKeys() : "code:" + code + "push " + code.getPushCount() +" keys: "+ countKeys();
		return code;
	}
	
	@Override
	public int countKeys() {
		int keys;
		Ast lhs = getChild(LHS);
		// The LHS must be a KeysFirstNode. The RHS adds its count only when it is one too.
		assert lhs instanceof KeysFirstNode;		
		keys = ((KeysFirstNode)lhs).countKeys();
		
		Ast rhs = getChild(RHS);
		if (rhs instanceof KeysFirstNode) {
			keys+=((KeysFirstNode)rhs).countKeys();
		}
		return keys;
	}
	
	@Override
	public int countReverseKeys() {
		// An assignment has no reverse keys of its own. So when it is the RHS of another
		// assignment, as in $a = $b = 1, the outer generateEval calls generateReverse with 0 for
		// it.
		return 0;
	}
	
	@Override
	public Ast.Referability isReferableNode() {
		// Accepts T_EQUAL plus the same eleven compound kinds that opcodeForTokenKind maps, and
		// reports SHOULD_WARN_NOT_REFERABLE for every one of them. Any other kind is logged and
		// raises FatalError.
		int operator = getChild(OPERATOR).getToken().getKind();
		switch(operator) {
			case PHPParsersym.T_EQUAL:
				return Ast.Referability.SHOULD_WARN_NOT_REFERABLE;
			case PHPParsersym.T_PLUS_EQUAL:
			case PHPParsersym.T_MINUS_EQUAL:
			case PHPParsersym.T_MUL_EQUAL:
			case PHPParsersym.T_DIV_EQUAL:
			case PHPParsersym.T_CONCAT_EQUAL:
			case PHPParsersym.T_MOD_EQUAL:
			case PHPParsersym.T_AND_EQUAL:
			case PHPParsersym.T_OR_EQUAL:
			case PHPParsersym.T_XOR_EQUAL:
			case PHPParsersym.T_SL_EQUAL:
			case PHPParsersym.T_SR_EQUAL:
				return Ast.Referability.SHOULD_WARN_NOT_REFERABLE;
			default:
				if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
					Object data[] = { this, OPERATOR, getChild(OPERATOR) };
					LOGGER.log(SAPILevel.SEVERE, "3076", data);
				}
				throw new FatalError("Unsupported assignment operator: " + getChild(OPERATOR).getToken().toString());
		}
	}

}
