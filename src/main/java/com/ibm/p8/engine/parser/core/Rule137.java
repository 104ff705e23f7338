/*
 * Grammar rule 137 as data: its number, the left side variable_modifiers, and a one-symbol right
 * side served by index.
 */
package com.ibm.p8.engine.parser.core;

/**
 * variable_modifiers as the single token T_VAR.
 */
class Rule137 extends Rule
{
    public int getNumber() { return 137; }
    public String getLhs() { return "variable_modifiers"; }
    public int getSize() { return 1; }
    /**
     * Index 0 yields "T_VAR". Every other index throws, so callers must stay below getSize.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_VAR";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 137: variable_modifiers ::= T_VAR ";
    }
}
