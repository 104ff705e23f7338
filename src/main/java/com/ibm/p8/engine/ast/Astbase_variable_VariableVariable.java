/*
 * Generates opcodes for a variable whose name is computed at run time. The name is produced by
 * generateKeys, which evaluates the VARIABLE child and applies the indirection child's name code.
 * The eval, isset, unset and assign generators then emit local-variable ops with no name operand,
 * so they depend on that name having been generated first.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astbase_variable_VariableVariable extends WritableNode {

    /**
     * Child positions: the indirection node, then the expression giving the base name.
     */
    private static final int INDIRECTION = 0;
    private static final int VARIABLE = 1;
    private static final int EXPECTED_NUM_CHILDREN = 2;

    public Astbase_variable_VariableVariable(Ast ast) {
        super(ast);
    }

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstbase_variable_VariableVariable(this);
    }

    /**
     * One key is reported each way, matching the single name value that generateKeys pushes.
     */
    @Override
    public int countKeys() {
        return 1;
    }

    @Override
    public int countReverseKeys() {
        return 1;
    }

    /**
     * The run-time name serves as this node's key.
     */
    @Override
    public CodeType generateKeys(GeneratorContext generator) {
        assert getNumChildren() == EXPECTED_NUM_CHILDREN;
        return generateVariableName(generator, ExecutionContext.READING);
    }

    @Override
    public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        assert getNumChildren() == EXPECTED_NUM_CHILDREN;

        CodeType code = new CodeType();
        // Any context that may write, unset or iterate uses INDIRECT_W, so the variable can be
        // prepared for modification. Plain reads and isset use INDIRECT.
        if (ctx == ExecutionContext.PREPARING_WRITE ||
                ctx == ExecutionContext.PREPARING_UNSET ||
                ctx == ExecutionContext.READING_AND_PREPARING_WRITE ||
                ctx == ExecutionContext.PREPARING_FOREACH) {
            code.add(new Op(this, Op.Opcodes.INDIRECT_W));
        } else {
            code.add(new Op(this, Op.Opcodes.INDIRECT));
        }
        // The value is discarded when the caller does not want a result.
        if (!push) {
            code.add(new Op(this, Op.Opcodes.DROP));
        }

        return code;
    }

    /**
     * Evaluates the base variable and pushes it, then appends the indirection node's code to
     * derive the final name from it.
     */
    public CodeType generateVariableName(GeneratorContext generator, ExecutionContext ctx) {
        assert getNumChildren() == EXPECTED_NUM_CHILDREN;

        CodeType code = getChild(VARIABLE).generate(generator, true, ctx);

        // The INDIRECTION child is cast unchecked and must be an Astsimple_indirect_reference.
        Astsimple_indirect_reference indirectionNode = (Astsimple_indirect_reference) getChild(INDIRECTION);
        code.add(indirectionNode.generateIndirectName(generator));
        code.setTick(generator.isTick());
        return code;
    }

    @Override
    public CodeType generateIsSetEval(GeneratorContext generator, boolean doEmpty) {
        CodeType code = new CodeType();
        // The null name makes the op use the variable name supplied by the key code.
        code.add(new Op(this, Op.Opcodes.ISSET_LOCAL, (ByteString) null, doEmpty));
        return code;
    }

    @Override
    public CodeType generateUnsetEval(GeneratorContext generator) {
        CodeType code = new CodeType();
        code.add(new Op(this, Op.Opcodes.UNSET_LOCAL));
        return code;
    }

    @Override
    public CodeType generateAssignByValue(GeneratorContext generator, boolean leaveCloneOnStack) {
        CodeType code = new CodeType();
        // As with isset and unset, no name is embedded; the target is the run-time named local.
        code.add(new Op(this, Op.Opcodes.ASSIGN_VAL_LOCAL, leaveCloneOnStack));
        return code;

    }

    @Override
    public CodeType generateAssignByRef(GeneratorContext generator, boolean leaveOnStack, Referability referability,
            ExecutionContext ctx) {
        CodeType code = new CodeType();
        code.add(new Op(this, Op.Opcodes.ASSIGN_REF_LOCAL, leaveOnStack, referability));
        return code;
    }
}
