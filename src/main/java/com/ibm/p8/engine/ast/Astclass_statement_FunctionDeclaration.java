/*
 * Compiles a method declared in a class into an executable body attached to its user-space
 * invocable. The statements are generated with a RETURN appended at the closing brace. The loop
 * stack is saved before and restored after, so loops outside the method do not affect its body. No
 * inline code is emitted at the declaration site.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.ExecutableCode;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.LoopNest;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.OpCodeExecutable;
import com.ibm.p8.engine.parser.model.Ast;

import java.util.Stack;

public final class Astclass_statement_FunctionDeclaration extends InvocableDeclarationNode {

    /**
     * Child positions within the eight-child method declaration node.
     */
    private static final int IS_REFERENCE = 2;
    public static final int FUNCTION_NAME = 3;
    private static final int PARAM_LIST = 5;
    public static final int METHOD_BODY = 7;
    private static final int EXPECTED_CHILDREN = 8;

    public Astclass_statement_FunctionDeclaration(Astclass_statement generic) {
        super(generic);
    }

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstclass_statement_FunctionDeclaration(this);
    }

    /**
     * True when the child at IS_REFERENCE carries a token.
     */
    @Override
    public boolean isReturnByReference() {
        return getChild(IS_REFERENCE).getToken() != null;
    }

    @Override
    protected int getNumExpectedChildren() {
        return EXPECTED_CHILDREN;
    }

    @Override
    protected Ast getParamListNode() {
        return getChild(PARAM_LIST);
    }

    @Override
    public String getFunctionName() {
        return getChild(FUNCTION_NAME).getToken().toString();
    }

    @Override
    public int getEndLineNumber() {
        Ast methodBody = getChild(METHOD_BODY);
        int endLineNumber;
        if (methodBody instanceof Astmethod_body) {
            // child 2 of the method body is its closing brace
            endLineNumber = getChild(METHOD_BODY).getChild(2).getLineNumber();
        } else // abstract function
        {
            endLineNumber = getLineNumber();
        }
        return endLineNumber;
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {

        // Saved so the loop stack can be restored after the body is generated, whether or not a
        // body exists.
        Stack<LoopNest> saveLoopStack = generator.saveLoopStack();

        CodeType code = new CodeType();

        // A method body with no children gets no compiled body, and only the loop stack is
        // restored.
        if (getChild(METHOD_BODY).getNumChildren() > 0) {
            // child 1 of the method body holds the statements, child 2 its end
            CodeType
                    bodyCode =
                    getChild(METHOD_BODY).getChild(1).generate(generator, false,
                            ExecutionContext.READING);
            Ast functionEnd = getChild(METHOD_BODY).getChild(2);
            // The trailing RETURN, tagged with the closing brace's node, ends the body when
            // execution reaches its end.
            bodyCode.add(new Op(functionEnd, Op.Opcodes.RETURN, false));

            // restore the loopstack here, so encountering a nested function
            // declaration doesn't result in
            // dumping an opcode.goto to the nested function declaration
            generator.restoreLoopStack(saveLoopStack);

            UserSpaceInvocable
                    function =
                    getUserSpaceInvocable(generator.getRuntime(), generator.isTick(), generator.isDebug());
            // The opcodes are wrapped as an executable bound to the invocable and stored as its
            // body.
            ExecutableCode functionBody = new OpCodeExecutable(bodyCode, function);
            function.setBodyCode(functionBody);
        } else {
            generator.restoreLoopStack(saveLoopStack);
        }
        // Always empty: the method runs only when invoked, never inline where it is declared.
        return code;
    }
}
