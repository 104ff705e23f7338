/*
 * Compiles a scalar node by emitting the code of its children in order, with a special case for a
 * binary-marked string. When there are exactly four children and child 0 is the binary marker,
 * only the string at child 2 is generated, and it is the only source of a constant value. Every
 * other shape generates all children and reports no constant.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.model.Ast;

public class Astscalar extends Ast {

    private static final int BINARY                         = 0;
    private static final int BINARY_NUM_CHILDREN            = 4;
    private static final int STRING                         = 2;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstscalar(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

        CodeType code = getConstantCode(push);

        // The labelled block lets the binary case leave with break stop, which skips the loop that
        // would also emit the marker and the other children.
        stop: if (code == null) {

            code = new CodeType();
            // TODO can we optimize away the push PUSH_CONST code here?

            switch (getNumChildren()) {
                // The marker is recognised either by the kind T_BINARY or, when it has no token, by
                // being an Astpossibly_binary node.
                case BINARY_NUM_CHILDREN:
                    Ast binnode = getChild(BINARY);
                    Token bin = binnode.getToken();
                    if (bin == null) {
                        if (binnode instanceof Astpossibly_binary) {
                            Ast node = getChild(STRING);
                            code.add(node.generate(generator, push, ctx));
                            break stop;
                        }
                        // A marker node without a token that is not Astpossibly_binary leaves the
                        // switch, so the loop below generates all four children.
                        break; // Unexpected, don't optimize
                    }
                    if (bin.getKind() == PHPParsersym.T_BINARY) {
                        Ast node = getChild(STRING);
                        code.add(node.generate(generator, push, ctx));
                        break stop;
                    }
            }

            for (int i = 0; i < getNumChildren(); ++i) {
                Ast node = getChild(i);
                code.add(node.generate(generator, push, ctx));
            }
        }
        // The tick flag is set only when the generator asks for ticks; otherwise any flag already
        // on the code is left as it is.
        if (generator.isTick()) {
            code.setTick(generator.isTick());
        }
        return code;
    }

    @Override
    public PHPValue getConstantValue() {
        switch (getNumChildren()) {
            case BINARY_NUM_CHILDREN:
                Ast binnode = getChild(BINARY);
                Token bin = binnode.getToken();
                if (bin == null) {
                    if (binnode instanceof Astpossibly_binary) {
                        return getChild(STRING).getConstantValue();
                    }
                    break; // Unexpected, don't optimize
                }
                if (bin.getKind() == PHPParsersym.T_BINARY) {
                    return getChild(STRING).getConstantValue();
                }
        }
        return null;
    }

}
