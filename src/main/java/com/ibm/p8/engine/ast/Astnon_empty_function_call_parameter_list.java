package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.CallSiteParams;
import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.reflection.XAPIPassSemantics;

/**
 * Argument list as a left-recursive tree of nested lists, parameters and commas. Parameters are
 * numbered 0-based, left to right, by walking nested lists first.
 */
public class Astnon_empty_function_call_parameter_list extends Ast {
	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstnon_empty_function_call_parameter_list(this);
	}

	/** Rebuild all execution contexts for a call to a declared function.
	 *  @param callSiteParams the call to establish execution contexts for...
	 *  @param paramPosition the current first 0 based index to establish the execution context on.
	 *  @return the next paramPosition.
	 */
	public int establishAllExecutionContexts(CallSiteParams callSiteParams, int paramPosition) {
		for (int i=0; i<getNumChildren(); i++) {

			Ast child = getChild(i);
			
			if( child instanceof Astnon_empty_function_call_parameter_list ) {
				paramPosition =  ((Astnon_empty_function_call_parameter_list)child).establishAllExecutionContexts(callSiteParams, paramPosition);	
			}
			else if( child instanceof Astnon_empty_function_call_parameter ) {
				ExecutionContext ctx = ((Astnon_empty_function_call_parameter)child).establishExecutionContext(callSiteParams.getCallee(), paramPosition);
				callSiteParams.getExeContexts().add(paramPosition++, ctx);
			}
			else {
				assert(child instanceof AstTerminal_T_COMMA): "unexpected node" + child.getClass();
			}
		}
		return paramPosition;
	}

	/**
	 * Recursion returns both the generated code and the next free parameter position.
	 */
	static class GenerateReturn {
		private CodeType code;
		private int paramPosition;

		GenerateReturn( CodeType inCode, int inParamPosition) {
			code = inCode;
			paramPosition = inParamPosition;
		}

		public CodeType getCode() {
			return code;
		}
		public void setCode(CodeType code) {
			this.code = code;
		}
		public int getParamPosition() {
			return paramPosition;
		}
		public void setParamPosition(int paramPosition) {
			this.paramPosition = paramPosition;
		}
	}

	/**
	 * Generates the arguments for a call to a declared function/method.
	 *  
	 * @param generator the generator
	 *  @param paramPosition the current first 0 based index to establish the execution context on.
	 *  @return the code and the next paramPosition.
	 */
	public GenerateReturn generate(GeneratorContext generator, boolean push, CallSiteParams callSiteParams, int paramPosition) {
		assert push;
		CodeType code = new CodeType();
		
		for (int i=0; i<getNumChildren(); i++) {
			
			Ast child = getChild(i);
			
			if( child instanceof Astnon_empty_function_call_parameter_list ) {
				GenerateReturn gr = ((Astnon_empty_function_call_parameter_list)child).generate(generator, true, callSiteParams, paramPosition);
				paramPosition = gr.getParamPosition();
				code.addPush( gr.getCode() );
			}
			else if( child instanceof Astnon_empty_function_call_parameter ) {
				// Pass the execution context in...
				code.addPush( child.generate(generator, true, callSiteParams.getExeContexts().get(paramPosition)) );

				XAPIPassSemantics passType = callSiteParams.getCallee().getParameterPassSemantics(paramPosition);
				
				switch ( passType ) {
				case ByValue: 
					
					// Only the by-value preparation carries the direct-call flag.
					code.add(new Op(this, Op.Opcodes.PREPARE_ARG_BY_VALUE, callSiteParams.isDirect(), paramPosition));
					break;

				case PreferByReference:

					// Check if the parameter gave a known referable...
					switch (((Astnon_empty_function_call_parameter)child).isReferable()) {
					
					case IS_NOT_REFERABLE:
					case SHOULD_WARN_NOT_REFERABLE:
						// These are known unreferable, No need to do the full traversal.
						
						code.add(new Op(this, Op.Opcodes.PREPARE_ARG_BY_VALUE, paramPosition));
						break;

					case NEW:
					case NEWARRAY:
						// Fresh objects and arrays are bound through a temporary reference.
						code.add(new Op(this, Op.Opcodes.PREPARE_ARG_BY_TEMPREF, paramPosition));
						break;

					case IS_REFERABLE:
					case UNKNOWN:
						code.add(new Op(this, Op.Opcodes.PREPARE_ARG_PREFER_REFERENCE, paramPosition));
						break;
					
					default: assert false;
						break;
					}
					break;
				case ByReference:
					
					switch (((Astnon_empty_function_call_parameter)child).isReferable()) {
					
					case IS_NOT_REFERABLE:
					case SHOULD_WARN_NOT_REFERABLE:
						
						// These are known unreferable, so raise the warning
						code.add(new Op(this, Op.Opcodes.PREPARE_ARG_BY_REFERENCE_WARNING_NOT_REFERABLE, paramPosition));
						break;

					case NEW:
						
						code.add(new Op(this, Op.Opcodes.PREPARE_ARG_BY_TEMPREF, paramPosition));
						break;
						
					case IS_REFERABLE:
					case UNKNOWN:
						code.add(new Op(this, Op.Opcodes.PREPARE_ARG_BY_REFERENCE, paramPosition));
						break;
		            
					default: assert false;
						break;
					}
					break;
					
				default: assert false;
					break;
				}
				// The position advances once per parameter whatever its pass type, and commas
				// never advance it.
				paramPosition++;
			}
		}
		
		code.setTick(generator.isTick());
		return new GenerateReturn(code, paramPosition);
	}

	/**
	 * Generates the arguments for a call whose callee is not resolved at compile time.
	 *  
	 * @param generator the generator
	 *  @param paramPosition the current first 0 based index to establish the execution context on.
	 *  @return the code and the next paramPosition.
	 */
	public GenerateReturn generate(GeneratorContext generator, int paramPosition) {
		CodeType code = new CodeType();
		
		for (int i=0; i<getNumChildren(); i++) {
			
			Ast child = getChild(i);
			
			if( child instanceof Astnon_empty_function_call_parameter_list ) {
				GenerateReturn gr = ((Astnon_empty_function_call_parameter_list)child).generate(generator, paramPosition);
				paramPosition = gr.getParamPosition();
				code.addPush( gr.getCode() );
			}
			else if( child instanceof Astnon_empty_function_call_parameter ) {
				code.addPush( ((Astnon_empty_function_call_parameter)child).generate(generator, paramPosition) );
				paramPosition++;
			}
		}
		
		code.setTick(generator.isTick());
		return new GenerateReturn(code, paramPosition);
	}
}
