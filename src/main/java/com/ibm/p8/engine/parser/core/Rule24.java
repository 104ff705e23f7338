/*
 * Production 24 is a return statement with nothing to return: T_RETURN is followed at once by
 * T_SEMICOLON.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_RETURN, 2 symbols.
 */
class Rule24 extends Rule
{
    public int getNumber() { return 24; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 2; }
    /**
     * Index 0 gives T_RETURN and index 1 gives T_SEMICOLON; any other index, negative ones
     * included, throws ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_RETURN";
            case 1: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 24: unticked_statement ::= T_RETURN T_SEMICOLON ";
    }
}
