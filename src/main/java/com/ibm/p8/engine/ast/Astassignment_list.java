/*
 * Turns the items of a list-assignment target into opcode. A node has zero, one or three children,
 * and in the three-child case child 0 may itself be an Astassignment_list. The counting methods
 * add up the counts of children 2 and 0. generateEval emits child 2's code before child 0's and
 * joins them with a LIST_NEXT op. generateKeys emits child 0's keys before child 2's.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;

public class Astassignment_list extends KeysFirstNode {

	private static final int THREE_ELEMENT_LIST = 3;
	private static final int ONE_ELEMENT_LIST = 1;
	private static final int FIRST_ELEMENT = 0;
	private static final int THIRD_ELEMENT = 2;

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstassignment_list(this);
	}
	
	@Override
	public int countKeys() {		
		switch(getNumChildren()) {
		case 0:
			return 0;
		case ONE_ELEMENT_LIST:
			return getKeysFirstChild(FIRST_ELEMENT).countKeys();
		case THREE_ELEMENT_LIST:
			int keys = getKeysFirstChild(THIRD_ELEMENT).countKeys();
			keys += getKeysFirstChild(FIRST_ELEMENT).countKeys();
			return keys;
		default:
			// With assertions disabled, an unexpected child count falls through to the return
			// below and yields 0.
			assert false : "unexpected number of children" + getNumChildren();
		}
		return 0;
	}

	@Override
	public int countReverseKeys() {
		switch(getNumChildren()) {
		case 0:
			return 0;
		case ONE_ELEMENT_LIST:
			return getKeysFirstChild(FIRST_ELEMENT).countReverseKeys();
		case THREE_ELEMENT_LIST:
			int keys = getKeysFirstChild(THIRD_ELEMENT).countReverseKeys();
			keys += getKeysFirstChild(FIRST_ELEMENT).countReverseKeys();
			return keys;
		default:
			assert false : "unexpected number of children" + getNumChildren();
		}
		return 0;
	}
	
	/**
	 * Writable targets, empty slots and list expressions each count as one element. Any other
	 * child is cast to Astassignment_list and counted recursively. For example, a three-child list
	 * whose children 0 and 2 are both writable counts 2.
	 */
	private int countElements(KeysFirstNode child) {
		if (child instanceof WritableNode || child instanceof Astassignment_list_element || child instanceof Astlist_expression)
			return 1;
		
		// we must be a nested list
		Astassignment_list list = (Astassignment_list)child;
		return list.countElements();
	}
	
	public int countElements() {		
		switch(getNumChildren()) {
		case 0:
			return 0;
		case ONE_ELEMENT_LIST:
			return countElements(getKeysFirstChild(FIRST_ELEMENT));
		case THREE_ELEMENT_LIST:
			int elements = countElements(getKeysFirstChild(THIRD_ELEMENT));
			elements += countElements(getKeysFirstChild(FIRST_ELEMENT));
			return elements;
		default:
			assert false : "unexpected number of children" + getNumChildren();
		}
		return 0;
	}
	
	/**
	 * A writable child passes its reverse key count plus one as the depth to generateReverse
	 * before its by-value assignment, so a child with two reverse keys passes 3. Anything else
	 * falls back to its own eval with a null context.
	 */
	private CodeType generateChildEval(GeneratorContext generator, KeysFirstNode child) {
		// if this is an assignable element, we need to do an eval and assign within the right context.
		if (child instanceof WritableNode) {
			// duplicate the assignment-list and index on top of the stack, then assign
			CodeType code = generateReverse(generator, child.countReverseKeys() + 1);			
			code.add(((WritableNode)child).generateAssignByValue(generator, false));
			return code;
		}
		
		// if it's not an assignable node, it's an errornous entry, "list(1,2) = x" or empty element. 
		// Execute the default eval operation, which will either throw an error or serve as keys.
		return child.generateEval(generator, false, null);
	}

	@Override
	public CodeType generateEval(GeneratorContext generator, boolean push,	ExecutionContext ctx) {
		switch(getNumChildren()) {
		case 0:
			return new CodeType();
		case ONE_ELEMENT_LIST:
			return generateChildEval(generator, getKeysFirstChild(FIRST_ELEMENT));
		case THREE_ELEMENT_LIST:
			
			CodeType code = generateChildEval(generator, getKeysFirstChild(THIRD_ELEMENT));
			CodeType lastCode = generateChildEval(generator, getKeysFirstChild(FIRST_ELEMENT));
			
			// tell LIST_NEXT whether the following element starts with a DROP
			Op op = lastCode.get(0);
			// An empty slot evaluates to a lone DROP, so a skipped slot in child 0 sets this flag.
			// Child 2's code has already been placed ahead of LIST_NEXT.
			code.add(new Op(this, Opcodes.LIST_NEXT, op.getOperation() == Opcodes.DROP));
			code.add(lastCode);
			
			return code;
			
		default:
			assert false : "unexpected number of children" + getNumChildren();
		}
		return null;
	}

	@Override
	public CodeType generateKeys(GeneratorContext generator) {
		switch(getNumChildren()) {
		case 0:
			return new CodeType();
		case ONE_ELEMENT_LIST:
			return getKeysFirstChild(FIRST_ELEMENT).generateKeys(generator);
		case THREE_ELEMENT_LIST:
			
			// Keys go child 0 first, then child 2, which is the reverse of the order generateEval
			// uses.
			CodeType code = getKeysFirstChild(FIRST_ELEMENT).generateKeys(generator);
			code.add(getKeysFirstChild(THIRD_ELEMENT).generateKeys(generator));
			
			return code;
			
		default:
			assert false : "unexpected number of children" + getNumChildren();
		}
		return null;
	}
}
