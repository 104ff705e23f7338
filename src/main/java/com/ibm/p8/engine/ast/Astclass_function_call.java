/*
 * Generates a static method call on a named class. The method is resolved through
 * FIND_STATIC_METHOD when its name is a literal token, or through FIND_STATIC_VAR_METHOD after
 * pushing a run-time name. The argument code then follows, and INVOKE_STATIC_METHOD runs the call.
 * The argument count, taken from the argument code's push count, is passed to both the find op and
 * the invoke op.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astclass_function_call extends Ast {

    /**
     * Child positions in a six-child node for the class, method name and parameter list.
     */
    private static final int SCOPED_CLASS_NAME = 0;
    private static final int SCOPED_FUNCTION_NAME = 2;
    private static final int SCOPED_PARAM_LIST = 4;
    private static final int SCOPED_EXPECTED_CHILDREN = 6;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstclass_function_call(this);
    }

    /**
     * Returns null when the method name is not a literal identifier, which signals that the name
     * must be computed at run time.
     */
    public NameString getMethodName() {
        Ast functionNameNode = getChild(SCOPED_FUNCTION_NAME);
        if (functionNameNode instanceof AstTerminal_T_STRING) {
            return functionNameNode.getToken().toNameString();
        }
        return null;
    }

    private CodeType generateFunctionName(GeneratorContext generator) {
        assert getMethodName() == null;

        Ast functionNameNode = getChild(SCOPED_FUNCTION_NAME);

        // the method name is computed at run time
        return functionNameNode.generate(generator, true, ExecutionContext.READING);
    }

    private NameString getClassName() {
        assert getNumChildren() == SCOPED_EXPECTED_CHILDREN;
        return getChild(SCOPED_CLASS_NAME).getToken().toNameString();
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        assert getNumChildren() == SCOPED_EXPECTED_CHILDREN : "Unexpected number of children in " + this;

        // The parameter list child may be absent, in which case the call has zero arguments.
        Astfunction_call_parameter_list
                paramList =
                (Astfunction_call_parameter_list) getChild(SCOPED_PARAM_LIST);
        CodeType paramCode = null;
        if (paramList != null) {
            paramCode = paramList.generate(generator);
        }
        // Each argument pushes one value, so the argument code's push count is the argument count.
        int actualParamCount = 0;
        if (paramCode != null) {
            actualParamCount = paramCode.getPushCount();
        }

        NameString methodName = getMethodName();

        CodeType code;
        if (methodName == null) {
            code = generateFunctionName(generator);
            code.add(new Op(this, Op.Opcodes.FIND_STATIC_VAR_METHOD, getClassName(), actualParamCount));
        } else {
            code = new CodeType();
            code.add(new Op(this, Op.Opcodes.FIND_STATIC_METHOD, getClassName(), methodName, actualParamCount));
        }

        if (paramCode != null) {
            code.add(paramCode);
        }

        // No result is requested (VOID) when push is false. Contexts that write, unset or iterate
        // request a REFERENCE, and all others request a VALUE.
        Op.ExpectedReturn
                isReturnValueRedundant =
                !push ? Op.ExpectedReturn.VOID
                        : ctx == ExecutionContext.PREPARING_WRITE || ctx == ExecutionContext.PREPARING_UNSET
                                ||
                                ctx == ExecutionContext.READING_AND_PREPARING_WRITE
                                || ctx == ExecutionContext.PREPARING_FOREACH ? Op.ExpectedReturn.REFERENCE
                                : Op.ExpectedReturn.VALUE;

        code.add(new Op(this, Op.Opcodes.INVOKE_STATIC_METHOD, actualParamCount, isReturnValueRedundant));

        // pushCount is now 0 as it pops the methodname and params and if push
        // pushes one back
        assert code.getPushCount() == (push ? 1 : 0) : code;
        return code;
    }

    /**
     * Reported as UNKNOWN, since nothing here checks whether the invoked method returns by
     * reference.
     */
    @Override
    public Referability isReferableNode() {
        // TODO: Check whether the method being invoked returns by reference
        return Referability.UNKNOWN;
    }
}
