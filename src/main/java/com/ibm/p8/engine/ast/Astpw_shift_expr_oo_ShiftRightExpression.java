/*
 * Compiles a right shift of child 0 by the count in child 2. getConstantValue folds two constant
 * operands through Operators.bitwiseShiftRight, and generate uses that folded code through
 * getConstantCode when there is any. Otherwise generate pushes the value and then the count, emits
 * BITSRIGHT, and adds DROP when no result is wanted.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

/**
 * <code>pw_shift_expr_oo: BinaryShiftExpression[BINARY_SHIFT_RIGHT]</code>.<p>
 */
public class Astpw_shift_expr_oo_ShiftRightExpression extends Astpw_shift_expr_oo {

    public Astpw_shift_expr_oo_ShiftRightExpression( Astpw_shift_expr_oo ast ) {
        super( ast );
    }

    @Override
    public void accept( AstVisitor avisitor ) {
        avisitor.visitAstpw_shift_expr_oo_ShiftRightExpression( this );
    }

     /**
      * Uses the folded constant if there is one; otherwise pushes both operands
      * and shifts right.
      */
    @Override
    public CodeType generate( GeneratorContext generator, boolean push,ExecutionContext ctx ) {
        CodeType code = getConstantCode(push);
        if( code == null ){
            code = new CodeType();
            // The value is pushed before the count, and unlike the arithmetic nodes no operands
            // are reordered.
            code.addPush1( getChild( 0 ).generate( generator, true ,ctx) );
            code.addPush1( getChild( 2 ).generate( generator, true ,ctx) );
            code.add( new Op( this, Op.Opcodes.BITSRIGHT) );
            // BITSRIGHT leaves a result, so a shift used as a statement must drop it.
            if ( !push ) {
                code.add( new Op( this, Op.Opcodes.DROP ) );
            }
                code.setTick(generator.isTick());
        }
        return code;
    }

    @Override
    public PHPValue getConstantValue(){
        PHPValue lhs = getChild( 0 ).getConstantValue();
        PHPValue rhs = getChild( 2 ).getConstantValue();
        // Any non-constant side stops folding. For example, 8 >> 2 folds through
        // Operators.bitwiseShiftRight.
        if(lhs == null || rhs == null){
            return null;
        }
        return Operators.bitwiseShiftRight( lhs, rhs);
    }

}
