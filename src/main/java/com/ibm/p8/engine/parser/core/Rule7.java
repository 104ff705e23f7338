/*
 * Describes grammar rule 7 as constants: top_statement reduced from a class_declaration_statement,
 * one of the single-symbol top_statement choices along with Rules 8 and 9.
 */
package com.ibm.p8.engine.parser.core;

/**
 * top_statement as a single class_declaration_statement.
 */
class Rule7 extends Rule
{
    public int getNumber() { return 7; }
    public String getLhs() { return "top_statement"; }
    public int getSize() { return 1; }
    /**
     * Only index 0, the class declaration, is valid.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "class_declaration_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 7: top_statement ::= class_declaration_statement ";
    }
}
