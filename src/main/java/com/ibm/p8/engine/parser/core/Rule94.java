/*
 * Describes grammar rule 94 as constants: the empty elseif_list that Rule 93 grows.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: elseif_list matches no input.
 */
class Rule94 extends Rule
{
    public int getNumber() { return 94; }
    public String getLhs() { return "elseif_list"; }
    /**
     * A size of zero leaves no valid index, so getRhs throws for every argument.
     */
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 94: elseif_list ::= ";
    }
}
