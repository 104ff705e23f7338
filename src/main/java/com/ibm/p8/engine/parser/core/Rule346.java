/*
 * Grammar rule 346 builds a static_member from fully_qualified_class_name, then
 * T_PAAMAYIM_NEKUDOTAYIM, then variable_without_objects.
 */
package com.ibm.p8.engine.parser.core;

class Rule346 extends Rule {

	public int getNumber() {
		return 346;
	}

	public String getLhs() {
		return "static_member";
	}

	public int getSize() {
		return 3;
	}

	/**
	 * Offsets 0 to 2 return the class name, the T_PAAMAYIM_NEKUDOTAYIM token and the member, in
	 * that order; rule 352 lets base_variable derive this static_member.
	 */
	public String getRhs(int offs) {
		switch (offs) {
			case 0:
				return "fully_qualified_class_name";
			case 1:
				return "T_PAAMAYIM_NEKUDOTAYIM";
			case 2:
				return "variable_without_objects";
			default:
				throw new ArrayIndexOutOfBoundsException(offs+ " not between 0 and 2");
		}
	}

	public String toString() {
		return "Rule 346: " + getLhs() + " ::= " + "fully_qualified_class_name" + " " + "T_PAAMAYIM_NEKUDOTAYIM" + " " + "variable_without_objects" + " ";
	}

}
