/*
 * Grammar rule 15 as data: the ten-symbol if form that uses a colon, an inner statement list, and
 * T_ENDIF followed by a semicolon.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_IF, 10 symbols.
 */
class Rule15 extends Rule
{
    public int getNumber() { return 15; }
    public String getLhs() { return "unticked_statement"; }
    /**
     * Ten symbols, so getRhs accepts indexes 0 through 9 only.
     */
    public int getSize() { return 10; }
    /**
     * For example, getRhs(4) is "T_COLON" and getRhs(9) is "T_SEMICOLON". getRhs(10) throws "10
     * not between 0 and 9".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_IF";
            case 1: return "T_LPAR";
            case 2: return "expr";
            case 3: return "T_RPAR";
            case 4: return "T_COLON";
            case 5: return "inner_statement_list";
            case 6: return "new_elseif_list";
            case 7: return "new_else_single";
            case 8: return "T_ENDIF";
            case 9: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 9");
        }
    }
    public String toString() {
        return "Rule 15: unticked_statement ::= T_IF T_LPAR expr T_RPAR T_COLON inner_statement_list new_elseif_list new_else_single T_ENDIF T_SEMICOLON ";
    }
}
