/*
 * Production 53 is a function declaration. is_reference at index 1 may be an ampersand or nothing,
 * through rules 51 and 52. The name T_STRING is at index 2, parameter_list is at index 4, and the
 * braced body inner_statement_list is at index 7.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_function_declaration_statement starting with T_FUNCTION, 9 symbols.
 */
class Rule53 extends Rule
{
    public int getNumber() { return 53; }
    public String getLhs() { return "unticked_function_declaration_statement"; }
    public int getSize() { return 9; }
    /**
     * Nine symbols mean indices 0 to 8; for example, getRhs(5) returns T_RPAR and getRhs(9) throws
     * "9 not between 0 and 8".
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_FUNCTION";
            case 1: return "is_reference";
            case 2: return "T_STRING";
            case 3: return "T_LPAR";
            case 4: return "parameter_list";
            case 5: return "T_RPAR";
            case 6: return "T_CURLY_OPEN";
            case 7: return "inner_statement_list";
            case 8: return "T_CURLY_CLOSE";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 8");
        }
    }
    public String toString() {
        return "Rule 53: unticked_function_declaration_statement ::= T_FUNCTION is_reference T_STRING T_LPAR parameter_list T_RPAR T_CURLY_OPEN inner_statement_list T_CURLY_CLOSE ";
    }
}
