/*
 * Describes production 195, the variable-led counterpart of 194: variable, T_BOOLEAN_AND,
 * pw_boolean_bitwise_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

class Rule195 extends Rule
{
    public int getNumber() { return 195; }
    public String getLhs() { return "pw_boolean_and_oo"; }
    public int getSize() { return 3; }
    /**
     * Index 0 yields variable, 1 the T_BOOLEAN_AND token and 2 the right operand, and an index
     * above 2 or below 0 throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_BOOLEAN_AND";
            case 2: return "pw_boolean_bitwise_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 195: pw_boolean_and_oo ::= variable T_BOOLEAN_AND pw_boolean_bitwise_expr_oo ";
    }
}
