/*
 * Generates opcodes for a chain of object property accesses, where child 0 is either a nested
 * Astobject_dim_list or an Astvariable_name. The public overrides pass a null scope class name to
 * the inherited indexed helpers, and the protected overrides assert that null. A property name
 * known at compile time is embedded in the property opcode and counts no key. A dynamic name
 * counts one key and is evaluated by generateIndexableKeys, so countIndexableKeys and
 * generateIndexableKeys must stay in step.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astobject_dim_list extends Astabstract_indexable {
	
	// Numbers of all of the children (for validation)
	private static final int VARIABLE = 0;
	
	@Override
	public void accept(AstVisitor avisitor) {
	    avisitor.visitAstobject_dim_list(this);
	}

	@Override
	public int countKeys() {
		return countIndexedKeys();
	}

	/**
	 * Forward and reverse key counts are the same here, since both come from countIndexedKeys.
	 */
	@Override
	public int countReverseKeys() {
		return countIndexedKeys();
	}
	
	@Override
	public CodeType generateKeys(GeneratorContext generator) {
		return generateIndexedKeys(generator);
	}
	
	@Override
	public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		// The push flag is not passed on; only the context and a null scope reach the indexed
		// read.
		return generateIndexedRead(generator, ctx, null);
	}
	
	@Override
	public CodeType generateAssignByRef(GeneratorContext generator, boolean leaveOnStack, Referability ref, ExecutionContext ctx) {
		return generateIndexedAssignByRef(generator, leaveOnStack, ref, null);
	}
	
	@Override
	public CodeType generateAssignByValue(GeneratorContext generator, boolean leaveCloneOnStack) {
		return generateIndexedAssignByValue(generator, leaveCloneOnStack, null);
	}
	
	@Override
	protected CodeType generateIndexableEval(GeneratorContext generator, ExecutionContext ctx, NameString scopeClassName) {
        assert (scopeClassName == null);
		CodeType code;		
		Ast variableNode = getChild(VARIABLE);
		
		// A nested chain is generated recursively in the same context, so it picks its own
		// property opcode for that context.
		if ( variableNode instanceof Astobject_dim_list) {
			code = ((Astobject_dim_list)variableNode).generateEval(generator, true, ctx);
		}
		else {
			code = new CodeType();
			assert (variableNode instanceof Astvariable_name);
			
				// Grab constant property name and setup for phpesque.
			ByteString constantName = null;
			// If the name has no constant value, constantName stays null and the opcode carries no
			// name; that is the case counted as one key below.
			PHPValue constantValue = variableNode.getConstantValue();
			if( constantValue != null ) {
				constantName = constantValue.getByteString();
			}
			
			// One opcode per context, for example PREPARING_ISSET gives PROPERTY_I. Both write
			// contexts share PROPERTY_RW with a false flag, and any other context adds no opcode
			// once the assertion is disabled.
			switch(ctx) {
				case READING:
					code.add(new Op(this, Op.Opcodes.PROPERTY_R, constantName ));
					break;
					
				case PREPARING_FOREACH:
					code.add(new Op(this, Op.Opcodes.PROPERTY_FE, constantName ));
					break;
					
				case PREPARING_UNSET:
					code.add(new Op(this, Op.Opcodes.PROPERTY_U, constantName ));
					break;			

				case PREPARING_ISSET:
					code.add(new Op(this, Op.Opcodes.PROPERTY_I, constantName ));
					break;			
				
				case READING_AND_PREPARING_WRITE:
				case PREPARING_WRITE:
					code.add(new Op(this, Op.Opcodes.PROPERTY_RW, constantName, false ));
					break;
				default:
					assert (false): "Unexpected Execution Context" + ctx;
			}
		}
		
		// Prepare for write mode if required...
		switch(ctx) {
		// This runs after either branch, so in a write context ARRAY_INIT_CHECK follows the
		// property code, including the code from a nested chain.
		case READING_AND_PREPARING_WRITE:
		case PREPARING_WRITE:
			// Make sure the result is usable as an array.
			code.add(new Op(this, Op.Opcodes.ARRAY_INIT_CHECK));
			break;
		default:
			break;
		}
		
		return code;
	}

	@Override
	public int countIndexableKeys(String scopeClassName) {
        assert (scopeClassName == null);
		int keys=0;
		Ast variableNode = getChild(VARIABLE);
		
		if ( variableNode instanceof Astobject_dim_list) {
			keys = ((Astobject_dim_list)variableNode).countKeys();
		}
		else {
			assert (variableNode instanceof Astvariable_name);
			
			// May be dynamic
			if( variableNode.getConstantValue() == null ) {
				// For example, a constant name gives 0 keys and a dynamic name gives 1.
				++keys;
			}
		}
		
		return keys;
	}
	
	@Override
	protected CodeType generateIndexableKeys(GeneratorContext generator, NameString scopeClassName) {
        assert (scopeClassName == null);
		CodeType code;
		Ast variableNode = getChild(VARIABLE);
		
		if ( variableNode instanceof Astobject_dim_list) {
			code = ((Astobject_dim_list)variableNode).generateKeys(generator);
		}
		else {
			assert (variableNode instanceof Astvariable_name);
			
			// May be dynamic
			if( variableNode.getConstantValue() == null ) {
				// The dynamic name is read and pushed here, which matches the single key counted
				// for it in countIndexableKeys.
				code = variableNode.generate(generator, true, ExecutionContext.READING);
			}
			else {
				// A constant name emits nothing, which matches its zero key count.
				code = new CodeType();
			}
		}
		
		return code;
	}
}
