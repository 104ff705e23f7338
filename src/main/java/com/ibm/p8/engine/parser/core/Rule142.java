/*
 * Grammar rule 142 as data: a member_modifier alternative made of the single token T_PUBLIC.
 */
package com.ibm.p8.engine.parser.core;

/**
 * member_modifier as the single token T_PUBLIC.
 */
class Rule142 extends Rule
{
    public int getNumber() { return 142; }
    public String getLhs() { return "member_modifier"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid and returns "T_PUBLIC". Index 1 throws "1 not between 0 and 0".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_PUBLIC";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 142: member_modifier ::= T_PUBLIC ";
    }
}
