/*
 * Encodes the T_PERIOD production whose first symbol is variable, with pw_additive_expr_oo as the
 * result.
 */
package com.ibm.p8.engine.parser.core;

/**
 * T_PERIOD whose left operand is a variable, read directly rather than through pw_others.
 */
class Rule228 extends Rule
{
    public int getNumber() { return 228; }
    public String getLhs() { return "pw_additive_expr_oo"; }
    public int getSize() { return 3; }
    /**
     * Index 2 is pw_productive_expr_oo, so a product on the right binds before the T_PERIOD; an
     * index outside 0 to 2 throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_PERIOD";
            case 2: return "pw_productive_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 228: pw_additive_expr_oo ::= variable T_PERIOD pw_productive_expr_oo ";
    }
}
