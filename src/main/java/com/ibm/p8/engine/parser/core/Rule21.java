/*
 * Encodes the three-symbol unticked_statement T_BREAK expr T_SEMICOLON, the form of rule 20 that
 * carries an expression.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_BREAK, 3 symbols.
 */
class Rule21 extends Rule
{
    public int getNumber() { return 21; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 3; }
    /**
     * The expr sits at index 1, between the keyword and the semicolon; an index outside 0 to 2
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_BREAK";
            case 1: return "expr";
            case 2: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 21: unticked_statement ::= T_BREAK expr T_SEMICOLON ";
    }
}
