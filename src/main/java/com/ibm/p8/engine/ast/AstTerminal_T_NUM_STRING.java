package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.opcode.Op;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * This terminal (see name for actual type) pushes the integer value of its
 * token text.
 */
public class AstTerminal_T_NUM_STRING extends Ast {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_NUM_STRING(this);
	}

	// the token text is parsed as an int
	private int getValue() {
		try {
			// Text that is not a decimal int, such as "0x1A" or "99999999999", fails to parse and
			// becomes 0.
			return Integer.parseInt(getToken().toString());
		} catch (NumberFormatException e) {
			// not a valid int: use 0
			return 0;
		}
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		CodeType code = new CodeType();
		// Without push no op is emitted, since producing the value has no other effect.
		if (push) {
			PHPInteger value = PHPInteger.createInt(getValue());
			code.add(new Op(this, Op.Opcodes.PUSHTEMP, value));
		}
		return code;
	}

}
