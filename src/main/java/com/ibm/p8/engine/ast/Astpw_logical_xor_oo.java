/*
 * Compiles PHP's word-form 'xor', which cannot short-circuit, so both operands are evaluated, LHS
 * first. When a result is wanted, both values are pushed and combined by LOGXOR. getConstantValue
 * folds only when both operands are constant, delegating to Operators.logicalXOr.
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

public class Astpw_logical_xor_oo  extends Ast
{
    public static final int LHS = 0;   // child[0] for GenericAst
    public static final int OPERATOR = 1; // child[1]
    public static final int RHS = 2;
    
    
    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstpw_logical_xor_oo(this);
    }
    
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        CodeType code = getConstantCode(push);
        
        if (code == null)
        {
            code = new CodeType();
            
            if (push){
                
                // LOGXOR runs with both values on the stack, LHS pushed before RHS.
                code.addPush1(getChild(LHS).generate(generator, true, ctx));
                code.addPush1(getChild(RHS).generate(generator, true, ctx));
                code.add(new Op(this, Opcodes.LOGXOR));
                
            }
            else {
                // With no result wanted, each side is generated without a value only for its side
                // effects, and no LOGXOR is emitted; e.g. a() xor b() still calls both.
                code.addFlat(getChild(LHS).generate(generator, false, ctx));
                code.addFlat(getChild(RHS).generate(generator, false, ctx));
            }
            assert(code.getPushCount() == (push ? 1 : 0));      
        }
        return code;
    }
    
    @Override
    public PHPValue getConstantValue()
    {
        PHPValue lhs = getChild(Astpw_logical_xor_oo.LHS).getConstantValue();
        PHPValue rhs = getChild(Astpw_logical_xor_oo.RHS).getConstantValue();
        
        // One constant side is not enough, because the other must also be known to compute the
        // result.
        if (lhs != null && rhs != null)
        {
            return Operators.logicalXOr(lhs, rhs);
        }
        return null;
    }    
}
