/*
 * Generates the test and the body code for one case of a switch. generateCaseTest compares the
 * switch value on the stack with the case expression and branches to the supplied op on a match.
 * generateCaseBlock emits the statements, which are the last child.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astcase_block extends Ast {

    /**
     * A default case has three children, so only non-default cases have a condition to test.
     */
    private static final int DEFAULT_CASE_NUM_CHILDREN = 3;
    private static final int CONDITION_EXPRESSION = 1;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstcase_block(this);
    }

    public boolean isDefaultCase() {
        return (getNumChildren() == DEFAULT_CASE_NUM_CHILDREN);
    }

    /**
     * Stack trace: DUP (+1), case value (+1), CMPEQ (-1), and BRFALSE (-1) leave a net 0. On a
     * match, DROP (-1) removes the switch value before branching, giving -1. Otherwise the next
     * two ops are skipped and the switch value stays, which is why the count is reset to 0 for the
     * fall-through path.
     */
    public CodeType generateCaseTest(GeneratorContext generator, ExecutionContext ctx, Op matchBranch) {

        CodeType code = new CodeType();

        assert !isDefaultCase();
        code.add(new Op(this, Op.Opcodes.DUP));
        code.addPush1(getChild(CONDITION_EXPRESSION).generate(generator, true, ctx));
        code.add(new Op(this, Op.Opcodes.CMPEQ));
        // if false, skip the opcodes that match the entry
        code.add(new Op(this, Op.Opcodes.BRFALSE, 2, PHPBoolean.class));
        code.add(new Op(this, Op.Opcodes.DROP));
        code.add(matchBranch);
        assert code.getPushCount() == -1;
        code.setPushCount(0);
        return code;
    }

    public CodeType generateCaseBlock(GeneratorContext generator, ExecutionContext ctx) {

        CodeType code = new CodeType();
        // The statements are flattened into the block without pushing a value.
        code.addFlat(getChild(getNumChildren() - 1).generate(generator, false, ctx));
        code.setTick(generator.isTick());
        assert code.getPushCount() == 0;
        return code;
    }
}
