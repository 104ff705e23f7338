/*
 * Production 45 extends unset_variables on the left with T_COMMA and one more unset_variable. For
 * three variables, rule 44 applies once and rule 45 twice, consuming two T_COMMA tokens.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive unset_variables: one more unset_variable after the ones already read.
 */
class Rule45 extends Rule
{
    public int getNumber() { return 45; }
    public String getLhs() { return "unset_variables"; }
    public int getSize() { return 3; }
    /**
     * Indices 0 to 2 give the list, the comma and the new item; other indices throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "unset_variables";
            case 1: return "T_COMMA";
            case 2: return "unset_variable";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 45: unset_variables ::= unset_variables T_COMMA unset_variable ";
    }
}
