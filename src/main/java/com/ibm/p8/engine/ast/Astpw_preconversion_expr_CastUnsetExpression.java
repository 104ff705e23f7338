package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

/**
 * <code>pw_preconversion_expr: CastUnsetExpression</code>.<p>
 */
public class Astpw_preconversion_expr_CastUnsetExpression extends Astpw_preconversion_expr {

    public Astpw_preconversion_expr_CastUnsetExpression( Astpw_preconversion_expr ast ) {
        super( ast );
    }

    @Override
    public void accept( AstVisitor avisitor ) {
        avisitor.visitAstpw_preconversion_expr_CastUnsetExpression( this );
    }

     /**
     * <code>pw_preconversion_expr: CastUnsetExpression</code>.<p>
     *
     * Cast to unset always returns NULL, so the operand is not evaluated
     * and just a NULL is pushed.
     */
    @Override
    public CodeType generate( GeneratorContext generator, boolean push,ExecutionContext ctx ) {
        assert getNumChildren() == 2;
        // no need to check ctx because value is READ_ONLY

        CodeType code = new CodeType();
        // When push is false, the result carries only the tick flag and holds no ops.
        if(push){
            // The same PHPNull.NULL is pushed whatever the operand's type or value.
            code.add( new Op( this, Op.Opcodes.PUSH, PHPNull.NULL));
        }
        code.setTick( generator.isTick() );
        return code;
    }

}
