/*
 * Compiles a run of inline HTML text into code that pushes the text as a temporary string and then
 * echoes it.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * A section of inline html is just an echo; empty html generates no code.
 */
public class AstTerminal_T_INLINE_HTML extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_INLINE_HTML(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = new CodeType();
		String htmlStr = getToken().toString();
		// An empty token yields an empty CodeType, so no push or echo ops are emitted.
		if (htmlStr.length() == 0) {
			return code;
		}
		PHPString html = PHPString.create(htmlStr);
		code.add(new Op(this, Op.Opcodes.PUSHTEMP, html));
		code.add(new Op(this, Op.Opcodes.ECHO));
		// ECHO consumes the string pushed just before it, so nothing is left on the stack.
		assert code.getPushCount() == 0;

		return code;
	}

}
