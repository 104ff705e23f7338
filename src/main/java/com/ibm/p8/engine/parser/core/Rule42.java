/*
 * Production 42 appends one additional_catch to non_empty_additional_catches. Two extra catch
 * clauses are read as rule 41 once and then rule 42 once.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive non_empty_additional_catches: one more additional_catch after the ones already read.
 */
class Rule42 extends Rule
{
    public int getNumber() { return 42; }
    public String getLhs() { return "non_empty_additional_catches"; }
    public int getSize() { return 2; }
    /**
     * Index 0 is the list built so far and index 1 is the new clause; other indices throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "non_empty_additional_catches";
            case 1: return "additional_catch";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 42: non_empty_additional_catches ::= non_empty_additional_catches additional_catch ";
    }
}
