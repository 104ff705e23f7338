/*
 * Describes grammar rule 8 as constants: top_statement reduced from a halt_compiler_statement, a
 * single-symbol choice alongside Rules 7 and 9.
 */
package com.ibm.p8.engine.parser.core;

/**
 * top_statement as a single halt_compiler_statement.
 */
class Rule8 extends Rule
{
    public int getNumber() { return 8; }
    public String getLhs() { return "top_statement"; }
    public int getSize() { return 1; }
    /**
     * Only index 0, the halt statement, is valid; other indexes throw.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "halt_compiler_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 8: top_statement ::= halt_compiler_statement ";
    }
}
