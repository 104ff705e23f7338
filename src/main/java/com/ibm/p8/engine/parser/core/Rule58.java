/*
 * Production 58 puts the modifier T_FINAL before T_CLASS. It has the same shape as rule 57.
 */
package com.ibm.p8.engine.parser.core;

/**
 * class_entry_type starting with T_FINAL, 2 symbols.
 */
class Rule58 extends Rule
{
    public int getNumber() { return 58; }
    public String getLhs() { return "class_entry_type"; }
    public int getSize() { return 2; }
    /**
     * Indices 0 and 1 only; getRhs(2) throws "2 not between 0 and 1".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_FINAL";
            case 1: return "T_CLASS";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 58: class_entry_type ::= T_FINAL T_CLASS ";
    }
}
