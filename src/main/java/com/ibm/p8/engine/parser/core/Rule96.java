/*
 * Describes grammar rule 96 as constants: the empty new_elseif_list that Rule 95 grows.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: new_elseif_list matches no input.
 */
class Rule96 extends Rule
{
    public int getNumber() { return 96; }
    public String getLhs() { return "new_elseif_list"; }
    /**
     * With size zero, getRhs has no valid index and throws for every argument.
     */
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 96: new_elseif_list ::= ";
    }
}
