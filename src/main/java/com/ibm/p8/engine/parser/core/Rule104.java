/*
 * Describes grammar rule 104; with Rule103 as the base, a list of three parameters is built from
 * Rule103 for the first and then this rule twice, each time adding T_COMMA and one declaration.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive non_empty_parameter_list: one more parameter_declaration after the ones already read.
 */
class Rule104 extends Rule
{
    public int getNumber() { return 104; }
    public String getLhs() { return "non_empty_parameter_list"; }
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "non_empty_parameter_list";
            case 1: return "T_COMMA";
            case 2: return "parameter_declaration";
            // Valid indexes are 0 to 2, matching getSize of 3.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 104: non_empty_parameter_list ::= non_empty_parameter_list T_COMMA parameter_declaration ";
    }
}
