/*
 * Compiles the ordering comparisons >, >=, < and <=, choosing the compare opcode from the operator
 * token's kind. When the result is not wanted, only the operands are generated, without pushing,
 * and no comparison op is emitted. getConstantValue folds the comparison through Operators when
 * both operands are constant.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_compare_expr_oo extends Ast
{

    /**
     * Child 1 is the operator token whose kind selects the opcode.
     */
    public static final int LHS = 0;
    public static final int OPERATOR = 1;
    public static final int RHS = 2;

    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstpw_compare_expr_oo(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        CodeType code = getConstantCode(push);

        if (code == null) {

            code = new CodeType();

            Token opToken = getChild(OPERATOR).getToken();

            // Unused result: each operand is generated with push false purely for its effects. For
            // example, a statement `a < f()` still runs f's code but never compares.
            if (!push) {
                code.addFlat(getChild(LHS).generate(generator, false, ctx));
                code.addFlat(getChild(RHS).generate(generator, false, ctx));
            }
            else {
                // Each case pushes lhs then rhs, so the compare op sees the rhs on top of the
                // stack.
                switch (opToken.getKind()) {
                    case PHPParsersym.T_GT:
                        // CODE3: [ [ <LHS> ] ]
                        // EVAL
                        // CODE3: [ [ <RHS> ] ]
                        // EVAL
                        // CMPGT
                        code.addPush1(getChild(LHS).generate(generator, true, ctx));
                        code.addPush1(getChild(RHS).generate(generator, true, ctx));
                        code.add(new Op(this, Op.Opcodes.CMPGT));
                        break;
                    case PHPParsersym.T_IS_GREATER_OR_EQUAL:
                        // CODE3: [ [ <LHS> ] ]
                        // EVAL
                        // CODE3: [ [ <RHS> ] ]
                        // EVAL
                        // CMPGE
                        code.addPush1(getChild(LHS).generate(generator, true, ctx));
                        code.addPush1(getChild(RHS).generate(generator, true, ctx));
                        code.add(new Op(this, Op.Opcodes.CMPGE));
                        break;
                    case PHPParsersym.T_LT:
                        // CODE3: [ [ <LHS> ] ]
                        // EVAL
                        // CODE3: [ [ <RHS> ] ]
                        // EVAL
                        // CMPLT
                        code.addPush1(getChild(LHS).generate(generator, true, ctx));
                        code.addPush1(getChild(RHS).generate(generator, true, ctx));
                        code.add(new Op(this, Op.Opcodes.CMPLT));
                        break;
                    case PHPParsersym.T_IS_SMALLER_OR_EQUAL:
                        // CODE3: [ [ <LHS> ] ]
                        // EVAL
                        // CODE3: [ [ <RHS> ] ]
                        // EVAL
                        // CMPLE
                        code.addPush1(getChild(LHS).generate(generator, true, ctx));
                        code.addPush1(getChild(RHS).generate(generator, true, ctx));
                        code.add(new Op(this, Op.Opcodes.CMPLE));
                        break;
                    default:
                        // An unknown kind fails only with assertions enabled; otherwise the code
                        // holds the two operands with no compare op.
                        assert false : "Unexpected operator";
                }
            }
        }

        // This sits outside the null check, so tick marking also applies to constant-folded code.
        code.setTick(generator.isTick());

        return code;
    }

    @Override
    public PHPValue getConstantValue()
    {
        PHPValue lhsValue = getChild(LHS).getConstantValue();
        PHPValue rhsValue = getChild(RHS).getConstantValue();

        // Folding happens only when both sides are constant; otherwise null is returned.
        if (lhsValue != null && rhsValue != null) {

            Token opToken = getChild(OPERATOR).getToken();

            switch (opToken.getKind()) {
                case PHPParsersym.T_GT:
                    return PHPBoolean.createBool(Operators.compareGreaterThan(lhsValue, rhsValue));
                case PHPParsersym.T_IS_GREATER_OR_EQUAL:
                    // There is no greater-or-equal helper here, so >= is folded as the swapped <=.
                    // For example, 3 >= 2 becomes 2 <= 3, which is true.
                    return PHPBoolean.createBool(Operators.compareLessThanOrEqual(rhsValue, lhsValue));
                case PHPParsersym.T_LT:
                    return PHPBoolean.createBool(Operators.compareLessThan(lhsValue, rhsValue));
                case PHPParsersym.T_IS_SMALLER_OR_EQUAL:
                    return PHPBoolean.createBool(Operators.compareLessThanOrEqual(lhsValue, rhsValue));
                default:
                    // With assertions disabled, an unknown kind falls through to return null,
                    // leaving the expression unfolded.
                    assert false : "Unexpected operator";
            }
        }

        return null;
    }
}
