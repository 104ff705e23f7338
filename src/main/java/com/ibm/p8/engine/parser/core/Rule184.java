/*
 * Gives a one-symbol production that lets a pw_boolean_expr_oo stand wherever a pw_trinary_expr_oo
 * is expected, with no ternary operator present.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_trinary_expr_oo as a single pw_boolean_expr_oo.
 */
class Rule184 extends Rule
{
    public int getNumber() { return 184; }
    public String getLhs() { return "pw_trinary_expr_oo"; }
    public int getSize() { return 1; }
    /**
     * Because getSize is 1, only index 0 is valid; getRhs(1) already throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 184: pw_trinary_expr_oo ::= pw_boolean_expr_oo ";
    }
}
