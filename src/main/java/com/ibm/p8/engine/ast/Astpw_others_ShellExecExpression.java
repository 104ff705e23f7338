package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.CallSiteParams;
import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Functions;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.ExpectedReturn;
import com.ibm.p8.engine.opcode.Op.Opcodes;
import com.ibm.p8.engine.parser.core.Parser;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Backtick expression, compiled as a call to shell_exec with child 1 as its only argument.
 */
public class Astpw_others_ShellExecExpression extends Astpw_others {

	public static final int EXPR = 1;
	
	/** Number of children a node of this class has */
	public static final int NUM_CHILDREN = 3;
	
	/** the function a backtick expression is compiled into a call of */
	private NameString functionName = new NameString("shell_exec");
	
	public Astpw_others_ShellExecExpression(Astpw_others generic) {
		super(generic);
	}
	

	@Override
	public void accept(AstVisitor visitor) {
	    visitor.visitAstpw_others_ShellExecExpression(this);
	}
	
	/**
	 * This node has 3 children ; 1 - expr_or_reference
	 *
	 */
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {


		CodeType code = new CodeType();

		assert (NUM_CHILDREN == getNumChildren());

		
		/* Use a temporary fake call class to ensure parameters are processed with the right
		 * property and variable settings.
		 */
		
		Functions functions = generator.getRuntime().getFunctions();
		// The callee is looked up by name at generation time and shared by PREPARE_CALL and CALL.
		Invocable callee = functions.lookupScriptFunction(functionName);
		CallSiteParams callSiteParams = new CallSiteParams(callee);
		
		/* use a fake paramlist and callnode */
		Ast param = getChild(EXPR);
		// A synthetic parameter-list subtree wraps the child, so the normal call-parameter path
		// handles it.
		Astfunction_call_parameter_list paramList = new Astfunction_call_parameter_list();
		Astnon_empty_function_call_parameter_list neparamList = new Astnon_empty_function_call_parameter_list();
		paramList.addChild(new Parser(), neparamList, null );
		Astnon_empty_function_call_parameter neparam = new Astnon_empty_function_call_parameter();
		neparamList.addChild(new Parser(), neparam, null );
		neparam.addChild(new Parser(),param,null);
		
		/* Prepare the parameters for this call site */
		
		paramList.prepare(generator.getRuntime(), callSiteParams);

		/* Generate opcodes for the parameters */

		CodeType paramCode = paramList.generate(generator, callSiteParams);
		// The argument count is taken from the generated code rather than assumed to be 1.
		// PREPARE_CALL and CALL must both receive it.
		int actualParamCount = paramCode.getPushCount();

		code.add(new Op(this, Opcodes.PREPARE_CALL, callee,false,actualParamCount));

		code.add(paramCode);

		// VOID when the result is unused, REFERENCE only when pushing in a PREPARING_WRITE
		// context, and VALUE otherwise.
		ExpectedReturn expectedReturn = !push ? 
				ExpectedReturn.VOID : 
				  ctx != ExecutionContext.PREPARING_WRITE ? 
						  ExpectedReturn.VALUE : 
				ExpectedReturn.REFERENCE;

		code.add(new Op(this, Opcodes.CALL, callee, actualParamCount,expectedReturn,false));
		
		assert (code.getPushCount() == (push ? 1 : 0)) : code;
		return code;
	}
}
