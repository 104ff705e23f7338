/*
 * Grammar rule 158 as data: an empty for_expr whose right side holds no symbols.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: for_expr matches no input.
 */
class Rule158 extends Rule
{
    public int getNumber() { return 158; }
    public String getLhs() { return "for_expr"; }
    public int getSize() { return 0; }
    /**
     * Size is zero, so every index, even 0, throws with the range 0 to -1.
     */
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 158: for_expr ::= ";
    }
}
