/*
 * Describes grammar rule 114, the base case of the argument list, which holds a single argument;
 * Rule115 appends further arguments one comma at a time.
 */
package com.ibm.p8.engine.parser.core;

/**
 * non_empty_function_call_parameter_list as a single non_empty_function_call_parameter.
 */
class Rule114 extends Rule
{
    public int getNumber() { return 114; }
    public String getLhs() { return "non_empty_function_call_parameter_list"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "non_empty_function_call_parameter";
            // Only index 0 is valid, matching getSize of 1.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 114: non_empty_function_call_parameter_list ::= non_empty_function_call_parameter ";
    }
}
