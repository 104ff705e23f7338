/*
 * Generates the opcode for one catch clause. The clause is laid out as a CATCH_ENTER op naming the
 * exception class, then the assignment of the caught value to the clause variable, then the clause
 * body, then a BRANCH op. That BRANCH is also recorded in the caller's catchDone list. The node
 * must have eight children, and positions 2, 3 and 6 hold the class token, the variable and the
 * body.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;

import java.util.ArrayList;

public class Astadditional_catch extends Ast implements AstCatch {
	
	private static final int EXCEPTION_CLASS = 2;
	private static final int EXCEPTION_VARIABLE = 3;
	private static final int CATCH_BODY = 6;
	private static final int EXPECTED_NUM_CHILDREN = 8;

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstadditional_catch(this);
	}

	public CodeType generate(GeneratorContext generator, ArrayList<Op> catchDone) {
		assert getNumChildren() == EXPECTED_NUM_CHILDREN;

		CodeType code = new CodeType();
		
		// The body and the assignment are generated before CATCH_ENTER is built, because its
		// operand is their combined size plus one for the trailing BRANCH. For example, a 2-op
		// assignment and a 5-op body give 8.
		NameString className = getChild(EXCEPTION_CLASS).getToken().toNameString();
		
		// generate catch body
		CodeType catchBody = getChild(CATCH_BODY).generate(generator, false, ExecutionContext.READING);
		
		// generate catch variable
		CodeType assign = getWritableChild(generator.getRuntime(), EXCEPTION_VARIABLE).generateAssignByValue(generator, false);
		
		// build the catch component
		code.add(new Op(this, Opcodes.CATCH_ENTER, assign.size() + catchBody.size() + 1, className, false));
		code.setTick(generator.isTick());
		
		// assign caught variable
		code.add(assign);
		
		// main catch body
		code.add(catchBody);
		
		// add a branch op to catch done
		Op branch = new Op(this, Opcodes.BRANCH, 0);
		code.add(branch);
		// The BRANCH is created with target 0 and appended to the shared catchDone list, so
		// whoever holds that list can reach every clause's exit branch.
		catchDone.add(branch);
						
		// A catch clause leaves nothing on the operand stack.
		code.setPushCount(0);
		return code;
	}

}
