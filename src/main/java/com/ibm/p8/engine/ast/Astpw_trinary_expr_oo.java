package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Ternary node in two shapes: five children (test, true block at 2, false block at 4), or four
 * children for the short form with no true block, where the false block sits at 3.
 */
public class Astpw_trinary_expr_oo extends Ast {

    private static final int TEST                       = 0;
    private static final int TRUE_BLOCK                 = 2;
    private static final int FALSE_BLOCK                = 4;
    private static final int FALSE_BLOCK_WITH_EMPTY_TRUE= 3;
    private static final int CHILDREN_WITH_EMPTY_TRUE   = 4;
    private static final int CHILDREN_WITH_FULL_TRUE    = 5;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstpw_trinary_expr_oo(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

        CodeType code = getConstantCode(push);
        if (code == null) {
            code = getChild(TEST).generate(generator, true, ctx);     // test
            CodeType trueCode = null;
            CodeType falseCode = null;

            if (getNumChildren() == CHILDREN_WITH_FULL_TRUE) {
                trueCode = getChild(TRUE_BLOCK).generate(generator, push, ctx); // true block
                falseCode = getChild(FALSE_BLOCK).generate(generator, push, ctx); // false block;
            } else {
                assert getNumChildren() == CHILDREN_WITH_EMPTY_TRUE;
                // With no true block, the test runs once: when pushing, DUP keeps a copy that is the
                // result on the true path, and the false path drops it before the false block.
                trueCode = new CodeType();
                falseCode = new CodeType();
                if (push) {
                    code.add(new Op(this, Opcodes.DUP));
                    falseCode.add(new Op(this, Opcodes.DROP));
                }
                falseCode.add(getChild(FALSE_BLOCK_WITH_EMPTY_TRUE).generate(generator, push, ctx)); // false block for empty true
            }

            assert (trueCode.getPushCount() == falseCode.getPushCount());

            // BRFALSE skips the true code plus the BRANCH op. With 3 true ops the offset is 4,
            // which lands on the first false op.
            code.add(new Op(this, Opcodes.BRFALSE, trueCode.size() + 1));
            code.add(trueCode);
            code.add(new Op(this, Opcodes.BRANCH, falseCode.size()));
            code.add(falseCode);

            // Both branches' pushes were added to the count though only one runs, so one is taken
            // back. The assert below holds the total to 1. In the short form the DUP copy is the
            // only push, so nothing is taken back.
            if (push && getNumChildren() == CHILDREN_WITH_FULL_TRUE) {
                code.setPushCount(code.getPushCount() - 1);
            }
        }
        assert (code.getPushCount() == ((push) ? 1 : 0));
        return code;
    }

    @Override
    public PHPValue getConstantValue() {
        // Folds only when the test is constant; a non-constant chosen branch still yields null. In
        // the short form a true test is itself the result.
        PHPValue test = getChild(TEST).getConstantValue();
        if (test != null) {
            if (test.getBoolean()) {
                if (getNumChildren() == CHILDREN_WITH_FULL_TRUE) {
                    return getChild(TRUE_BLOCK).getConstantValue();
                }
                return test;
            }
            if (getNumChildren() == CHILDREN_WITH_FULL_TRUE) {
                return getChild(FALSE_BLOCK).getConstantValue();
            }
            return getChild(FALSE_BLOCK_WITH_EMPTY_TRUE).getConstantValue();
        }
        return null;
    }

}
