/*
 * Production 29 is a one-symbol unticked_statement made only of the terminal T_INLINE_HTML.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement as the single token T_INLINE_HTML.
 */
class Rule29 extends Rule
{
    public int getNumber() { return 29; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid; any other index throws, with a message ending "not between 0 and 0".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_INLINE_HTML";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 29: unticked_statement ::= T_INLINE_HTML ";
    }
}
