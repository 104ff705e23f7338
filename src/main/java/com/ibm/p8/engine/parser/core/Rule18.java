/*
 * Describes the nine-symbol unticked_statement production for a T_FOR loop as constant data;
 * getSize returns 9, which matches the nine cases getRhs answers.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_FOR, 9 symbols.
 */
class Rule18 extends Rule
{
    public int getNumber() { return 18; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 9; }
    /**
     * for_expr appears three times, at indexes 2, 4 and 6, separated by T_SEMICOLON, so a caller
     * has to use the index to tell the three slots apart; index 9 or above throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_FOR";
            case 1: return "T_LPAR";
            case 2: return "for_expr";
            case 3: return "T_SEMICOLON";
            case 4: return "for_expr";
            case 5: return "T_SEMICOLON";
            case 6: return "for_expr";
            case 7: return "T_RPAR";
            case 8: return "for_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 8");
        }
    }
    public String toString() {
        return "Rule 18: unticked_statement ::= T_FOR T_LPAR for_expr T_SEMICOLON for_expr T_SEMICOLON for_expr T_RPAR for_statement ";
    }
}
