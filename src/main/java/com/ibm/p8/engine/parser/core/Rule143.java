/*
 * Grammar rule 143 as data: a member_modifier alternative made of the single token T_PROTECTED.
 */
package com.ibm.p8.engine.parser.core;

/**
 * member_modifier as the single token T_PROTECTED.
 */
class Rule143 extends Rule
{
    public int getNumber() { return 143; }
    public String getLhs() { return "member_modifier"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid and returns "T_PROTECTED". Index 1 throws "1 not between 0 and 0".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_PROTECTED";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 143: member_modifier ::= T_PROTECTED ";
    }
}
