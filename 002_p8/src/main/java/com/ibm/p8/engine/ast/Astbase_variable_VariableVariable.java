/*
 * Generates code for a variable whose name is itself computed at run time from two children.
 * generateKeys and generateVariableName emit the name: the VARIABLE child's value first, then the
 * name code from the INDIRECTION child, giving the one key that countKeys and countReverseKeys
 * report. The eval, isset, unset and assignment methods add no name code of their own and emit
 * only fixed ops.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.parser.gencode.CodeType;
import com.ibm.p8.engine.parser.gencode.GeneratorContext;
import com.ibm.p8.engine.parser.gencode.Op;
import com.ibm.p8.engine.parser.model.Ast;

public class Astbase_variable_VariableVariable extends WritableNode {

	/**
	 * Child indexes; every node is expected to have exactly EXPECTED_NUM_CHILDREN (2) children,
	 * which the generators check with assertions.
	 */
	private static final int INDIRECTION = 0;
	private static final int VARIABLE = 1;
	private static final int EXPECTED_NUM_CHILDREN = 2;
	
	public Astbase_variable_VariableVariable(Ast ast) {
		super(ast);
	}
	
	@Override
	public void accept(AstVisitor visitor) {
		visitor.visitAstbase_variable_VariableVariable(this);
	}

	@Override
	public int countKeys() {
		return 1;
	}

	@Override
	public int countReverseKeys() {
		return 1;
	}
	
	@Override
	public CodeType generateKeys(GeneratorContext generator) {
		
		assert getNumChildren() == EXPECTED_NUM_CHILDREN;
		
		// The name is always generated in READING context, whatever context the caller is working
		// in.
		return generateVariableName(generator, ExecutionContext.READING);
	}
	
	@Override
	public CodeType generateEval(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		
		assert getNumChildren() == EXPECTED_NUM_CHILDREN;
		
		CodeType code = new CodeType();
		
		// a dedicated indirect-get opcode, with a separate variant when preparing a write
		if (ctx == ExecutionContext.PREPARING_WRITE || ctx == ExecutionContext.PREPARING_FOREACH) {
			code.add(new Op(this, (byte) 80));
		} else {
			code.add(new Op(this, (byte) 79));
		}
		
		if(!push) {
			code.add(new Op(this, (byte) 47));
		}
		
		return code;
	}
	
	public CodeType generateVariableName(GeneratorContext generator, ExecutionContext ctx) {
		assert getNumChildren() == EXPECTED_NUM_CHILDREN;
		// The VARIABLE child is generated with push true, so its value is emitted before the
		// indirection name code appended next.
		CodeType code = getChild(VARIABLE).generate(generator, true, ctx);
        // The cast throws ClassCastException if the INDIRECTION child is any other node type.
        Astsimple_indirect_reference indirectionNode = (Astsimple_indirect_reference) getChild(INDIRECTION);
        code.add(indirectionNode.generateIndirectName(generator));
        code.setTick();
        
        return code;
        
	}
	
	@Override
	public CodeType generateIsSetEval(GeneratorContext generator, boolean ensureTrue) {

		CodeType code = new CodeType();
		code.add(new Op(this, (byte) 1, (String) null, ensureTrue));
		return code;
	}
	
	@Override
	public CodeType generateUnsetEval(GeneratorContext generator) {
		
		CodeType code = new CodeType();
		code.add(new Op(this, (byte) 2));
		return code;
	}
	
	@Override
    public CodeType generateAssignByValue(GeneratorContext generator, boolean leaveCloneOnStack) {
       
		CodeType code = new CodeType();
		code.add(new Op(this, (byte) 11, leaveCloneOnStack));
		
		return code;
    }
    
	@Override
    public CodeType generateAssignByRef(GeneratorContext generator, final boolean leaveOnStack) {
       
		CodeType code = new CodeType();
		code.add(new Op(this, (byte) 10, leaveOnStack));
		return code;
    }

}
