/*
 * Turns a variable-name token into one local-variable op and picks write, foreach or read access
 * from the execution context. The name is read from the token once and cached.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class AstTerminal_T_STRING_VARNAME extends Ast {
    
    /**
     * Lazily filled by getVariableName; null means the token has not been read yet.
     */
    private ByteString varName = null;

    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAstTerminal_T_STRING_VARNAME(this);
    }
    
    public ByteString getVariableName() {
    	if (varName == null) {
	    	varName = getToken().toByteString();
	    	// The token text is expected to come without a leading dollar sign.
	    	assert ! getToken().toString().startsWith("$");
    	}
    	return varName;
    }
    
    @Override
    public CodeType generate(GeneratorContext generator, boolean push,ExecutionContext ctx) {
    	CodeType code = new CodeType();
    	ByteString varName = getVariableName();
    	// Both write-preparing contexts share LOCAL_W, and every context not listed here falls
    	// through to LOCAL_R.
    	switch (ctx) {
    	case READING_AND_PREPARING_WRITE:
    	case PREPARING_WRITE:
    		code.add(new Op(this, Op.Opcodes.LOCAL_W, varName));
    		break;
    	case PREPARING_FOREACH:
    		code.add(new Op(this, Op.Opcodes.LOCAL_FE, varName));
    		break;
    	default: 
    		code.add(new Op(this, Op.Opcodes.LOCAL_R, varName));
    		break;
    	}
    	return code;
    }

}
