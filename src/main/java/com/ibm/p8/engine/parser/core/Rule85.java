/*
 * Describes grammar rule 85 as constants: one more case_block appended to a case_list, built up
 * from Rule 86's empty list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Left-recursive case_list: one more case_block after the ones already read.
 */
class Rule85 extends Rule
{
    public int getNumber() { return 85; }
    public String getLhs() { return "case_list"; }
    /**
     * With two case blocks, the parser first reduces the empty case_list by Rule 86, then applies
     * this rule twice.
     */
    public int getSize() { return 2; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "case_list";
            case 1: return "case_block";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 1");
        }
    }
    public String toString() {
        return "Rule 85: case_list ::= case_list case_block ";
    }
}
