/*
 * Describes grammar rule 126, the base case of static_var_list, which holds exactly one
 * static_var.
 */
package com.ibm.p8.engine.parser.core;

/**
 * static_var_list as a single static_var.
 */
class Rule126 extends Rule
{
    public int getNumber() { return 126; }
    public String getLhs() { return "static_var_list"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "static_var";
            // Only index 0 is valid, matching getSize of 1.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 126: static_var_list ::= static_var ";
    }
}
