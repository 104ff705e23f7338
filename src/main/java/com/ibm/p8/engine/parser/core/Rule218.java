/*
 * Encodes the left-recursive T_SL production, in which the left operand is an earlier
 * pw_shift_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive pw_shift_expr_oo: one more pw_additive_expr_oo after the ones already read.
 */
class Rule218 extends Rule
{
    public int getNumber() { return 218; }
    public String getLhs() { return "pw_shift_expr_oo"; }
    public int getSize() { return 3; }
    /**
     * Since index 0 is the result symbol, a << b << c groups as (a << b) << c, and each new
     * pw_additive_expr_oo comes in at index 2. Other indexes throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_shift_expr_oo";
            case 1: return "T_SL";
            case 2: return "pw_additive_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 218: pw_shift_expr_oo ::= pw_shift_expr_oo T_SL pw_additive_expr_oo ";
    }
}
