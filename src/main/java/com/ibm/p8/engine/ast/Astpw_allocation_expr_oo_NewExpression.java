/*
 * Compiles a PHP new expression. Child 1 is the class name and child 2 holds the constructor
 * arguments. generate first builds the constructor block: the argument code followed by
 * INVOKE_CONSTRUCTOR. It then emits either NEW_CLASS_CONST or NEW_CLASS, recording that block's
 * length and argument count. The block itself comes right after that op, and a DROP follows when
 * no result is wanted. isReferableNode reports NEW.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Semantics for Astpw_allocation_expr_oo
 */
public class Astpw_allocation_expr_oo_NewExpression extends Astpw_allocation_expr_oo {

	/**
	 * Child indexes used by generate. Child 0 is not read here, and the assert requires exactly
	 * three children.
	 */
	private static final int CLASS_NAME = 1;
	private static final int CONSTRUCTOR_ARGS = 2;
	private static final int EXPECTED_CHILDREN = 3;

	/**
	 * The general interface for this node.
	 * @param generic The general interface
	 */
	public Astpw_allocation_expr_oo_NewExpression(Astpw_allocation_expr_oo generic) {
		super(generic);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_allocation_expr_oo_NewExpression(this);

	}

	@Override
	public Ast.Referability isReferableNode() {
		return Ast.Referability.NEW;
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		assert getNumChildren() == EXPECTED_CHILDREN;
		CodeType constructor;
		// A null parameter list gives an empty constructor block, so the argument count becomes 0.
		Astfunction_call_parameter_list paramList = ((Astctor_arguments) getChild(CONSTRUCTOR_ARGS)).getParameterList();
		if (paramList != null) {
			constructor = paramList.generate(generator);
		} else {
			constructor = new CodeType();
		}
		// The argument count is the number of values the parameter code pushes, taken before
		// INVOKE_CONSTRUCTOR is appended.
		int constructorArgCount = constructor.getPushCount();
		constructor.add(new Op(this, Op.Opcodes.INVOKE_CONSTRUCTOR, constructorArgCount, Op.ExpectedReturn.VOID));

		CodeType code;
		Ast className = getChild(CLASS_NAME);
		PHPValue classNameValue = className.getConstantValue();
		// A constant class name is embedded in the op as a NameString, so nothing is pushed for
		// it. Otherwise the name expression is evaluated onto the stack in READING context before
		// NEW_CLASS.
		if (classNameValue != null) {
			code = new CodeType();
			NameString classNameString = classNameValue.getPHPString().toNameString();
			code.add(new Op(this, Op.Opcodes.NEW_CLASS_CONST, classNameString, constructor.size(), constructorArgCount));

		} else {
			code = getChild(CLASS_NAME).generate(generator, true, ExecutionContext.READING);
			code.add(new Op(this, Op.Opcodes.NEW_CLASS, constructor.size(), constructorArgCount));
		}
		// The constructor block must directly follow the NEW op, because that op was given this
		// block's size.
		code.add(constructor);
		if (!push) {
			code.add(new Op(this, Op.Opcodes.DROP));
		}
		// The net stack effect must be one object when push is true and zero after DROP.
		assert code.getPushCount() == (push ? 1 : 0) : code;
		code.setTick(generator.isTick());
		return code;
	}

}
