/*
 * Grammar rule 139 as data: the method_modifiers alternative of a single symbol, beside the empty
 * alternative in rule 138.
 */
package com.ibm.p8.engine.parser.core;

/**
 * method_modifiers as a single non_empty_member_modifiers.
 */
class Rule139 extends Rule
{
    public int getNumber() { return 139; }
    public String getLhs() { return "method_modifiers"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is in range and returns "non_empty_member_modifiers". Other indexes throw
     * ArrayIndexOutOfBoundsException.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "non_empty_member_modifiers";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 139: method_modifiers ::= non_empty_member_modifiers ";
    }
}
