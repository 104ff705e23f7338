/*
 * Encodes the T_IS_IDENTICAL production, in which two pw_compare_expr_oo operands reduce to one
 * pw_equal_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_equal_expr_oo made of pw_compare_expr_oo, T_IS_IDENTICAL, pw_compare_expr_oo.
 */
class Rule210 extends Rule
{
    public int getNumber() { return 210; }
    public String getLhs() { return "pw_equal_expr_oo"; }
    public int getSize() { return 3; }
    /**
     * The operands at 0 and 2 are one level below the result symbol, so this production alone does
     * not chain a second T_IS_IDENTICAL. Other indexes throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_compare_expr_oo";
            case 1: return "T_IS_IDENTICAL";
            case 2: return "pw_compare_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 210: pw_equal_expr_oo ::= pw_compare_expr_oo T_IS_IDENTICAL pw_compare_expr_oo ";
    }
}
