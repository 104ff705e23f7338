package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.StringEncoder;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.types.PHPString;

/**
 * This Makes a PHPString out of the literal string text of its token
 */
public class AstTerminal_T_CONSTANT_ENCAPSED_STRING extends ConstantNode {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_CONSTANT_ENCAPSED_STRING(this);
	}

	@Override
	public void prepare() {
		// The token text is used as is; no escape sequences are translated here.
		setValue(PHPString.create(getToken().toString()));
	}

	/**
	 * Alternative to prepare() that turns the token text into bytes with the runtime's script
	 * encoder rather than PHPString.create(String). It needs a runtime bound to the current
	 * thread.
	 */
	public void prepareUsingScriptEncoding()
	{
		// We need to script encode the token text to make a PHPString
		RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();
		StringEncoder scriptEncoder = runtime.getScriptEncoder();
		byte[] encodedString = scriptEncoder.encode(getToken().toString());
		setValue(PHPString.create(encodedString));
	}
}
