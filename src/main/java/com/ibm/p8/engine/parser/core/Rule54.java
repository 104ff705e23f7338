/*
 * Production 54 declares a class. class_entry_type, rules 56 to 58, selects plain, abstract or
 * final. extends_from, rules 59 and 60, may be empty. implements_list precedes the braced
 * class_statement_list, and the class name T_STRING is at index 1.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_class_declaration_statement made of class_entry_type, T_STRING, extends_from, implements_list, T_CURLY_OPEN, class_statement_list, T_CURLY_CLOSE.
 */
class Rule54 extends Rule
{
    public int getNumber() { return 54; }
    public String getLhs() { return "unticked_class_declaration_statement"; }
    public int getSize() { return 7; }
    /**
     * Indices 0 to 6 are valid; class_statement_list is at index 5, and getRhs(7) throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "class_entry_type";
            case 1: return "T_STRING";
            case 2: return "extends_from";
            case 3: return "implements_list";
            case 4: return "T_CURLY_OPEN";
            case 5: return "class_statement_list";
            case 6: return "T_CURLY_CLOSE";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 6");
        }
    }
    public String toString() {
        return "Rule 54: unticked_class_declaration_statement ::= class_entry_type T_STRING extends_from implements_list T_CURLY_OPEN class_statement_list T_CURLY_CLOSE ";
    }
}
