/*
 * Grammar rule 145 as data: a member_modifier alternative made of the single token T_STATIC.
 */
package com.ibm.p8.engine.parser.core;

/**
 * member_modifier as the single token T_STATIC.
 */
class Rule145 extends Rule
{
    public int getNumber() { return 145; }
    public String getLhs() { return "member_modifier"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid and returns "T_STATIC". Index 1 throws "1 not between 0 and 0".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_STATIC";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 145: member_modifier ::= T_STATIC ";
    }
}
