/*
 * Grammar rule 16 as data: the while statement, made of T_WHILE, a parenthesised expr and a
 * while_statement body.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_WHILE, 5 symbols.
 */
class Rule16 extends Rule
{
    public int getNumber() { return 16; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 5; }
    /**
     * Indexes 0 to 4 follow source order, so getRhs(2) is "expr" and getRhs(4) is
     * "while_statement". getRhs(5) throws "5 not between 0 and 4".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_WHILE";
            case 1: return "T_LPAR";
            case 2: return "expr";
            case 3: return "T_RPAR";
            case 4: return "while_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 4");
        }
    }
    public String toString() {
        return "Rule 16: unticked_statement ::= T_WHILE T_LPAR expr T_RPAR while_statement ";
    }
}
