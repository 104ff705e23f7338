/*
 * Describes grammar rule 106, which is Rule105 with T_AMPERSAND between the type and the variable;
 * since optional_class_type can be empty through Rule111, the shortest match is T_AMPERSAND
 * T_VARIABLE.
 */
package com.ibm.p8.engine.parser.core;

/**
 * parameter_declaration made of optional_class_type, T_AMPERSAND, T_VARIABLE.
 */
class Rule106 extends Rule
{
    public int getNumber() { return 106; }
    public String getLhs() { return "parameter_declaration"; }
    public int getSize() { return 3; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "optional_class_type";
            case 1: return "T_AMPERSAND";
            case 2: return "T_VARIABLE";
            // Valid indexes are 0 to 2, matching getSize of 3.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 2");
        }
    }
    public String toString() {
        return "Rule 106: parameter_declaration ::= optional_class_type T_AMPERSAND T_VARIABLE ";
    }
}
