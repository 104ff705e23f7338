package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Short-circuit logical or: the rhs runs only when the lhs is false; the result is a boolean.
 */
public class Astpw_boolean_or_oo extends Ast
{

    public static final int LHS = 0;
    public static final int OPERATOR = 1;
    public static final int RHS = 2;

    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstpw_boolean_or_oo(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        CodeType code = getConstantCode(push);

        if (code == null) {

            code = new CodeType();

            // CODE3: [ [ <LHS> ] ]
            // DUP
            // BRTRUE past the rhs code to CASTBOOL (with the lhs copy)
            // DROP
            // CODE3: [ [ <RHS> ] ]
            // CASTBOOL
            // DROP conditional on !push.
            code.addPush1(getChild(LHS).generate(generator, true, ctx));
            // DUP keeps a copy for BRTRUE to test, so the lhs value is cast on a true branch.
            code.add(new Op(this, Op.Opcodes.DUP));

            CodeType rhsCode = getChild(RHS).generate(generator, true, ctx);
            // The +1 also skips the DROP. For example, a rhs of 3 ops gives an offset of 4.
            code.add(new Op(this, Op.Opcodes.BRTRUE, rhsCode.size() + 1));
            // On the false path the lhs copy is dropped, and the rhs value, cast, becomes the result.
            code.add(new Op(this, Op.Opcodes.DROP));

            code.addPush1(rhsCode);
            code.add(new Op(this, Op.Opcodes.CASTBOOL));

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

        // Folds only when both sides are constant, even though a constant true lhs alone would
        // decide the result.
        if (lhsValue != null && rhsValue != null) {

            if (lhsValue.getBoolean() || rhsValue.getBoolean()) {
                return PHPBoolean.TRUE;
            }

            return PHPBoolean.FALSE;
        }

        return null;
    }
}
