/*
 * Describes grammar rule 108, a by-value parameter with a default; it is Rule107 without
 * T_AMPERSAND, so every later position shifts down by one and static_scalar sits at index 3.
 */
package com.ibm.p8.engine.parser.core;

/**
 * parameter_declaration made of optional_class_type, T_VARIABLE, T_EQUAL, static_scalar.
 */
class Rule108 extends Rule
{
    public int getNumber() { return 108; }
    public String getLhs() { return "parameter_declaration"; }
    public int getSize() { return 4; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "optional_class_type";
            case 1: return "T_VARIABLE";
            case 2: return "T_EQUAL";
            case 3: return "static_scalar";
            // Valid indexes are 0 to 3, matching getSize of 4.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 3");
        }
    }
    public String toString() {
        return "Rule 108: parameter_declaration ::= optional_class_type T_VARIABLE T_EQUAL static_scalar ";
    }
}
