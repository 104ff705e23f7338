package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.LoopNest;
import com.ibm.p8.engine.opcode.Op;

public class Astunticked_statement_DoLoop extends Astunticked_statement {

    private static final int BODY_STATEMENT = 1;
    private static final int CONDITIONAL_EXPRESSION = 4;
    
	
	public Astunticked_statement_DoLoop(Astunticked_statement generic) {
		super(generic);
	}

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstunticked_statement_DoLoop(this);
    }

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

        CodeType code = new CodeType();
		// Start off the loop stack
		generator.pushLoops();
		
		// Emit the code for the body
		CodeType body = getChild(BODY_STATEMENT).generate(generator, false, ctx);
		// Loops are pushed before the body and popped right after it. This way break and continue
		// in the body register with this loop, but the condition does not. Continues then resolve
		// to the end of the body, which is the start of the condition.
		LoopNest loopNest = generator.popLoops();

		// Resolve the continues to here - the start of the condition
		body.resolveBranches(this, generator, loopNest.getContinues());

		// Emit the condition code, pushing its value
		CodeType cond = getChild(CONDITIONAL_EXPRESSION).generate(generator, true, ctx);

        code.addFlat(body);
        code.addPush1(cond);
        // The offset jumps back over itself, the condition and the body. For example, body 5 and
        // cond 3 gives -9. Breaks are resolved after this op, so they exit past it.
        code.add(new Op(this, Op.Opcodes.BRTRUE, -(1 + body.size() + cond.size()), cond.type()));
        // resolve breaks to here after the loop
        code.resolveBranches(this, generator, loopNest.getBreaks());

        assert (code.getPushCount() == 0);
        return code;
	}
}
