/*
 * Describes grammar rule 129; unlike the comma-separated lists, it has no separator, so getSize is
 * 2. Starting from the empty list of Rule130, two class statements take two applications of this
 * rule.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive class_statement_list: one more class_statement after the ones already read.
 */
class Rule129 extends Rule
{
    public int getNumber() { return 129; }
    public String getLhs() { return "class_statement_list"; }
    public int getSize() { return 2; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "class_statement_list";
            case 1: return "class_statement";
            // Valid indexes are 0 and 1.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 129: class_statement_list ::= class_statement_list class_statement ";
    }
}
