/*
 * Generates code for a throw statement: the thrown expression is evaluated with its value pushed,
 * then a THROW op follows. The caller's push flag is not passed on or otherwise used.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

public class Astunticked_statement_ThrowStatement extends Astunticked_statement
{
    public Astunticked_statement_ThrowStatement(Astunticked_statement generic) { super(generic); }

    /**
     * Index of the expression child; child 0 is not generated.
     */
    private final static int OBJECT_TO_THROW=1;


    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstunticked_statement_ThrowStatement(this);
    }

    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        CodeType code = new CodeType();
        
        
        //generate the evaluation of the object
        code.addPush1(this.getChild(OBJECT_TO_THROW).generate(generator, true, ctx));
        
        //throw it
        code.add(new Op(this, Op.Opcodes.THROW));
        
        return code;
        
    }
}
