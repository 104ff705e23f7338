package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.CallSiteParams;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * Ast for rule <I>function_call_parameter_list</I><BR>
 * <P>
 * function_call_parameter_list:
 * <UL>
 * <LI/>(empty)
 * <LI/>non_empty_function_call_parameter_list
 * </UL>
 */
public class Astfunction_call_parameter_list extends Ast
{
    
    private static final int NON_EMPTY_PARAM_LIST = 0;

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
     */
    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstfunction_call_parameter_list(this);
    }

    /**
     * Call method to be used if generation is invoked with optimization plan
     * @param runtime 
     */
    public void prepare(RuntimeInterpreter runtime, CallSiteParams callSiteParams)
    {
    	// Reset first so an empty list leaves a count of 0 even if the params object held an
    	// earlier count.
    	callSiteParams.setParameterCount(0);
        if (this.getNumChildren() == 0)
            return;
        
        Astnon_empty_function_call_parameter_list paramList = (Astnon_empty_function_call_parameter_list) this.getChild(NON_EMPTY_PARAM_LIST);
        // Positions start at 0, and the returned value is the number of parameters.
        callSiteParams.setParameterCount(paramList.establishAllExecutionContexts(callSiteParams, 0)); // count params and establish their execution contexts
    }
    
    /**
     * Generator method to be used if generation is invoked with optimization plan
     * 
     * @param generator
     * @param callSiteParams
     * @return the code pushing the parameters
     */
    public CodeType generate(GeneratorContext generator, CallSiteParams callSiteParams)
    {
    	CodeType code = new CodeType();
    	// Relies on prepare having run on the same params; a count of 0 means there are no
    	// children to generate.
    	if (callSiteParams.getParameterCount() == 0)
    		return code;
    	
    	Astnon_empty_function_call_parameter_list.GenerateReturn gr;
		gr = ((Astnon_empty_function_call_parameter_list) this.getChild(NON_EMPTY_PARAM_LIST)).generate(generator, true, callSiteParams,0);  // generate params onto stack
		code.addPush(gr.getCode());

    	// Every parameter must push exactly one value, so pushes and the prepared count must
    	// match.
    	assert code.getPushCount() == callSiteParams.getParameterCount() : "pushCount: " + code.getPushCount() + " paramCount: " + callSiteParams.getParameterCount() + " function: " + this.getParent().getChild(0);
    	
    	return code;
    }
    
    /**
     * Call method used if generation is invoked without optimization plan
     */
    public CodeType generate(GeneratorContext generator)
    {
        CodeType code = new CodeType();
        if (this.getNumChildren() == 0)
        	return code;
        	
        Astnon_empty_function_call_parameter_list.GenerateReturn gr;
		gr = ((Astnon_empty_function_call_parameter_list) this.getChild(NON_EMPTY_PARAM_LIST)).generate(generator, 0);  // generate params onto stack
		code.addPush(gr.getCode());
		// The position after the last parameter equals the parameter count, and so must match the
		// pushes.
		assert code.getPushCount() == gr.getParamPosition() : "pushCount: " + code.getPushCount() + " paramCount: " + gr.getParamPosition() + " function: " + this.getParent().getChild(0);
		
		return code;
    }
}
