package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.LoopNest;
import com.ibm.p8.engine.opcode.Op;

public class Astunticked_statement_ForLoop extends Astunticked_statement {

    private static final int INIT_EXPR = 2;
    private static final int CONDITION_EXPR = 4;
    private static final int POST_EXPR = 6;
    private static final int BODY_STATEMENT = 8;

    public Astunticked_statement_ForLoop(Astunticked_statement generic) {
        super(generic);
    }

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstunticked_statement_ForLoop(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        // The init expression is generated before pushLoops, so it runs once and is not part of
        // the loop nest.
        CodeType code = new CodeType();

        // Emit the code for the initial expression
        code.addFlat(getChild(INIT_EXPR).generate(generator, false, ctx));

        // Start off the loop stack
        generator.pushLoops();

        // Emit the code for the body
        CodeType body = getChild(BODY_STATEMENT).generate(generator, false, ctx);
        // Continues resolve to the end of the body before the post expression is added, so a
        // continue still runs the post expression.
        LoopNest loopNest = generator.popLoops();

        // Resolve the continues to here - the start of the post expression
        body.resolveBranches(this, generator, loopNest.getContinues());

        // Emit the code for the post expression
        body.addFlat(getChild(POST_EXPR).generate(generator, false, ctx));

        // Emit the condition code, pushing its value
        CodeType cond = getChild(CONDITION_EXPR).generate(generator, true, ctx);

        // Only add branch to exit if have a condition
        if (cond.size() > 0) {
            // An empty condition, as in for(;;), gets no exit branch, so only break leaves the
            // loop. The offset skips the body and the back branch. For example, body 4 gives 5.
            cond.add(new Op(this, Op.Opcodes.BRFALSE, body.size() + 1, cond.type()));
        }

        code.addFlat(cond);
        code.addFlat(body);
        // Jumps back to the start of the condition. The count includes BRFALSE, because it is
        // already in cond.size().
        code.add(new Op(this, Op.Opcodes.BRANCH, -(1 + body.size() + cond.size())));

        // resolve breaks after the loop
        code.resolveBranches(this, generator, loopNest.getBreaks());

        assert (code.getPushCount() == 0);
        return code;
    }
}
