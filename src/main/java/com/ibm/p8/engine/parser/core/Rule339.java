/*
 * Grammar rule 339 is left-recursive: it appends one variable_property to variable_properties, and
 * together with the empty rule 340 it yields zero or more properties.
 */
package com.ibm.p8.engine.parser.core;

class Rule339 extends Rule {

	public int getNumber() {
		return 339;
	}

	public String getLhs() {
		return "variable_properties";
	}

	public int getSize() {
		return 2;
	}

	/**
	 * Offset 0 is the recursive variable_properties and offset 1 is the new variable_property,
	 * which matches getSize of 2.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "variable_properties";
			case 1:
				return "variable_property";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 1");
		}
	}

	public String toString() {
		return "Rule 339: " + getLhs() + " ::= " + "variable_properties" + " " + "variable_property" + " ";
	}

}
