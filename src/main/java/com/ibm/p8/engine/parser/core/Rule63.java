/*
 * Describes grammar rule 63 as fixed data: the empty production of interface_extends_list, with a
 * number, left side and zero right-hand symbols.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: interface_extends_list matches no input.
 */
class Rule63 extends Rule
{
    public int getNumber() { return 63; }
    public String getLhs() { return "interface_extends_list"; }
    /**
     * A size of zero leaves getRhs with no valid index, so every call to it throws.
     */
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 63: interface_extends_list ::= ";
    }
}
