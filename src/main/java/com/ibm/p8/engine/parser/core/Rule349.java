/*
 * Grammar rule 349 lets base_variable_with_function_calls derive a single class_function_call, the
 * last of the three alternatives numbered 347 to 349.
 */
package com.ibm.p8.engine.parser.core;

class Rule349 extends Rule {

	public int getNumber() {
		return 349;
	}

	public String getLhs() {
		return "base_variable_with_function_calls";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * A single right-hand symbol means only offset 0 is valid; offsets such as 1 or -1 throw with
	 * the range 0 to 0.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "class_function_call";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 349: " + getLhs() + " ::= " + "class_function_call" + " ";
	}

}
