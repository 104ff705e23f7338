/*
 * Encodes the T_SR production whose first symbol is variable, with pw_shift_expr_oo as the result.
 */
package com.ibm.p8.engine.parser.core;

/**
 * T_SR whose left operand is a variable, read directly rather than through pw_others.
 */
class Rule221 extends Rule
{
    public int getNumber() { return 221; }
    public String getLhs() { return "pw_shift_expr_oo"; }
    public int getSize() { return 3; }
    /**
     * Its result is the first symbol of rule 220, so more T_SR operands can follow; indexes other
     * than 0 to 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_SR";
            case 2: return "pw_additive_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 221: pw_shift_expr_oo ::= variable T_SR pw_additive_expr_oo ";
    }
}
