/*
 * Describes grammar rule 110, the T_ARRAY alternative of optional_class_type, next to T_STRING in
 * Rule109 and the empty form in Rule111.
 */
package com.ibm.p8.engine.parser.core;

/**
 * optional_class_type as the single token T_ARRAY.
 */
class Rule110 extends Rule
{
    public int getNumber() { return 110; }
    public String getLhs() { return "optional_class_type"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_ARRAY";
            // Only index 0 is valid.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 110: optional_class_type ::= T_ARRAY ";
    }
}
