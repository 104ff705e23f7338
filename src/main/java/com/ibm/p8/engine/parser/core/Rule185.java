package com.ibm.p8.engine.parser.core;

/**
 * Full ternary a ? b : c; the last operand holds no bare ternary, so a ? b : c ? d : e groups from the left.
 */
class Rule185 extends Rule
{
    public int getNumber() { return 185; }
    public String getLhs() { return "pw_trinary_expr_oo"; }
    public int getSize() { return 5; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "pw_trinary_expr_oo";
            case 1: return "T_QUESTION";
            case 2: return "pw_logical_expr_oo";
            case 3: return "T_COLON";
            case 4: return "pw_boolean_expr_oo";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 4");
        }
    }
    public String toString() {
        return "Rule 185: pw_trinary_expr_oo ::= pw_trinary_expr_oo T_QUESTION pw_logical_expr_oo T_COLON pw_boolean_expr_oo ";
    }
}
