/*
 * Production 61 makes the keyword T_INTERFACE alone an interface_entry, as used at index 0 of rule
 * 55.
 */
package com.ibm.p8.engine.parser.core;

/**
 * interface_entry as the single token T_INTERFACE.
 */
class Rule61 extends Rule
{
    public int getNumber() { return 61; }
    public String getLhs() { return "interface_entry"; }
    public int getSize() { return 1; }
    /**
     * Only index 0 returns a symbol; others throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_INTERFACE";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 61: interface_entry ::= T_INTERFACE ";
    }
}
