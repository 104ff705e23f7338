package com.ibm.p8.engine.parser.core;

/**
 * Grammar rule 397: an encaps_var_offset may be a single T_CONSTANT_ENCAPSED_STRING token. The
 * right hand side has exactly one entry, so only index 0 is valid.
 */
class Rule397 extends Rule
{
    /** Get the number of this grammar rule. */
    public int      getNumber() { return 397; }
    /** Get the nonTerminal on the left hand side of this rule. */
    public String   getLhs()    { return "encaps_var_offset"; }
    /** Get the number of entries on the right hand side of this rule. */
    public int      getSize()   { return 1; }
    /** Get the i'th entry on the right hand side. */
    public String   getRhs(int i)
    {
        switch (i)
        {
            case 0:  return "T_CONSTANT_ENCAPSED_STRING";
            // Any index other than 0 throws, because the right hand side holds exactly one symbol.
            default: throw new ArrayIndexOutOfBoundsException(i+" not between 0 and "+0);
        }
    }
    /** Get a printable representation of this Rule. */
    public String   toString()  { return "Rule 397: encaps_var_offset ::= T_CONSTANT_ENCAPSED_STRING "; }
}
