/*
 * Describes grammar rule 119; with Rule120 as the base, a list of two global_var entries uses
 * Rule120 for the first and this rule once for the second, consuming the comma between them.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive global_var_list: one more global_var after the ones already read.
 */
class Rule119 extends Rule
{
    public int getNumber() { return 119; }
    public String getLhs() { return "global_var_list"; }
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "global_var_list";
            case 1: return "T_COMMA";
            case 2: return "global_var";
            // Valid indexes are 0 to 2.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 119: global_var_list ::= global_var_list T_COMMA global_var ";
    }
}
