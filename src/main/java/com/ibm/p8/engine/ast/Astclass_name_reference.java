/*
 * Handles a class name given as an expression, as in new $cls: a literal name is exposed as a
 * constant string, and any other node is generated as an ordinary pushed expression.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

public class Astclass_name_reference extends Ast {

    private static final int CLASS_NAME = 0;
    private static final int EXPECTED_NUM_CHILDREN = 1;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstclass_name_reference(this);
    }

    /**
     * Only a non-literal class name may reach here; a literal name must be taken through
     * getConstantValue, and the assertion rejects it.
     */
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

        assert getNumChildren() == EXPECTED_NUM_CHILDREN;
        assert push == true; // can only ever happen as part of some other
        // expression
        Ast classNameNode = getChild(CLASS_NAME);

        if (classNameNode instanceof AstTerminal_T_STRING) {
            assert false : "constant case should be handled";
            return null;
        } else {
            return classNameNode.generate(generator, push, ctx);
        }
    }

    /**
     * Turns a literal class name into a PHP string built from the token's bytes. It returns null
     * for a computed name, so callers fall back to generate.
     */
    @Override
    public final PHPValue getConstantValue() {
        Ast classNameNode = getChild(CLASS_NAME);
        if (classNameNode instanceof AstTerminal_T_STRING) {
            return PHPString.create(((AstTerminal_T_STRING) classNameNode).getToken().toByteString());
        }
        return null;
    }

}
