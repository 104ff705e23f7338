/*
 * Describes grammar rule 123, a global_var named by an expr enclosed in T_CURLY_OPEN and
 * T_CURLY_CLOSE after T_DOLLAR; Rule124 matches the same shape with the dollar and the brace as
 * one token.
 */
package com.ibm.p8.engine.parser.core;

/**
 * global_var starting with T_DOLLAR, 4 symbols.
 */
class Rule123 extends Rule
{
    public int getNumber() { return 123; }
    public String getLhs() { return "global_var"; }
    public int getSize() { return 4; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_DOLLAR";
            case 1: return "T_CURLY_OPEN";
            case 2: return "expr";
            case 3: return "T_CURLY_CLOSE";
            // Valid indexes are 0 to 3.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 123: global_var ::= T_DOLLAR T_CURLY_OPEN expr T_CURLY_CLOSE ";
    }
}
