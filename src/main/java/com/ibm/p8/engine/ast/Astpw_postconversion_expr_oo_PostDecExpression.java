/*
 * Compiles a post-decrement. The operand at child 0 is generated for reading and preparing a
 * write, and then its final op is inspected. A trailing object-property or static-property access
 * is removed and merged into one property-specific INCDEC op marked POSTDEC; any other target gets
 * a generic POSTDEC after it. The push flag goes to the final op in every branch, and ctx is not
 * used.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.IncDecOperation;
import com.ibm.p8.engine.opcode.Op.Opcodes;

public class Astpw_postconversion_expr_oo_PostDecExpression extends Astpw_postconversion_expr_oo {

    
    public Astpw_postconversion_expr_oo_PostDecExpression(Astpw_postconversion_expr_oo ast) {
        super(ast);
    }

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstpw_postconversion_expr_oo_PostDecExpression(this);
    }
    
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
       assert (getNumChildren() == 2);

       CodeType code = new CodeType();

       // The operand is always generated with a value, whatever push is, because the decrement
       // needs its target; its last op picks the branch below.
       code.addPush1(getChild(0).generate(generator, true, ExecutionContext.READING_AND_PREPARING_WRITE));

       // Some operations require special dec opcodes,
       // such as to adjust object properties or statics by reference
       Op lastLhs = code.get(code.size() - 1);
       if (lastLhs.getOperation() == Opcodes.PROPERTY_RW)
       {
           // The PROPERTY_RW op's name and flag are carried into PROPERTY_INCDEC, so the property
           // access and the decrement become one op.
           code.remove(code.size() - 1);
           code.add(
               new Op(
                   this, Opcodes.PROPERTY_INCDEC, 
                   lastLhs.getByteString(),
                   lastLhs.getBool(), 
                   push,
                   IncDecOperation.POSTDEC));
       }
       else if (lastLhs.getOperation() == Opcodes.STATIC_PROPERTY)
       {
           // The removed op supplies the class name and the property name for
           // STATIC_PROPERTY_INCDEC.
           Op op = code.remove(code.size() - 1);
           NameString className = op.getNameOperand();
           code.add(
               new Op(
                       this, Opcodes.STATIC_PROPERTY_INCDEC, 
                       className,
                       op.getByteString(),
                       push,
                       IncDecOperation.POSTDEC));
       }
       else
       {
           // POSTDEC gets the push flag as its operand, telling it whether the expression's result
           // is wanted.
           code.add(new Op(this, Opcodes.POSTDEC, push));
       }
       code.setTick(generator.isTick());

       return code;
   }
}
