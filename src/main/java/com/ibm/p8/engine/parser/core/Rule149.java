/*
 * Grammar rule 149 as data: the base case that starts a class_variable_declaration from a single
 * element.
 */
package com.ibm.p8.engine.parser.core;

/**
 * class_variable_declaration as a single class_variable_declaration_element.
 */
class Rule149 extends Rule
{
    public int getNumber() { return 149; }
    public String getLhs() { return "class_variable_declaration"; }
    public int getSize() { return 1; }
    /**
     * Index 0 returns "class_variable_declaration_element" and any other index throws, since
     * getSize is 1. Longer lists come from rule 148 building on this one.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "class_variable_declaration_element";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 149: class_variable_declaration ::= class_variable_declaration_element ";
    }
}
