/*
 * Describes grammar rule 105, a by-value parameter with no default; Rule106 adds T_AMPERSAND,
 * Rule108 adds a default, and Rule107 adds both.
 */
package com.ibm.p8.engine.parser.core;

/**
 * parameter_declaration made of optional_class_type, T_VARIABLE.
 */
class Rule105 extends Rule
{
    public int getNumber() { return 105; }
    public String getLhs() { return "parameter_declaration"; }
    public int getSize() { return 2; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "optional_class_type";
            case 1: return "T_VARIABLE";
            // Valid indexes are 0 and 1, matching getSize of 2.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 105: parameter_declaration ::= optional_class_type T_VARIABLE ";
    }
}
