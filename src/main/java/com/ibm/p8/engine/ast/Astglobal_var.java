package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

/**
 * Ast for Global variables.
 * <P>
 * global_var:
 * <UL>
 * <LI/>T_VARIABLE
 * <LI/>DOLLAR r_variable
 * <LI/>DOLLAR LEFT_BRACE expr RIGHT_BRACE
 * <LI/>DOLLAR LEFT_CURLY expr RIGHT_CURLY
 * </UL>
 */
public class Astglobal_var extends Ast
{

    // Expected children
    private static final int SIMPLE_VARIABLE = 0;
    /**
     * The child count alone identifies the form: 1 plain, 2 '$' r_variable, 3 curly, 4 brace. Each
     * index points at the name or expression inside its form.
     */
    private static final int SIMPLE_VARIABLE_EXPECTED_CHILDREN=1;
    private static final int VARIABLE_VARIABLE = 1;
    private static final int VARIABLE_VARIABLE_EXPECTED_CHILDREN=2;
    private static final int EXPRESSION_VARIABLE = 2;
    private static final int EXPRESSION_VARIABLE_EXPECTED_CHILDREN=4;
    private static final int CURLY_EXPRESSION_VARIABLE = 1;
    private static final int CURLY_EXPRESSION_VARIABLE_EXPECTED_CHILDREN=3;
    
    
    /**
     * A Global Variable can be a variable Variable or not regarding the number of
     * children in the AST.
     * @return true if the Global Var is a variable variable
     */
    public boolean isVariableVariable()
    {
        // Any count other than 1 counts as a variable variable, including counts that generate
        // rejects.
        switch (this.getNumChildren())
        {
            case SIMPLE_VARIABLE_EXPECTED_CHILDREN:
                return false;
            default:
                return true;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.parser.model.Ast#accept(com.ibm.p8.engine.ast.AstVisitor)
     */
    @Override
    public void accept(AstVisitor avisitor)
    {
        avisitor.visitAstglobal_var(this);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.p8.engine.ast.Ast#generate(com.ibm.p8.engine.opcode.GeneratorContext, boolean, com.ibm.p8.engine.ast.utils.ExecutionContext)
     */
    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx)
    {
        CodeType code;
        // stays null when the name is computed at runtime
        ByteString varName = null;
        
        switch (this.getNumChildren())
        {
            case SIMPLE_VARIABLE_EXPECTED_CHILDREN:/*- simple variable */
            {
                AstTerminal_T_VARIABLE variableAst = (AstTerminal_T_VARIABLE) this.getChild(SIMPLE_VARIABLE);
                code = new CodeType();
                
                // If variable is super-global there is no need to perform the registration
                // of the variable.
                if (variableAst.isSuperGlobal()) {
                	// Returns empty code, so no MAKE_GLOBAL is emitted for a super-global.
                	return code;
                }
            	// not a super global!
                varName = variableAst.getVariableName();
                break;
            }
            case VARIABLE_VARIABLE_EXPECTED_CHILDREN:/*- '$' r_variable */
            {
            	// The name is computed at runtime here, so varName stays null and MAKE_GLOBAL
            	// follows the code that pushes it.
            	code = this.getChild(VARIABLE_VARIABLE).generate(generator, true, ctx);            	
                break;
            }
            case CURLY_EXPRESSION_VARIABLE_EXPECTED_CHILDREN:/*- '$' LCURLY expr RCURLY */
            {
            	code = this.getChild(CURLY_EXPRESSION_VARIABLE).generate(generator, true, ctx);            	
                break;
            	
            }
            case EXPRESSION_VARIABLE_EXPECTED_CHILDREN:/*- '$' LBRACE expr RBRACE */
            {
            	code = this.getChild(EXPRESSION_VARIABLE).generate(generator, true, ctx);            	
                break;
            }
            default:
            {
            	if (LOGGER.isLoggable(SAPILevel.SEVERE))
            	{
            		Object[] inserts = {this, getNumChildren()};
            		LOGGER.log(SAPILevel.SEVERE, "3063", inserts);
            	}
            	// Other child counts cannot come from the grammar and stop generation after
            	// logging.
            	throw new FatalError("Unexpected number of children in " + this + ": " + this.getNumChildren());
            }
        }
        code.add(new Op(this, Op.Opcodes.MAKE_GLOBAL, varName));

        // A global statement must leave nothing on the stack.
        assert code.getPushCount() == 0;
        return code; 
    }
    
}
