/*
 * Grammar rule 141 as data: the recursive step that extends non_empty_member_modifiers. With rule
 * 140 it accepts one or more modifiers.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive non_empty_member_modifiers: one more member_modifier after the ones already read.
 */
class Rule141 extends Rule
{
    public int getNumber() { return 141; }
    public String getLhs() { return "non_empty_member_modifiers"; }
    public int getSize() { return 2; }
    /**
     * Index 0 is the list read so far and index 1 the new modifier. For two modifiers, rule 140
     * takes the first and this rule then adds the second.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "non_empty_member_modifiers";
            case 1: return "member_modifier";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 141: non_empty_member_modifiers ::= non_empty_member_modifiers member_modifier ";
    }
}
