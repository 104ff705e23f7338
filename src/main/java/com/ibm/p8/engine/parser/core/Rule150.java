/*
 * Grammar rule 150 as data: a class_variable_declaration_element that is a T_VARIABLE alone, with
 * no initializer.
 */
package com.ibm.p8.engine.parser.core;

/**
 * class_variable_declaration_element as the single token T_VARIABLE.
 */
class Rule150 extends Rule
{
    public int getNumber() { return 150; }
    public String getLhs() { return "class_variable_declaration_element"; }
    public int getSize() { return 1; }
    /**
     * Index 0 returns "T_VARIABLE" and any other index throws. Rule 151 is the alternative that
     * adds an initializer.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_VARIABLE";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 150: class_variable_declaration_element ::= T_VARIABLE ";
    }
}
