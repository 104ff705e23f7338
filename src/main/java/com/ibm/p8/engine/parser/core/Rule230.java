/*
 * Encodes the left-recursive T_ASTERISK production, in which the left operand is an earlier
 * pw_productive_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive pw_productive_expr_oo: one more pw_instanceof_oo after the ones already read.
 */
class Rule230 extends Rule
{
    public int getNumber() { return 230; }
    public String getLhs() { return "pw_productive_expr_oo"; }
    public int getSize() { return 3; }
    /**
     * The recursion on index 0 groups a * b * c as (a * b) * c, with each new pw_instanceof_oo at
     * index 2; indexes outside 0 to 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_productive_expr_oo";
            case 1: return "T_ASTERISK";
            case 2: return "pw_instanceof_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 230: pw_productive_expr_oo ::= pw_productive_expr_oo T_ASTERISK pw_instanceof_oo ";
    }
}
