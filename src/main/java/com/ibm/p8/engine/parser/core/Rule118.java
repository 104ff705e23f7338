package com.ibm.p8.engine.parser.core;

/**
 * A variable argument kept as a variable, so it can be passed by reference.
 */
class Rule118 extends Rule
{
    public int getNumber() { return 118; }
    public String getLhs() { return "non_empty_function_call_parameter"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "variable";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 118: non_empty_function_call_parameter ::= variable ";
    }
}
