/*
 * Production 41 starts non_empty_additional_catches with one additional_catch. Rule 42 then
 * appends each further clause.
 */
package com.ibm.p8.engine.parser.core;

/**
 * non_empty_additional_catches as a single additional_catch.
 */
class Rule41 extends Rule
{
    public int getNumber() { return 41; }
    public String getLhs() { return "non_empty_additional_catches"; }
    public int getSize() { return 1; }
    /**
     * Index 0 is the only valid argument; any other index throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "additional_catch";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 41: non_empty_additional_catches ::= additional_catch ";
    }
}
