/*
 * Compiles a unary plus expression and folds it when the operand is constant. Unlike unary minus,
 * the operand is always pushed and then either passed through PLUS or dropped, and only a constant
 * boolean is converted during folding.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_unary_plus_expr extends Ast {

    public static final int UNARY_OPERATOR = 0;
    public static final int UNARY_OPERAND = 1;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstpw_unary_plus_expr(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

        CodeType code = getConstantCode(push);
        if (code == null) {
            code = new CodeType();
            // addPush1 takes the operand with push forced to true, so exactly one value is on the
            // stack for the PLUS or DROP that follows.
            code.addPush1(getChild(UNARY_OPERAND).generate(generator, true, ctx));
            if (push) {
                code.add(new Op(this, Opcodes.PLUS));
            } else {
                code.add(new Op(this, Opcodes.DROP));
            }
        }
        code.setTick(generator.isTick());
        return code;
    }

    @Override
    public PHPValue getConstantValue() {
        PHPValue operand = getChild(UNARY_OPERAND).getConstantValue();
        if (operand != null) {
            if (operand.getType() == PHPValue.Types.PHPTYPE_BOOLEAN) {
                // this will convert to integer
                return Operators.unaryPlus(operand);
            }
            // Constants of any other type come back unchanged, so a constant integer 5 folds to 5.
            return operand;
        }
        return null;
    }

}
