/*
 * Compiles ==, !=, <>, === and !==. generate pushes both operands, then emits the compare op
 * picked from the operator kind, and drops the single result when push is false. An unsupported
 * kind is logged at SEVERE and aborts with a FatalError. getConstantValue folds the same four
 * comparisons through Operators when both operands are constant.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 * Equality and identity comparisons. T_IS_NOT_EQUAL and T_SHR_EQUAL both map to CMPNE.
 */
public class Astpw_equal_expr_oo extends Ast
{

    /**
     * Child 1 is the operator token read by both generate and getConstantValue.
     */
    public static final int LHS = 0;
    public static final int OPERATOR = 1;
    public static final int RHS = 2;

    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstpw_equal_expr_oo(this);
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
            // <EQ>/<NE>/<ID>/<NI>

            code.addPush1(getChild(LHS).generate(generator, true, ctx));
            code.addPush1(getChild(RHS).generate(generator, true, ctx));

            Token opToken = getChild(OPERATOR).getToken();
            // Both operands are already pushed, so each compare op works on the lhs and rhs in
            // that order.
            switch (opToken.getKind()) {
                case PHPParsersym.T_IS_EQUAL:
                    // == default comparison
                    code.add(new Op(this, Op.Opcodes.CMPEQ));
                    break;
                case PHPParsersym.T_IS_NOT_EQUAL:
                case PHPParsersym.T_SHR_EQUAL:
                    // != or <> default comparison
                    code.add(new Op(this, Op.Opcodes.CMPNE));
                    break;
                case PHPParsersym.T_IS_IDENTICAL:
                    // === identical
                    code.add(new Op(this, Op.Opcodes.CMPID));
                    break;
                case PHPParsersym.T_IS_NOT_IDENTICAL:
                    // !== non-identical
                    code.add(new Op(this, Op.Opcodes.CMPNI));
                    break;
                default:
                    // Unlike getConstantValue, an unsupported operator here is not just asserted:
                    // it is logged when SEVERE is enabled and always throws.
                    if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                        Object[] inserts = new Object[] {this, OPERATOR, getChild(OPERATOR)};
                        LOGGER.log(SAPILevel.SEVERE, "3069", inserts); //$NON-NLS-1$
                    }
                    throw new FatalError("Operator " + opToken.toString() + " not supported.");
            }

            // Exactly one value, the comparison result, is left before the optional DROP.
            assert code.getPushCount() == 1;

            if (!push) {
                // CODE3: DROP (conditional on !push, i.e. only output here if the push flag was false.)
                code.add(new Op(this, Op.Opcodes.DROP));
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

        // Without two constant operands the result is null and the comparison is generated at run
        // time.
        if (lhsValue != null && rhsValue != null) {

            Token opToken = getChild(OPERATOR).getToken();

            switch (opToken.getKind()) {
                case PHPParsersym.T_IS_EQUAL:
                    return PHPBoolean.createBool(Operators.compareEqual(lhsValue, rhsValue));
                case PHPParsersym.T_IS_NOT_EQUAL:
                case PHPParsersym.T_SHR_EQUAL:
                    return PHPBoolean.createBool(Operators.compareNotEqual(lhsValue, rhsValue));
                case PHPParsersym.T_IS_IDENTICAL:
                    return PHPBoolean.createBool(Operators.compareIdentical(lhsValue, rhsValue));
                case PHPParsersym.T_IS_NOT_IDENTICAL:
                    return PHPBoolean.createBool(Operators.compareNotIdentical(lhsValue, rhsValue));
                default:
                    // With assertions disabled, an unknown kind falls through to return null, so
                    // nothing is folded.
                    assert false : "Unexpected operator";
            }
        }

        return null;
    }
}
