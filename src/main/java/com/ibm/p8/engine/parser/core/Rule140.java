/*
 * Grammar rule 140 as data: the base case that starts a non_empty_member_modifiers list from one
 * member_modifier.
 */
package com.ibm.p8.engine.parser.core;

/**
 * non_empty_member_modifiers as a single member_modifier.
 */
class Rule140 extends Rule
{
    public int getNumber() { return 140; }
    public String getLhs() { return "non_empty_member_modifiers"; }
    public int getSize() { return 1; }
    /**
     * Index 0 returns "member_modifier". Any other index throws, because the right side has one
     * symbol.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "member_modifier";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 140: non_empty_member_modifiers ::= member_modifier ";
    }
}
