/*
 * Turns a static scalar parse node into either opcodes or a compile-time constant, picking the
 * form by its child count. A one-child node hands off to that child. A four-child node checks the
 * token of child 0 and then hands off to child 2; during code generation the T_ARRAY case puts a
 * NEW_ARRAY op in front. generate and getConstantValue make the same case split, and any other
 * shape is logged at SEVERE and raised as a FatalError.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Token;
import com.ibm.p8.engine.parser.model.Ast;
import com.ibm.phpj.logging.SAPILevel;

public class Aststatic_scalar extends Ast {
	
	private static final int CONSTANT_EXPECTED_CHILDREN = 1;
    private static final int CONSTANT = 0;
    /**
     * Child 0 of the four-child form, whose token picks the branch; it shares index 0 with
     * CONSTANT, the lone child of the one-child form.
     */
    private static final int BINARY = 0;

    private static final int ENCAPSED_OR_ARRAY_EXPECTED_CHILDREN = 4;
    private static final int ENCAPSED = 2;
    /**
     * ENCAPSED and ARRAY both name index 2, so every four-child branch that hands off reads the
     * same child.
     */
    private static final int ARRAY = 2;

    @Override
    public void accept(AstVisitor visitor) {
        visitor.visitAststatic_scalar(this);
    }

    @Override
    public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
    	CodeType code;
    	
    	switch (getNumChildren()) {
        case CONSTANT_EXPECTED_CHILDREN:
            code = getChild(CONSTANT).generate(generator, push, ctx);
            break;
        case ENCAPSED_OR_ARRAY_EXPECTED_CHILDREN:
            Ast bin = getChild(BINARY);
            Token tok = bin.getToken();
            // A missing token is allowed only when child 0 is an Astpossibly_binary node; child 2
            // is then generated with no array opcode.
            if( tok == null ) {
            	if (bin instanceof Astpossibly_binary) {
            		code = getChild(ARRAY).generate(generator, push, ctx);
            	} else{
                    if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                        Object[] inserts = { bin };
                        LOGGER.log(SAPILevel.SEVERE, "2603", inserts);
                    }
                    throw new FatalError("Unexpected null token in Ast");
            	}
            } else if (tok.getKind() == PHPParsersym.T_ARRAY) {
                code = new CodeType();
                // NEW_ARRAY goes ahead of the code generated for child 2, so the array form yields
                // this op followed by the child's ops.
                code.add(new Op(this, Op.Opcodes.NEW_ARRAY));
                code.add(getChild(ARRAY).generate(generator, push, ctx));
            } else {
            	if (tok.getKind() == PHPParsersym.T_BINARY) {
            		code = getChild(ENCAPSED).generate(generator, push, ctx);
            	} else {
                    if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                        Object[] inserts = { this, getNumChildren() };
                        LOGGER.log(SAPILevel.SEVERE, "3018", inserts);
                    }
                    throw new FatalError("Unexpected number of children: "+getNumChildren()+" in "+ this);
            	
            	}
            }
            break;
        default:
            if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                Object[] inserts = { this, getNumChildren() };
                LOGGER.log(SAPILevel.SEVERE, "3018", inserts);
            }
            throw new FatalError("Unexpected number of children: "+getNumChildren()+" in "+ this);
        }

        // The tick flag comes from the generator and is set on whichever code object the chosen
        // branch built.
        code.setTick(generator.isTick());
        return code;
    }
    
    @Override
    public PHPValue getConstantValue() {
    	switch (getNumChildren()) {
        case CONSTANT_EXPECTED_CHILDREN:
            return getChild(CONSTANT).getConstantValue();
        case ENCAPSED_OR_ARRAY_EXPECTED_CHILDREN:
            Ast bin = getChild(BINARY);
            Token tok = bin.getToken();
            if( tok == null ) {
            	if (bin instanceof Astpossibly_binary) {
            		return getChild(ARRAY).getConstantValue();
            	} else{
                    if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                        Object[] inserts = { bin };
                        LOGGER.log(SAPILevel.SEVERE, "2603", inserts);
                    }
                    throw new FatalError("Unexpected null token in Ast");
            	}
            } else if (tok.getKind() == PHPParsersym.T_ARRAY) {
                // The array form gives null here, so it has no constant value even though generate
                // emits code for it.
                return null;
            } else {
            	if (tok.getKind() == PHPParsersym.T_BINARY) {
                    return getChild(ENCAPSED).getConstantValue();
            	} else {
                    if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                        Object[] inserts = { this, getNumChildren() };
                        LOGGER.log(SAPILevel.SEVERE, "3018", inserts);
                    }
                    throw new FatalError("Unexpected number of children: "+getNumChildren()+" in "+ this);
            	}
            }
            
        // The four-child case never falls through to this label, because each of its branches
        // returns or throws.
        default:
            if (LOGGER.isLoggable(SAPILevel.SEVERE)) {
                Object[] inserts = { this, getNumChildren() };
                LOGGER.log(SAPILevel.SEVERE, "3018", inserts);
            }
            throw new FatalError("Unexpected number of children: "+getNumChildren()+" in "+ this);
    	}
    }
}
