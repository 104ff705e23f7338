/*
 * Describes grammar rule 103, the base case of non_empty_parameter_list, which is a single
 * parameter_declaration; Rule104 extends the list one comma-separated declaration at a time.
 */
package com.ibm.p8.engine.parser.core;

/**
 * non_empty_parameter_list as a single parameter_declaration.
 */
class Rule103 extends Rule
{
    public int getNumber() { return 103; }
    public String getLhs() { return "non_empty_parameter_list"; }
    public int getSize() { return 1; }
    public String getRhs(int i) {
        switch(i) {
            case 0: return "parameter_declaration";
            // Only index 0 is valid, matching getSize of 1.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 103: non_empty_parameter_list ::= parameter_declaration ";
    }
}
