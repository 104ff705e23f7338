/*
 * Grammar rule 17 as data: the do-while statement, made of T_DO and a statement, then T_WHILE, a
 * parenthesised expr and a semicolon.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_DO, 7 symbols.
 */
class Rule17 extends Rule
{
    public int getNumber() { return 17; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 7; }
    /**
     * The body at index 1 comes before the condition at index 4, matching source order. getRhs(6)
     * is "T_SEMICOLON" and getRhs(7) throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_DO";
            case 1: return "statement";
            case 2: return "T_WHILE";
            case 3: return "T_LPAR";
            case 4: return "expr";
            case 5: return "T_RPAR";
            case 6: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 6");
        }
    }
    public String toString() {
        return "Rule 17: unticked_statement ::= T_DO statement T_WHILE T_LPAR expr T_RPAR T_SEMICOLON ";
    }
}
