package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.custom.IntegerToken;
import com.ibm.phpj.logging.SAPILevel;

/**
 * AD Hoc subclass of unticked_statement for break statement
 *                                                                                                                     
 *    statement:                                                                                                       
 *        T_BREAK expr ';'
 * 
 *        
 *        
 */
public class Astunticked_statement_BreakStatement2 extends Astunticked_statement {
	
	public static final int NUM_LEVELS = 1;
	
	public static final int NUM_CHILDREN = 3;
	
	/**
	 * Constructs a customized unticked_statement from a generic one.
	 * 
	 * @param generic the Ast to transform into unticked_statement.
	 */
	public Astunticked_statement_BreakStatement2(Astunticked_statement generic) {
		super(generic);
	}
	
	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_statement_BreakStatement2(this);
	}
	
	@Override
	public CodeType generate(GeneratorContext generator,
							   boolean push,
							   ExecutionContext ctx) {

		assert getNumChildren() == NUM_CHILDREN;
		
		if (getChild(NUM_LEVELS) instanceof AstTerminal_T_LNUMBER) {
			// Constant argument
			IntegerToken token = (IntegerToken)((AstTerminal_T_LNUMBER)getChild(NUM_LEVELS)).getToken();
			long longLevels = token.getValue();
			
			// The literal is a long, so anything outside int range is fatal before the narrowing
			// cast. For example, 3000000000 fails here.
			if (Integer.MIN_VALUE > longLevels || longLevels > Integer.MAX_VALUE) {
				if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
	                LOGGER.log(SAPILevel.SEVERE, "2014");
	            }
	            throw new FatalError("Too many levels  in break statement");
			}
			
			int levels = (int)longLevels;
			
			// Store the opcodes we'll add at the end of any loops we're in
			CodeType code = new CodeType();
			
			// When levels fit the current depth, zero or negative counts become 1, so "break 0"
			// acts like "break 1".
			if (levels <= generator.getLoopNest()) {
				// We have enough nested loops, simple branch to be resolved to the target loop latch
				if (levels <= 0) {
					// Consider this as levels = 1
					levels = 1;
				}
				
				Op branch = new Op(this, Op.Opcodes.BRANCH, 0);
				code.add(branch);
				
				generator.saveUnresolvedBreak(branch, levels);
			} else {
				// We don't have enough nested loops
		        PHPInteger levelsValue = PHPInteger.createInt(levels);
                
				// Push levels 
				code.add(new Op(this, Op.Opcodes.PUSHTEMP, levelsValue));
				// Issue a BREAK
				code.add(new Op(this, Op.Opcodes.BREAK, generator.getLoopNest()));
				// Then, route to the last loop
				for (int i = 0; i < levels; i++) {
					// When levels exceed the depth, one BRANCH follows BREAK per level and none
					// are registered. For example, levels 3 gives PUSHTEMP, BREAK and three BRANCH
					// ops.
					code.add(new Op(this, Op.Opcodes.BRANCH, 0));
				} 
			}
			
			assert (code.getPushCount() == 0);
			
			return code;
		} else {
			// Variable argument
			CodeType code = new CodeType();
			
			// The levels, on top of stack
	        code.addPush1(getChild(NUM_LEVELS).generate(generator, true, ctx));
	        // Issue a BREAK
	        code.add(new Op(this, Op.Opcodes.BREAK, generator.getLoopNest()));
	        // Then, route always to the last loop
			for (int i = 1; i <= generator.getLoopNest(); i++) {
				// The count is only known at run time, so each enclosing loop gets its own BRANCH,
				// registered for level i. At depth 2 this gives BREAK followed by branches for
				// levels 1 and 2.
				Op branch = new Op(this, Op.Opcodes.BRANCH, 0);
				code.add(branch);
				
				generator.saveUnresolvedBreak(branch, i);
			} 
	        
			assert (code.getPushCount() == 0);
			return code;
		}
	}
	
}
