/*
 * Describes grammar rule 115; for a call with arguments a, b and c, Rule114 covers a, and this
 * rule then applies once for b and once for c, each time consuming T_COMMA and one argument.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive non_empty_function_call_parameter_list: one more non_empty_function_call_parameter after the ones already read.
 */
class Rule115 extends Rule
{
    public int getNumber() { return 115; }
    public String getLhs() { return "non_empty_function_call_parameter_list"; }
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "non_empty_function_call_parameter_list";
            case 1: return "T_COMMA";
            case 2: return "non_empty_function_call_parameter";
            // Valid indexes are 0 to 2, matching getSize of 3.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 115: non_empty_function_call_parameter_list ::= non_empty_function_call_parameter_list T_COMMA non_empty_function_call_parameter ";
    }
}
