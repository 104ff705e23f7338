/*
 * Compiles a try statement into a protected region followed by a chain of catch handlers. The try
 * body runs between TRY_ENTER and TRY_EXIT, then branches past all handlers. TRY_ENTER is resolved
 * to the first CATCH_ENTER, which carries the class name to catch. Further catches come from the
 * additional-catches child, and a final THROW runs when no handler takes the exception. Breaks and
 * continues that leave the try body are rerouted through stubs that run TRY_EXIT first.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.LoopNest;
import com.ibm.p8.engine.opcode.Op;

import java.util.ArrayList;
import java.util.Iterator;

public class Astunticked_statement_TryStatement extends Astunticked_statement
{
    public Astunticked_statement_TryStatement(Astunticked_statement generic) { super(generic); }

    private final static int TRY_BODY=2;
    private final static int EXCEPTION_CLASS=6;
    private final static int EXCEPTION_VARIABLE=7;
    private final static int CATCH_BODY=10;
    private final static int ADDITIONAL_CATCHES=12;
    private final static int EXPECTED_NUM_CHILDREN=13;


    public void accept(AstVisitor visitor) {
        visitor.visitAstunticked_statement_TryStatement(this);
    }

    //Generates break and continue handlers for a try/catch block...
    private CodeType generateBreakHandlers(GeneratorContext generator, CodeType code, ArrayList<LoopNest> outsideBreaks) {
        ArrayList<LoopNest> copy = generator.breakCopy();
        assert(copy.size() == outsideBreaks.size());
        Iterator<LoopNest> outsideBreaksIterator = outsideBreaks.iterator();
        for (LoopNest loopNest : copy) {
            LoopNest outside = outsideBreaksIterator.next();
            ArrayList<Op> breaks = loopNest.getBreaks();
            ArrayList<Op> resolvedBreaks = new ArrayList<Op>();
            for (Op brk : breaks) {
                // Jumps that were already present before the try body are left for the enclosing
                // loop to resolve.
                if (!outside.getBreaks().contains(brk)) {
                    brk.resolveBranch(code.size() - (code.indexOf(brk) + 1));
                    resolvedBreaks.add(brk);
                }
            }
            if (!resolvedBreaks.isEmpty()) {
                breaks.removeAll(resolvedBreaks);
                // One stub serves all new breaks of this nest, and continues get a separate one.
                code.add(new Op(this, Op.Opcodes.TRY_EXIT));
                Op branch = new Op(this, Op.Opcodes.BRANCH, 0);
                code.add(branch);
                breaks.add(branch);
            }
            ArrayList<Op> continues = loopNest.getContinues();
            ArrayList<Op> resolvedContinues = new ArrayList<Op>();
            for (Op cont : continues) {
                if (!outside.getContinues().contains(cont)) {
                    cont.resolveBranch(code.size() - (code.indexOf(cont) + 1));
                    resolvedContinues.add(cont);
                }
            }
            if (!resolvedContinues.isEmpty()) {
                continues.removeAll(resolvedContinues);
                code.add(new Op(this, Op.Opcodes.TRY_EXIT));
                Op branch = new Op(this, Op.Opcodes.BRANCH, 0);
                code.add(branch);
                continues.add(branch);
            }
        }
        return code;
    }

    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        
        CodeType code = new CodeType();
        assert this.getNumChildren() == EXPECTED_NUM_CHILDREN;

        NameString className = getChild(EXCEPTION_CLASS).getToken().toNameString();

        Op catchLastbranch;
        //list to hold all branches which need to be resolved
        ArrayList<Op> catchDone = new ArrayList<Op>(); 
        
        // Snapshot of the enclosing loops' breaks and continues
        ArrayList<LoopNest> outsideBreaks = generator.breakSnapshot();
        
        Op enter = new Op(this, Op.Opcodes.TRY_ENTER, 0);
        code.add(enter);
        code.addFlat(this.getChild(TRY_BODY).generate(generator, false, ctx));
        code.add(new Op(this, Op.Opcodes.TRY_EXIT));
        catchLastbranch = new Op(this, Op.Opcodes.BRANCH, 0);
        catchDone.add(catchLastbranch);
        code.add(catchLastbranch);
        
        // This must run before TRY_ENTER is resolved, because the stubs sit between the try body's
        // final branch and the first handler.
        code = generateBreakHandlers(generator, code, outsideBreaks);

        enter.resolveBranch(code.size() - (code.indexOf(enter) + 1));
        
        CodeType catchBody = this.getChild(CATCH_BODY).generate(generator, false, ctx);
        CodeType assign = this.getWritableChild(generator.getRuntime(), EXCEPTION_VARIABLE).generateAssignByValue(generator, false);
        // The skip length covers the assignment, the catch body and the closing branch, so
        // skipping this handler lands on the next catch or the final THROW.
        code.add(new Op(this, Op.Opcodes.CATCH_ENTER, assign.size()+catchBody.size()+1, className, true));
        code.addPop1(assign);
        code.addFlat(catchBody);
        catchLastbranch = new Op(this, Op.Opcodes.BRANCH, 0);
        catchDone.add(catchLastbranch);
        code.add(catchLastbranch);
        code.add(((AstCatch)this.getChild(ADDITIONAL_CATCHES)).generate(generator, catchDone));
        //no one caught us, rethrow
        code.add(new Op(this, Op.Opcodes.THROW));
        // Every catchDone branch targets the end, just past the rethrow. That covers the try
        // body's, the first catch's and any the additional catches added.
        for(Op br : catchDone)
        {
            br.resolveBranch(code.size() - (code.indexOf(br) + 1));
        }
        // The statement reports nothing left pushed, whatever push flag the caller passed.
        code.setPushCount(0);
        return code;
    }
}
