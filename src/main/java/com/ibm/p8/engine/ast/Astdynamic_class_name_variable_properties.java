/*
 * Generates code for a left-recursive list of extra property accesses applied after the first
 * property of a dynamic class name chain. An empty node (no children) contributes no keys and no
 * code. Otherwise each node first handles the previous properties, then its own. Keys and reads
 * therefore come out in source order. Key counting, key generation and evaluation follow the same
 * three cases for each property: a dimension list, a constant name, or a computed name that costs
 * one key.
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
 * Grammar: dynamic_class_name_variable_properties : dynamic_class_name_variable_properties object_property | ;
 */
public class Astdynamic_class_name_variable_properties extends KeysFirstNode
{
	private static final int PREVIOUS_OBJECT_PROPERTIES = 0;
	private static final int OBJECT_PROPERTY = 1;
	private static final int EXPECTED_NUM_CHILDREN = 2;

	@Override
	public void accept(AstVisitor avisitor)
	{
		avisitor.visitAstdynamic_class_name_variable_properties(this);
	}

	@Override
	public int countKeys()
	{
		// The empty production ends the recursion with zero keys.
		if (getNumChildren() == 0)
		{
			// This is an empty node.
			return 0;
		}

		assert (getNumChildren() == EXPECTED_NUM_CHILDREN);
		int keys = getKeysFirstChild(PREVIOUS_OBJECT_PROPERTIES).countKeys();

		// The property itself is child 1 of the OBJECT_PROPERTY child, not that child directly.
		Ast propertyNode = getChild(OBJECT_PROPERTY).getChild(1);
		if (propertyNode instanceof Astobject_dim_list)
		{
			// grammar: object_property : object_dim_list
			Astobject_dim_list dimList = (Astobject_dim_list)propertyNode;
			keys += dimList.countKeys();
		}
		else if (propertyNode.getConstantValue() == null)
		{
			keys++;
		}

		return keys;
	}
	
	@Override
	public int countReverseKeys()
	{
		if (getNumChildren() == 0)
		{
			// This is an empty node.
			return 0;
		}

		assert (getNumChildren() == EXPECTED_NUM_CHILDREN);
		// Previous properties are counted first; this mirrors countKeys but uses reverse counts,
		// including for a dimension list.
		int keys = getKeysFirstChild(PREVIOUS_OBJECT_PROPERTIES).countReverseKeys();

		Ast propertyNode = getChild(OBJECT_PROPERTY).getChild(1);
		if (propertyNode instanceof Astobject_dim_list)
		{
			// grammar: object_property : object_dim_list
			Astobject_dim_list dimList = (Astobject_dim_list)propertyNode;
			keys += dimList.countReverseKeys();
		}
		else if (propertyNode.getConstantValue() == null)
		{
			keys++;
		}

		return keys;
	}

	@Override
	public CodeType generateKeys(GeneratorContext generator)
	{
		if (getNumChildren() == 0)
		{
			// This is an empty node.
			return new CodeType();
		}

		assert (getNumChildren() == EXPECTED_NUM_CHILDREN);

		CodeType code = getKeysFirstChild(PREVIOUS_OBJECT_PROPERTIES).generateKeys(generator);

		Ast propertyNode = getChild(OBJECT_PROPERTY).getChild(1);
		if (propertyNode instanceof Astobject_dim_list)
		{
			// grammar: object_property : object_dim_list
			Astobject_dim_list dimList = (Astobject_dim_list)propertyNode;
			code.add(dimList.generateKeys(generator));
		}
		else if (propertyNode.getConstantValue() == null)
		{
			// A computed name is evaluated for reading and pushes one value, matching the single
			// key counted for it.
			code.addPush1(propertyNode.generate(generator, true, ExecutionContext.READING));
		}

		return code;
	}

	@Override
	public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx)
	{
		if (getNumChildren() == 0)
		{
			// This is an empty node.
			return new CodeType();
		}

		assert (getNumChildren() == EXPECTED_NUM_CHILDREN);
		assert (push);
		assert (ctx == ExecutionContext.READING);

		// Previous properties are read first, so each PROPERTY_R applies to the value left by the
		// access before it; the chain starts from the object already pushed by the caller.
		CodeType code = getKeysFirstChild(PREVIOUS_OBJECT_PROPERTIES).generateEval(generator, true, ctx);

		Ast propertyNode = getChild(OBJECT_PROPERTY).getChild(1);
		if (propertyNode instanceof Astobject_dim_list)
		{
			// grammar: object_property : object_dim_list
			Astobject_dim_list dimList = (Astobject_dim_list)propertyNode;
			code.add(dimList.generateEval(generator, push, ctx));
		}
		else
		{
			PHPValue propertyName = propertyNode.getConstantValue();
			if (propertyName != null)
			{
				// grammar: object_property : variable_without_objects
				assert (propertyNode instanceof Astvariable_name);
				// A constant name goes into the opcode; a computed one is left as null and taken
				// from its pushed key.
				code.add(new Op(this, Opcodes.PROPERTY_R, propertyName.getByteString()));
			}
			else
			{
				code.add(new Op(this, Opcodes.PROPERTY_R, (ByteString)null));
			}
		}

		return code;
	}

}
