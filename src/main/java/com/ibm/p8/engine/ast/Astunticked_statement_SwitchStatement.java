/*
 * Compiles a switch statement into a chain of case tests followed by the case bodies in list
 * order. The constructor flattens the nested case list once and records where the default case
 * sits. generate pushes the switch value and emits one test per non-default case that branches to
 * its body. If nothing matched, it drops the value and branches to the default body, or past the
 * end. Breaks and continues inside the bodies are collected in a loop nest and resolved by this
 * statement.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.LoopNest;
import com.ibm.p8.engine.opcode.Op;

import java.util.ArrayList;

public final class Astunticked_statement_SwitchStatement extends Astunticked_statement
{
	private static final int EXPECTED_NUM_CHILDREN=5;
	
	private final static int EXPRESSION = 2;
	private final static int CASE_LIST = 4;
    /**
     * Filled once by the constructor; its indexes line up with the branches list built during
     * generation.
     */
    private ArrayList<Astcase_block> caseList=null;
	private final static int DEFAULT_INDEX_UNINITIALIZED = -2;
	private final static int NO_DEFAULT_CASE = -1;
	/**
	 * After construction this is NO_DEFAULT_CASE or the default block's position in caseList.
	 */
	private int  defaultCaseIndex=DEFAULT_INDEX_UNINITIALIZED;

    public Astunticked_statement_SwitchStatement(Astunticked_statement generic) {
        super(generic);
        ArrayList<Astcase_block> caseList =
                getFlattenedCaseList(((Astswitch_case_list)getChild(CASE_LIST)).getCaseList(), new ArrayList<Astcase_block>());
        this.caseList = caseList;
        this.defaultCaseIndex = getDefaultCaseIndex();
    }

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstunticked_statement_SwitchStatement(this);
    }

    /**
     * Scans from the end and stops at the first default it finds, so with several defaults the
     * last one wins; an empty list gives NO_DEFAULT_CASE.
     */
    private int getDefaultCaseIndex()
    {
        int i, defaultCasePosition=NO_DEFAULT_CASE;
        for (i = caseList.size()-1; i >= 0; i--)
        {
        //default case is unique, so we use break and not continue...
            if (caseList.get(i).isDefaultCase())
            {
                defaultCasePosition=i;
                break;
            }
        }
        return defaultCasePosition;
    }

    /**
     * Recursing into the child list before adding this level's block puts the most deeply nested
     * block first; levels with a null block add nothing.
     */
    private ArrayList<Astcase_block> getFlattenedCaseList(Astcase_list caselist, ArrayList<Astcase_block> flattened)
    {
        if (caselist == null)
        {
            return flattened;
        }

        Astcase_list childList = caselist.getChildCaseList();
        getFlattenedCaseList(childList, flattened);

        Astcase_block caseBlock = caselist.getCaseBlock(); 
        if (caseBlock != null)
        {
            flattened.add(caseBlock);
        }
        return flattened;
    }

    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        
        CodeType code = new CodeType();
        
        assert this.getNumChildren() == EXPECTED_NUM_CHILDREN;
        // generate the evaluation of the switch expression
        code.addPush1(this.getChild(EXPRESSION).generate(generator, true, ctx));
        int i;
        Astcase_block caseBlock;
        assert caseList != null;
        assert defaultCaseIndex != DEFAULT_INDEX_UNINITIALIZED;
        ArrayList<Op> branches;
        // One slot per case, left null unless that case is a branch target.
        branches = new ArrayList<Op>(caseList.size());
        for (i = 0; i < caseList.size(); i++)
        {
            branches.add(null);
        }

        Op caseBranch, defaultBranch;
        for (i = 0; i < caseList.size(); i++)
        {
            caseBlock = caseList.get(i);
            if(!caseBlock.isDefaultCase())
            {
                //generate 'case' tests
                caseBranch = new Op(caseList.get(i), Op.Opcodes.BRANCH, 0);
                branches.set(i, caseBranch);
                code.addFlat(caseBlock.generateCaseTest(generator, ctx, caseBranch));
            }
        }

        //No case matched
	//Pop the evaluated switch expression
        code.add(new Op(this, Op.Opcodes.DROP));

        // This branch is taken when no test matched; it targets the default body if one exists,
        // otherwise the end of the switch.
        defaultBranch = new Op(this, Op.Opcodes.BRANCH, 0);
        code.add(defaultBranch);
		
		if (defaultCaseIndex != NO_DEFAULT_CASE)
        {
			branches.set(defaultCaseIndex, defaultBranch);
        }

        generator.pushLoops();

        //generate case blocks
        for (i = 0; i < caseList.size(); i++)
        {	
            caseBlock = caseList.get(i);
            caseBranch = branches.get(i);
            if (caseBranch != null)
            {
                // Offsets count ops after the branch: a branch at index 3, with the body starting
                // at index 7, gets 7 - (3 + 1) = 3.
                caseBranch.resolveBranch(code.size() - (code.indexOf(caseBranch) + 1));
            }
            code.addFlat(caseBlock.generateCaseBlock(generator, ctx));
        }
        LoopNest loopNest = generator.popLoops();
        code.resolveBranches(this, generator, loopNest.getContinues());
        code.resolveBranches(this, generator, loopNest.getBreaks());
		
		// Without a default, the fallback branch is resolved only now, so it jumps past every
		// body.
		if (defaultCaseIndex == NO_DEFAULT_CASE)
        {
			defaultBranch.resolveBranch(code.size() - (code.indexOf(defaultBranch) + 1));
        }	
		

		assert code.getPushCount() == 0;
        return code;
    }
}
