/*
 * Grammar rule 14 as data: the seven-symbol if statement form, with its number, left side and
 * right-hand symbols served by position.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_IF, 7 symbols.
 */
class Rule14 extends Rule
{
    public int getNumber() { return 14; }
    public String getLhs() { return "unticked_statement"; }
    /**
     * Size 7 matches cases 0 to 6 in getRhs, so the two must change together.
     */
    public int getSize() { return 7; }
    /**
     * Positions follow source order, so getRhs(2) is "expr" and getRhs(4) is "statement".
     * getRhs(7) throws "7 not between 0 and 6".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_IF";
            case 1: return "T_LPAR";
            case 2: return "expr";
            case 3: return "T_RPAR";
            case 4: return "statement";
            case 5: return "elseif_list";
            case 6: return "else_single";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 6");
        }
    }
    public String toString() {
        return "Rule 14: unticked_statement ::= T_IF T_LPAR expr T_RPAR statement elseif_list else_single ";
    }
}
