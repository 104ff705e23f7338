/*
 * Encodes the T_LT production between two pw_shift_expr_oo operands, with pw_compare_expr_oo as
 * the result.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_compare_expr_oo made of pw_shift_expr_oo, T_LT, pw_shift_expr_oo.
 */
class Rule213 extends Rule
{
    public int getNumber() { return 213; }
    public String getLhs() { return "pw_compare_expr_oo"; }
    public int getSize() { return 3; }
    /**
     * Both sides sit one level below the result, so a single use holds one T_LT and does not
     * recurse. Indexes outside 0 to 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_shift_expr_oo";
            case 1: return "T_LT";
            case 2: return "pw_shift_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 213: pw_compare_expr_oo ::= pw_shift_expr_oo T_LT pw_shift_expr_oo ";
    }
}
