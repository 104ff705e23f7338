/*
 * Describes grammar rule 113, the empty function_call_parameter_list, which matches a call with no
 * arguments.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: function_call_parameter_list matches no input.
 */
class Rule113 extends Rule
{
    public int getNumber() { return 113; }
    public String getLhs() { return "function_call_parameter_list"; }
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            // Every index throws, since getSize is 0 and the range 0 to -1 is empty.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 113: function_call_parameter_list ::= ";
    }
}
