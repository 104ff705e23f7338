/*
 * Grammar rule 342 gives method_or_not a function_call_parameter_list enclosed by T_LPAR and
 * T_RPAR; rule 343 covers the empty case.
 */
package com.ibm.p8.engine.parser.core;

class Rule342 extends Rule {

	public int getNumber() {
		return 342;
	}

	public String getLhs() {
		return "method_or_not";
	}

	public int getSize() {
		return 3;
	}

	/**
	 * The rule has three symbols, so valid offsets are 0, 1 and 2, with the parameter list at
	 * offset 1.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "T_LPAR";
			case 1:
				return "function_call_parameter_list";
			case 2:
				return "T_RPAR";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 2");
		}
	}

	public String toString() {
		return "Rule 342: " + getLhs() + " ::= " + "T_LPAR" + " " + "function_call_parameter_list" + " " + "T_RPAR" + " ";
	}

}
