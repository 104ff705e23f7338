/*
 * Holds the production that reduces a variable, T_AND_EQUAL and a pw_trinary_expr_oo to
 * pw_assignment, and reports it through the accessor methods.
 */
package com.ibm.p8.engine.parser.core;

/**
 * T_AND_EQUAL whose left operand is a variable, read directly rather than through pw_others.
 */
class Rule179 extends Rule
{
    public int getNumber() { return 179; }
    public String getLhs() { return "pw_assignment"; }
    public int getSize() { return 3; }
    /**
     * Position 1 is the only place this production differs from its neighbouring assignment rules;
     * indexes outside 0 to 2 throw ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_AND_EQUAL";
            case 2: return "pw_trinary_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 179: pw_assignment ::= variable T_AND_EQUAL pw_trinary_expr_oo ";
    }
}
