/*
 * Emits opcodes for an expression whose errors are silenced: the code of the child at index 1 is
 * wrapped between SILENCE true and SILENCE false ops, and the wrapping is left out when the
 * runtime's no-silence option is set.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Options;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;

public class Astpw_preconversion_expr_SilenceExpression extends Astpw_preconversion_expr {

	private boolean silence = true;
	private boolean silenceSet = false;
	
	public Astpw_preconversion_expr_SilenceExpression(Astpw_preconversion_expr ast) {
		super(ast);
	}

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstpw_preconversion_expr_SilenceExpression(this);

	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push,
			com.ibm.p8.engine.ast.utils.ExecutionContext ctx) {
		assert (getNumChildren() == 2);

		CodeType code = new CodeType();

		// The option is read only on the first generate call; later calls reuse the cached flag.
		if (!silenceSet) {
			Options options = generator.getRuntime().getOptions();
			if (options.getNoSilence()) {
				silence = false;
			}
			silenceSet = true;
		}
			
		if (silence) {
			code.add(new Op(this, Op.Opcodes.SILENCE, true));
		}
		
		// The child is always generated for reading, whatever context this node was given.
		code.add(getChild(1).generate(generator, push, ExecutionContext.READING));

		if (silence) {
			code.add(new Op(this, Op.Opcodes.SILENCE, false));
		}
		
		code.setTick(generator.isTick());
		return code;
	}
}
