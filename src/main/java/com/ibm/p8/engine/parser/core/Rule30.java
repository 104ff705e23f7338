/*
 * Production 30 is an expression statement. Unlike the keyword-led statements, it begins with the
 * nonterminal expr and ends with T_SEMICOLON.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement made of expr, T_SEMICOLON.
 */
class Rule30 extends Rule
{
    public int getNumber() { return 30; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 2; }
    /**
     * Index 0 is expr and index 1 is T_SEMICOLON; other indices throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "expr";
            case 1: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 30: unticked_statement ::= expr T_SEMICOLON ";
    }
}
