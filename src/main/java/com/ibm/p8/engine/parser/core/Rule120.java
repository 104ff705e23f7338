/*
 * Describes grammar rule 120, the base case of global_var_list holding a single global_var, which
 * Rule119 extends.
 */
package com.ibm.p8.engine.parser.core;

/**
 * global_var_list as a single global_var.
 */
class Rule120 extends Rule
{
    public int getNumber() { return 120; }
    public String getLhs() { return "global_var_list"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "global_var";
            // Only index 0 is valid, matching getSize of 1.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 120: global_var_list ::= global_var ";
    }
}
