/*
 * Encodes a five-symbol ternary whose test is read as a variable; it yields the same
 * pw_trinary_expr_oo result as rule 185, so both shapes reduce to one symbol.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Full ternary whose test is a variable.
 */
class Rule186 extends Rule
{
    public int getNumber() { return 186; }
    public String getLhs() { return "pw_trinary_expr_oo"; }
    public int getSize() { return 5; }
    /**
     * The two branches take different symbols: index 2 is pw_logical_expr_oo and index 4 is
     * pw_boolean_expr_oo. Indexes outside 0 to 4 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_QUESTION";
            case 2: return "pw_logical_expr_oo";
            case 3: return "T_COLON";
            case 4: return "pw_boolean_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 4");
        }
    }
    public String toString() {
        return "Rule 186: pw_trinary_expr_oo ::= variable T_QUESTION pw_logical_expr_oo T_COLON pw_boolean_expr_oo ";
    }
}
