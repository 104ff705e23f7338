/*
 * Holds one grammar production whose left side is object_dim_list, with four right-hand symbols
 * returned by position. getSize and the valid getRhs indexes, 0 to 3, must stay in step.
 */
package com.ibm.p8.engine.parser.core;

class Rule364 extends Rule {

	@Override
	public int getNumber() {
		return 364;
	}

	@Override
	public String getLhs() {
		return "object_dim_list";
	}

	@Override
	public int getSize() {
		return 4;
	}

	@Override
	public String getRhs(int position) {
		switch (position) {
		case 0: {
			return "object_dim_list";
		}
		case 1: {
			return "T_CURLY_OPEN";
		}
		case 2: {
			return "expr";
		}
		case 3: {
			return "T_CURLY_CLOSE";
		}
		default: {
			throw new ArrayIndexOutOfBoundsException(position + " not between 0 and 3");
		}
		}
	}

	@Override
	public String toString() {
		return "Rule 364: object_dim_list ::= object_dim_list T_CURLY_OPEN expr T_CURLY_CLOSE ";
	}
}
