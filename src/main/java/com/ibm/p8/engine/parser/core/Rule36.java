/*
 * Production 36 is an empty statement: a lone T_SEMICOLON reduces to unticked_statement.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement as the single token T_SEMICOLON.
 */
class Rule36 extends Rule
{
    public int getNumber() { return 36; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 exists; any other argument throws ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 36: unticked_statement ::= T_SEMICOLON ";
    }
}
