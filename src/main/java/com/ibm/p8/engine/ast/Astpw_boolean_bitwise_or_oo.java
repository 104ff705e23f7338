/*
 * Compiles bitwise or. generate first tries getConstantCode and builds ops only when that returns
 * null. It pushes both operands, emits BITOR, and drops the result when it is not wanted.
 * getConstantValue folds the operator with Operators.bitwiseOr when both operands are constant.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_boolean_bitwise_or_oo extends Ast
{

    /**
     * Child 1 holds the operator token, which generation does not read.
     */
    public static final int LHS = 0;
    public static final int OPERATOR = 1;
    public static final int RHS = 2;

    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstpw_boolean_bitwise_or_oo(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        CodeType code = getConstantCode(push);

        if (code == null) {

            code = new CodeType();

            // CODE3: [ [ <LHS> ] ]
            // EVAL
            // CODE3: [ [ <RHS> ] ]
            // EVAL
            // BITOR
            // <DROP> ; only when push == false.

            code.addPush1(getChild(LHS).generate(generator, true, ctx));
            // Both operands are always evaluated; unlike logical or, nothing short-circuits.
            code.addPush1(getChild(RHS).generate(generator, true, ctx));
            code.add(new Op(this, Op.Opcodes.BITOR));

            // With push false the result is discarded, leaving the stack as it was before.
            if (!push) {
                code.add(new Op(this, Op.Opcodes.DROP));
            }

            code.setTick(generator.isTick());
        }

        return code;
    }

    @Override
    public PHPValue getConstantValue()
    {
        PHPValue lhsValue = getChild(LHS).getConstantValue();
        PHPValue rhsValue = getChild(RHS).getConstantValue();

        // Folding needs both sides constant; null means the expression is not a compile-time
        // constant.
        if (lhsValue != null && rhsValue != null) {
            return Operators.bitwiseOr(lhsValue, rhsValue);
        }

        return null;
    }
}
