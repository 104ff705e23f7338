/*
 * Compiles a post-increment in the same way as the post-decrement. The operand at child 0 is
 * pushed for reading and preparing a write, and its last op is examined. An object-property or
 * static-property access at the end is replaced by a combined INCDEC op marked POSTINC, and every
 * other target is followed by a generic POSTINC. push is forwarded to whichever op ends the code,
 * while ctx is ignored.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.IncDecOperation;
import com.ibm.p8.engine.opcode.Op.Opcodes;

public class Astpw_postconversion_expr_oo_PostIncExpression extends Astpw_postconversion_expr_oo {

    
    public Astpw_postconversion_expr_oo_PostIncExpression(Astpw_postconversion_expr_oo ast) {
        super(ast);
    }

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstpw_postconversion_expr_oo_PostIncExpression(this);
    }
    
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

        assert (getNumChildren() == 2);

        CodeType code = new CodeType();
        // Generated with a value even when push is false, since the increment must act on the
        // target that this code leaves.
        code.addPush1(getChild(0).generate(generator, true, ExecutionContext.READING_AND_PREPARING_WRITE));

        // Some operations require special inc opcode,
        // such as to adjust object properties or statics by reference
        Op lastLhs = code.get(code.size() - 1);
        if (lastLhs.getOperation() == Opcodes.PROPERTY_RW)
        {
            // The property access is folded into PROPERTY_INCDEC, which reuses its name and flag,
            // so the object property is read and incremented by one op.
            code.remove(code.size() - 1);
            code.add(
                new Op(
                    this, Opcodes.PROPERTY_INCDEC, 
                    lastLhs.getByteString(),
                    lastLhs.getBool(), 
                    push,
                    IncDecOperation.POSTINC));
        }
        else if (lastLhs.getOperation() == Opcodes.STATIC_PROPERTY)
        {
            // The class name and property name for STATIC_PROPERTY_INCDEC come from the removed
            // op.
            Op op = code.remove(code.size() - 1);
            NameString className = op.getNameOperand();
            code.add(
                new Op(
                        this, Opcodes.STATIC_PROPERTY_INCDEC, 
                        className,
                        op.getByteString(),
                        push,
                        IncDecOperation.POSTINC));
        }
        else
        {
            // For plain targets such as variables, POSTINC follows the operand code unchanged,
            // with push saying whether a result is wanted.
            code.add(new Op(this, Opcodes.POSTINC, push));
        }
        code.setTick(generator.isTick());
        return code;
    }
}
