/*
 * Grammar rule 170 as data: an assignment whose target is a list_expression instead of a variable.
 */
package com.ibm.p8.engine.parser.core;

/**
 * pw_assignment made of list_expression, T_EQUAL, pw_trinary_expr_oo.
 */
class Rule170 extends Rule
{
    public int getNumber() { return 170; }
    public String getLhs() { return "pw_assignment"; }
    public int getSize() { return 3; }
    /**
     * Indexes 0 to 2 give "list_expression", "T_EQUAL" and "pw_trinary_expr_oo", and any other
     * index throws. Only the target differs from rule 169.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "list_expression";
            case 1: return "T_EQUAL";
            case 2: return "pw_trinary_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 170: pw_assignment ::= list_expression T_EQUAL pw_trinary_expr_oo ";
    }
}
