package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.custom.IntegerToken;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 * AD Hoc subclass of unticked_statement for continue statement
 *                                                                                
 *    statement:                                                                  
 *        T_CONTINUE expr ';'                                                 
 */
public class Astunticked_statement_ContinueStatement2 extends Ast {
	
	public static final int NUM_LEVELS = 1;
	public static final int NUM_CHILDREN = 3;
	
	/**
	 * Constructs a customized unticked_statement from a generic one.
	 * 
	 * @param generic the Ast to transform into unticked_statement.
	 */
	public Astunticked_statement_ContinueStatement2(Ast generic) {
		super(generic);
	}
	
	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstunticked_statement_ContinueStatement2(this);
	}
	
	@Override
	public CodeType generate(GeneratorContext generator,
							 boolean push,
							 ExecutionContext ctx) {

		assert getNumChildren() == NUM_CHILDREN;
		
		
		CodeType code = new CodeType();
		
		if (getChild(NUM_LEVELS) instanceof AstTerminal_T_LNUMBER) {
			// Constant argument
			IntegerToken token = (IntegerToken)((AstTerminal_T_LNUMBER)getChild(NUM_LEVELS)).getToken();
			long longLevels = token.getValue();
			
			// The long literal must fit an int before the cast below. Otherwise this is fatal.
			if (Integer.MIN_VALUE > longLevels || longLevels > Integer.MAX_VALUE) {
				if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
	                LOGGER.log(SAPILevel.SEVERE, "2015");
	            }
	            throw new FatalError("Too many levels in continue statement");
			}
			
			int levels = (int)longLevels;
			
			// Counts of zero or less are treated as 1 when they fit the current depth, so
			// "continue 0" equals "continue 1".
			if (levels <= generator.getLoopNest()) {
				if (levels <= 0) {
					// Consider this as levels = 1
					levels = 1;
				}
				
				// We have enough nested loops, simple branch to be resolved to the target loop latch
				Op branch = new Op(this, Op.Opcodes.BRANCH, 0);
				code.add(branch);
				
				generator.saveUnresolvedContinue(branch, levels);
			} else {
				// We don't have enough nested loops
                PHPInteger levelsValue = PHPInteger.createInt(levels);
                
				// Push levels 
				code.add(new Op(this, Op.Opcodes.PUSHTEMP, levelsValue));
				// Issue a BREAK
				code.add(new Op(this, Op.Opcodes.BREAK, generator.getLoopNest()));
				// Then, route to the last loop
				for (int i = 0; i < levels; i++) {
					// When the count exceeds the depth, one unregistered BRANCH is added per level
					// after BREAK.
					code.add(new Op(this, Op.Opcodes.BRANCH, 0));
				}
			}
		} else {
			// Variable argument
			// The levels, on top of stack
	        code.addPush1(getChild(NUM_LEVELS).generate(generator, true, ctx));
	        // Issue a BREAK
	        code.add(new Op(this, Op.Opcodes.BREAK, generator.getLoopNest()));
	        // Then, route always to the last loop
			for (int i = 1; i <= generator.getLoopNest(); i++) {
				// With a run-time count, every enclosing loop gets a registered BRANCH, one per
				// possible level from 1 to the depth.
				Op branch = new Op(this, Op.Opcodes.BRANCH, 0);
				code.add(branch);
				
				generator.saveUnresolvedContinue(branch, i);
			} 
	        
		} 
		
		// The generated code must leave nothing pushed on the stack.
		assert (code.getPushCount() == 0);
		return code;
	}
	
}
