/*
 * Gives the unit production that lets one pw_compare_expr_oo stand as a pw_equal_expr_oo when no
 * equality operator follows.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_equal_expr_oo as a single pw_compare_expr_oo.
 */
class Rule206 extends Rule
{
    public int getNumber() { return 206; }
    public String getLhs() { return "pw_equal_expr_oo"; }
    public int getSize() { return 1; }
    /**
     * getSize is 1, so getRhs accepts only index 0; every other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_compare_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 206: pw_equal_expr_oo ::= pw_compare_expr_oo ";
    }
}
