package com.ibm.p8.engine.parser.core;

/**
 * Grammar rule 401: the left-recursive step of isset_variables. A list of three variables reduces
 * once by rule 400, then twice by this rule.
 */
class Rule401 extends Rule
{
    /** Get the number of this grammar rule. */
    public int      getNumber() { return 401; }
    /** Get the nonTerminal on the left hand side of this rule. */
    public String   getLhs()    { return "isset_variables"; }
    /** Get the number of entries on the right hand side of this rule. */
    public int      getSize()   { return 3; }
    /** Get the i'th entry on the right hand side. */
    public String   getRhs(int i)
    {
        switch (i)
        {
            case 0:  return "isset_variables";
            case 1:  return "T_COMMA";
            case 2:  return "variable";
            // Valid indices are 0 to 2, in the order isset_variables, T_COMMA, variable.
            default: throw new ArrayIndexOutOfBoundsException(i+" not between 0 and "+2);
        }
    }
    /** Get a printable representation of this Rule. */
    public String   toString()  { return "Rule 401: isset_variables ::= isset_variables T_COMMA variable "; }
}
