package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.CallSiteParams;
import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Functions;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.UserSpaceInvocable;
import com.ibm.p8.engine.core.util.NameString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.opcode.Op.ExpectedReturn;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.p8.engine.xapi.impl.InvocableFunction;

import java.lang.reflect.Method;

/**
 * Node for a call by function name. Child FUNCTION_NAME holds the name (a T_STRING or an
 * expression) and child PARAM_LIST holds the arguments. generate() asserts exactly
 * EXPECTED_CHILDREN children.
 */
public class Astfunction_call extends Ast {

	// Numbers of all of the children (for validation)
	private static final int FUNCTION_NAME = 0;
	private static final int PARAM_LIST = 2;
	private static final int EXPECTED_CHILDREN = 4;

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstfunction_call(this);
	}

	/** Get the CallSiteParams for this call if resolvable. Returns null if not resolvable. */
	public CallSiteParams getCallSiteParamsForGen(GeneratorContext generator) {
		CallSiteParams returnCSP = null;

		// Check for PHPscript function of that name.
		NameString functionName = getFunctionName();
		if( functionName != null ) {
			// Lookup in user-defined functions.
			if( generator.isFunctionDefined(functionName) ) {
				Invocable callee = generator.lookupScriptFunction(functionName);
				assert callee != null;
				if( callee instanceof UserSpaceInvocable ) {
					// Not builtin.
					// Create a CallSiteParams to hold the execution contexts for each param.
					returnCSP = new CallSiteParams(callee);
					Astfunction_call_parameter_list paramList = (Astfunction_call_parameter_list) getChild(PARAM_LIST);
					paramList.prepare(generator.getRuntime(), returnCSP);
				}
			}
			// Test for extension function.
			// Only works if resolveExtensions is set...
			RuntimeInterpreter runtime = generator.getRuntime();
			// This check runs even when a user function was already found. If both lookups
			// succeed, the extension callee replaces the user-space one in returnCSP.
			if (runtime.getOptions().isResolveExtensionsEnabled()) {
				Functions functions = runtime.getFunctions();
				Invocable callee = functions.lookupFunctionNoError(functionName);
				if( callee != null && callee instanceof InvocableFunction ) {
					// Create a CallSiteParams to hold the execution contexts for each param.
					returnCSP = new CallSiteParams(callee);
					Astfunction_call_parameter_list paramList = (Astfunction_call_parameter_list) getChild(PARAM_LIST);
					paramList.prepare(generator.getRuntime(), returnCSP);
				}
			}

		}
		
		// Now if direct, check it matches the callee specifics.
		if (returnCSP != null && returnCSP.getCallee() instanceof InvocableFunction ) {			
			Method m = ((InvocableFunction)returnCSP.getCallee()).getDirectMethod();
			// Direct calls need an exact arity match. For example, a Java method taking two
			// parameters called with three arguments stays indirect.
			if (m != null && m.getParameterTypes().length == returnCSP.getParameterCount()) returnCSP.setDirect(true);
		}
		
		return returnCSP;
	}


	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		assert getNumChildren() == EXPECTED_CHILDREN: getNumChildren();

		// Check for PHPscript function or extension.
		CallSiteParams callSiteParams = getCallSiteParamsForGen(generator);		
		Astfunction_call_parameter_list paramList = (Astfunction_call_parameter_list) getChild(PARAM_LIST);
		
		// Do we want a return value?
		//  - push indicates if we want an op_push
		//  - ctx indicates if we want to store this in a variable
		ExpectedReturn expectedReturn = (push == false) ? ExpectedReturn.VOID :
		  ( (ctx == ExecutionContext.PREPARING_WRITE ||
		     ctx == ExecutionContext.PREPARING_FOREACH ||
		     ctx == ExecutionContext.PREPARING_UNSET ||
		     ctx == ExecutionContext.READING_AND_PREPARING_WRITE ) ? ExpectedReturn.REFERENCE : ExpectedReturn.VALUE );
		
		// ***************************
		// * PHPesque generation
		// ***************************
		CodeType code = new CodeType();

		// The callee was not resolved at compile time, so it is looked up by name at run time and
		// the arguments are generated without pass semantics.
		if (callSiteParams == null) {
			Ast functionNameNode = getChild(FUNCTION_NAME);
			CodeType parameterCode = paramList.generate(generator);
			int actualParamCount = parameterCode.getPushCount();

			if( functionNameNode instanceof AstTerminal_T_STRING ) {	
				// Use OpFunction* as not compiled.
				code.add(new Op(this, Op.Opcodes.FIND_FUNCTION, functionNameNode.getToken().toNameString(), actualParamCount));
			}
			else {
				// Not constant functionNameNode - we must eval it.
				code.addPush1( getChild(FUNCTION_NAME).generate(generator, true, ExecutionContext.READING) );
				code.add(new Op(this, Op.Opcodes.FIND_VAR_FUNCTION,  actualParamCount));				
			}	
			
			code.add(parameterCode);
			code.add(new Op(this, Op.Opcodes.INVOKE_FUNCTION, actualParamCount, expectedReturn ));
		}
		else {
			// Use PREPARE_CALL/CALL instead... 
			Invocable invocable = callSiteParams.getCallee();
			assert invocable != null;

			// Disabling direct calls in options overrides any setting on CallSiteParams.
			boolean directDisabled = generator.getRuntime().getOptions().isDirectCallDisabled();
			
			// The branch offset starts at 0 and is set by resolveBranch once the argument code
			// length is known. A direct call also needs the options not to disable it.
			Op prepareOp = new Op(this, Op.Opcodes.PREPARE_CALL, invocable, (callSiteParams.isDirect() && !directDisabled), 0);
			code.add(prepareOp);
			int actualParamCount = code.add( paramList.generate(generator, callSiteParams) );
			// Resolve the branch in prepareOp past the argument code.
			prepareOp.resolveBranch(actualParamCount);
			code.add(new Op(this, Op.Opcodes.CALL, invocable, actualParamCount, expectedReturn, (callSiteParams.isDirect() && !directDisabled)) );
		}

		// Invariant: the call leaves exactly one value when push is true and none otherwise.
		assert code.getPushCount() == (push?1:0) :code;
		return code;
	}

	/** Always handled differently in CallSiteParams handling, so return UNKNOWN. */
	@Override
	public Referability isReferableNode() {
		return Referability.UNKNOWN;
	}

	/** @return the function name NameString for this call, or null if not constant (closure or similar). */
	public NameString getFunctionName() {
		Ast functionNameNode = getChild(FUNCTION_NAME);
		if( functionNameNode instanceof AstTerminal_T_STRING ) {
			return functionNameNode.getToken().toNameString();
		}
		return null;
	}
}
