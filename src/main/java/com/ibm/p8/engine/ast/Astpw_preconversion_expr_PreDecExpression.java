/*
 * Compiles a prefix decrement. The target, child 1, is generated in READING_AND_PREPARING_WRITE
 * mode, and the last op of that code decides what follows. An instance property read (PROPERTY_RW)
 * or a static property read (STATIC_PROPERTY) is replaced by one fused INCDEC op that reuses its
 * name operands; any other target gets a plain PREDEC appended. The push flag is carried inside
 * the final op, so no DROP is added.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

/**
 *  pw_preconversion_expr: PreDecExpression
 */
public class Astpw_preconversion_expr_PreDecExpression extends Astpw_preconversion_expr {

    public Astpw_preconversion_expr_PreDecExpression( Astpw_preconversion_expr ast ) {
        super( ast );
    }

    @Override
    public void accept( AstVisitor avisitor ) {
        avisitor.visitAstpw_preconversion_expr_PreDecExpression( this );
    }

    /**
     *  pw_preconversion_expr: PreDecExpression
     *  \--T_DEC
     *  \--T_VARIABLE|T_DOLLAR|T_DOLLAR_OPEN_CURLY_BRACES | ArrayDereferencingExpression |ObjectPropertyExpression
     */
    @Override
    public CodeType generate( GeneratorContext generator, boolean push, ExecutionContext ctx ) {
        assert getNumChildren() == 2;
        CodeType code = new CodeType();

        code.addPush1( getChild( 1 ).generate( generator, true,ExecutionContext.READING_AND_PREPARING_WRITE ) );

        // The target's final op tells a property access apart from other targets; this needs the
        // target's code to be non-empty.
        Op lastLhs = code.get( code.size() - 1 );

        if( lastLhs.getOperation() == Op.Opcodes.PROPERTY_RW ){
            // pull off inc op
            code.remove( code.size() -1 );
            // For example, with --$o->p the PROPERTY_RW op is removed and its name and flag go
            // into one PROPERTY_INCDEC tagged PREDEC.
            code.add( new Op( this, Op.Opcodes.PROPERTY_INCDEC,lastLhs.getByteString(), lastLhs.getBool(), push, Op.IncDecOperation.PREDEC));
        } else if( lastLhs.getOperation() == Op.Opcodes.STATIC_PROPERTY ){
            Op op = code.remove(code.size() - 1);
            NameString className = op.getNameOperand();
            // The class name and property name move from the removed STATIC_PROPERTY op into the
            // fused op.
            code.add( new Op( this, Op.Opcodes.STATIC_PROPERTY_INCDEC,className, op.getByteString(), push, Op.IncDecOperation.PREDEC));
        }else{
            code.add( new Op( this, Op.Opcodes.PREDEC,push ));
        }
        code.setTick( generator.isTick() );
        return code;
    }
}
