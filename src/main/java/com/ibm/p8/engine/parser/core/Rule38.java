/*
 * Production 38 reduces T_THROW, an expr and T_SEMICOLON to unticked_statement. It has the same
 * shape as the value-returning rule 25.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_THROW, 3 symbols.
 */
class Rule38 extends Rule
{
    public int getNumber() { return 38; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 3; }
    /**
     * Index 1 is the thrown expr; indices outside 0 to 2 throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_THROW";
            case 1: return "expr";
            case 2: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 38: unticked_statement ::= T_THROW expr T_SEMICOLON ";
    }
}
