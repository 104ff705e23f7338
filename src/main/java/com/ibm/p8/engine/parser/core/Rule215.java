/*
 * Encodes the T_GT production between two pw_shift_expr_oo operands, giving pw_compare_expr_oo as
 * its result.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_compare_expr_oo made of pw_shift_expr_oo, T_GT, pw_shift_expr_oo.
 */
class Rule215 extends Rule
{
    public int getNumber() { return 215; }
    public String getLhs() { return "pw_compare_expr_oo"; }
    public int getSize() { return 3; }
    /**
     * Neither operand is pw_compare_expr_oo, so this production alone does not chain comparisons;
     * an index outside 0 to 2 throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_shift_expr_oo";
            case 1: return "T_GT";
            case 2: return "pw_shift_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 215: pw_compare_expr_oo ::= pw_shift_expr_oo T_GT pw_shift_expr_oo ";
    }
}
