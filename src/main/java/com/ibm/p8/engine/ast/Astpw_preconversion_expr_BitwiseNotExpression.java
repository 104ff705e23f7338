/*
 * Compiles PHP's bitwise-not expression, whose operand is child 1. A constant operand is folded by
 * getConstantValue through Operators.bitwiseNot; otherwise, when a result is wanted, the operand
 * is pushed and BITNOT applied to it.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;

public class Astpw_preconversion_expr_BitwiseNotExpression extends Astpw_preconversion_expr {

    
    public Astpw_preconversion_expr_BitwiseNotExpression(Astpw_preconversion_expr ast) {
        super(ast);
    }

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstpw_preconversion_expr_BitwiseNotExpression(this);
    }
    
    
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        assert (getNumChildren() == 2);

        CodeType code = getConstantCode(push);
        if (code == null)
        {
            code = new CodeType();

            if (push) {
                // The operand is read in the READING context whatever ctx is, and BITNOT then
                // works on the single value it pushed.
                code.addPush1(getChild(1).generate(generator, true, ExecutionContext.READING));
                code.add(new Op(this, Opcodes.BITNOT));              
            }
            code.setTick(generator.isTick());             
        }
        
        return code;
    }
    
    @Override
    public PHPValue getConstantValue() {
        
        PHPValue operand = getChild(1).getConstantValue();
        // A non-constant operand gives null, so nothing is folded.
        if (operand != null) {
            return Operators.bitwiseNot(operand);
        }
        return null;
    }
}
