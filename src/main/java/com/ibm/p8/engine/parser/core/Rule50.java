/*
 * Production 50 maps class_declaration_statement one-to-one onto
 * unticked_class_declaration_statement, which rules 54 and 55 expand into class and interface
 * forms.
 */
package com.ibm.p8.engine.parser.core;

/**
 * class_declaration_statement as a single unticked_class_declaration_statement.
 */
class Rule50 extends Rule
{
    public int getNumber() { return 50; }
    public String getLhs() { return "class_declaration_statement"; }
    public int getSize() { return 1; }
    /**
     * Size 1, so any index other than 0 throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "unticked_class_declaration_statement";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 0");
        }
    }
    public String toString() {
        return "Rule 50: class_declaration_statement ::= unticked_class_declaration_statement ";
    }
}
