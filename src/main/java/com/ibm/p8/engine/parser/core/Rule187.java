/*
 * Describes grammar production 187, in which pw_trinary_expr_oo derives itself, T_QUESTION,
 * T_COLON and pw_logical_expr_oo, with no symbol between the question and colon tokens.
 */
package com.ibm.p8.engine.parser.core;

class Rule187 extends Rule
{
    public int getNumber() { return 187; }
    public String getLhs() { return "pw_trinary_expr_oo"; }
    public int getSize() { return 4; }
    /**
     * The index counts right-side symbols from 0 at the left, and any other index, negatives
     * included, throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_trinary_expr_oo";
            case 1: return "T_QUESTION";
            case 2: return "T_COLON";
            case 3: return "pw_logical_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 187: pw_trinary_expr_oo ::= pw_trinary_expr_oo T_QUESTION T_COLON pw_logical_expr_oo ";
    }
}
