/*
 * Generates read code for a property chain used as a dynamic class name: a base variable, a first
 * property and any further properties. Code is split into keys and evaluation: generateKeys pushes
 * every computed key (the base's keys, a dynamic property name, dimension keys, then the further
 * properties' keys), and generateEval emits the reads that use them. countKeys must equal the
 * pushes made by generateKeys, which an assertion checks. Property names known at compile time are
 * placed directly in the PROPERTY_R opcode and cost no key.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Grammar:
 *  <ul>
 *  <li>dynamic_class_name_reference
 * : base_variable T_OBJECT_OPERATOR object_property dynamic_class_name_variable_properties
 *  <li>;
 *  </ul>
 */
public class Astdynamic_class_name_reference_ObjectAccess extends KeysFirstNode
{
	/** Expected number of children. */
	public static final int EXPECTED_NUM_CHILDREN = 4;

	/** Child position of base variable. */
	private static final int BASE_VARIABLE = 0;

	/** Child position of first property access. */
	private static final int OBJECT_PROPERTY = 2;

	/** Child position of further property accesses. */
	private static final int FURTHER_OBJECT_PROPERTIES = 3;

	public Astdynamic_class_name_reference_ObjectAccess(Ast ast)
	{
		super(ast);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
	 */
	@Override
	public void accept(AstVisitor avisitor)
	{
		avisitor.visitAstdynamic_class_name_reference_ObjectAccess(this);
	}

	/**
	 * Only reading with a pushed result is supported, as the assertions require.
	 */
	@Override
	public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		assert (getNumChildren() == EXPECTED_NUM_CHILDREN);
		assert (push);
		assert (ctx == ExecutionContext.READING);

		CodeType code = getKeysFirstChild(BASE_VARIABLE).generateEval(generator, push, ctx);

		Ast firstPropertyNode = getChild(OBJECT_PROPERTY);
		// The first property is either a dimension list, which generates its own eval code, or a
		// single name that may be constant or computed.
		if (firstPropertyNode instanceof Astobject_dim_list)
		{
			// grammar: object_property : object_dim_list
			Astobject_dim_list dimList = (Astobject_dim_list)firstPropertyNode;
			code.add(dimList.generateEval(generator, push, ctx));
		}
		else
		{
			PHPValue constantName = firstPropertyNode.getConstantValue();
			// A constant name is baked into PROPERTY_R; otherwise the opcode gets a null name and
			// uses the key value generateKeys pushed for it.
			if (constantName != null)
			{
				// grammar: object_property : variable_without_objects
				assert (firstPropertyNode instanceof Astvariable_name);
				code.add(new Op(this, Opcodes.PROPERTY_R, constantName.getByteString()));
			}
			else
			{
				code.add(new Op(this, Opcodes.PROPERTY_R, (ByteString)null));
			}
		}

		code.add(getKeysFirstChild(FURTHER_OBJECT_PROPERTIES).generateEval(generator, true, ExecutionContext.READING));
		// The eval code consumes the keys and leaves one result, so its net push count is 1 minus
		// the keys; with a computed first property name and no other keys, countKeys is 1 and the
		// net push is 0.
		assert (code.getPushCount() == 1 - countKeys());
		return code;
	}

	@Override
	public int countKeys()
	{
		// Sums the keys of the base, the first property and the further properties; a first
		// property counts one key only when its name is not constant.
		int keys = getKeysFirstChild(BASE_VARIABLE).countKeys();

		Ast firstPropertyNode = getChild(OBJECT_PROPERTY);
		if (firstPropertyNode instanceof Astobject_dim_list)
		{
			// grammar: object_property : object_dim_list
			Astobject_dim_list dimList = (Astobject_dim_list)firstPropertyNode;
			keys += dimList.countKeys();
		}
		else if (firstPropertyNode.getConstantValue() == null)
		{
			keys++;
		}

		keys += getKeysFirstChild(FURTHER_OBJECT_PROPERTIES).countKeys();
		return keys;
	}
	
	@Override
	public int countReverseKeys()
	{
		// Same structure as countKeys, but asks the base and further properties for their reverse
		// key counts.
		int keys = getKeysFirstChild(BASE_VARIABLE).countReverseKeys();

		Ast firstPropertyNode = getChild(OBJECT_PROPERTY);
		if (firstPropertyNode instanceof Astobject_dim_list)
		{
			// grammar: object_property : object_dim_list
			Astobject_dim_list dimList = (Astobject_dim_list)firstPropertyNode;
			keys += dimList.countKeys();
		}
		else if (firstPropertyNode.getConstantValue() == null)
		{
			keys++;
		}

		keys += getKeysFirstChild(FURTHER_OBJECT_PROPERTIES).countReverseKeys();
		return keys;
	}

	@Override
	public CodeType generateKeys(GeneratorContext generator)
	{
		assert (getNumChildren() == EXPECTED_NUM_CHILDREN);

		CodeType code = getKeysFirstChild(BASE_VARIABLE).generateKeys(generator);

		Ast firstPropertyNode = getChild(OBJECT_PROPERTY);
		if (firstPropertyNode instanceof Astobject_dim_list)
		{
			// grammar: object_property : object_dim_list
			Astobject_dim_list dimList = (Astobject_dim_list)firstPropertyNode;
			code.add(dimList.generateKeys(generator));
		}
		else if (firstPropertyNode.getConstantValue() == null)
		{
			// A computed name is evaluated for reading and must push exactly one value, the single
			// key counted for it.
			code.addPush1(firstPropertyNode.generate(generator, true, ExecutionContext.READING));
		}

		code.add(getKeysFirstChild(FURTHER_OBJECT_PROPERTIES).generateKeys(generator));

		// generateKeys and countKeys must change together, or this check fails.
		assert (code.getPushCount() == countKeys()) : "actual push: " + code.getPushCount() + " expect: " + countKeys() + " code: " + code;

		return code;
	}

}
