/*
 * Production 25 is the return statement that carries a value, so an expr sits between T_RETURN and
 * T_SEMICOLON. That makes it one symbol longer than rule 24.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_RETURN, 3 symbols.
 */
class Rule25 extends Rule
{
    public int getNumber() { return 25; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 3; }
    /**
     * The switch returns symbols in the same order as toString prints them; indices outside 0 to 2
     * throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_RETURN";
            case 1: return "expr";
            case 2: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 25: unticked_statement ::= T_RETURN expr T_SEMICOLON ";
    }
}
