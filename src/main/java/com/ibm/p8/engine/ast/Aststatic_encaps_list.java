package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.ast.utils.ExecutionContext;
import com.ibm.p8.engine.core.Operators;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.engine.opcode.CodeType;
import com.ibm.p8.engine.opcode.GeneratorContext;
import com.ibm.p8.engine.parser.model.Ast;

/**
 * The text of a quoted string in a static value. It holds only literal text, so its value is
 * always constant.
 * <pre>
 * static_encaps_list:
 *       static_encaps_list T_ENCAPSED_AND_WHITESPACE
 *     | (empty)
 * </pre>
 */
public class Aststatic_encaps_list extends Ast {

	private static final int PREVIOUS_TEXT = 0;
	private static final int TEXT = 1;

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAststatic_encaps_list(this);
	}

	@Override
	public CodeType generate(GeneratorContext generator, boolean push, ExecutionContext ctx) {
		return getConstantCode(push);
	}

	@Override
	public PHPValue getConstantValue() {
		if (getNumChildren() == 0) {
			return PHPString.EMPTY;
		}
		return Operators.concatenate(getChild(PREVIOUS_TEXT).getConstantValue(), getChild(TEXT).getConstantValue());
	}
}
