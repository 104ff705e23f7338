/*
 * Compiles a unary minus expression to opcodes and folds it when its operand is constant. generate
 * uses the folded code from getConstantCode when there is any. Otherwise it emits the operand
 * followed by NEG, and getConstantValue supplies the constant through Operators.negateValue.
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

public class Astpw_unary_minus_expr extends Ast {

    public static final int UNARY_OPERATOR = 0;
    public static final int UNARY_OPERAND = 1;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstpw_unary_minus_expr(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        CodeType code = getConstantCode(push);
        if (code == null) {
            code = new CodeType();
            // The operand gets the caller's push flag, so when nothing is pushed it runs only for
            // its side effects and no NEG is needed.
            code.add(getChild(UNARY_OPERAND).generate(generator, push, ctx));
            if (push) {
                code.add(new Op(this, Opcodes.NEG));
            }
        }
        code.setTick(generator.isTick());
        return code;
    }

    @Override
    public PHPValue getConstantValue() {
        PHPValue operand = getChild(UNARY_OPERAND).getConstantValue();
        if (operand != null) {
            return Operators.negateValue(operand);
        }
        return null;
    }

}
