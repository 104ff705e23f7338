/*
 * Generates code for an isset over one or more variables, held as a left-nested chain. A
 * three-child node keeps the earlier elements in child 0 and its own element in child 2, and a
 * one-child node holds the first element. Code is emitted recursively, so earlier elements come
 * first and each later element is preceded by op 48 and op 9. The operand of op 9 is the size of
 * all code that follows it, and the private overload carries that running size down the chain.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.parser.gencode.CodeType;
import com.ibm.p8.engine.parser.gencode.GeneratorContext;
import com.ibm.p8.engine.parser.gencode.Op;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.utilities.log.P8Level;

public class Astisset_variables extends Ast {

	private static final int SINGLE_ELEMENT_TO_CHECK = 0;
	private static final int SINGLE_ELEMENT_EXPECTED_CHILDREN = 1;
	private static final int LIST_MORE_ELEMENTS = 0;
	private static final int LIST_ELEMENT_TO_CHECK = 2;
	private static final int LIST_EXPECTED_CHILDREN = 3;

	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstisset_variables(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, final boolean push, final ExecutionContext ctx){

		CodeType code;
		switch (getNumChildren()){
		case SINGLE_ELEMENT_EXPECTED_CHILDREN:
			code = getWritableChild(generator.getRuntime(), SINGLE_ELEMENT_TO_CHECK).generateKeysFirstIsSet(generator, false);
			if(!push){
				code.add(new Op(this, (byte) 47));
			}
			break;
		case LIST_EXPECTED_CHILDREN:
			assert getChild(LIST_MORE_ELEMENTS) instanceof Astisset_variables;
			// Each list element is followed by op 39 when a value is pushed, or by op 47
			// otherwise; the single-element case adds op 47 only when push is false.
			CodeType tempcode = getWritableChild(generator.getRuntime(), LIST_ELEMENT_TO_CHECK).generateKeysFirstIsSet(generator, false);
			if(push){
				tempcode.add(new Op(this, (byte) 39));
			} else {
				tempcode.add(new Op(this, (byte) 47));
			}

			int size = tempcode.size();
			// The +2 covers the 48 and 9 ops that this call adds after the recursive code. Take
			// three variables whose element code has size 4 for the middle and 3 for the last: the
			// top passes 3+2=5, the middle computes 5+4=9, and it emits op 9 with 9 (its own 4,
			// the top's two ops and the last 3).
			code = ((Astisset_variables)getChild(LIST_MORE_ELEMENTS)).generate(generator, push, ctx, size+2);
			code.add(new Op(this, (byte) 48));
			code.add(new Op(this, (byte) 9, (size)));
			code.add(tempcode);
			break;
		// Any other child count is logged at SEVERE under message key 3034 and then stops
		// generation with FatalError.
		default:
			if (LOGGER.isLoggable(P8Level.SEVERE)) {
				Object[] inserts = {this, getNumChildren()};
				LOGGER.log(P8Level.SEVERE, "3034", inserts);
			}
			throw new FatalError("Unexpected number of children in " + this	+ ": " + getNumChildren());
		}
		code.setTick();
		assert code.getPushCount() == (push ? 1 : 0) : code.getPushCount() + " " + code;
		return code;
	}

	/**
	 * s is the size of the code that already follows this node's output in the caller; the
	 * one-child case ignores it.
	 */
	private CodeType generate(GeneratorContext generator, final boolean push, final ExecutionContext ctx, final int s){

		CodeType code;
		int size = s;
		switch (getNumChildren()){
		case SINGLE_ELEMENT_EXPECTED_CHILDREN:
			code = getWritableChild(generator.getRuntime(), SINGLE_ELEMENT_TO_CHECK).generateKeysFirstIsSet(generator, false);
			if(!push){
				code.add(new Op(this, (byte) 47));
			}
			break;
		case LIST_EXPECTED_CHILDREN:
			assert getChild(LIST_MORE_ELEMENTS) instanceof Astisset_variables;
			CodeType tempcode = getWritableChild(generator.getRuntime(), LIST_ELEMENT_TO_CHECK).generateKeysFirstIsSet(generator, false);
			if(push){
				tempcode.add(new Op(this, (byte) 39));
			} else {
				tempcode.add(new Op(this, (byte) 47));
			}

			size += tempcode.size();
			code = ((Astisset_variables)getChild(LIST_MORE_ELEMENTS)).generate(generator, push, ctx, size+2);
			code.add(new Op(this, (byte) 48));
			code.add(new Op(this, (byte) 9, (size)));
			code.add(tempcode);
			break;
		default:
			if (LOGGER.isLoggable(P8Level.SEVERE)) {
				Object[] inserts = {this, getNumChildren()};
				LOGGER.log(P8Level.SEVERE, "3034", inserts);
			}
			throw new FatalError("Unexpected number of children in " + this	+ ": " + getNumChildren());
		}
		code.setTick();
		assert code.getPushCount() == (push ? 1 : 0) : code;
		return code;
	}
}
