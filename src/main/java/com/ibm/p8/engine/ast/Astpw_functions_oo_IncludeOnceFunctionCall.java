/*
 * Compiles an include_once call the same way as the include node. The ARG value is pushed, then
 * INCLUDE runs with operand 1, and DROP follows when no value is wanted.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

public class Astpw_functions_oo_IncludeOnceFunctionCall extends Astpw_functions_oo {

    public Astpw_functions_oo_IncludeOnceFunctionCall(Astpw_functions_oo x) {
        super(x);
    }


    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstpw_functions_oo_IncludeOnceFunctionCall(this);
    }


    public static final int ARG = 1;


    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        // ctx is replaced by READING and push by true, because INCLUDE needs the path value on the
        // stack.
        CodeType code = getChild(ARG).generate(generator, true, ExecutionContext.READING);

        // Created from the name of the include function
        code.add(new Op(this,Op.Opcodes.INCLUDE, 1));

        // Without this DROP, a statement-level include_once would leave its result on the stack.
        if (!push) {
            code.add(new Op(this,Op.Opcodes.DROP));
        }

        return code;
    }
}
