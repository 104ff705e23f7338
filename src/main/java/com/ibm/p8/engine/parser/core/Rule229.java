/*
 * Gives the unit production that lets one pw_instanceof_oo stand as a pw_productive_expr_oo when
 * no multiplicative operator follows.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_productive_expr_oo as a single pw_instanceof_oo.
 */
class Rule229 extends Rule
{
    public int getNumber() { return 229; }
    public String getLhs() { return "pw_productive_expr_oo"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is answered because getSize returns 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_instanceof_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 229: pw_productive_expr_oo ::= pw_instanceof_oo ";
    }
}
