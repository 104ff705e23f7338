/*
 * Grammar rule 136 as data: its number, the left side variable_modifiers, and a one-symbol right
 * side served by index.
 */
package com.ibm.p8.engine.parser.core;

/**
 * variable_modifiers as a single non_empty_member_modifiers.
 */
class Rule136 extends Rule
{
    public int getNumber() { return 136; }
    public String getLhs() { return "variable_modifiers"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid, matching getSize of 1. Any other index, such as 1 or -1, throws with
     * a message naming the allowed range.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "non_empty_member_modifiers";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 136: variable_modifiers ::= non_empty_member_modifiers ";
    }
}
