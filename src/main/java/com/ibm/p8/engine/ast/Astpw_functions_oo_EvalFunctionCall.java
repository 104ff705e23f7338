/*
 * Compiles an eval call. The CONTENTS child is generated so its value is pushed, then an EVAL op
 * tagged with a pseudo file name consumes it. A DROP discards the result when push is false.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

public class Astpw_functions_oo_EvalFunctionCall extends Astpw_functions_oo {

    public Astpw_functions_oo_EvalFunctionCall(Astpw_functions_oo x) {
        super(x);
    }

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAstpw_functions_oo_EvalFunctionCall(this);
    }

    public static final int EVAL = 0;
    public static final int CONTENTS = 2;
    public static final int NUM_CHILDREN = 4;

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        // The node must have exactly four children. Only CONTENTS (index 2) is read here; the EVAL
        // index is not used by this method.
        assert NUM_CHILDREN == getNumChildren();

        // The code is always pushed, whatever push says, because the EVAL op needs it on the
        // stack.
        CodeType code = getChild(CONTENTS).generate(generator, true, ctx);

        // The eval'd code is reported as coming from the calling file and line
        String parentFile = getFileName();
        int line = getLineNumber();
        String opcodeFileName = parentFile+"("+line+") : eval()'d code";
        code.add(new Op(this,Op.Opcodes.EVAL, opcodeFileName));

        if (!push) {
            code.add(new Op(this,Op.Opcodes.DROP));
        }

        return code;
    }

}
