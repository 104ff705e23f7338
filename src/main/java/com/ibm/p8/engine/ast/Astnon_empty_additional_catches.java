package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

import java.util.ArrayList;

/**
 * Ast for Non empty additional catches
 * <P>
 * <UL>
 * <LI>additional_catches catch_statement</LI>
 * </UL>
 */

public class Astnon_empty_additional_catches extends Ast implements AstCatch
{

	/**
	 * LHS holds the earlier catches and RHS the latest catch statement.
	 */
	public static final int LHS = 0;
	public static final int RHS = 1;
	public static final int EXPECTED_NUM_CHILDREN = 2;
	
    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
     */
    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstnon_empty_additional_catches(this);
    }
    
    /*
     * (non-Javadoc)
     * @see AstCatch#generate(GeneratorContext, ArrayList<Op>)
     */
    @Override
    public CodeType generate(GeneratorContext generator, ArrayList<Op> catchDone)
    {
    	assert(this.getNumChildren() == EXPECTED_NUM_CHILDREN);
    	// we generate the LHS and then the RHS
    	CodeType code = new CodeType();
        // LHS first keeps catch clauses in source order. Both sides share catchDone, so all of
        // their ops are collected into one list.
        code.add(((AstCatch) getChild(LHS)).generate(generator, catchDone));
        code.add(((AstCatch) getChild(RHS)).generate(generator, catchDone));
        
        code.setTick(generator.isTick());
        return code;
    }
	
}
