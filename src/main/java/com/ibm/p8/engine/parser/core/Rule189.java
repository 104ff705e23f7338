/*
 * Describes production 189, a one-symbol chain rule that lets pw_boolean_expr_oo be just
 * pw_boolean_or_oo.
 */
package com.ibm.p8.engine.parser.core;

class Rule189 extends Rule
{
    public int getNumber() { return 189; }
    public String getLhs() { return "pw_boolean_expr_oo"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid, since getSize returns 1, and anything else throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_or_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 189: pw_boolean_expr_oo ::= pw_boolean_or_oo ";
    }
}
