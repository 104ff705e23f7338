/*
 * Describes grammar rule 86 as constants: the empty case_list that Rule 85 grows.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: case_list matches no input.
 */
class Rule86 extends Rule
{
    public int getNumber() { return 86; }
    public String getLhs() { return "case_list"; }
    /**
     * Zero symbols means getRhs accepts no index and throws for every argument.
     */
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 86: case_list ::= ";
    }
}
