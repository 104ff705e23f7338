/*
 * Describes grammar rule 117, an argument written as T_AMPERSAND followed by a variable, rather
 * than the plain expr of Rule116 or the bare variable of Rule118.
 */
package com.ibm.p8.engine.parser.core;

/**
 * non_empty_function_call_parameter starting with T_AMPERSAND, 2 symbols.
 */
class Rule117 extends Rule
{
    public int getNumber() { return 117; }
    public String getLhs() { return "non_empty_function_call_parameter"; }
    public int getSize() { return 2; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_AMPERSAND";
            case 1: return "variable";
            // Valid indexes are 0 and 1.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 117: non_empty_function_call_parameter ::= T_AMPERSAND variable ";
    }
}
