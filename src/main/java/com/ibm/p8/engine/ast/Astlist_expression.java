/*
 * Generates a list() assignment by placing the target's code between LIST_INIT and LIST_FREE. Key
 * counting and key generation go straight to the target child. The target is either an assignment
 * list or a single writable node, and each kind gets its own LIST_INIT set-up.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

/**
 * Ast Node for a list expression
 * <P>
 * <UL>
 * <LI>T_LIST LEFT_PARENTHESIS assignment_list RIGHT_PARENTHESIS EQUAL expr</LI>
 * </UL>
 */
public class Astlist_expression extends KeysFirstNode {

	/**
	 * Index of the target inside the parentheses, after the list keyword and the opening
	 * parenthesis.
	 */
	private static final int LISTTOKEN = 2;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
	 */
	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstlist_expression(this);
	}
	
	@Override
	public int countKeys() {
		return getKeysFirstChild(LISTTOKEN).countKeys();
	}
	
	@Override
	public int countReverseKeys() {
		return getKeysFirstChild(LISTTOKEN).countReverseKeys();
	}
	
    @Override
    public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {

    	KeysFirstNode list = getKeysFirstChild(LISTTOKEN);
    	CodeType code = new CodeType();

    	if (list instanceof Astassignment_list) {

    		// The target code is built first so that its first op can be checked: a leading DROP
    		// selects a VOID expected return for LIST_INIT, and anything else selects VALUE.
    		CodeType code2 = list.generateEval(generator, false, ctx);
    		Op op = code2.get(0);
    		code.add(new Op(this, Op.Opcodes.LIST_INIT, ((Astassignment_list) list)
    				.countElements(), op.getOperation() == Op.Opcodes.DROP ? Op.ExpectedReturn.VOID : Op.ExpectedReturn.VALUE));
   			code.add(code2);

    	} else {

    		assert (list instanceof WritableNode);

    		// A single writable target is treated as a one-element list that expects a value.
    		code.add(new Op(this, Op.Opcodes.LIST_INIT, 1, Op.ExpectedReturn.VALUE));
    		code.add(generateReverse(generator, list.countReverseKeys()+1));
    		code.add(((WritableNode)list).generateAssignByValue(generator, false));
    	}

    	// LIST_FREE receives the caller's push flag.
    	code.add(new Op(this, Op.Opcodes.LIST_FREE, push));
    	return code;
    }

	@Override
	public CodeType generateKeys(GeneratorContext generator) {

		return getKeysFirstChild(LISTTOKEN).generateKeys(generator);

	}
}
