/*
 * Compiles instanceof. generate raises a compile-error pre-execution report when the lhs is not
 * referable, unless it is an (object) cast, and still generates the code. It pushes the lhs value,
 * then emits INSTANCEOF with the class name when the rhs is constant; otherwise it pushes the rhs
 * value and emits INSTANCEOF with no name. The result is dropped when push is false.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astpw_instanceof_oo extends Ast
{

    /**
     * Child 1, the operator, is skipped; only the lhs and the class child are read.
     */
    private static final int LHS = 0;
    private static final int RHS = 2;
    private static final int EXPECTED_NUM_CHILDREN = 3;

    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstpw_instanceof_oo(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        assert getNumChildren() == EXPECTED_NUM_CHILDREN;

        // if lhs not referable, raise an error (unless it's an (object) cast)
        Ast lhs = getChild(LHS);
        Referability lhsReferable = lhs.isReferableNode();

        // Only IS_NOT_REFERABLE triggers the error; any other referability, such as IS_REFERABLE
        // from a by-reference assignment, passes.
        if (lhsReferable == Referability.IS_NOT_REFERABLE && !(lhs instanceof Astpw_preconversion_expr_CastObjectExpression)) {
            generator.getRuntime().raisePreExecError(ErrorType.E_COMPILE_ERROR, "Class.InstanceOfBadObject", null, getFileName(), getLineNumber());
        }

        // CODE: EVAL/PUSH, ...
        CodeType code = lhs.generate(generator, true, ExecutionContext.READING);

        Ast rhs = getChild(RHS);

        // CODE3: INSTANCEOF[("className")]
        //
        // if we know rhs at compile time, we can use the constant
        // class name, otherwise pass in the value

        PHPValue constantClass = rhs.getConstantValue();

        // A constant rhs is turned into a NameString carried by the op, so no class value is
        // pushed.
        if (constantClass != null) {
            code.add(new Op(this, Op.Opcodes.INSTANCEOF, constantClass.getPHPString().toNameString()));
        } else {
            code.add(rhs.generate(generator, true, ExecutionContext.READING));
            code.add(new Op(this, Op.Opcodes.INSTANCEOF));
        }

        // With push false the result is dropped, so nothing is left on the stack.
        if (!push) {
            // CODE: DROP
            code.add(new Op(this, Op.Opcodes.DROP));
        }

        code.setTick(generator.isTick());

        return code;
    }
}
