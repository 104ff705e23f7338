/*
 * Holds the literal text of an escaped string: prepare builds the PHPString through PHPScanner's
 * escaped-string conversion, and prepareUsingScriptEncoding uses the script-encoding variant
 * instead.
 */
package com.ibm.p8.engine.ast;

import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.parser.custom.PHPScanner;

/**
 * Describes the literal string part of an escaped string.
 *
 */
public class AstTerminal_T_ENCAPSED_AND_WHITESPACE extends ConstantNode {

	@Override
	public void accept(AstVisitor avisitor) {
		avisitor.visitAstTerminal_T_ENCAPSED_AND_WHITESPACE(this);
	}

	@Override
	public void prepare() {
		PHPString val = PHPScanner.phpStringFromEscapedString(getToken());
		setValue(val);
	}

	/**
	 * Callers choose between this and prepare; whichever runs last sets the value.
	 */
	public void prepareUsingScriptEncoding()
	{
		PHPString val = PHPScanner.scriptEncodePHPStringFromEscapedString(getToken());
		setValue(val);
	}
}
