/*
 * Grammar rule 348 lets base_variable_with_function_calls derive a single function_call, alongside
 * rules 347 and 349.
 */
package com.ibm.p8.engine.parser.core;

class Rule348 extends Rule {

	public int getNumber() {
		return 348;
	}

	public String getLhs() {
		return "base_variable_with_function_calls";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Only offset 0 returns a name; any other value, including a negative one, throws with the
	 * range 0 to 0.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "function_call";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 348: " + getLhs() + " ::= " + "function_call" + " ";
	}

}
