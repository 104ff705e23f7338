/*
 * Compiles PHP's word-form 'and' to stack op-codes that skip the right operand when the left is
 * false, and casts a pushed result to boolean. When getConstantCode gives no code, generate builds
 * the RHS first, because its op count sets the branch offsets, and puts the LHS test in front of
 * it. getConstantValue folds the cases that are settled at compile time.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_logical_and_oo  extends Ast
{
    public static final int LHS = 0;   // child[0] for GenericAst
    public static final int OPERATOR = 1; // child[1]
    public static final int RHS = 2;
    
    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstpw_logical_and_oo(this);
    }

    
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        CodeType code = getConstantCode(push);
        if (code == null)
        {
            code = new CodeType();
            CodeType rhsCode = getChild(RHS).generate(generator, push, ctx);
                        
            // we want boolean AND semantics :
            // e.g. (1 and 3) { result is true, not "3" }
            if (push){
                PHPValue lhsConstant = getChild(LHS).getConstantValue();
                // getConstantValue already yields a value for a false constant LHS, so for a true
                // one the LHS is left out and the result is just the RHS cast to boolean.
                if (lhsConstant != null)
                {
                    code.addPush(rhsCode);
                    code.add(new Op(this, Opcodes.CASTBOOL));                    
                }
                else {
                    code.addPush1(getChild(LHS).generate(generator, true, ctx));
                    // BRFALSE consumes the copy. A false LHS skips DROP plus the n RHS ops (offset
                    // n+1) and lands on CASTBOOL, which turns the kept LHS into false, while a
                    // true LHS is dropped and replaced by the RHS.
                    code.add(new Op(this, Opcodes.DUP));                
                    code.add(new Op(this, Opcodes.BRFALSE, rhsCode.size()+1));
                    code.add(new Op(this, Opcodes.DROP)); // if lhs is true
                    code.addPush(rhsCode);   
                    code.add(new Op(this, Opcodes.CASTBOOL));
                }
            }
            else {
                // BRFALSE consumes the LHS and skips exactly the RHS ops, which were generated
                // without a result and push nothing.
                code.addPush1(getChild(LHS).generate(generator, true, ctx));
                code.add(new Op(this, Opcodes.BRFALSE, rhsCode.size()));                
                code.addFlat(rhsCode);                
            }
        }
        assert(code.getPushCount() == (push ? 1 : 0));
        return code;        
    }
    
    @Override
    public PHPValue getConstantValue()
    {
        PHPValue lhs = getChild(LHS).getConstantValue();
        PHPValue rhs = getChild(RHS).getConstantValue();
        // Folds when a constant LHS is false, which settles the result alone, or when both sides
        // are constant; e.g. (0 and $x) gives FALSE, and && never reads the null RHS.
        if (lhs != null && (!lhs.getBoolean() || rhs != null))
        {
            return lhs.getBoolean() && rhs.getBoolean() ? PHPBoolean.TRUE : PHPBoolean.FALSE;
        }
        return null;        
    }
}
