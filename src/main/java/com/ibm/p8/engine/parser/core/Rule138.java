/*
 * Grammar rule 138 as data: an empty method_modifiers production whose right side has no symbols.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: method_modifiers matches no input.
 */
class Rule138 extends Rule
{
    public int getNumber() { return 138; }
    public String getLhs() { return "method_modifiers"; }
    public int getSize() { return 0; }
    /**
     * With size zero no index is valid, so even getRhs(0) throws and reports the range 0 to -1.
     */
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 138: method_modifiers ::= ";
    }
}
