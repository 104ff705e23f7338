/*
 * Production 56 is the plain class_entry_type: T_CLASS with no modifier before it.
 */
package com.ibm.p8.engine.parser.core;

/**
 * class_entry_type as the single token T_CLASS.
 */
class Rule56 extends Rule
{
    public int getNumber() { return 56; }
    public String getLhs() { return "class_entry_type"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 is valid; other indices throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_CLASS";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 56: class_entry_type ::= T_CLASS ";
    }
}
