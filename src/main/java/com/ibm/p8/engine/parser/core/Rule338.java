/*
 * Grammar rule 338 is the variable alternative that is base_variable_with_function_calls alone,
 * without the object-operator chain of rule 337.
 */
package com.ibm.p8.engine.parser.core;

class Rule338 extends Rule {

	public int getNumber() {
		return 338;
	}

	public String getLhs() {
		return "variable";
	}

	public int getSize() {
		return 1;
	}

	/**
	 * Only offset 0 is valid here; any other offset throws, and the message reports the range 0 to
	 * 0.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "base_variable_with_function_calls";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 0");
		}
	}

	public String toString() {
		return "Rule 338: " + getLhs() + " ::= " + "base_variable_with_function_calls" + " ";
	}

}
