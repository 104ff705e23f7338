/*
 * Grammar rule 161 as data: a unit rule that puts pw_logical_expr_oo at the top of the or, xor and
 * and chain.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_logical_expr_oo as a single pw_logical_or_oo.
 */
class Rule161 extends Rule
{
    public int getNumber() { return 161; }
    public String getLhs() { return "pw_logical_expr_oo"; }
    public int getSize() { return 1; }
    /**
     * Index 0 returns "pw_logical_or_oo" and any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_logical_or_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 161: pw_logical_expr_oo ::= pw_logical_or_oo ";
    }
}
