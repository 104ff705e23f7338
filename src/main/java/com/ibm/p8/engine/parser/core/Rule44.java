/*
 * Production 44 starts unset_variables with a single unset_variable. Rule 45 appends further ones
 * after commas.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unset_variables as a single unset_variable.
 */
class Rule44 extends Rule
{
    public int getNumber() { return 44; }
    public String getLhs() { return "unset_variables"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid here.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "unset_variable";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 44: unset_variables ::= unset_variable ";
    }
}
