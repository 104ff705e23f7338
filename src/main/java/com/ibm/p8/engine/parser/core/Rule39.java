/*
 * Production 39 is the non-empty case of additional_catches: it passes through to
 * non_empty_additional_catches. Rule 40 supplies the empty case.
 */
package com.ibm.p8.engine.parser.core;

/**
 * additional_catches as a single non_empty_additional_catches.
 */
class Rule39 extends Rule
{
    public int getNumber() { return 39; }
    public String getLhs() { return "additional_catches"; }
    public int getSize() { return 1; }
    /**
     * Size 1, so index 0 is the only valid argument.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "non_empty_additional_catches";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 39: additional_catches ::= non_empty_additional_catches ";
    }
}
