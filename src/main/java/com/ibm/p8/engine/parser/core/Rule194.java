/*
 * Describes production 194, which is left-recursive like 191 but one level down:
 * pw_boolean_and_oo, T_BOOLEAN_AND, pw_boolean_bitwise_expr_oo, so repeated T_BOOLEAN_AND
 * operators nest from the left.
 */
package com.ibm.p8.engine.parser.core;

class Rule194 extends Rule
{
    public int getNumber() { return 194; }
    public String getLhs() { return "pw_boolean_and_oo"; }
    public int getSize() { return 3; }
    /**
     * Indices 0 to 2 are valid, and others throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_boolean_and_oo";
            case 1: return "T_BOOLEAN_AND";
            case 2: return "pw_boolean_bitwise_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 194: pw_boolean_and_oo ::= pw_boolean_and_oo T_BOOLEAN_AND pw_boolean_bitwise_expr_oo ";
    }
}
