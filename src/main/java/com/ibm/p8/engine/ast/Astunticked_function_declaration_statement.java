/*
 * Compiles a user function declaration. The body becomes its own opcode sequence attached to a
 * UserSpaceInvocable, while the code returned to the caller holds at most one ADDFUNC op. Children
 * sit at fixed indexes, and the name, the reference marker, the parameter list and the closing
 * brace are each read from their own slot. generate compiles the body between a save and a restore
 * of the generator's loop stack, so the enclosing loop state is put back once the body is done.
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

public final class Astunticked_function_declaration_statement extends InvocableDeclarationNode {

    public static final int ID = 0;
    public static final int IS_REFERENCE = 1;
    public static final int FUNCTION_NAME = 2;
    public static final int LEFT_BRACE = 3;
    public static final int PARAM_LIST = 4;
    public static final int RIGHT_BRACE = 5;
    public static final int OPEN_CURLY = 6;
    public static final int FUNCTION_BODY = 7;
    public static final int CLOSE_CURLY = 8;
    public static final int NUM_CHILDREN = 9;

	/**
	 * Index carried by the ADDFUNC op; a negative value makes generate emit no ADDFUNC at all. It
	 * stays 0 until setDynamicIndex is called.
	 */
	private int dynamicFunctionIndex;
	

	public int getDynamicIndex(){
		return dynamicFunctionIndex;
	}
	
	public void setDynamicIndex(int dynamicFunctionIndex){
		this.dynamicFunctionIndex = dynamicFunctionIndex;
	}
	
    @Override
    public void accept(AstVisitor visitor) {

        visitor.visitAstunticked_function_declaration_statement(this);
    }

    @Override
    public String getFunctionName() {
        return getChild(FUNCTION_NAME).getToken().toString();
    }

    @Override
    public boolean isReturnByReference() {
        // A token on child 1 marks a function that returns by reference; no token means it returns
        // by value.
        return getChild(IS_REFERENCE).getToken() != null;
    }

    @Override
    public Ast getParamListNode() {
        return getChild(PARAM_LIST);
    }

    @Override
    protected int getNumExpectedChildren() {
        return NUM_CHILDREN;
    }

    @Override
    // For AstunticketFunction, we have the end of the function body
    public int getEndLineNumber() {
        // Read from the closing brace, so it gives the line where the body ends.
        return getChild(CLOSE_CURLY).getLineNumber();
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
        Stack<LoopNest> saveLoopStack = generator.saveLoopStack();

        CodeType code = new CodeType();
        CodeType bodyCode = getChild(FUNCTION_BODY).generate(generator, false, ExecutionContext.READING);

        Ast functionEnd = getChild(CLOSE_CURLY);
        // Ensures the body code ends in a RETURN op placed at the closing brace, even when the
        // source body has no return statement.
        bodyCode.add(new Op(functionEnd, Op.Opcodes.RETURN,  false));

        // Restored only after the body and its RETURN are generated, so loop state set up while
        // compiling the body does not carry into the code around the declaration.
        generator.restoreLoopStack(saveLoopStack);
        
        if(dynamicFunctionIndex >= 0){
        	code.add(new Op(this, Op.Opcodes.ADDFUNC, dynamicFunctionIndex));
        }
        // The invocable is built from the runtime, tick and debug settings and gets the body code
        // here; the body is not part of the returned code, which is empty when the index is
        // negative.
        UserSpaceInvocable function = getUserSpaceInvocable( generator.getRuntime(),  generator.isTick(),   generator.isDebug());
        ExecutableCode functionBody =  new OpCodeExecutable(bodyCode,function);
        function.setBodyCode(functionBody);
        
        return code;
    }

}
