package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.ErrorType;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.Invocable;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIPassSemantics;

/**
 * A single call argument. Zero children is an empty slot, one child is an ordinary argument, and
 * two children is a call-time "&" argument whose expression is child PASS_BY_REF_PARAM.
 */
public class Astnon_empty_function_call_parameter extends Ast {

	// Number of children for each of the classes of non_empty_function_call_parameter
	private static final int EMPTY_NUM_CHILDREN = 0;
	    
	private static final int PASS_BY_VALUE_PARAM = 0;
	private static final int PASS_BY_VALUE_NUM_CHILDREN = 1;

	private static final int PASS_BY_REF_PARAM = 1;
	private static final int PASS_BY_REF_NUM_CHILDREN = 2;

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstnon_empty_function_call_parameter(this);
	}

	/** Only relevant for generate() */
	protected ExecutionContext establishExecutionContext(Invocable callee, int paramPosition) {		
		ExecutionContext resolvedExecutionContext;
		
		if (getNumChildren() == EMPTY_NUM_CHILDREN) {
			assert false; // Code to handle empty calls is generated from Astnon_empty_function_call_parameter_list.generate()
		    resolvedExecutionContext = null;
		}
		
		/*
		 * We only need to distinguish if pass_by_value or pass_by_ref...
		 */
	    else {
	    	
			XAPIPassSemantics passSemantics = callee.getParameterPassSemantics(paramPosition);
							
	    	// All safe if we are pass by value or prefer by value.
			if( passSemantics == XAPIPassSemantics.ByReference || passSemantics == XAPIPassSemantics.PreferByReference ) {
				// If we aren't pass by value, then we could be reference or ambiguous.
				Ast parameter;
				// Lets handle by-ref...
				if( getNumChildren() == PASS_BY_VALUE_NUM_CHILDREN ) {
					parameter = getChild(PASS_BY_VALUE_PARAM);
				}
				else {
					parameter = getChild(PASS_BY_REF_PARAM);
				}
				switch( parameter.isReferableNode() ) {
					case IS_REFERABLE:
					case NEW:
						// Cool. Referable exists or new...
						resolvedExecutionContext = ExecutionContext.PREPARING_WRITE;
						break;

					// Referability is not known, so write mode is needed in case the value must be
					// bound by reference.
					case UNKNOWN: 
						// So these must be generated in writing mode even for a byval case (as it may be a byref caller).
						resolvedExecutionContext = ExecutionContext.PREPARING_WRITE;
						break;
					case SHOULD_WARN_NOT_REFERABLE:
						// These are known unreferable, No need to do the full traversal.
						resolvedExecutionContext = ExecutionContext.READING;
						break;

					case IS_NOT_REFERABLE:
					case NEWARRAY:
						// If we are prefer-ref... then its ok - read the value.
						if( passSemantics == XAPIPassSemantics.PreferByReference ) {
							resolvedExecutionContext = ExecutionContext.READING;
						}
						else {
							// We have an error.
							ThreadLocalRuntime.getRuntimeInterpreter().raisePreExecError(ErrorType.E_ERROR, "ParamDecl.ConstantByRef", null, getFileName(), getLineNumber());
							assert false; // should be unreachable, so assert to not bother to pass a value.
							resolvedExecutionContext = null;
						}
					break;
					
					default: resolvedExecutionContext = ExecutionContext.READING;
						assert false;
					break;
				}
			}
			else {
				// pass by value
				resolvedExecutionContext = ExecutionContext.READING;
			}				
		}
		return resolvedExecutionContext;
	}

	/** use generate(generator, push, ctx) with appropriate execution context. */
	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {		
		// Each non-empty argument pushes exactly one value.
		assert push;
		CodeType code = new CodeType();
		switch( getNumChildren() ) {
			case EMPTY_NUM_CHILDREN:			
				break;
			case PASS_BY_VALUE_NUM_CHILDREN:
				code.addPush1( getChild(PASS_BY_VALUE_PARAM).generate(generator, true, ctx) );
				break;
			case PASS_BY_REF_NUM_CHILDREN:
				// We flag these always, even if there is no strict messaging...
				generator.getRuntime().raisePreExecError(ErrorType.E_COMPILE_WARNING, "Function.CallTimePassByRef", null, getFileName(), getLineNumber());
				code.addPush1( getChild(PASS_BY_REF_PARAM).generate(generator, true, ctx) );
				break;
			default:
				if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
					Object[] inserts = new Object[] { this, getNumChildren() };
				    LOGGER.log(SAPILevel.SEVERE, "3067", inserts);
				}		
				throw new FatalError("Unexpected number of children (" + getNumChildren() + ") in " + this);
		}
		code.setTick(generator.isTick());
		return(code);
	}

	/**
	 *  Generate() when directed by Astnon_empty_function_call_parameter_list.
	 *  Handles the parameter separately from generate() above.
	 * 
	 * @param generator the generator
	 * @param paramPosition the 0 based position of this parameter
	 */
	public CodeType generate(GeneratorContext generator, int paramPosition) {
		CodeType code = new CodeType();
		Ast parameter;
		switch( getNumChildren() ) {
			case EMPTY_NUM_CHILDREN:
				return code;
			case PASS_BY_VALUE_NUM_CHILDREN:
				parameter = getChild(PASS_BY_VALUE_PARAM);
				break;
			case PASS_BY_REF_NUM_CHILDREN:
				// We flag these always, even if there is no strict messaging...
				generator.getRuntime().raisePreExecError(ErrorType.E_COMPILE_WARNING, "Function.CallTimePassByRef", null, getFileName(), getLineNumber());
				parameter = getChild(PASS_BY_REF_PARAM);
				break;
			default:
				if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
					Object[] inserts = new Object[] { this, getNumChildren() };
				    LOGGER.log(SAPILevel.SEVERE, "3067", inserts);
				}		
				throw new FatalError("Unexpected number of children (" + getNumChildren() + ") in " + this);
		}
		
		// These opcodes allow us to evaluate the parameter for both modes.
		CodeType readingCode = parameter.generate(generator, true, ExecutionContext.READING);
		readingCode.add(new Op(this, Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET, paramPosition));

		CodeType writeCode = parameter.generate(generator, true, ExecutionContext.PREPARING_WRITE);
		writeCode.add(new Op(this, Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET, paramPosition));
		
		switch( parameter.isReferableNode() ) {
			case IS_REFERABLE:
			case UNKNOWN:
            	// Decide at runtime whether to take the writing or the reading branch.
				code.add(new Op(this, Op.Opcodes.ARG_CONTEXT, paramPosition, writeCode.size()+1, 0));
				code.addPush1(writeCode);
				code.add( new Op(this, Op.Opcodes.BRANCH, readingCode.size()) );
				code.addPush1(readingCode);
				// Only one of the two branches runs, but two addPush1 calls counted two pushes, so
				// the count is reset to 1.
				code.setPushCount(1); // KILL warning.
				break;
			case NEW:
				// A new object is evaluated without a read/write context and passed as a
				// temporary.
				code = parameter.generate(generator, true, ExecutionContext.NOT_APPLICABLE);
				code.add(new Op(this, Op.Opcodes.PREPARE_TEMP_OBJECT_ARG_DYNAMIC_TARGET, paramPosition));
				break;
				
			case SHOULD_WARN_NOT_REFERABLE:
				// These are known unreferable, No need to do the full traversal.
				code = parameter.generate(generator, true, ExecutionContext.READING);
				code.add(new Op(this, Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_WARNING_NOT_REFERABLE, paramPosition));
				break;

			case IS_NOT_REFERABLE:
			case NEWARRAY: // currently the same as not referable
				code = parameter.generate(generator, true, ExecutionContext.READING);
				code.add(new Op(this, Op.Opcodes.PREPARE_ARG_DYNAMIC_TARGET_NOT_REFERABLE, paramPosition));
				break;

			default: assert false;
				break;
		}

		code.setTick(generator.isTick());
		return(code);
	}

	/**
	 * Returns IS_REFERABLE if there are no children.
	 * Otherwise returns the referability of the parameter child.
	 * @return the relevant Referability
	 */
	public Referability isReferable() {
		Referability returnReferability;

		Ast parameter;
		switch( getNumChildren() ) {
			case EMPTY_NUM_CHILDREN:
				returnReferability = Referability.IS_REFERABLE;
				break;
			case PASS_BY_VALUE_NUM_CHILDREN:
				parameter = getChild(PASS_BY_VALUE_PARAM);
				returnReferability = parameter.isReferableNode();
				break;
			case PASS_BY_REF_NUM_CHILDREN:
				parameter = getChild(PASS_BY_REF_PARAM);
				returnReferability = parameter.isReferableNode();		
				break;
			default:
			    // This should be unreachable, but won't hurt to handle in non-debug
				returnReferability = Referability.IS_REFERABLE;
				break;
		}
		return returnReferability;
	}
}
