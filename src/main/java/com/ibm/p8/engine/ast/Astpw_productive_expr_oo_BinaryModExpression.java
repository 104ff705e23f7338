/*
 * Compiles the remainder of child 0 modulo child 2. getConstantValue folds two constant operands
 * through Operators.remainder, and generate uses that folded code through getConstantCode when
 * there is any. Otherwise generate pushes both operands and emits REM, followed by DROP when no
 * result is wanted. A constant int or double zero divisor is never folded, so the run-time REM
 * handles that case.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

/**
 * <code>pw_productive_expr_oo: BinaryArithmeticExpression[BINARY_MOD]</code>.<p>
 */
public class Astpw_productive_expr_oo_BinaryModExpression extends Astpw_productive_expr_oo {

    public Astpw_productive_expr_oo_BinaryModExpression( Astpw_productive_expr_oo ast ) {
        super( ast );
    }

    @Override
    public void accept( AstVisitor avisitor ) {
        avisitor.visitAstpw_productive_expr_oo_BinaryModExpression( this );
    }

     /**
      * Uses the folded constant if there is one; otherwise pushes both operands
      * and takes the remainder. A variable on the left is evaluated last and swapped back.
      */
    @Override
    public CodeType generate( GeneratorContext generator, boolean push,ExecutionContext ctx ) {
        CodeType code = getConstantCode(push);
        if( code == null ){
            code = new CodeType();
            // For $a % f(), f() runs first and $a is read afterwards, so $a reflects any change
            // f() makes to it. SWAP then puts $a back below the divisor, the same order the else
            // branch pushes.
            if( getChild( 0 ) instanceof AstTerminal_T_VARIABLE ) {
                // reverse args
                code.addPush1( getChild( 2 ).generate( generator, true ,ctx) );
                code.addPush1( getChild( 0 ).generate( generator, true ,ctx) );
                code.add( new Op( this, Op.Opcodes.SWAP ) );
            }else {
                code.addPush1( getChild( 0 ).generate( generator, true ,ctx) );
                code.addPush1( getChild( 2 ).generate( generator, true ,ctx) );
            }
            code.add( new Op( this, Op.Opcodes.REM ) );
            // REM always leaves a result, so a remainder used as a statement must drop it.
            if ( !push ) {
                code.add( new Op( this, Op.Opcodes.DROP ) );
            }
            // Folded code returned by getConstantCode skips this tick update.
            code.setTick(generator.isTick());
        }
        return code;
    }

    @Override
    public PHPValue getConstantValue(){
        PHPValue lhs = getChild( 0 ).getConstantValue();
        PHPValue rhs = getChild( 2 ).getConstantValue();
        if(lhs == null || rhs == null){
            return null;
        }
        // Both 0 and 0.0 block folding, and so does -0.0 because it compares equal. For example, 7
        // % 3 folds through Operators.remainder, while 7 % 0 returns null and is compiled as a
        // REM.
        if(rhs.getType() == PHPValue.Types.PHPTYPE_INT && rhs.getInt() == 0 ||
                rhs.getType() == PHPValue.Types.PHPTYPE_DOUBLE && rhs.getDouble() == 0d){
            // don't constant fold a modulo by zero, leave it to run time
            return null;
        }
        return Operators.remainder( lhs, rhs);
    }

}
