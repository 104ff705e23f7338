/*
 * Describes grammar rule 65 as constants: the empty alternative of implements_list, paired with
 * Rule 64.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: implements_list matches no input.
 */
class Rule65 extends Rule
{
    public int getNumber() { return 65; }
    public String getLhs() { return "implements_list"; }
    /**
     * Because the size is zero, getRhs accepts no index and throws for every argument.
     */
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 65: implements_list ::= ";
    }
}
