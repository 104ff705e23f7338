/*
 * Gives the unit production that lets a pw_productive_expr_oo with no additive operator stand as a
 * pw_additive_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_additive_expr_oo as a single pw_productive_expr_oo.
 */
class Rule222 extends Rule
{
    public int getNumber() { return 222; }
    public String getLhs() { return "pw_additive_expr_oo"; }
    public int getSize() { return 1; }
    /**
     * getSize is 1, so getRhs answers only index 0 and throws ArrayIndexOutOfBoundsException for
     * anything else.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_productive_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 222: pw_additive_expr_oo ::= pw_productive_expr_oo ";
    }
}
