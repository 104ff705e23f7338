/*
 * Describes grammar rule 116, an argument given as any expr; Rule117 covers an ampersand-prefixed
 * variable and Rule118 a bare variable.
 */
package com.ibm.p8.engine.parser.core;

/**
 * non_empty_function_call_parameter as a single expr.
 */
class Rule116 extends Rule
{
    public int getNumber() { return 116; }
    public String getLhs() { return "non_empty_function_call_parameter"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "expr";
            // Only index 0 is valid.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 116: non_empty_function_call_parameter ::= expr ";
    }
}
