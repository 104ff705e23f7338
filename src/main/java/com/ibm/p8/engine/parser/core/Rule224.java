/*
 * Encodes the T_PLUS production whose first symbol is variable, with pw_additive_expr_oo as the
 * result.
 */
package com.ibm.p8.engine.parser.core;

/**
 * T_PLUS whose left operand is a variable, read directly rather than through pw_others.
 */
class Rule224 extends Rule
{
    public int getNumber() { return 224; }
    public String getLhs() { return "pw_additive_expr_oo"; }
    public int getSize() { return 3; }
    /**
     * Its result is the first symbol of rules 223, 225 and 227, so the sum can be followed by
     * further T_PLUS, T_MINUS or T_PERIOD operands. Other indexes throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_PLUS";
            case 2: return "pw_productive_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 224: pw_additive_expr_oo ::= variable T_PLUS pw_productive_expr_oo ";
    }
}
