/*
 * Compiles PHP's logical not, whose operand is child 1 of a two-child node. The operand is always
 * generated with a value: LOGNOT negates it when a result is wanted, otherwise DROP discards it,
 * so its side effects still run. getConstantValue folds a constant operand through
 * Operators.logicalNot.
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

public class Astpw_not extends Ast
{
    private static final int EXPECTED_NUM_CHILDREN = 2;
    private static final int VALUE_TO_BE_NEGATED = 1;

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstpw_not(this);
    }

    
    
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        assert this.getNumChildren() == EXPECTED_NUM_CHILDREN;

        CodeType code = getConstantCode(push);

        if (code == null)
        {
            code = new CodeType();

            CodeType ntCode = this.getChild(VALUE_TO_BE_NEGATED).generate(generator, true, ctx); /* need value to negate */
            code.addPush1(ntCode);
            if (push)
                code.add(new Op(this, Opcodes.LOGNOT));
            else
                code.add(new Op(this, Opcodes.DROP));
            
            // Records the generator's current tick setting on the emitted code.
            code.setTick(generator.isTick());
        }
        return code;
    }
    
    @Override
    public PHPValue getConstantValue()
    {
        PHPValue value = this.getChild(VALUE_TO_BE_NEGATED).getConstantValue();
        // A non-constant operand gives null, so no folded value is offered.
        if (value != null)
        {
            return Operators.logicalNot(value);
        }
        return null;
    }
}
