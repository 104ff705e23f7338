/*
 * Compiles print. The argument, child 1, is evaluated for reading and passed to an ECHO op. When
 * the caller wants a value, the integer 1 is then pushed as the result of the expression.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 *  print: T_PRINT OptionalExpr
 */

public class Astpw_print extends Ast {

    private static final int EXPECTED_CHILDREN = 2;
    private static final int ARGUMENT = 1;

    @Override
    public void accept( AstVisitor avisitor ) {
        avisitor.visitAstpw_print( this );
    }

    @Override
    public CodeType generate( GeneratorContext generator, boolean push,ExecutionContext ctx ) {
        assert getNumChildren() == EXPECTED_CHILDREN;
        // no need to check ctx because value is READ_ONLY

        CodeType code = getChild( ARGUMENT ).generate( generator, true,ExecutionContext.READING);
        // ECHO consumes one stack value, so the argument's code must push exactly one.
        assert code.getPushCount() == 1 : "Print should only take one argument, got: "+ code.getPushCount(); // no more than one arg to print
        code.add( new Op( this, Op.Opcodes.ECHO ) );
        // Print used as a statement leaves nothing behind, which keeps the stack balanced.
        if( push ){
            code.add( new Op( this, Op.Opcodes.PUSH,PHPInteger.createInt( 1L )));
        }
        code.setTick( generator.isTick() );
        return code;
    }

}
