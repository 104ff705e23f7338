/*
 * Describes production 188, which has the same four-symbol shape as 187 but opens with variable
 * rather than a nested pw_trinary_expr_oo, so its left operand is not recursive.
 */
package com.ibm.p8.engine.parser.core;

class Rule188 extends Rule
{
    public int getNumber() { return 188; }
    public String getLhs() { return "pw_trinary_expr_oo"; }
    public int getSize() { return 4; }
    /**
     * Indices 0 to 3 match getSize, and any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_QUESTION";
            case 2: return "T_COLON";
            case 3: return "pw_logical_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 188: pw_trinary_expr_oo ::= variable T_QUESTION T_COLON pw_logical_expr_oo ";
    }
}
