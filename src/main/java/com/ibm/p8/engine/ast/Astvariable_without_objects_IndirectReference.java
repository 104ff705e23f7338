package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Reads a variable through an indirect reference. The VARIABLE child supplies the value used as
 * the name, and the INDIRECTION child appends its name code after it.
 */
public class Astvariable_without_objects_IndirectReference extends Ast {

    // indexes for child nodes
    /** <tt>Astsimple_indirect_reference</tt> **/
    public static final int INDIRECTION = 0;
    /** <tt>Astvariable_without_objects</tt> **/
    public static final int VARIABLE = 1;

    // number of expected children
    public static final int EXPECTED_NUM_CHILDREN = 2;

    public Astvariable_without_objects_IndirectReference(Astvariable_without_objects generic) {
        super(generic);
    }

    // Perform traversal on this ast node
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstvariable_without_objects_IndirectReference(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        assert (getNumChildren() == EXPECTED_NUM_CHILDREN);

        // generate the code of the variable to use as the name
        CodeType code = getChild(VARIABLE).generate(generator, true, ctx);

        // generate the code to evaluate the indirection
        Astsimple_indirect_reference indirectionNode = (Astsimple_indirect_reference) getChild(INDIRECTION);
        // The variable's value must already be pushed before the indirection code runs, so this
        // order cannot be swapped.
        code.add(indirectionNode.generateIndirectName(generator));

        // we know we are generating this for reading, eval on should append INDIRECT op
        // and then skip the normal path execution
        assert (ctx == ExecutionContext.READING);
        // add INDIRECT operation to generated code
        code.add(new Op(this, Op.Opcodes.INDIRECT));
        return code;
    }

    /**
     * This is the same sequence as generate without the INDIRECT op, leaving the computed name for
     * the caller. The inner variable is always generated for reading, whatever the caller's
     * context.
     */
    public CodeType generateVariableName(GeneratorContext generator) {
        assert (getNumChildren() == EXPECTED_NUM_CHILDREN);

        // generate the code of the variable to use as the name
        CodeType code = getChild(VARIABLE).generate(generator, true, ExecutionContext.READING);

        // generate the code to evaluate the indirection
        Astsimple_indirect_reference indirectionNode = (Astsimple_indirect_reference) getChild(INDIRECTION);
        code.add(indirectionNode.generateIndirectName(generator));

        return code;
    }

}
