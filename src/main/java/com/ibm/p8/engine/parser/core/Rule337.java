/*
 * Grammar rule 337 is a five-symbol variable production: base_variable_with_function_calls,
 * T_OBJECT_OPERATOR, object_property and method_or_not, followed by variable_properties.
 */
package com.ibm.p8.engine.parser.core;

class Rule337 extends Rule {

	public int getNumber() {
		return 337;
	}

	public String getLhs() {
		return "variable";
	}

	public int getSize() {
		return 5;
	}

	/**
	 * Offsets follow left-to-right order, so offset 4 is variable_properties, which rules 339 and
	 * 340 expand into zero or more variable_property items.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "base_variable_with_function_calls";
			case 1:
				return "T_OBJECT_OPERATOR";
			case 2:
				return "object_property";
			case 3:
				return "method_or_not";
			case 4:
				return "variable_properties";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 4");
		}
	}

	public String toString() {
		return "Rule 337: " + getLhs() + " ::= " + "base_variable_with_function_calls" + " " + "T_OBJECT_OPERATOR" + " " + "object_property" + " " + "method_or_not" + " " + "variable_properties" + " ";
	}

}
