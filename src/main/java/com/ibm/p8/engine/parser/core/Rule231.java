/*
 * Encodes the T_ASTERISK production whose first symbol is variable, with pw_productive_expr_oo as
 * the result.
 */
package com.ibm.p8.engine.parser.core;

/**
 * T_ASTERISK whose left operand is a variable, read directly rather than through pw_others.
 */
class Rule231 extends Rule
{
    public int getNumber() { return 231; }
    public String getLhs() { return "pw_productive_expr_oo"; }
    public int getSize() { return 3; }
    /**
     * Its result is rule 230's first symbol, so $a * b * c continues through rule 230. An index
     * outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_ASTERISK";
            case 2: return "pw_instanceof_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 231: pw_productive_expr_oo ::= variable T_ASTERISK pw_instanceof_oo ";
    }
}
