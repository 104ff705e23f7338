/*
 * Describes grammar rule 90 as constants: case_separator as a lone T_SEMICOLON, the alternative to
 * Rule 89's colon.
 */
package com.ibm.p8.engine.parser.core;

/**
 * case_separator as the single token T_SEMICOLON.
 */
class Rule90 extends Rule
{
    public int getNumber() { return 90; }
    public String getLhs() { return "case_separator"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid; other indexes throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_SEMICOLON";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 90: case_separator ::= T_SEMICOLON ";
    }
}
