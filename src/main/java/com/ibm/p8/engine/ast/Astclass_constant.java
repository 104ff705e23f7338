/*
 * Emits code to read a named class constant by pushing the constant name as a string and then
 * running CLASS_CONSTANT with the class name.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astclass_constant extends Ast {

    /**
     * Child positions of the class name and constant name tokens.
     */
    private static final int CLASS_NAME = 0;
    private static final int CONST_NAME = 2;
    private static final int EXPECTED_CHILDREN = 3;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstclass_constant(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        CodeType code = new CodeType();

        assert getNumChildren() == EXPECTED_CHILDREN;

        // push the constant name, then look it up in the named class
        NameString className = getChild(CLASS_NAME).getToken().toNameString();
        String constName = getChild(CONST_NAME).getToken().toString();
        PHPValue classConstantValue = PHPString.create(constName);
        // The pushed name is the operand CLASS_CONSTANT consumes; the result is dropped when no
        // value is wanted.
        code.add(new Op(this, Op.Opcodes.PUSHTEMP, classConstantValue));
        code.add(new Op(this, Op.Opcodes.CLASS_CONSTANT, className));
        if (!push) {
            code.add(new Op(this, Op.Opcodes.DROP));
        }
        code.setTick(generator.isTick());

        return code;
    }
}
