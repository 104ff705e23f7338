/*
 * Gives the unit production that lets a pw_additive_expr_oo with no shift operator stand as a
 * pw_shift_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_shift_expr_oo as a single pw_additive_expr_oo.
 */
class Rule217 extends Rule
{
    public int getNumber() { return 217; }
    public String getLhs() { return "pw_shift_expr_oo"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid because getSize is 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_additive_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 217: pw_shift_expr_oo ::= pw_additive_expr_oo ";
    }
}
