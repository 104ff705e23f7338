package com.ibm.p8.engine.parser.core;

/**
 * The and-level above the ternary; print and assignment come in through pw_others.
 */
class Rule166 extends Rule
{
    public int getNumber() { return 166; }
    public String getLhs() { return "pw_logical_and_oo"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_trinary_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 166: pw_logical_and_oo ::= pw_trinary_expr_oo ";
    }
}
