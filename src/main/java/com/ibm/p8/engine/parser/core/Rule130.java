/*
 * Describes grammar rule 130, the empty base of class_statement_list, so a class body with no
 * statements still matches.
 */
package com.ibm.p8.engine.parser.core;

/**
 * Empty alternative: class_statement_list matches no input.
 */
class Rule130 extends Rule
{
    public int getNumber() { return 130; }
    public String getLhs() { return "class_statement_list"; }
    public int getSize() { return 0; }
    public String getRhs(int i) {
        switch(i) {
            // Every index throws; the -1 bound is getSize() minus one.
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and -1");
        }
    }
    public String toString() {
        return "Rule 130: class_statement_list ::= ";
    }
}
