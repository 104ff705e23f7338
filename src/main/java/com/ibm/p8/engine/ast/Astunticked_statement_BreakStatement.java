package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

/**
 * AD Hoc subclass of unticked_statement for break statement
 *                                                                                                                     
 *    statement:                                                                                                       
 *        T_BREAK ';'
 * 
 *        
 *        
 */
public class Astunticked_statement_BreakStatement extends Astunticked_statement {
	
	public static final int NUM_CHILDREN = 2;
	/**
	 * Constructs a customized unticked_statement from a generic one.
	 * 
	 * @param generic the Ast to transform into unticked_statement.
	 */
	public Astunticked_statement_BreakStatement(Astunticked_statement generic) {
		super(generic);
	}
	
	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_statement_BreakStatement(this);
	}
	
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        // A bare break always leaves exactly one loop.
        final int levels = 1;
		assert getNumChildren() == NUM_CHILDREN;
		
		// Store the opcodes we'll add at the end of any loops we're in
		CodeType code = new CodeType();
		
		// Inside a loop, a BRANCH with offset 0 is a placeholder that the innermost loop patches
		// to its exit when it resolves its saved breaks. Outside any loop, the level is pushed and
		// BREAK gets the current depth.
		if (levels <= generator.getLoopNest()) {
			// We have enough nested loops, simple branch to be resolved to the target loop latch
			Op branch = new Op(this, Op.Opcodes.BRANCH, 0);
			code.add(branch);
			
			generator.saveUnresolvedBreak(branch, levels);
		} else {
			// We don't have enough nested loops
            PHPInteger levelsValue = PHPInteger.createInt((long) levels);

			// Push levels 
			code.add(new Op(this, Op.Opcodes.PUSHTEMP, levelsValue));
			// Issue a BREAK
			code.add(new Op(this, Op.Opcodes.BREAK, generator.getLoopNest()));
		}
		// The generated code must leave nothing pushed on the stack.
		assert (code.getPushCount() == 0);
		return code;
	}
	
}
