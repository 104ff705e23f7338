/*
 * Gives the unit production by which a pw_shift_expr_oo with no comparison operator becomes a
 * pw_compare_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_compare_expr_oo as a single pw_shift_expr_oo.
 */
class Rule212 extends Rule
{
    public int getNumber() { return 212; }
    public String getLhs() { return "pw_compare_expr_oo"; }
    public int getSize() { return 1; }
    /**
     * getSize returns 1, so only index 0 is answered; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_shift_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 212: pw_compare_expr_oo ::= pw_shift_expr_oo ";
    }
}
