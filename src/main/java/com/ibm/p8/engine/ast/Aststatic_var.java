/*
 * Generates code for a static variable as a single LOAD_STATIC op named after the variable in the
 * first child. hasInitialValue is true only for three-child nodes, and getLHS and getRHS expose
 * the child positions.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Aststatic_var extends Ast {
	private static final int LHS = 0;
	private static final int RHS = 2;
	private static final int HAS_INITIAL_VALUE = 3;

	public static int getRHS() {
		return RHS;
	}

	public static int getLHS() {
		return LHS;
	}

	public boolean hasInitialValue() {
		return getNumChildren()==HAS_INITIAL_VALUE;
	}
	
    @Override
    public void accept(AstVisitor avisitor) {
        avisitor.visitAststatic_var(this);
    }

	@Override
	public CodeType generate(GeneratorContext generator, boolean push,
			ExecutionContext ctx) {
		 CodeType code = new CodeType();
	        // add LOAD_STATIC
		 //the VARIABLE is the first child
		 AstTerminal_T_VARIABLE variable = (AstTerminal_T_VARIABLE)getChild(LHS);
			code.add(new Op(this, Op.Opcodes.LOAD_STATIC, variable.getVariableName()));
		 return code;
	}

}
