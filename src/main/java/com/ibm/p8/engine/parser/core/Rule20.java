/*
 * Encodes the two-symbol unticked_statement T_BREAK T_SEMICOLON, the form without an expr; rule 21
 * holds the form with one.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_BREAK, 2 symbols.
 */
class Rule20 extends Rule
{
    public int getNumber() { return 20; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 2; }
    /**
     * Valid indexes are 0 and 1 only; getRhs(2) throws ArrayIndexOutOfBoundsException with "2 not
     * between 0 and 1".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_BREAK";
            case 1: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 20: unticked_statement ::= T_BREAK T_SEMICOLON ";
    }
}
