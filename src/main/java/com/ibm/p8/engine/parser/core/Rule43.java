/*
 * Production 43 is a single catch clause of eight symbols. Its order matches indices 4 to 11 of
 * rule 37: T_CATCH, a parenthesized class name and T_VARIABLE, then a braced inner_statement_list.
 */
package com.ibm.p8.engine.parser.core;

/**
 * additional_catch starting with T_CATCH, 8 symbols.
 */
class Rule43 extends Rule
{
    public int getNumber() { return 43; }
    public String getLhs() { return "additional_catch"; }
    public int getSize() { return 8; }
    /**
     * Indices 0 to 7 are valid; for example, getRhs(2) returns fully_qualified_class_name and
     * getRhs(8) throws.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_CATCH";
            case 1: return "T_LPAR";
            case 2: return "fully_qualified_class_name";
            case 3: return "T_VARIABLE";
            case 4: return "T_RPAR";
            case 5: return "T_CURLY_OPEN";
            case 6: return "inner_statement_list";
            case 7: return "T_CURLY_CLOSE";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 7");
        }
    }
    public String toString() {
        return "Rule 43: additional_catch ::= T_CATCH T_LPAR fully_qualified_class_name T_VARIABLE T_RPAR T_CURLY_OPEN inner_statement_list T_CURLY_CLOSE ";
    }
}
