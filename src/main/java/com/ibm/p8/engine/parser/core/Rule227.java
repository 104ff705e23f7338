/*
 * Encodes the left-recursive T_PERIOD production, sharing the pw_additive_expr_oo level with
 * T_PLUS and T_MINUS.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive pw_additive_expr_oo: one more pw_productive_expr_oo after the ones already read.
 */
class Rule227 extends Rule
{
    public int getNumber() { return 227; }
    public String getLhs() { return "pw_additive_expr_oo"; }
    public int getSize() { return 3; }
    /**
     * All three operators share one level and recurse on index 0, so a + b . c groups as (a + b) .
     * c. Indexes outside 0 to 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_additive_expr_oo";
            case 1: return "T_PERIOD";
            case 2: return "pw_productive_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 227: pw_additive_expr_oo ::= pw_additive_expr_oo T_PERIOD pw_productive_expr_oo ";
    }
}
