/*
 * Production 37 is a try block followed by one required catch clause, then additional_catches.
 * That trailing symbol may match nothing through rule 40, or further clauses through rules 39, 41
 * and 42. The first catch is written inline here, not as an additional_catch.
 */
package com.ibm.p8.engine.parser.core;

/**
 * unticked_statement starting with T_TRY, 13 symbols.
 */
class Rule37 extends Rule
{
    public int getNumber() { return 37; }
    public String getLhs() { return "unticked_statement"; }
    public int getSize() { return 13; }
    /**
     * With 13 symbols, indices 0 to 12 are valid. inner_statement_list appears at both 2 and 10,
     * and T_CURLY_OPEN at both 1 and 9, so one symbol name does not identify a single position.
     */
    public String getRhs(int i) {
        switch(i) {
            case 0: return "T_TRY";
            case 1: return "T_CURLY_OPEN";
            case 2: return "inner_statement_list";
            case 3: return "T_CURLY_CLOSE";
            case 4: return "T_CATCH";
            case 5: return "T_LPAR";
            case 6: return "fully_qualified_class_name";
            case 7: return "T_VARIABLE";
            case 8: return "T_RPAR";
            case 9: return "T_CURLY_OPEN";
            case 10: return "inner_statement_list";
            case 11: return "T_CURLY_CLOSE";
            case 12: return "additional_catches";
            default:
                throw new ArrayIndexOutOfBoundsException(i + " not between 0 and 12");
        }
    }
    public String toString() {
        return "Rule 37: unticked_statement ::= T_TRY T_CURLY_OPEN inner_statement_list T_CURLY_CLOSE T_CATCH T_LPAR fully_qualified_class_name T_VARIABLE T_RPAR T_CURLY_OPEN inner_statement_list T_CURLY_CLOSE additional_catches ";
    }
}
