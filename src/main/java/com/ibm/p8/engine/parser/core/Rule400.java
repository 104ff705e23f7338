package com.ibm.p8.engine.parser.core;

/**
 * Grammar rule 400: the base case of isset_variables, a single variable. Rule 401 extends it one
 * comma-separated variable at a time.
 */
class Rule400 extends Rule
{
    /** Get the number of this grammar rule. */
    public int      getNumber() { return 400; }
    /** Get the nonTerminal on the left hand side of this rule. */
    public String   getLhs()    { return "isset_variables"; }
    /** Get the number of entries on the right hand side of this rule. */
    public int      getSize()   { return 1; }
    /** Get the i'th entry on the right hand side. */
    public String   getRhs(int i)
    {
        switch (i)
        {
            case 0:  return "variable";
            // Any index other than 0 throws, because the right hand side holds exactly one symbol.
            default: throw new ArrayIndexOutOfBoundsException(i+" not between 0 and "+0);
        }
    }
    /** Get a printable representation of this Rule. */
    public String   toString()  { return "Rule 400: isset_variables ::= variable "; }
}
