package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * One element of a static array: it adds itself to the array on the stack.
 * <pre>
 * non_empty_static_array_pair:
 *       static_scalar T_DOUBLE_ARROW static_scalar
 *     | static_scalar
 * </pre>
 */
public class Astnon_empty_static_array_pair extends Ast {

	private static final int VALUE_NUM_CHILDREN = 1;
	private static final int KEY = 0;
	private static final int VALUE = 2;

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstnon_empty_static_array_pair(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = new CodeType();
		if (getNumChildren() == VALUE_NUM_CHILDREN) {
			code.addPush(getChild(0).generate(generator, true, ctx));
			code.add(new Op(this, Op.Opcodes.ARRAY_APPEND, false));
		} else {
			// the key is pushed before the value, as ARRAY_INSERT takes them
			code.addPush(getChild(KEY).generate(generator, true, ctx));
			code.addPush(getChild(VALUE).generate(generator, true, ctx));
			code.add(new Op(this, Op.Opcodes.ARRAY_INSERT, false));
		}
		code.setTick(generator.isTick());
		return code;
	}
}
