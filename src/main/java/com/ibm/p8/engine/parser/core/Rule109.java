/*
 * Describes grammar rule 109, one of three optional_class_type alternatives, alongside T_ARRAY in
 * Rule110 and the empty form in Rule111.
 */
package com.ibm.p8.engine.parser.core;

/**
 * optional_class_type as the single token T_STRING.
 */
class Rule109 extends Rule
{
    public int getNumber() { return 109; }
    public String getLhs() { return "optional_class_type"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_STRING";
            // Only index 0 is valid.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 109: optional_class_type ::= T_STRING ";
    }
}
