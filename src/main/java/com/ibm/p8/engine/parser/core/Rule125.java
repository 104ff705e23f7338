/*
 * Describes grammar rule 125; with Rule126 as the base, a list of three static_var entries uses
 * Rule126 once and this rule twice, and each application consumes one T_COMMA.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive static_var_list: one more static_var after the ones already read.
 */
class Rule125 extends Rule
{
    public int getNumber() { return 125; }
    public String getLhs() { return "static_var_list"; }
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "static_var_list";
            case 1: return "T_COMMA";
            case 2: return "static_var";
            // Valid indexes are 0 to 2.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 125: static_var_list ::= static_var_list T_COMMA static_var ";
    }
}
