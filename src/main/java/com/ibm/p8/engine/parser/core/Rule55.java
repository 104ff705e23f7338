/*
 * Production 55 declares an interface with six symbols, one fewer than rule 54. interface_entry,
 * rule 61, replaces class_entry_type, and interface_extends_list, such as rule 62, takes the place
 * of extends_from and implements_list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_class_declaration_statement made of interface_entry, T_STRING, interface_extends_list, T_CURLY_OPEN, class_statement_list, T_CURLY_CLOSE.
 */
class Rule55 extends Rule
{
    public int getNumber() { return 55; }
    public String getLhs() { return "unticked_class_declaration_statement"; }
    public int getSize() { return 6; }
    /**
     * Indices 0 to 5 are valid; the body class_statement_list is at index 4, and any other index
     * throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "interface_entry";
            case 1: return "T_STRING";
            case 2: return "interface_extends_list";
            case 3: return "T_CURLY_OPEN";
            case 4: return "class_statement_list";
            case 5: return "T_CURLY_CLOSE";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 5");
        }
    }
    public String toString() {
        return "Rule 55: unticked_class_declaration_statement ::= interface_entry T_STRING interface_extends_list T_CURLY_OPEN class_statement_list T_CURLY_CLOSE ";
    }
}
