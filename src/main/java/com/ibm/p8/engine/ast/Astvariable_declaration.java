/*
 * Generates code for a three-child declaration node whose name token sits at child 0 and value at
 * child 2. A name equal to TICKS, ignoring case, generates the value pushed, appends a TICKER op
 * and calls the generator's pushTick; any other name generates the value without pushing.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astvariable_declaration extends Ast {

    // Tree children constants
    private static final int STRING_POS = 0;
    private static final int VALUE_POS = 2;

    private static final int EXPECTED_CHILDREN = 3;
    private static final String TICKS = "TICKS";

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstvariable_declaration(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        assert (getNumChildren() == EXPECTED_CHILDREN);

        String name = getChild(STRING_POS).getToken().toString();
        CodeType code;
        // Case is ignored, so "ticks" or "Ticks" also take this branch.
        if (name.equalsIgnoreCase(TICKS)) {
            // specify code ticks
            code = getChild(VALUE_POS).generate(generator, true, ctx);
            // The value was generated with push set to true, so the TICKER op comes after it in
            // the code.
            code.add(new Op(this, Op.Opcodes.TICKER, true));
            generator.pushTick();
        } else {
            code = getChild(VALUE_POS).generate(generator, false, ctx);
        }
        // Both branches must end with a push count of zero.
        assert (code.getPushCount() == 0);
        return code;
    }

}
