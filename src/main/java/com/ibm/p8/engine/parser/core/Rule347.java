/*
 * Grammar rule 347 is the base_variable_with_function_calls alternative that is one base_variable;
 * rules 348 and 349 give the call alternatives.
 */
package com.ibm.p8.engine.parser.core;

class Rule347 extends Rule {

	public int getNumber() {
		return 347;
	}

	public String getLhs() {
		return "base_variable_with_function_calls";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Offset 0 is the only valid index, as getSize returns 1; anything else throws with the range
	 * 0 to 0.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "base_variable";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 347: " + getLhs() + " ::= " + "base_variable" + " ";
	}

}
