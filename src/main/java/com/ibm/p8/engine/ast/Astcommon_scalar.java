package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 *  Grammar:
 *  <ul>
 *  <li>common_scalar : T_LNUMBER
 *  <li>| T_DNUMBER
 *  <li>| T_CONSTANT_ENCAPSED_STRING
 *  <li>| T_LINE
 *  <li>| T_FILE
 *  <li>| T_CLASS_C
 *  <li>| T_TRAIT_C
 *  <li>| T_METHOD_C
 *  <li>| T_FUNC_C
 *  <li>| T_NS_C
 *  <li>| T_HALT_COMPILER T_OPEN_BRACKET T_CLOSE_BRACKET
 *  <li>| possibly_signed_constant T_PLUS unsigned_constant
 *  <li>| possibly_signed_constant T_MINUS unsigned_constant
 *  <li>| possibly_signed_constant T_MUL unsigned_constant
 *  <li>| possibly_signed_constant T_DIV unsigned_constant
 *  <li>| possibly_signed_constant T_BITWISE_OR unsigned_constant
 *  <li>| possibly_signed_constant T_AND unsigned_constant
 *  <li>| possibly_signed_constant T_MODULUS unsigned_constant
 *  <li>| possibly_signed_constant T_CIRCUMFLEX unsigned_constant
 *  <li>| possibly_signed_constant T_POW unsigned_constant
 *  <li>| possibly_signed_constant T_SL unsigned_constant
 *  <li>| possibly_signed_constant T_SR unsigned_constant
 *  <li>| T_PLUS possibly_signed_constant
 *  <li>| T_MINUS possibly_signed_constant
 *  <li>| possibly_signed_constant T_LOGICAL_AND unsigned_constant
 *  <li>| possibly_signed_constant T_LOGICAL_OR unsigned_constant
 *  <li>| possibly_signed_constant T_LOGICAL_XOR unsigned_constant
 *  <li>| possibly_signed_constant '.' unsigned_constant
 *  </ul>
 */
public class Astcommon_scalar extends Ast
{
	// Multiple choice grammar rule with fixed children count
	private static final int UNSIGNED_CONST_EXPECTED_CHILDREN = 1;
	private static final int UNSIGNED_CONST = 0;
	private static final int SIGNED_CONST_OR_BINARY_EXPECTED_CHILDREN = 2;
	/**
	 * In the two-child form, child 0 holds the sign or operator node and child 1 the constant it
	 * applies to.
	 */
	private static final int SIGN_OR_BIN = 0;
	private static final int SIGNED_CONST = 1;

	private static final int STRING = 1;

	// Look ahead tokens for SIGN_OR_BIN
	private static final int NONE = 0;
	private static final int PLUSMINUS = 0;
	private static final int NUMPLUSMINUS = 1;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
	 */
	@Override
	public void accept(AstVisitor avisitor)
	{
		avisitor.visitAstcommon_scalar(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.p8.engine.parser.model.Ast#generate(com.ibm.p8.engine.opcode.GeneratorContext, boolean, com.ibm.p8.engine.ast.utils.ExecutionContext)
	 */
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		CodeType code = new CodeType();

		// One child is a bare unsigned constant. Two children are a prefix node plus a constant.
		// Any other count is a fatal error.
		switch (getNumChildren())
		{
			case UNSIGNED_CONST_EXPECTED_CHILDREN:
			{
				// common_scalar : unsigned_constant
				code = getChild(UNSIGNED_CONST).generate(generator, push, ctx);
				break;
			}

			case SIGNED_CONST_OR_BINARY_EXPECTED_CHILDREN:
			{
				Ast node = getChild(SIGN_OR_BIN);
				Token tok = node.getToken();

				// A null token means child 0 is a non-terminal wrapper rather than a terminal, so
				// it is resolved before any token kind is read.
				if (tok == null)
				{
					// An Astpossibly_binary prefix adds no code of its own; only the constant is
					// generated.
					if (node instanceof Astpossibly_binary)
					{
						code = getChild(SIGNED_CONST).generate(generator, push, ctx);
						// this should probably be const anyhow
						code.setTick(generator.isTick());
						return code;
					}
					switch (node.getNumChildren())
					{
						case 1:
						{
							// The single grandchild must carry a token, because its kind is read
							// below without a null check.
							node = node.getChild(0);
							break;
						}
						// NONE is zero here: an empty prefix leaves the constant unchanged.
						case NONE:
						{
							code = getChild(SIGNED_CONST).generate(generator, push, ctx);
							// this should probably be const anyhow
							code.setTick(generator.isTick());
							return code;
						}
						default:
						{
							if (LOGGER.isLoggable(SAPILevel.SEVERE))
							{
								Object[] inserts = { node, node.getNumChildren() };
								LOGGER.log(SAPILevel.SEVERE, "3005", inserts);
							}
							throw new FatalError("Unexpected number of children: " + node.getNumChildren() + " in " + node);
						}
					}
				}

				// Only T_PLUS, T_MINUS and T_BINARY are accepted. T_MINUS negates the constant; the
				// other two pass it through unchanged.
				switch (node.getToken().getKind())
				{
					case PHPParsersym.T_PLUS:
					{
						code.add(getChild(SIGNED_CONST).generate(generator, push, ctx));
						return code;
					}
					case PHPParsersym.T_MINUS:
					{
						code.add(getChild(SIGNED_CONST).generate(generator, push, ctx));
						// NEG comes after the operand so it applies to the value just generated.
						code.add(new Op(this, Opcodes.NEG));
						return code;
					}
					case PHPParsersym.T_BINARY:
					{
						code = getChild(SIGNED_CONST).generate(generator, push, ctx);
						code.setTick(generator.isTick());
						return code;
					}
					default:
					{
						if (LOGGER.isLoggable(SAPILevel.SEVERE))
						{
							Object[] inserts = { this, SIGN_OR_BIN, getChild(SIGN_OR_BIN) };
							LOGGER.log(SAPILevel.SEVERE, "3006", inserts);
						}
						throw new FatalError("Unexpected child node: " + getChild(SIGN_OR_BIN));
					}
				}
			}

			default:
				if (LOGGER.isLoggable(SAPILevel.SEVERE))
				{
					Object[] inserts = { this, getNumChildren() };
					LOGGER.log(SAPILevel.SEVERE, "3065", inserts);
				}
				throw new FatalError("Unexpected number of children: " + getNumChildren() + " in " + this);
		}
		// Reached only from the one-child case; every two-child path returns or throws.
		return code;
	}

	/**
	 * Must dispatch exactly like generate, so that a folded constant always matches the code that
	 * would be emitted.
	 */
	@Override
	public PHPValue getConstantValue()
	{
		switch (getNumChildren())
		{
			case UNSIGNED_CONST_EXPECTED_CHILDREN:
			{
				// common_scalar : unsigned_constant
				return getChild(UNSIGNED_CONST).getConstantValue();
			}

			case SIGNED_CONST_OR_BINARY_EXPECTED_CHILDREN:
			{
				Ast node = getChild(SIGN_OR_BIN);
				Token tok = node.getToken();

				if (tok == null)
				{
					if (node instanceof Astpossibly_binary)
					{
						return getChild(SIGNED_CONST).getConstantValue();
					}
					switch (node.getNumChildren())
					{
						case 1:
						{
							node = node.getChild(0);
							break;
						}
						case NONE:
						{
							return getChild(SIGNED_CONST).getConstantValue();
						}
						default:
						{
							if (LOGGER.isLoggable(SAPILevel.SEVERE))
							{
								Object[] inserts = { node, node.getNumChildren() };
								LOGGER.log(SAPILevel.SEVERE, "3005", inserts);
							}
							throw new FatalError("Unexpected number of children: " + node.getNumChildren() + " in " + node);
						}
					}
				}

				switch (node.getToken().getKind())
				{
					case PHPParsersym.T_PLUS:
					{
						return getChild(SIGNED_CONST).getConstantValue();
					}
					case PHPParsersym.T_MINUS:
					{
						// A non-constant operand gives null, which marks the whole scalar as not
						// foldable instead of negating anything.
						PHPValue negatable = getChild(SIGNED_CONST).getConstantValue();
						if (negatable != null)
						{
							return Operators.negateValue(negatable);
						}
						return null;
					}
					case PHPParsersym.T_BINARY:
					{
						return getChild(SIGNED_CONST).getConstantValue();
					}
					default:
					{
						if (LOGGER.isLoggable(SAPILevel.SEVERE))
						{
							Object[] inserts = { this, SIGN_OR_BIN, getChild(SIGN_OR_BIN) };
							LOGGER.log(SAPILevel.SEVERE, "3006", inserts);
						}
						throw new FatalError("Unexpected child node: " + getChild(SIGN_OR_BIN));
					}
				}
			}

			default:
				if (LOGGER.isLoggable(SAPILevel.SEVERE))
				{
					Object[] inserts = { this, getNumChildren() };
					LOGGER.log(SAPILevel.SEVERE, "3065", inserts);
				}
				throw new FatalError("Unexpected number of children: " + getNumChildren() + " in " + this);
		}
	}
}
