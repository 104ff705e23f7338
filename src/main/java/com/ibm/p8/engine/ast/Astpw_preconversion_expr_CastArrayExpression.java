/*
 * Compiles an (array) cast whose operand is child 1. getConstantValue folds a constant operand
 * through Operators.arrayCast, and generate uses that folded code through getConstantCode when
 * there is any. Otherwise it emits the operand's code followed by a CASTARRY op.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

/**
 * <code>pw_preconversion_expr: BinaryCastExpression[BINARY_CAST__ARRY]</code>.<p>
 */
public class Astpw_preconversion_expr_CastArrayExpression extends Astpw_preconversion_expr {

    public Astpw_preconversion_expr_CastArrayExpression( Astpw_preconversion_expr ast ) {
        super( ast );
    }

    @Override
    public void accept( AstVisitor avisitor ) {
        avisitor.visitAstpw_preconversion_expr_CastArrayExpression( this );
    }

     /**
     * <code>pw_preconversion_expr: BinaryCastExpression[BINARY_CAST__ARRY]</code>.<p>
     */
    @Override
    public CodeType generate( GeneratorContext generator, boolean push,ExecutionContext ctx ) {
        // Child 0 is never read here; child 1 alone is generated or folded.
        assert getNumChildren() == 2;
        // no need to check ctx because value is READ_ONLY

        CodeType code = getConstantCode(push);
        // A null from getConstantCode means nothing was folded, so the cast happens at run time.
        // With push false nothing is emitted at all.
        if (code == null) {
            code = new CodeType();
            if (push) {
                code.addPush1( getChild( 1 ).generate( generator, true,ExecutionContext.READING) );
                code.add( new Op( this, Op.Opcodes.CASTARRY));
            }
        }
        code.setTick( generator.isTick() );
        return code;
    }

    @Override
    public PHPValue getConstantValue(){
        PHPValue operand = getChild( 1 ).getConstantValue();
        // A null operand means it is not a compile-time constant, which makes this cast
        // non-constant too.
        if(operand == null){
            return null;
        }
        return Operators.arrayCast( operand);
    }

}
