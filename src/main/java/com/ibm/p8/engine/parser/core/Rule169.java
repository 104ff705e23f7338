/*
 * Grammar rule 169 as data: a plain assignment made of a variable, an equals sign and a
 * pw_trinary_expr_oo.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Assignment binds tighter than and/xor/or: $a = $b and $c assigns $b.
 */
class Rule169 extends Rule
{
    public int getNumber() { return 169; }
    public String getLhs() { return "pw_assignment"; }
    public int getSize() { return 3; }
    /**
     * Indexes 0 to 2 give the target, "T_EQUAL" and the value; index 3 throws. Rules 170 to 177
     * give further pw_assignment forms.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            case 1: return "T_EQUAL";
            case 2: return "pw_trinary_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 169: pw_assignment ::= variable T_EQUAL pw_trinary_expr_oo ";
    }
}
