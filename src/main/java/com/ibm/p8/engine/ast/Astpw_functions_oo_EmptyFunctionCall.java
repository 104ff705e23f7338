/*
 * Compiles an empty() call. The child at index EXPR is generated through generateKeysFirstIsSet,
 * and its result is discarded when the caller asks for no value.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

public class Astpw_functions_oo_EmptyFunctionCall extends Astpw_functions_oo {


    public Astpw_functions_oo_EmptyFunctionCall(Astpw_functions_oo x) {
        super(x);
    }

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstpw_functions_oo_EmptyFunctionCall(this);
    }

    public static final int EXPR = 2;

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

        // The child is fetched as writable and always generated with true, so a value is left on
        // the stack even when push is false; the DROP below removes it.
        CodeType code = getWritableChild(generator.getRuntime(),EXPR).generateKeysFirstIsSet(generator,true);

        if (!push) {
            code.add(new Op(this,Op.Opcodes.DROP));
        }

        return code;
    }

}
